/*
 * Holds an ordered list of particles and moves, refines and measures it as a chain, so list
 * neighbours are treated as neighbours on a line. One constructor lays particles on a regular 3-D
 * grid, and the other loads and validates a comma-separated file. Simulation calls step to advance
 * every particle with the fields of two input times. It then may call stepInsert, which fills wide
 * gaps between in-domain particles with interpolated ones. writeToFile, getLength and
 * getPropOfNonEscaped feed the output.
 */
package talteren;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import ucar.ma2.ArrayDouble;

public class ParticleCloud {

    private final List<Particle> particles;
    private SimulationSetup simulationSetup;
    private static final String COMMA_DELIMITER = ",";

    public ParticleCloud(SimulationSetup simulationSetup, int xCount, int yCount, int zCount, double xCenter,
            double yCenter, double zCenter, double xExtent, double yExtent, double zExtent, double rMean, double rSTD,
            double dMean, double dSTD) {
        Random random = new Random();
        this.simulationSetup = simulationSetup;
        particles = new LinkedList<>();
        for (int i = 0; i < xCount; i++) {
            for (int j = 0; j < yCount; j++) {
                for (int k = 0; k < zCount; k++) {
                    // Points are spaced 2*extent/count apart starting at center-extent, so
                    // center+extent itself is never reached; with count 4, center 0 and extent 2
                    // this gives -2, -1, 0 and 1. A count of zero adds no particles.
                    double x = ((xCount - i) * (xCenter - xExtent) + i * (xCenter + xExtent)) / xCount;
                    double y = ((yCount - j) * (yCenter - yExtent) + j * (yCenter + yExtent)) / yCount;
                    double z = ((zCount - k) * (zCenter - zExtent) + k * (zCenter + zExtent)) / zCount;
                    // Radius and density are log-normal: the exponent of a normal sample with the
                    // given mean and standard deviation.
                    double r = Math.exp(rSTD * random.nextGaussian() + rMean);
                    double d = Math.exp(dSTD * random.nextGaussian() + dMean);
                    boolean isIn = !((z <= simulationSetup.top) || (z >= simulationSetup.surface));
                    particles.add(new Particle(new Position(x, y, z), r, d, isIn));
                }
            }
        }
    }

    public ParticleCloud(String filePath, SimulationSetup simulationSetup) throws IOException, FileNotFoundException,
            InvalidParticleDataException {
        double rMin = 0d, dMin = 0d;
        this.simulationSetup = simulationSetup;
        double xMin, xMax, yMin, yMax, zMax;
        // Without a setup, bounds come from MetConsts defaults instead of the input grid; with
        // one, the height limit is derived from the top level through P2Z.
        if (null != simulationSetup) {
            xMin = simulationSetup.lonMin;
            xMax = simulationSetup.lonMax;
            yMin = simulationSetup.latMin;
            yMax = simulationSetup.latMax;
            zMax = MetConsts.P2Z(simulationSetup.top);
        } else {
            xMin = MetConsts.LON_MIN;
            xMax = MetConsts.LON_MAX;
            yMin = MetConsts.LAT_MIN;
            yMax = MetConsts.LAT_MAX;
            zMax = MetConsts.Z_MEZO;
        }
        particles = this.readFromFile(filePath, xMin, xMax, yMin, yMax, zMax, rMin, dMin);
    }

    public List<Particle> getParticles() {
        return particles;
    }

    public SimulationSetup getSimulationSetup() {
        return simulationSetup;
    }

    public void writeToFile(String filePath) throws IOException {
        try (BufferedWriter br = new BufferedWriter(new FileWriter(filePath))) {
            for (Particle p : particles) {
                br.write(p.toString());
                br.write("\n");
            }
            br.flush();
        }
    }

    private List<Particle> readFromFile(String path, double xMin, double xMax, double yMin, double yMax, double zMax,
            double rMin, double dMin) throws FileNotFoundException, IOException,
            InvalidParticleDataException {
        final int EXPECTED_COLUMN_COUNT = 6;
        List<Particle> cloud = new LinkedList<>();
        ArrayList<String> invalidLines = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = br.readLine()) != null) {
                // String.split drops trailing empty fields, so a line ending in a comma counts as
                // five columns and is rejected.
                String[] fields = line.split(COMMA_DELIMITER);
                if (fields.length != EXPECTED_COLUMN_COUNT) {
                    invalidLines.add(line);
                    continue;
                }
                try {
                    double x = Double.parseDouble(fields[0]);
                    double y = Double.parseDouble(fields[1]);
                    double z = Double.parseDouble(fields[2]);
                    double r = Double.parseDouble(fields[3]) * MetConsts.M2MICROM;
                    double d = Double.parseDouble(fields[4]);
                    boolean isIn = Integer.parseInt(fields[5]) != 0;
                    // x may equal xMin but y must lie strictly inside its range; z must stay below
                    // zMax, and radius and density may not be negative.
                    if ((x < xMin || x >= xMax || y <= yMin || y >= yMax || z >= zMax || r < rMin || d < dMin)) {
                        invalidLines.add(line);
                        continue;
                    }
                    // z is converted with Z2P before storing, so stored positions carry the Z2P
                    // value rather than the file value.
                    cloud.add(new Particle(new Position(x, y, MetConsts.Z2P(z)), r, d, isIn));
                } catch (NumberFormatException ex) {
                    invalidLines.add(line);
                }
            }
        }
        // Bad lines are collected rather than thrown one by one, so a single bad line rejects the
        // whole file while the exception lists every offender.
        if (invalidLines.size() > 0) {
            throw new InvalidParticleDataException(invalidLines, path);
        }
        return cloud;
    }

    public void step(Calendar prevTimeD, Calendar actTimeD, Calendar nextTimeD, ArrayDouble.D3 u1, ArrayDouble.D3 v1,
            ArrayDouble.D3 w1, ArrayDouble.D3 t1, ArrayDouble.D3 u2, ArrayDouble.D3 v2, ArrayDouble.D3 w2,
            ArrayDouble.D3 t2, SimulationSetup simulationSetup) {
        // Each particle advances on its own; the cloud forwards both field sets and the times, the
        // previous time as milliseconds and the target time both as Calendar and milliseconds.
        for (Particle p : particles) {
            p.stepsUntilNextWait(prevTimeD.getTimeInMillis(), actTimeD, nextTimeD,
                    nextTimeD.getTimeInMillis(), u1, v1, w1, t1, u2, v2, w2, t2, simulationSetup);
        }
    }

    /**
     * start is always the last in particle seen; escaped particles are skipped as endpoints but
     * stay in the list. When two such particles are more than maxDistance apart and the cap
     * allows, ceil(dist/maxDistance)-1 particles go in just before end; at 2.5 times maxDistance
     * that is ceil(2.5)=3 segments and two new particles.
     */
    public void stepInsert(SimulationSetup simulationSetup) {
        ListIterator<Particle> litr = particles.listIterator();
        if (litr.hasNext()) {
            Particle start, end;
            start = litr.next();
            while (!start.isIn() && litr.hasNext()) {
                start = litr.next();
            }
            while (litr.hasNext()) {
                end = litr.next();
                if (end.isIn()) {
                    double dist = distance(start, end);
                    if (particles.size() < simulationSetup.maxParticles && dist > simulationSetup.maxDistance) {
                        insertNewParticles(litr, start, end, (int) Math.ceil(dist / simulationSetup.maxDistance),
                                simulationSetup);
                    }
                    start = end;
                }
            }
        }
    }

    private void insertNewParticles(ListIterator<Particle> litr, Particle start, Particle end, int noNew,
            SimulationSetup simulationSetup) {
        Position posStart = start.getPosition();
        Position posEnd = end.getPosition();
        double x, y, z, r, d;
        // The outer next() returned end, so previous() puts the cursor before end; each add then
        // inserts in order before end, and the final next() returns end again so the outer loop
        // resumes after it.
        litr.previous();
        // Stops early once the list reaches maxParticles, leaving the gap partly filled.
        for (int i = 1; i < noNew && particles.size() < simulationSetup.maxParticles; i++) {
            // A longitude gap above 1.5*pi is taken as crossing the seam: 2*pi is added to the
            // smaller endpoint before interpolating, and values above lonMax are reduced by
            // lonMax. Example: start 0.1, end 6.1, noNew 2 gives (0.1+6.1)/2 + pi, about 6.24.
            if (Math.abs(posStart.getX() - posEnd.getX()) > 0.75 * Math.PI * 2) {
                if (posStart.getX() < posEnd.getX()) {
                    x = (posStart.getX() * (noNew - i) + posEnd.getX() * i) / noNew + 2 * Math.PI * (noNew - i) / noNew;
                } else {
                    x = (posStart.getX() * (noNew - i) + posEnd.getX() * i) / noNew + 2 * Math.PI * i / noNew;
                }
                if (x > simulationSetup.lonMax) {
                    x = x - simulationSetup.lonMax;
                }
            } else {
                x = (posStart.getX() * (noNew - i) + posEnd.getX() * i) / noNew;
            }
            y = (posStart.getY() * (noNew - i) + posEnd.getY() * i) / noNew;
            z = (posStart.getP() * (noNew - i) + posEnd.getP() * i) / noNew;
            r = (start.getRadius() * (noNew - i) + end.getRadius() * i) / noNew;
            d = (start.getDensity() * (noNew - i) + end.getDensity() * i) / noNew;
            boolean isIn = !((z <= simulationSetup.top) || (z >= simulationSetup.surface));
            litr.add(new Particle(new Position(x, y, z), r, d, isIn));
        }
        litr.next();
    }

    /**
     * Sums central angles between list neighbours, escaped particles included, then converts by
     * dividing by DEG2RAD and multiplying by DEG2KM, the inverse of the maxDistance conversion in
     * SimulationSetup. An empty cloud returns 0 without the floor.
     */
    public double getLength() {
        double distance = 0;
        Particle start, end;
        ListIterator<Particle> litr = particles.listIterator();
        if (!litr.hasNext()) {
            return 0d;
        }
        start = litr.next();
        while (litr.hasNext()) {
            end = litr.next();
            distance += distance(end, start);
            start = end;
        }
        // 10E-15 is 1e-14; the floor keeps the logarithm taken in Simulation finite for a
        // collapsed chain.
        return Math.max(10E-15, distance / MetConsts.DEG2RAD * MetConsts.DEG2KM);
    }

    /**
     * Central angle by the spherical law of cosines, with x used as longitude and y as latitude in
     * radians.
     */
    private double distance(Particle start, Particle end) {
        Position posStart = start.getPosition();
        Position posEnd = end.getPosition();
        double x1 = posStart.getX();
        double x2 = posEnd.getX();
        double y1 = posStart.getY();
        double y2 = posEnd.getY();
        double prod = Math.sin(y1) * Math.sin(y2) + Math.cos(y1) * Math.cos(y2) * Math.cos(x1 - x2);
        // Rounding can push prod just past plus or minus 1, where acos would return NaN, so the
        // ends are clamped to 0 and pi.
        if (prod >= 1) {
            return 0;
        } else if (prod <= -1) {
            return Math.PI;
        } else {
            return Math.acos(prod);
        }
    }

    public double getPropOfNonEscaped() {
        int count = 0;
        for (Particle p : particles) {
            if (p.isIn()) {
                count++;
            }
        }
        // An empty cloud gives 0/0, which is NaN.
        return ((float) count) / particles.size();
    }

}
