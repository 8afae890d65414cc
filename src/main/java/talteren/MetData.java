/*
 * Reads one three-dimensional double variable from a netCDF file and keeps it for later use
 * through getVar. For "u" and "v" the values are then divided by the earth radius. For "u" they
 * are also divided by the cosine of the latitude, using the grid from the simulation's MetCoords,
 * which must already be set up.
 */
package talteren;

import java.io.IOException;

import ucar.ma2.ArrayDouble;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Gets the meteorological data.
 */
public class MetData {
    private ArrayDouble.D3 var;

    public MetData(String meteorologicalDataFile, String variable, Simulation simulation)
            throws IOException, MissingVarException {
        NetcdfFile ncfile = NetcdfFile.open(meteorologicalDataFile);

        // The file is closed in finally, also when the variable is missing or cannot be read.
        try {
            // reduce() drops every dimension of length one, so the cast only succeeds if exactly
            // three dimensions remain; they are indexed below as (level, latitude, longitude).
            var = (ArrayDouble.D3) checkVar(variable, ncfile, meteorologicalDataFile).read().reduce();

			/* Convert the unit of u and v to radians */
            MetCoords metCoords = simulation.getSimulationSetup().metCoords;
            // Any other variable name is kept as read, with no conversion.
            switch (variable) {
                case "u":
                    convertUToRad(metCoords);
                    break;
                case "v":
                    convertVToRad(metCoords);
                    break;
            }
        } finally {
            if (ncfile != null) {
                ncfile.close();
            }
        }
    }

    private void convertUToRad(MetCoords metCoords) {
        // The first and last latitude rows are skipped here and zeroed afterwards. The latitude is
        // rebuilt from the first value plus i grid steps, so it relies on constant spacing.
        for (int i = 1; i < metCoords.latMax - 1; i++) {
            double latitude = metCoords.latitudes.get(0) + i * metCoords.gridSizeY;

            for (int j = 0; j < metCoords.levMax; j++) {
                for (int k = 0; k < metCoords.lonMax; k++) {
                    var.set(j, i, k,
                            var.get(j, i, k) / MetConsts.EARTH_RAD / Math.cos(latitude));
                }
            }
        }
        for (int j = 0; j < metCoords.levMax; j++) {
            for (int k = 0; k < metCoords.lonMax; k++) {
                var.set(j, 0, k, 0);
                var.set(j, metCoords.latMax - 1, k, 0);
            }
        }
    }

    private void convertVToRad(MetCoords metCoords) {
        for (int j = 0; j < metCoords.levMax; j++) {
            for (int k = 0; k < metCoords.lonMax; k++) {
                for (int i = 0; i < metCoords.latMax; i++) {
                    // Every latitude row is divided only by the earth radius, with no cosine
                    // factor.
                    var.set(j, i, k, var.get(j, i, k) / MetConsts.EARTH_RAD);
                }
            }
        }
    }

    public ArrayDouble.D3 getVar() {
        return var;
    }

    private Variable checkVar(String varName, NetcdfFile ncfile, String metDataFile) throws MissingVarException {
        Variable variable = ncfile.findVariable(varName);
        if (variable == null)
            throw new MissingVarException("Can't find Variable " + varName + " in " + metDataFile);
        return variable;
    }
}
