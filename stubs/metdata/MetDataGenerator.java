package metdata;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import talteren.MetConsts;
import talteren.SimulationSetup;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Stand-in for the meteorological input: the reanalysis fields the program reads cannot be fetched
 * here, so this writes synthetic ones. Each file is {@code <folder>/<name><yyyyMMddHHmmss>.nc} with
 * the coordinates latitude (float, degrees, 90 down to -90), longitude (float, degrees, from 0),
 * level (int, hPa, top first) and the field as double over (level, latitude, longitude). The
 * values come from simple formulas and change with time. Without arguments it writes what
 * default/default_simulation_setup.txt needs into its input folder.
 */
public class MetDataGenerator {

    private static final String DEFAULT_SETUP = "default/default_simulation_setup.txt";
    private static final float GRID_STEP = 5;
    private static final int[] LEVELS = {100, 200, 300, 400, 500, 700, 850, 1000};
    private static final double PERIOD_MS = 2 * MetConsts.S2DAY * MetConsts.MS2S;

    public static void main(String[] args) throws Exception {
        // Values of the setup file in the order PaneSimulationSetup.saveValues writes them.
        List<String> lines = Files.readAllLines(Paths.get(DEFAULT_SETUP), StandardCharsets.UTF_8);
        String[] values = new String[lines.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = lines.get(i).substring(lines.get(i).indexOf('\t') + 1).trim();
        }
        Calendar start = parse(values[0]);
        Calendar end = parse(values[1]);
        String[] names = {values[11], values[12], values[13], values[14]};
        write(values[10], names, start, end, Integer.parseInt(values[5]));
    }

    /**
     * The pattern of DateAndTimeTextField.DATE_FORMAT, which cannot be used here: loading that
     * TextField needs the JavaFX toolkit running.
     */
    private static Calendar parse(String text) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text));
        return calendar;
    }

    /**
     * Writes every field from the input time at or before start (on the dtIn grid counted from the
     * start of the month, as SimulationSetup takes it) through one input interval past end.
     */
    public static void write(String folder, String[] names, Calendar start, Calendar end, int dtIn)
            throws IOException, InvalidRangeException {
        new File(folder).mkdirs();
        Calendar time = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1, 0, 0, 0);
        long steps = (start.getTimeInMillis() - time.getTimeInMillis()) / (dtIn * MetConsts.MS2S);
        time.add(Calendar.SECOND, (int) steps * dtIn);
        Calendar last = (Calendar) end.clone();
        last.add(Calendar.SECOND, dtIn);
        for (; !time.after(last); time.add(Calendar.SECOND, dtIn)) {
            for (String name : names) {
                writeFile(folder, name, time);
            }
        }
    }

    /**
     * Writes one field. The names u, v and w give winds (m/s, m/s, Pa/s); any other name gives
     * the temperature of the standard atmosphere at the level.
     */
    public static void writeFile(String folder, String name, Calendar time) throws IOException, InvalidRangeException {
        int nLon = (int) (360 / GRID_STEP), nLat = (int) (180 / GRID_STEP) + 1;
        String path = folder + "/" + name + SimulationSetup.DATE_FORMAT.format(time.getTime()) + ".nc";
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, path);
        writer.addDimension(null, "level", LEVELS.length);
        writer.addDimension(null, "latitude", nLat);
        writer.addDimension(null, "longitude", nLon);
        Variable level = writer.addVariable(null, "level", DataType.INT, "level");
        Variable latitude = writer.addVariable(null, "latitude", DataType.FLOAT, "latitude");
        Variable longitude = writer.addVariable(null, "longitude", DataType.FLOAT, "longitude");
        Variable field = writer.addVariable(null, name, DataType.DOUBLE, "level latitude longitude");
        writer.create();

        ArrayInt.D1 levels = new ArrayInt.D1(LEVELS.length);
        ArrayFloat.D1 latitudes = new ArrayFloat.D1(nLat);
        ArrayFloat.D1 longitudes = new ArrayFloat.D1(nLon);
        ArrayDouble.D3 values = new ArrayDouble.D3(LEVELS.length, nLat, nLon);
        double phase = 2 * Math.PI * time.getTimeInMillis() / PERIOD_MS;
        for (int k = 0; k < LEVELS.length; k++) {
            levels.set(k, LEVELS[k]);
            for (int j = 0; j < nLat; j++) {
                latitudes.set(j, 90 - j * GRID_STEP);
                double lat = Math.toRadians(90 - j * GRID_STEP);
                for (int i = 0; i < nLon; i++) {
                    longitudes.set(i, i * GRID_STEP);
                    double lon = Math.toRadians(i * GRID_STEP);
                    values.set(k, j, i, value(name, LEVELS[k], lat, lon, phase));
                }
            }
        }
        writer.write(level, levels);
        writer.write(latitude, latitudes);
        writer.write(longitude, longitudes);
        writer.write(field, values);
        writer.close();
    }

    private static double value(String name, int level, double lat, double lon, double phase) {
        switch (name) {
            case "u":
                // Westerlies strongest in mid-latitudes and aloft, pulsing in time.
                return (5 + 25 * Math.pow(Math.sin(2 * lat), 2) * (1.2 - level / 1000.0)) * (1 + 0.3 * Math.sin(phase));
            case "v":
                // A weak meridional wave moving eastward.
                return 5 * Math.sin(4 * lon - phase) * Math.cos(lat);
            case "w":
                return 0.05 * Math.sin(2 * lon + phase) * Math.cos(lat);
            default:
                double z = MetConsts.P2Z(level * MetConsts.HPA2PA);
                return z < MetConsts.Z_TROP ? MetConsts.T0 + MetConsts.GAMMA * z : MetConsts.T_TROP;
        }
    }
}
