/*
 * Holds four values named u, v, w and t; u, v and t are fixed at construction while w alone can be
 * replaced through setW.
 */
package talteren;

public class ParticleMetData {

    private final double u, v, t;
    private double w;

    public ParticleMetData(double u, double v, double w, double t) {
        this.u = u;
        this.v = v;
        this.w = w;
        this.t = t;
    }

    public double getU() {
        return u;
    }

    public double getV() {
        return v;
    }

    public double getW() {
        return w;
    }

    public double getT() {
        return t;
    }

    public void setW(double w) {
        this.w = w;
    }

}
