package talteren;

import java.io.IOException;

import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Stores the meteorological coordinates.
 */
public class MetCoords {
    public final ArrayFloat.D1 latitudes;
    public final ArrayFloat.D1 longitudes;
    public final ArrayInt.D1 levels;

    public final float gridSizeX;
    public final float gridSizeY;
    public final int lonMax;
    public final int latMax;
    public final int levMax;

    private final NetcdfFile ncfile;

    /**
     * Opens "<folder>/<type><startingDate>.nc". The coordinates are read into memory before the
     * file is closed, so they stay usable afterwards.
     */
    public MetCoords(String metDataFolder, String type, String startingDate)
            throws MissingCoordException, IOException {
        String metDataCoordFile = metDataFolder + "/" + type + startingDate + ".nc";
        ncfile = NetcdfFile.open(metDataCoordFile);

        // The file is closed in finally, also when a coordinate is missing or cannot be read.
        try {
            Variable lat = ncfile.findVariable("latitude");
            if (lat == null)
                throw new MissingCoordException("Can't find coordinate latitude in " + metDataCoordFile);
            Variable lon = ncfile.findVariable("longitude");
            if (lon == null)
                throw new MissingCoordException("Can't find coordinate longitude in " + metDataCoordFile);
            Variable lev = ncfile.findVariable("level");
            if (lev == null)
                throw new MissingCoordException("Can't find coordinate level in " + metDataCoordFile);

            // The casts need one-dimensional float latitude and longitude and int levels. Other types
            // throw ClassCastException.
            latitudes = (ArrayFloat.D1) lat.read();
            longitudes = (ArrayFloat.D1) lon.read();
            levels = (ArrayInt.D1) lev.read();
        } finally {
            ncfile.close();
        }

        lonMax = (int) longitudes.getSize();
        latMax = (int) latitudes.getSize();
        levMax = (int) levels.getSize();

        /* Coordinates are converted from degrees to radians; the levels are in hectopascal,
           but in the simulation pascal is needed with MetConsts.HPA2PA */
        for (int i = 0; i < latMax; i++) {
            latitudes.set(i, latitudes.get(i) * (float) MetConsts.DEG2RAD);
        }
        for (int i = 0; i < lonMax; i++) {
            longitudes.set(i, longitudes.get(i) * (float) MetConsts.DEG2RAD);
        }
        for (int i = 0; i < levMax; i++) {
            // Levels are in Pa from here on, for example 500 hPa becomes 50000.
            levels.set(i, levels.get(i) * MetConsts.HPA2PA);
        }

		/* Read the length of the net cell for interpolation if the net cell is constant */
        gridSizeX = longitudes.get(1) - longitudes.get(0);
        gridSizeY = latitudes.get(1) - latitudes.get(0);
    }
}
