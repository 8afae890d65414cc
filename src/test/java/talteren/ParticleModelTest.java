/*
 * Tests of single particle steps, of reading, writing and filling a particle cloud, of cloud
 * length, of height and pressure conversion, and of grid index wrapping. The two setups are built
 * once for the class on the same generated inputs in a static temporary folder. One reflects at
 * the bottom with coefficient 1 and at the top with 0.5; the other lets particles escape at both.
 * The helper step fills constant fields and makes one call of stepsUntilNextWait from the setup's
 * first input time, so each boundary case can be traced by hand.
 */
package talteren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.ma2.ArrayDouble;
import ucar.ma2.IndexIterator;

/**
 * Rules of the particle model: boundaries, time interpolation, the cloud, heights and grid indices.
 */
class ParticleModelTest {

    @TempDir
    static Path dir;
    static SimulationSetup reflecting, escaping;

    @BeforeAll
    static void setups() throws Exception {
        // Steps of 60 s, writes every 3600 s and inputs every 21600 s; both calls write the same
        // input folder.
        reflecting = Fixtures.setup(dir.resolve("in"), dir, "20200101000000", "20200101060000", 60, 3600, 21600,
                true, 1, true, 0.5);
        escaping = Fixtures.setup(dir.resolve("in"), dir, "20200101000000", "20200101060000", 60, 3600, 21600,
                false, 0, false, 0);
    }

    /**
     * Sized levels by latitudes by longitudes from the setup's coordinates, with every cell set to
     * the given value.
     */
    private static ArrayDouble.D3 field(SimulationSetup setup, double value) {
        MetCoords c = setup.metCoords;
        ArrayDouble.D3 array = new ArrayDouble.D3(c.levMax, c.latMax, c.lonMax);
        for (IndexIterator it = array.getIndexIterator(); it.hasNext(); ) {
            it.setDoubleNext(value);
        }
        return array;
    }

    /** Steps the particle for the given seconds from the setup's first input time. */
    private static Particle step(SimulationSetup setup, Particle particle, double u, double un, double w, int seconds) {
        Calendar ti = setup.prevTimeD;
        // Cloned, so that adding the seconds does not move the setup's prevTimeD.
        Calendar kt = (Calendar) ti.clone();
        kt.add(Calendar.SECOND, seconds);
        // v is zero and t is 250 everywhere; w is the same at both input times.
        ArrayDouble.D3 zero = field(setup, 0), t = field(setup, 250), wField = field(setup, w);
        // The first group of fields is for time ti and the second for the next input; only u
        // differs between them (u then un).
        particle.stepsUntilNextWait(ti.getTimeInMillis(), ti, kt, kt.getTimeInMillis(), field(setup, u), zero, wField,
                t, field(setup, un), zero, wField, t, setup);
        return particle;
    }

    private static Particle particle(double x, double y, double p) {
        // Radius 1e-6, 2000 in the fifth column, and the in flag set.
        return new Particle(new Position(x, y, p), 1e-6, 2000, true);
    }

    @Test
    void bottomReflectsOrEscapes() {
        // w of 50 Pa/s for 60 s adds 3000 Pa, so 99000 Pa becomes 102000 Pa, 2000 Pa past the
        // 100000 Pa surface. With coefficient 1 the particle is mirrored back to 98000 Pa.
        Particle reflected = step(reflecting, particle(1, 0.5, 99000), 0, 0, 50, 60);
        assertTrue(reflected.isIn());
        assertEquals(98000, reflected.getPosition().getP(), 1);

        // Without reflection the particle stays at 102000 Pa and is marked out.
        Particle escaped = step(escaping, particle(1, 0.5, 99000), 0, 0, 50, 60);
        assertFalse(escaped.isIn());
        assertEquals(102000, escaped.getPosition().getP(), 1);
    }

    @Test
    void topReflectsWithItsCoefficientOrEscapes() {
        // w of -50 Pa/s for 60 s takes 11000 Pa to 8000 Pa, 2000 Pa past the 10000 Pa top. With
        // coefficient 0.5 it comes back to 10000 + 0.5 × 2000 = 11000 Pa.
        Particle reflected = step(reflecting, particle(1, 0.5, 11000), 0, 0, -50, 60);
        assertTrue(reflected.isIn());
        assertEquals(11000, reflected.getPosition().getP(), 1);

        Particle escaped = step(escaping, particle(1, 0.5, 11000), 0, 0, -50, 60);
        assertFalse(escaped.isIn());
        assertEquals(8000, escaped.getPosition().getP(), 1);
    }

    @Test
    void longitudeWrapsAndPoleCrossingMovesHalfATurn() {
        // The constructor wraps longitude into the range 0 to 2π: -0.1 becomes 2π - 0.1 and 2π +
        // 0.1 becomes 0.1.
        assertEquals(2 * Math.PI - 0.1, particle(-0.1, 0, 50000).getPosition().getX(), 1e-12);
        assertEquals(0.1, particle(2 * Math.PI + 0.1, 0, 50000).getPosition().getX(), 1e-12);

        // Passing a pole mirrors the latitude back, π/2 + 0.1 becoming π/2 - 0.1, and turns the
        // longitude by half a circle, 1 becoming 1 + π.
        Position north = particle(1, Math.PI / 2 + 0.1, 50000).getPosition();
        assertEquals(Math.PI / 2 - 0.1, north.getY(), 1e-12);
        assertEquals(1 + Math.PI, north.getX(), 1e-12);
        // At the south pole, longitude 4 becomes 4 - π.
        Position south = particle(4, -Math.PI / 2 - 0.1, 50000).getPosition();
        assertEquals(-Math.PI / 2 + 0.1, south.getY(), 1e-12);
        assertEquals(4 - Math.PI, south.getX(), 1e-12);
    }

    @Test
    void fieldsAreInterpolatedInTimeBetweenTwoInputs() {
        double u1 = 1e-5, u2 = 3e-5;
        // Over 21600 s, u1 alone moves 0.216 rad and u2 alone moves 0.648 rad.
        double moveFirst = u1 * reflecting.dtIn, moveNext = u2 * reflecting.dtIn;
        Particle particle = step(reflecting, particle(1, 0.5, 50000), u1, u2, 0, reflecting.dtIn);
        double move = particle.getPosition().getX() - 1;
        // The move has to lie clearly between the two moves, which shows that the two input times
        // are blended rather than one of them used alone.
        assertTrue(move > moveFirst + 0.01 && move < moveNext - 0.01, "move " + move);
    }

    @Test
    void escapedParticleOnlyJumpsToTheEnd() {
        // A particle built as out keeps its position through an hour of wind and vertical motion.
        Particle particle = new Particle(new Position(1, 0.5, 50000), 1e-6, 2000, false);
        step(reflecting, particle, 1e-5, 1e-5, 50, 3600);
        assertEquals(1, particle.getPosition().getX());
        assertEquals(50000, particle.getPosition().getP());
    }

    private static Path file(String... lines) throws Exception {
        // Each call makes a new temporary file, so tests in the shared folder do not overwrite
        // each other.
        return Files.write(Files.createTempFile(dir, "cloud", ".csv"), Arrays.asList(lines));
    }

    @Test
    void readingListsEveryInvalidLineAndKeepsTheOutputFormat() throws Exception {
        // The rejected lines are: five values only, a longitude that is not a number, latitude 1.6
        // (above π/2), longitude 7.0 (above 2π), height 40000 m, and a flag written as 1.0.
        List<String> invalid = Arrays.asList("1.0,0.5,5000,2,1500", "abc,0.5,5000,2,1500,1",
                "1.0,1.6,5000,2,1500,1", "7.0,0.5,5000,2,1500,1", "1.0,0.5,40000,2,1500,1", "1.0,0.5,5000,2,1500,1.0");
        Path bad = file("1.0,0.5,5000,2,1500,1", invalid.get(0), invalid.get(1), invalid.get(2), invalid.get(3),
                invalid.get(4), invalid.get(5));
        InvalidParticleDataException e = assertThrows(InvalidParticleDataException.class,
                () -> new ParticleCloud(bad.toString(), null));
        // The exception lists exactly the bad lines in file order, leaving out the valid first
        // line.
        assertEquals(invalid, e.getLines());
        assertEquals(bad.toString(), e.getFile());

        // No setup is passed here.
        ParticleCloud cloud = new ParticleCloud(file("1.0,0.5,5000,2,1500,1", "6.0,-0.5,100,1,2000,0").toString(), null);
        Particle first = cloud.getParticles().get(0);
        // The third column is a height in metres, stored as the pressure Z2P gives for it.
        assertEquals(MetConsts.Z2P(5000), first.getPosition().getP(), 1e-6);
        // The fourth column is multiplied by 1e-6, so 2 becomes 2e-6.
        assertEquals(2e-6, first.getRadius(), 1e-12);
        assertTrue(first.isIn());
        assertFalse(cloud.getParticles().get(1).isIn());

        Path written = dir.resolve("written.csv");
        cloud.writeToFile(written.toString());
        // Lines are written with longitude and latitude to 6 decimals, the next three values to 2
        // decimals and the flag as an integer; the height goes back from pressure to 5000 m.
        assertEquals(Arrays.asList("1.000000,0.500000,5000.00,2.00,1500.00,1", "6.000000,-0.500000,100.00,1.00,2000.00,0"),
                Files.readAllLines(written));
        // Written output reads back as a valid cloud.
        assertEquals(2, new ParticleCloud(written.toString(), null).getParticles().size());
    }

    @Test
    void stepInsertFillsGapsBetweenParticlesThatAreIn() throws Exception {
        double d = reflecting.maxDistance;
        // Two in particles 2.5 × maxDistance apart.
        ParticleCloud cloud = new ParticleCloud(file("1,0,5000,1,2000,1", (1 + 2.5 * d) + ",0,5000,1,2000,1")
                .toString(), reflecting);
        cloud.stepInsert(reflecting);
        List<Particle> particles = cloud.getParticles();
        // Two new particles at thirds of the gap leave steps of 2.5/3 ≈ 0.83 × maxDistance, within
        // the limit.
        assertEquals(4, particles.size());
        assertEquals(1 + 2.5 * d / 3, particles.get(1).getPosition().getX(), 1e-9);
        assertEquals(1 + 5 * d / 3, particles.get(2).getPosition().getX(), 1e-9);
        assertTrue(particles.get(1).isIn());

        // An escaped particle is no anchor: the two in particles around it are close.
        ParticleCloud withEscaped = new ParticleCloud(file("1,0,5000,1,2000,1", "2,0,5000,1,2000,0",
                (1 + 0.5 * d) + ",0,5000,1,2000,1").toString(), reflecting);
        withEscaped.stepInsert(reflecting);
        assertEquals(3, withEscaped.getParticles().size());

        // Across the seam the new particles go the short way round.
        ParticleCloud seam = new ParticleCloud(file("0.1,0,5000,1,2000,1", "6.1,0,5000,1,2000,1").toString(), reflecting);
        seam.stepInsert(reflecting);
        assertTrue(seam.getParticles().size() > 10);
        for (Particle p : seam.getParticles()) {
            double x = p.getPosition().getX();
            // Every particle, old or new, lies on the short arc through 0 and 2π.
            assertTrue(x <= 0.1 + 1e-9 || x >= 6.1 - 1e-9, "x " + x);
        }
    }

    @Test
    void lengthAndRatioOfNonEscaped() throws Exception {
        double deg = MetConsts.DEG2RAD;
        // On the equator at longitudes 1, 1 + 1° (out), 1 + 3°, then 1° north of the third.
        ParticleCloud cloud = new ParticleCloud(file("1,0,5000,1,2000,1", (1 + deg) + ",0,5000,1,2000,0",
                (1 + 3 * deg) + ",0,5000,1,2000,1", (1 + 3 * deg) + "," + deg + ",5000,1,2000,1").toString(), null);
        // Skipping the out particle, the path is 3° along the equator plus 1° north, so 4° in km.
        assertEquals(4 * MetConsts.DEG2KM, cloud.getLength(), 1e-3);
        // Three of the four particles are in.
        assertEquals(0.75, cloud.getPropOfNonEscaped(), 1e-9);
        // A single particle gives a length of 10E-15, not 0.
        assertEquals(10E-15, new ParticleCloud(file("1,0,5000,1,2000,1").toString(), null).getLength());
    }

    @Test
    void heightAndPressureConvertBothWays() {
        // P0 maps to height 0 and P_TROP maps to Z_TROP within 1 m; 85000 Pa and 10000 Pa survive
        // a round trip.
        assertEquals(0, MetConsts.P2Z(MetConsts.P0), 1e-9);
        assertEquals(MetConsts.Z_TROP, MetConsts.P2Z(MetConsts.P_TROP), 1);
        assertEquals(85000, MetConsts.Z2P(MetConsts.P2Z(85000)), 1e-6);
        assertEquals(10000, MetConsts.Z2P(MetConsts.P2Z(10000)), 1e-6);
    }

    @Test
    void gridIndicesWrapAndMirrorAtThePoles() {
        // Each case is input gx, gy, gp, then the expected values. On the 72-point longitude grid,
        // 72 wraps to 0 and -1 to 71. Row -1 mirrors to 1 and row 37 to 35, with longitude turned
        // by 36 points: 10 + 36 = 46, and (40 + 36) mod 72 = 4. The level index stays as it is.
        int[][] cases = {{72, 5, 3, 0, 5, 3}, {-1, 5, 3, 71, 5, 3}, {10, -1, 2, 46, 1, 2}, {40, 37, 2, 4, 35, 2}};
        for (int[] c : cases) {
            GridPoint point = new GridPoint(c[0], c[1], c[2]);
            point.checkGridIndex(reflecting);
            assertEquals(Arrays.toString(new int[] {c[3], c[4], c[5]}),
                    Arrays.toString(new int[] {point.getGx(), point.getGy(), point.getGp()}));
        }
    }
}
