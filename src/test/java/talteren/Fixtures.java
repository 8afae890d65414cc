package talteren;

import java.nio.file.Path;
import java.util.Calendar;

import metdata.MetDataGenerator;

/**
 * Met-data fixtures written by the stand-in generator, and setups built on them.
 */
public final class Fixtures {

    public static final String[] NAMES = {"u", "v", "w", "t"};

    private Fixtures() {
    }

    /**
     * @param text time as yyyyMMddHHmmss
     */
    public static Calendar time(String text) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(SimulationSetup.DATE_FORMAT.parse(text));
        return calendar;
    }

    public static void writeMetData(Path folder, String start, String end, int dtIn) throws Exception {
        MetDataGenerator.write(folder.toString(), NAMES, time(start), time(end), dtIn);
    }

    /**
     * A setup on generated fields with constant steps, saving into out.
     */
    public static SimulationSetup setup(Path in, Path out, String start, String end, int dt, int dtWrite, int dtIn,
            boolean reflectionBottom, double coeffBottom, boolean reflectionTop, double coeffTop) throws Exception {
        writeMetData(in, start, end, dtIn);
        return new SimulationSetup(time(start), time(end), true, dt, dtWrite, dtIn, reflectionBottom, reflectionTop,
                coeffBottom, coeffTop, in.toString(), out.toString(), "particles_", true, true, "length.txt", true,
                "escape.txt", false, 100, 1000, "u", "v", "w", "t");
    }
}
