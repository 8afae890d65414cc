/*
 * Least squares on x = 0..3 and y = 1.1, 2.9, 5.1, 6.9: Sxy = 9.8 and Sxx = 5 give slope 1.96, and
 * the intercept is 4 - 1.96 × 1.5 = 1.06. fStart and fEnd are the line at x = 0 and x = 3, that is
 * 1.06 and 6.94.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LinearRegressionTest {

    @Test
    void fitsAStraightLineThroughNoisyPoints() {
        LinearRegression fit = new LinearRegression(new ArrayList<>(Arrays.asList(0.0, 1.0, 2.0, 3.0)),
                new ArrayList<>(Arrays.asList(1.1, 2.9, 5.1, 6.9)));
        assertEquals(1.96, fit.getSlope(), 1e-12);
        assertEquals(1.06, fit.getIntercept(), 1e-12);
        assertEquals(1.06, fit.fStart(), 1e-12);
        assertEquals(6.94, fit.fEnd(), 1e-12);
    }
}
