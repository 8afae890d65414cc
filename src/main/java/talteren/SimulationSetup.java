/*
 * Collects all run settings and derives timing and domain bounds from them. The end time is cut to
 * a whole number of write intervals, and the first input time is found on the dtIn grid counted
 * from the month start. Vertical and horizontal limits are read from the coordinate data of the
 * first u input file. Simulation and ParticleCloud read the public final fields directly.
 */
package talteren;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SimulationSetup {

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyyMMddHHmmss");
    /**
     * dtWrite and dtIn are seconds, as they are added with Calendar.SECOND.
     */
    public final int dt, dtWrite, dtIn;
    public final Calendar startTime, endTime;
    public final String folderInput, folderOutput, filePattern;
    public final String u, v, w, t;
    public final boolean reflectionBottom, reflectionTop, isConstDt, save;
    public final double coeffReflectionBottom, coeffReflectionTop;
    public final MetCoords metCoords;
    public final double surface, top, lonMin, lonMax, latMin, latMax;
    public final long itMax;
    public final Calendar prevTimeD;
    public final boolean calcLength, calcEscape;
    public final String fileLength, fileEscape;
    public final double maxDistance;
    public final int maxParticles;
    public final boolean insert;

    public SimulationSetup(Calendar startTime, Calendar endTimeIn,
            boolean isConstDt, int dt, int dtWrite, int dtIn, boolean reflectionBottom,
            boolean reflectionTop, double coeffReflectionBottom,
            double coeffReflectionTop, String folderInput, String folderOutput,
            String filePattern, boolean save, boolean calcLength, 
            String fileLength, boolean calcEscape, String fileEscape, boolean insert,
            double maxDistance, int maxParticles,
            String u, String v, String w, String t)
            throws ParseException, MissingCoordException, IOException {

        // Times
        this.startTime = startTime;
        // Integer division rounds the span down to whole dtWrite steps: start 00:00, end 10:30 and
        // dtWrite 3600 give 10, so endTime is 10:00 and the last write lands exactly on it.
        int timesteps = (int) (((endTimeIn.getTimeInMillis() - startTime.getTimeInMillis()) / dtWrite) / MetConsts.MS2S);
        this.endTime = (Calendar) startTime.clone();
        this.endTime.add(Calendar.SECOND, timesteps * dtWrite);

        // Input-, Output-Data
        this.isConstDt = isConstDt;
        this.dt = dt;
        this.dtWrite = dtWrite;
        this.dtIn = dtIn;
        this.reflectionBottom = reflectionBottom;
        this.reflectionTop = reflectionTop;
        this.coeffReflectionBottom = coeffReflectionBottom;
        this.coeffReflectionTop = coeffReflectionTop;
        this.folderInput = folderInput;
        this.folderOutput = folderOutput;
        this.filePattern = filePattern;
        this.save = save;
        this.calcLength = calcLength;
        this.calcEscape = calcEscape;
        this.fileLength = fileLength;
        this.fileEscape = fileEscape;
        this.insert = insert;
        // km to radians
        this.maxDistance = maxDistance / MetConsts.DEG2KM * MetConsts.DEG2RAD;
        // Caps the list size that stepInsert may grow the cloud to.
        this.maxParticles = maxParticles;

        // Met
        this.u = u;
        this.v = v;
        this.w = w;
        this.t = t;

        // Last input time on the dtIn grid counted from the start of the month
        Calendar monthStart = new GregorianCalendar(startTime.get(Calendar.YEAR),
                startTime.get(Calendar.MONTH), 1, 0, 0, 0);
        // MS2S is a long, so the product stays long. With dtIn 21600 and a start at 14:30 on the
        // first day, 52200 / 21600 = 2, so the offset is 43200 s and prevTimeD is 12:00.
        int offset = (int) ((startTime.getTimeInMillis() - monthStart.getTimeInMillis()) / (dtIn * MetConsts.MS2S)) * dtIn;
        // prevTimeD is the input time at or before the start, the first field set Simulation
        // loads.
        this.prevTimeD = (Calendar) monthStart.clone();
        prevTimeD.add(Calendar.SECOND, offset);
        String prevTime = SimulationSetup.DATE_FORMAT.format(prevTimeD.getTime());
        this.metCoords = new MetCoords(folderInput, u, prevTime);
        // Index 0 of levels is used as the top and the last index as the surface.
        surface = metCoords.levels.get(metCoords.levMax - 1);
        top = metCoords.levels.get(0);
        lonMin = metCoords.longitudes.get(0);
        // lonMax lies one grid step past the last longitude, so the last cell is inside the range.
        lonMax = metCoords.longitudes.get(metCoords.lonMax - 1) + metCoords.gridSizeX;
        // The last latitude is taken as minimum and the first as maximum, so latitudes are
        // expected in descending order.
        latMin = metCoords.latitudes.get(metCoords.latMax - 1);
        latMax = metCoords.latitudes.get(0);
        // Whole seconds from start to the rounded end time.
        itMax = (this.endTime.getTimeInMillis() - this.startTime.getTimeInMillis()) / MetConsts.MS2S;

    }
}
