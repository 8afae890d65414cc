package view;

import talteren.MetConsts;

/**
 * Container for values obtained from {@code PaneParticleSetup}, but in SI system.
 */
public class ParsedParticleSetupValues {
    public final int nx;
    public final int ny;
    public final int nz;
    public final double x0;
    public final double y0;
    public final double z0;
    public final double dx;
    public final double dy;
    public final double dz;
    public final double r1;
    public final double r2;
    public final double d1;
    public final double d2;

    /**
     * Parsing obtained {@code String} values from GUI to desired SI unit values.
     * @param temp_nx
     * @param temp_ny
     * @param temp_nz
     * @param temp_x0
     * @param temp_y0
     * @param temp_z0
     * @param temp_dx
     * @param temp_dy
     * @param temp_dz
     * @param temp_r1
     * @param temp_r2
     * @param temp_d1
     * @param temp_d2 
     */
    public ParsedParticleSetupValues(String temp_nx,
                                     String temp_ny,
                                     String temp_nz,
                                     String temp_x0,
                                     String temp_y0,
                                     String temp_z0,
                                     String temp_dx,
                                     String temp_dy,
                                     String temp_dz,
                                     String temp_r1,
                                     String temp_r2,
                                     String temp_d1,
                                     String temp_d2) {
        // Particles' parameters
        this.nx = Integer.parseInt(temp_nx);
        // The counts must be whole numbers. "10.0" or empty text throws NumberFormatException
        // straight out of the constructor.
        this.ny = Integer.parseInt(temp_ny);
        this.nz = Integer.parseInt(temp_nz);

        // Degrees to radians
        this.x0 = Double.parseDouble(temp_x0) * MetConsts.DEG2RAD;
        // Degrees times the factor give radians: 90 gives about 1.5708.
        this.y0 = Double.parseDouble(temp_y0) * MetConsts.DEG2RAD;
        this.z0 = Double.parseDouble(temp_z0);    // [m]
        // The value is divided by 111.1 first, then converted like x0: 111.1 gives 1, then about
        // 0.017453.
        this.dx = Double.parseDouble(temp_dx) / MetConsts.DEG2KM * MetConsts.DEG2RAD;
        this.dy = Double.parseDouble(temp_dy) / MetConsts.DEG2KM * MetConsts.DEG2RAD;
        this.dz = Double.parseDouble(temp_dz);    // [m]

        // The value is scaled by 1.0e-6, so 5 becomes 5.0e-6.
        this.r1 = Double.parseDouble(temp_r1) * MetConsts.M2MICROM;
        this.r2 = Double.parseDouble(temp_r2) * MetConsts.M2MICROM;
        this.d1 = Double.parseDouble(temp_d1);
        this.d2 = Double.parseDouble(temp_d2);
    }
}
