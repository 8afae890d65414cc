/*
 * Holds the display parameters shared by the drawing code: map bounds in radians, colour scale
 * limits, particle size, grid spacing and a frame-rate property. The constructor fills these from
 * the static defaults and calls setLonLat, which stores the bounds, derives the spans dLon and
 * dLat, and from them the linear factors that map longitude and latitude to canvas pixels. The
 * bounds and factors can only be changed together through setLonLat, so they stay consistent.
 */
package view;

import javafx.beans.property.SimpleDoubleProperty;

import talteren.MetConsts;

public final class DisplaySettings {
    // Stores control parameters for the display

    // Simulation area
    private static final double LON_MAX = Math.PI, LON_MIN = -LON_MAX, LAT_MAX = Math.PI / 2, LAT_MIN = -LAT_MAX;

    // Color scale
    private static final double
            FIRST_COLORED_LEVEL = MetConsts.Z_TROP,                // Atmosphere boundary at 11000 m
            LAST_COLORED_LEVEL = MetConsts.P2Z(100000);       // Sea level, pressure approx 100000

    public static final double FRAME_RATE = 1,          // Frame rate of animation, frames per second
            PARTICLE_SIZE = 2;          //Size of particles, pixels.

    private static final double GRID_SIZE_X = 0.5235987715423107, // Grid size, radians
            GRID_SIZE_Y = 0.5235987715423107;

    public static final String FILE_CONTINENTS = "default/continents.txt";


    public DisplaySettings(CanvasSettings cs) {
        // Must be assigned before setLonLat, because the conversion factors read the canvas width
        // and height from it.
        canvasSettings = cs;

        setLonLat(LON_MIN, LON_MAX, LAT_MIN, LAT_MAX);

        firstColoredLevel = FIRST_COLORED_LEVEL;
        lastColoredLevel = LAST_COLORED_LEVEL;

        particleSize = PARTICLE_SIZE;

        frameRateP.set(FRAME_RATE);

        gridSizeX = GRID_SIZE_X;
        gridSizeY = GRID_SIZE_Y;
    }


    /**
     * Order matters: each span is computed from the bounds just set, and the factors divide by the
     * spans, so calling setxProp before setdLon would use a stale or zero span; equal minimum and
     * maximum give a zero span and infinite or NaN factors.
     */
    public void setLonLat(double lonMin, double lonMax, double latMin, double latMax) {
        setLonMin(lonMin);
        setLonMax(lonMax);
        setdLon();
        setLatMin(latMin);
        setLatMax(latMax);
        setdLat();
        setxProp();
        setxAdd();
        setyProp();
        setyAdd();
    }


    public double getLonMax() {
        return lonMax;
    }


    private void setLonMax(double lonMax) {
        this.lonMax = lonMax;
    }


    public double getLonMin() {
        return lonMin;
    }


    private void setLonMin(double lonMin) {
        this.lonMin = lonMin;
    }


    public double getdLon() {
        return dLon;
    }


    private void setdLon() {
        dLon = lonMax - lonMin;
    }


    public double getLatMax() {
        return latMax;
    }


    private void setLatMax(double latMax) {
        this.latMax = latMax;
    }


    public double getLatMin() {
        return latMin;
    }


    private void setLatMin(double latMin) {
        this.latMin = latMin;
    }


    public double getdLat() {
        return dLat;
    }


    private void setdLat() {
        dLat = latMax - latMin;
    }


    public double getFirstColoredLevel() {
        return firstColoredLevel;
    }


    public void setFirstColoredLevel(double firstColoredLevel) {
        this.firstColoredLevel = firstColoredLevel;
    }


    public double getLastColoredLevel() {
        return lastColoredLevel;
    }


    public void setLastColoredLevel(double lastColoredLevel) {
        this.lastColoredLevel = lastColoredLevel;
    }


    /**
     * Returns the property itself rather than its value, so callers can attach listeners or
     * bindings that follow setFrameRate.
     */
    public SimpleDoubleProperty getFrameRate() {
        return frameRateP;
    }


    public void setFrameRate(double frameRate) {
        frameRateP.set(frameRate);
    }


    public double getParticleSize() {
        return particleSize;
    }


    public void setParticleSize(double particleSize) {
        this.particleSize = particleSize;
    }


    public double getxProp() {
        return xProp;
    }


    private void setxProp() {
        xProp = canvasSettings.getCanvasWidth() / dLon;
    }


    public double getxAdd() {
        return xAdd;
    }


    /**
     * With xProp this gives x = W·(lon − lonMin)/dLon for canvas width W; with the default bounds
     * −π..π, lon = −π maps to 0, lon = 0 to W/2 and lon = π to W.
     */
    private void setxAdd() {
        xAdd = -canvasSettings.getCanvasWidth() / dLon * lonMin;
    }


    public double getyProp() {
        return yProp;
    }


    private void setyProp() {
        // Negative factor due to opposite yCanvas direction
        yProp = (-1) * canvasSettings.getCanvasHeight() / dLat;
    }


    public double getyAdd() {
        return yAdd;
    }


    /**
     * With yProp this gives y = H·(latMax − lat)/dLat; with the defaults, lat = π/2 maps to 0 at
     * the top and lat = −π/2 to H at the bottom.
     */
    private void setyAdd() {
        yAdd = canvasSettings.getCanvasHeight() / dLat * latMax;
    }


    public double getGridSizeX() {
        return gridSizeX;
    }


    public double getGridSizeY() {
        return gridSizeY;
    }


    private double lonMax, lonMin, dLon;            // Simulation area
    private double latMax, latMin, dLat;
    private double firstColoredLevel, lastColoredLevel;    // Color scale
    private final SimpleDoubleProperty frameRateP = new SimpleDoubleProperty(); // Frame rate of animation, frames per second
    private double particleSize;                    // Size of "particles" on the screen, pixels (for drawing only)
    /**
     * Final and set only in the constructor, so setLonLat changes the area but never the grid
     * spacing.
     */
    private final double gridSizeX, gridSizeY;      // Grid size, radians
    private double xProp, xAdd, yProp, yAdd;        // Coordinates conversion parameters from the simulation area to canvas
    private final CanvasSettings canvasSettings;
}
