/*
 * Fits a least-squares line y = slope·t + intercept to paired samples; the constructor computes
 * the means, then the centred sums, and fStart and fEnd evaluate the line at the first and last t.
 */
package view;

import java.util.ArrayList;

public class LinearRegression {

    public LinearRegression(ArrayList<Double> t, ArrayList<Double> y) {
        // y needs at least n entries; an empty t gives NaN averages.
        int n = t.size();
        this.t = t;
        double tAverage = 0, yAverage = 0;
        for (int i = 0; i < n; i++) {
            tAverage += t.get(i);   // Average t
            yAverage += y.get(i);   // Average y
        }
        tAverage /= n;
        yAverage /= n;
        // Example: t = {0,1,2}, y = {1,3,5} gives means 1 and 3, temp1 = 2 and temp2 = 4, so slope
        // 2 and intercept 1.
        double temp1 = 0, temp2 = 0;
        for (int i = 0; i < n; i++) {
            temp1 += (t.get(i) - tAverage) * (t.get(i) - tAverage);
            temp2 += (t.get(i) - tAverage) * (y.get(i) - yAverage);
        }
        // Calculate coefficients slope = temp2/temp1, intercept = yAverage - slope*tAverage for y = slope*t + intercept;
        slope = temp2 / temp1;
        intercept = yAverage - slope * tAverage;
    }


    public double getSlope() {
        return slope;
    }


    public double getIntercept() {
        return intercept;
    }


    public double fStart() {
        return slope * t.get(0) + intercept;
    }


    public double fEnd() {
        return slope * t.get(t.size() - 1) + intercept;
    }


    private final ArrayList<Double> t;
    private final double slope, intercept;
}
