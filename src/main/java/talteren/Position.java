package talteren;

/**
 * Mutable position of a particle: x longitude and y latitude in radians, p pressure in Pa.
 */
public class Position {

    private double x, y, p;

    public Position(double x, double y, double p) {
        set(x, y, p);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getP() {
        return p;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setP(double p) {
        this.p = p;
    }

    public void addX(double dx) {
        x += dx;
    }

    public void add(double dx, double dy, double dp) {
        x += dx;
        y += dy;
        p += dp;
    }

    public void set(double x, double y, double p) {
        this.x = x;
        this.y = y;
        this.p = p;
    }
}
