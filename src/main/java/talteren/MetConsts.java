package talteren;

/**
 * Meteorological and physical constants and conversions between pressure and altitude.
 */
public final class MetConsts {

    public static final double C_D = 0.4;

    public static final double B0 = 1.458E-6;

    /**
     * Hectopascals to Pascals
     */
    public static final int HPA2PA = 100;

    /**
     * gravity acceleration
     */
    public static final double G = 9.81;

    /**
     * Constant to convert degrees to radians.
     */
    public static final double DEG2RAD = 0.01745329238474369;

    /**
     * Multiply with degree to get kilometer.
     */
    public static final double DEG2KM = 111.1;

    /**
     * Radius of the earth.
     */
    public static final double EARTH_RAD = 6.371e6;

    /**
     * Sutherland constant
     */
    public static final double S = 110.4;

    /**
     * Radius in metres (125 µm) that picks the Stokes branch in Particle.getTerminalVelocity.
     * Radii are in metres, since toString divides by M2MICROM to print µm.
     */
    public static final double RADIUS_LIM = 0.000125;

    public static final double R_D = 287.053;

    /**
     * Pressure at the sea level.
     */
    public static final double P0 = 101325.0;
    /**
     * Temperature at the sea level.
     */

    public static final double T0 = 288.15;
    /**
     * The temperature gradient.
     * Between 0 and z_tropos: is -0.0065;  between z_tropos and z_meso = 0
     */
    public static final double GAMMA = -0.0065;

    public static final double Z_TROP = 11000;
    public static final double Z_STRAT = 20000;
    public static final double Z_MEZO = 32000;
    public static final double P_TROP = 22632;
    public static final double T_TROP = 217.15;

    /**
     * Equals R_D * GAMMA / G (287.053 * -0.0065 / 9.81 ≈ -0.1902). Change it together with those
     * constants.
     */
    public static final double EXPON = -0.19019821610601426;

    public static final long MS2S = 1000L;

    public static final long S2DAY = 86400L;

    public static final double M2MICROM = 1e-6;

    public static final double LON_MIN = 0.0;

    public static final double LON_MAX = 2 * Math.PI;

    public static final double LAT_MIN = -Math.PI / 2;

    public static final double LAT_MAX = Math.PI / 2;

    public static final double CFL = 0.2;


    /**
     * Standard-atmosphere height in metres from pressure in Pa. It uses the lapse-rate formula
     * above P_TROP and the isothermal formula at or below it. P0 gives 0 and P_TROP gives about
     * Z_TROP, so the branches meet. Pressure must be positive.
     */
    public static final double P2Z(double pressure) {
        if (pressure > P_TROP)
            return (T0 / GAMMA) * (Math.pow((P0 / pressure), EXPON) - 1);
        else
            return Z_TROP + (R_D * T_TROP / G) * Math.log(P_TROP / pressure);
    }

    /**
     * Inverse of P2Z. Below Z_TROP it uses the lapse-rate layer, and above it an isothermal layer
     * at T_TROP.
     */
    public static final double Z2P(double height) {
        if (height < Z_TROP)
            return P0 * Math.pow(((T0 + GAMMA * height) / T0), -G / (GAMMA * R_D));
        else
            return P_TROP * Math.exp((-G * (height - Z_TROP)) / R_D / T_TROP);
    }

}
