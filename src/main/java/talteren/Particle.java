package talteren;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.Locale;

import ucar.ma2.ArrayDouble;

/**
 * Stores all the necessary data of a particle.
 */
public class Particle {
    /**
     * The reference is final, but the position is moved in place by every step and boundary check.
     */
    private final Position position;

    /**
     * Radius of the particle.
     */
    private final double radius;

    /**
     * Density of the particle.
     */
    private final double density;

    /**
     * Is the particle is in the integration domain.
     */
    private boolean in;

    /**
     * Creates a particle with the given parameters.
     *
     * @param position position of the particle
     * @param radius   radius of the particle
     * @param density  density of the particle
     * @param in       whether the particle is in the integration domain
     */
    public Particle(Position position, double radius, double density, boolean in) {
        this.position = position;
        this.radius = radius;
        this.density = density;
        this.in = in;

        // No setup is available yet, so the position is wrapped into the whole-globe bounds from
        // MetConsts.
        checkHorizontalPosition(null);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        // Fields are longitude and latitude in radians, height in metres, radius in µm, density,
        // and 1/0 for in. Locale.ROOT keeps '.' as the decimal mark, so commas only separate
        // fields.
        formatter.format(Locale.ROOT, "%f,%f,%.2f,%.2f,%.2f,%d", position.getX(), position.getY(),
                MetConsts.P2Z(position.getP()), radius / MetConsts.M2MICROM, density, (in ? 1 : 0));
        return sb.toString();
    }

    /**
     * Gets the position of the particle.
     *
     * @return the position of the particle
     */
    public Position getPosition() {
        return position;
    }

    /**
     * Returns whether the particle is in the integration domain.
     *
     * @return whether the particle is in the integration domain
     */
    public boolean isIn() {
        return in;
    }

    /**
     * Returns the radius of the particle.
     *
     * @return the radius of the particle
     */
    public double getRadius() {
        return radius;
    }

    /**
     * Returns the density of the particle.
     *
     * @return the density of the particle
     */
    public double getDensity() {
        return density;
    }

    /**
     * Step until the next dtData point iteratively. Unless a constant step is set, the steps have no constant
     * length, but are calculated by the CFL criterion
     *
     * @param startWait time in milliseconds since 1970-01-01
     * @param ti        initial date
     * @param kt        calculation date of the data
     * @param endWait   time in milliseconds since 1970-01-01
     * @param u         zonal velocity as in the initial time step
     * @param v         meridional velocity as in the initial time step
     * @param w         vertical velocity as in the initial time step
     * @param tbar      environmental temperature as in the initial time step
     * @param un        zonal velocity as in the next time step
     * @param vn        meridional velocity as in the next time step
     * @param wn        vertical velocity as in the next time step
     * @param tbarn     environmental temperature as in the next time step
     */
    public void stepsUntilNextWait(long startWait, Calendar ti, Calendar kt, long endWait, ArrayDouble.D3 u,
                                   ArrayDouble.D3 v, ArrayDouble.D3 w, ArrayDouble.D3 tbar, ArrayDouble.D3 un, ArrayDouble.D3 vn,
                                   ArrayDouble.D3 wn, ArrayDouble.D3 tbarn, SimulationSetup simulationSetup) {

        // Predictor-corrector loop. An Euler increment is taken first, then the fields are
        // interpolated again at the moved position and later time. The particle restarts from the
        // old position plus the mean of both increments. A particle that is out jumps straight to
        // endWait.
        Calendar ic = (Calendar) ti.clone();
        MetCoords metCoords = simulationSetup.metCoords;
        while (ic.before(kt)) {
            long ic_millis = ic.getTimeInMillis();
            if (in) {
            /* Ratio of the weight of the last time step
			you have to step forward, which depends on the previous iterated data date */
                float tt = (float) (ic_millis - startWait) / MetConsts.MS2S / simulationSetup.dtIn;

			/* Interpolate velocities and environmental temperature in space and time and
			add terminal velocity to get the total vertical velocity */
                GridPoint gridPoint = getGridPoint(simulationSetup);
                GridPoint oppositeGridPoint = oppositeGridPoint(gridPoint, simulationSetup);
                ParticleMetData particleMetData = linIntPXYT(gridPoint, oppositeGridPoint, tt, u, v, w, tbar, un,
                        vn, wn, tbarn, simulationSetup);
                // Sedimentation is added to the interpolated vertical velocity before stepping.
                particleMetData.setW(particleMetData.getW() + getTerminalVelocity(particleMetData.getT()));

                int step;
                if (simulationSetup.isConstDt) {
                    step = simulationSetup.dt;
                } else {
					/* criterion of the CFL:
					max_step_sec = min(min(min(deltax / u, delta y / v), delta z / w)) */
                    step = Math.max((int) (MetConsts.CFL * Collections.<Double>min(Arrays.asList(metCoords.gridSizeX
                                    / Math.abs(particleMetData.getU()), -metCoords.gridSizeY / Math.abs(particleMetData.getV()),
                            (metCoords.levels.get(oppositeGridPoint.getGp())
                                    - metCoords.levels.get(gridPoint.getGp())) / Math.abs(particleMetData.getW())))),
                            simulationSetup.dt);
                }
                // Truncated to whole seconds so the step never passes endWait.
                step = Math.min(step, (int) ((endWait - ic_millis) / MetConsts.MS2S));

                // Keeps the start position, because the corrector averages from it and not from
                // the predicted point.
                Position newPosition = new Position(position.getX(), position.getY(), position.getP());

                Position currentSubstep = substep(particleMetData, step);
                position.add(currentSubstep.getX(), currentSubstep.getY(), currentSubstep.getP());
                // This check may set in to false. The corrector is then skipped and the predicted
                // position stays.
                checkPosition(simulationSetup);

			/* same simulation for leapfrog modpos with updated position */
                if (in) {
				/* Ratio of the weight of the last time step
				you have to step forward, which depends on the previous iterated data date */
                    float new_tt = tt + (float) step / simulationSetup.dtIn;
                    gridPoint = getGridPoint(simulationSetup);
                    particleMetData = linIntPXYT(gridPoint, oppositeGridPoint(gridPoint, simulationSetup), new_tt, u,
                            v, w, tbar, un, vn, wn, tbarn, simulationSetup);
                    particleMetData.setW(particleMetData.getW() + getTerminalVelocity(particleMetData.getT()));

                    Position currentSubstepsLF = substep(particleMetData, step);
                    newPosition.add(0.5 * (currentSubstep.getX() + currentSubstepsLF.getX()), 0.5
                            * (currentSubstep.getY() + currentSubstepsLF.getY()), 0.5 * (currentSubstep.getP()
                            + currentSubstepsLF.getP()));
                    position.set(newPosition.getX(), newPosition.getY(), newPosition.getP());
                }
                // Calendar.add takes int, so each step is in whole seconds.
                ic.add(Calendar.SECOND, step);
            } else {
                ic.add(Calendar.MILLISECOND, (int) (endWait - ic_millis));
            }
            checkPosition(simulationSetup);
        }
    }

    private Position substep(ParticleMetData particleMetData, int step) {
        return new Position(particleMetData.getU() * step, particleMetData.getV() * step, particleMetData.getW()
                * step);
    }

    /**
     * Calculates the terminal velocity: the Stokes velocity for particles smaller than RADIUS_LIM,
     * otherwise a velocity based on the drag coefficient.
     *
     * @param temperature environmental temperature of the actual position
     * @return vertical velocity cause by the gravity
     */
    private double getTerminalVelocity(double temperature) {
        // Sutherland viscosity divided by air density p/(R_D·T), which gives a kinematic
        // viscosity.
        double visc = MetConsts.B0 * Math.pow(temperature, 2.5) * MetConsts.R_D / (temperature + MetConsts.S)
                / position.getP();
        // Air density from the ideal gas law.
        double rho = (position.getP()) / MetConsts.R_D / temperature;

        if (radius < MetConsts.RADIUS_LIM) {
            return 0.222222 * density * Math.pow(radius * MetConsts.G, 2) / visc;
        } else {
            return Math.sqrt(2.666667 * density * rho * radius * Math.pow(MetConsts.G, 3) / MetConsts.C_D);
        }
    }

    /**
     * Checks if the particle is in the integration domain and reflect or stop if the integration
     * hasn't reached the end of the dt interval.
     *
     * @param simulationSetup data of the simulation to check position
     */
    private void checkPosition(SimulationSetup simulationSetup) {
        checkVerticalPosition(simulationSetup);
        checkHorizontalPosition(simulationSetup);
    }

    private void checkVerticalPosition(SimulationSetup simulationSetup) {
        // Pressure grows downward, so the surface is the largest allowed pressure. Reflection
        // happens with probability coeffReflectionBottom, and the overshoot is scaled by the same
        // factor. For example, surface 100000, p 100200 and coeff 0.5 give 99900.
        if (position.getP() >= simulationSetup.surface) {
		    /* Below the surface: the particle is reflected or leaves the integration domain */
            double rand = Math.random();
            if (simulationSetup.reflectionBottom && (rand <= simulationSetup.coeffReflectionBottom))
                position.setP(simulationSetup.surface
                        - ((position.getP() - simulationSetup.surface)
                        * simulationSetup.coeffReflectionBottom));
            else
                in = false;
        }

        // Unlike the bottom, the top reflects every time it is enabled.
        if (position.getP() <= simulationSetup.top) {
            /* Above the top: the particle is reflected or leaves the integration domain */
            if (simulationSetup.reflectionTop)
                position.setP(simulationSetup.top + (simulationSetup.top - position.getP())
                        * simulationSetup.coeffReflectionTop);
            else
                in = false;
        }
    }

    /**
     * Uses setup bounds when given, otherwise the whole globe. Half a turn is taken as lon_max /
     * 2, which holds only for a domain starting at longitude 0.
     */
    private void checkHorizontalPosition(SimulationSetup simulationSetup) {
        double lon_min, lon_max;
        double lat_min, lat_max;

        if (simulationSetup != null) {
            lon_min = simulationSetup.lonMin;
            lon_max = simulationSetup.lonMax;
            lat_min = simulationSetup.latMin;
            lat_max = simulationSetup.latMax;
        } else {
            lon_min = MetConsts.LON_MIN;
            lon_max = MetConsts.LON_MAX;
            lat_min = MetConsts.LAT_MIN;
            lat_max = MetConsts.LAT_MAX;
        }
        /* case: outside the calculation area of the atmospheric data */
        if (position.getX() > lon_max) {
		/* longitude off the edge, the particle jumps to the opposite side of the inner domain */
            position.setX(position.getX() % lon_max);
        } else if (position.getX() < lon_min) {
            // Java % keeps the sign, so -0.1 becomes 2π - 0.1.
            position.setX((position.getX() % lon_max) + lon_max);
        }

        // Crossing a pole mirrors the latitude and moves the particle to the opposite meridian.
        if (position.getY() > lat_max) {
            position.setY(2 * lat_max - position.getY());
            if (position.getX() < (lon_max / 2))
                position.addX(lon_max / 2);
            else
                position.addX(-lon_max / 2);
        }
        if (position.getY() < lat_min) {
            position.setY(2 * lat_min - position.getY());
            if (position.getX() < (lon_max / 2))
                position.addX(lon_max / 2);
            else
                position.addX(-lon_max / 2);
        }
    }

    /**
     * Get the grid point indices of the particle's position.
     *
     * @param simulationSetup data of the simulation to get grid point
     * @return the particle's actual position in grid point
     */
    private GridPoint getGridPoint(SimulationSetup simulationSetup) {
        int gp;
        MetCoords metCoords = simulationSetup.metCoords;
        /* Get vertical index from the highest point */
        for (gp = metCoords.levMax - 1; position.getP() <= metCoords.levels.get(gp); gp--)
            continue;
        // The cast truncates toward zero, giving the lower corner of the cell that holds the
        // particle.
        int gx = (int) ((position.getX() - metCoords.longitudes.get(0)) / metCoords.gridSizeX);
        int gy = (int) ((position.getY() - metCoords.latitudes.get(0)) / metCoords.gridSizeY);

        return new GridPoint(gx, gy, gp);
    }

    /**
     * Gets the position of the particle's position in grid-point, where x+1, y+1, p+1 will be indexed.
     *
     * @param gridPoint position of the particle's position in grid
     * @return the position of the particle's position in grid-point, where x+1, y+1, p+1 will be indexed
     */
    private GridPoint oppositeGridPoint(GridPoint gridPoint, SimulationSetup simulationSetup) {
        // The far corner of the interpolation cell. Its horizontal indices wrap through
        // checkGridIndex; the vertical one only gets +1.
        GridPoint oppositeGridPoint = new GridPoint(gridPoint.getGx() + 1, gridPoint.getGy() + 1, gridPoint.getGp() + 1);
        oppositeGridPoint.checkGridIndex(simulationSetup);
        return oppositeGridPoint;
    }

    /**
     * Interpolates the meteorological data to the particle's position and to the actual provided time interval.
     *
     * @param gridPoint         position of the particle's position in grid-point
     * @param oppositeGridPoint position of the particle's position in grid-point, where x+1, y+1, p+1 will be indexed
     * @param tt                time interval
     * @param u                 zonal velocity as in the initial time step
     * @param v                 meridional velocity as in the initial time step
     * @param w                 vertical velocity as in the initial time step
     * @param tbar              environmental temperature as in the initial time step
     * @param un                zonal velocity as in the next time step
     * @param vn                meridional velocity as in the next time step
     * @param wn                vertical velocity as in the next time step
     * @param tbarn             environmental temperature as in the next time step
     * @return ParticleMetData
     */
    private ParticleMetData linIntPXYT(GridPoint gridPoint, GridPoint oppositeGridPoint, float tt, ArrayDouble.D3 u,
                                       ArrayDouble.D3 v, ArrayDouble.D3 w, ArrayDouble.D3 tbar, ArrayDouble.D3 un, ArrayDouble.D3 vn,
                                       ArrayDouble.D3 wn, ArrayDouble.D3 tbarn, SimulationSetup simulationSetup) {
        int ix, iy, ip;
        double cwx[] = new double[2], cwy[] = new double[2];
        float cwp[] = new float[2];
        int gx[] = new int[2], gy[] = new int[2], gp[] = new int[2];

        try {
            gx[0] = gridPoint.getGx();
            gy[0] = gridPoint.getGy();
            gp[0] = gridPoint.getGp();
            gx[1] = oppositeGridPoint.getGx();
            gy[1] = oppositeGridPoint.getGy();
            gp[1] = oppositeGridPoint.getGp();

            double x = position.getX(), y = position.getY();
            double p = position.getP();

            MetCoords metCoords = simulationSetup.metCoords;
            /* set sum of the weight in pressure = 1 */
            int p_0 = metCoords.levels.get(gp[0]);
            // The weights on each axis sum to 1. Levels 85000 and 90000 with p 86000 give 0.2, so
            // the weights are 0.8 and 0.2.
            float diff_p = (float) (p - p_0) / (metCoords.levels.get(gp[1]) - p_0);
            cwp[0] = 1 - diff_p;
            cwp[1] = diff_p;

            /* set sum of the weight in latitude = 1 */
            double lat_0 = metCoords.latitudes.get(gy[0]);
            double diff_lat = (float) (y - lat_0) / metCoords.gridSizeY;
            cwy[0] = 1 - diff_lat;
            cwy[1] = diff_lat;

            /* set sum of the weight in longitude = 1 */
            double lon_0 = metCoords.longitudes.get(gx[0]);
            double diffX = (float) (x - lon_0) / metCoords.gridSizeX;
            cwx[0] = 1 - diffX;
            cwx[1] = diffX;

            double uup = 0, vup = 0, wup = 0, tbup = 0;

            /* From the 8 grid-points' values (involving time), it can be calculated
            the interpolated values in the actual particle position */
            for (ix = 0; ix < 2; ix++) {
                for (iy = 0; iy < 2; iy++) {
                    for (ip = 0; ip < 2; ip++) {
                        // Trilinear interpolation in space over the 8 corners, combined with
                        // linear interpolation in time between the two data sets.
                        uup += (u.get(gp[ip], gy[iy], gx[ix]) * (1 - tt) + un.get(gp[ip], gy[iy], gx[ix])
                                * tt)
                                * cwx[ix]
                                * cwy[iy]
                                * cwp[ip];
                        vup += (v.get(gp[ip], gy[iy], gx[ix]) * (1 - tt) + vn.get(gp[ip], gy[iy], gx[ix])
                                * tt)
                                * cwx[ix]
                                * cwy[iy]
                                * cwp[ip];
                        wup += (w.get(gp[ip], gy[iy], gx[ix]) * (1 - tt) + wn.get(gp[ip], gy[iy], gx[ix])
                                * tt)
                                * cwx[ix]
                                * cwy[iy]
                                * cwp[ip];
                        tbup += (tbar.get(gp[ip], gy[iy], gx[ix]) * (1 - tt) + tbarn.get(gp[ip], gy[iy],
                                gx[ix]) * tt)
                                * cwx[ix]
                                * cwy[iy]
                                * cwp[ip];
                    }
                }
            }
            return new ParticleMetData(uup, vup, wup, tbup);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.err.println("ArrayIndexOutOfBoundsException linIntPXYT: " + gridPoint.toString());
            return null;
        }
    }

}
