/*
 * Tests that read NetCDF inputs from a temporary folder and check the results of reading them.
 * They cover the times and grid a setup derives, the error for a missing coordinate, the scaling
 * of winds, which files a run writes, and the pause and resume handshake. Each test gets a fresh
 * dir. The helper setup writes generated inputs into dir/in, with 6 h between them, and makes
 * dir/out before the setup is built. The helper cloud writes two particles into dir as a CSV.
 */
package talteren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.ma2.Array;
import ucar.ma2.ArrayDouble;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriter;

/**
 * Rules that read the NetCDF input: the setup, the coordinates, the fields and the run.
 */
class MetDataTest {

    @TempDir
    Path dir;

    /**
     * The out folder is created first, since runs write their output there.
     */
    private SimulationSetup setup(String start, String end) throws Exception {
        Files.createDirectories(dir.resolve("out"));
        // Arguments are a step of 600 s, a write step of 3600 s, an input step of 21600 s (6 h),
        // and reflection at both boundaries with coefficient 1.
        return Fixtures.setup(dir.resolve("in"), dir.resolve("out"), start, end, 600, 3600, 21600, true, 1, true, 1);
    }

    private ParticleCloud cloud() throws Exception {
        // Two particles at latitude 0.8 rad and height 5000 m, 0.05 rad apart in longitude; the
        // last column 1 marks each as in.
        Path file = Files.write(dir.resolve("cloud.csv"), Arrays.asList("0.3,0.8,5000,1,2000,1", "0.35,0.8,5000,1,2000,1"));
        return new ParticleCloud(file.toString(), null);
    }

    @Test
    void setupCutsTheEndAndTakesTheGridOfTheFirstInput() throws Exception {
        // A start of 13:30 and an end of 15:20 with 1 h writes gives an end of 14:30, because
        // 15:30 would pass 15:20. itMax is then the 3600 s span. The first input is 12:00, the
        // last 6-hourly input time before 13:30.
        SimulationSetup setup = setup("20200101133000", "20200101152000");
        assertEquals("20200101143000", SimulationSetup.DATE_FORMAT.format(setup.endTime.getTime()));
        assertEquals(3600, setup.itMax);
        assertEquals("20200101120000", SimulationSetup.DATE_FORMAT.format(setup.prevTimeD.getTime()));
        assertEquals(0, setup.lonMin, 1e-6);
        assertEquals(2 * Math.PI, setup.lonMax, 1e-6);
        assertEquals(Math.PI / 2, setup.latMax, 1e-6);
        assertEquals(-Math.PI / 2, setup.latMin, 1e-6);
        assertEquals(100000, setup.surface);
        assertEquals(10000, setup.top);
    }

    @Test
    void missingCoordinateIsNamed() throws Exception {
        // The file name is built as folder, field name, time and ".nc", which is the name
        // MetCoords opens.
        String path = dir + "/u20200101000000.nc";
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, path);
        writer.addDimension(null, "level", 2);
        writer.addVariable(null, "level", DataType.INT, "level");
        writer.create();
        writer.close();
        MissingCoordException e = assertThrows(MissingCoordException.class,
                () -> new MetCoords(dir.toString(), "u", "20200101000000"));
        // The file has only a level dimension and variable, so latitude is the coordinate named
        // missing.
        assertEquals("Can't find coordinate latitude in " + path, e.getMessage());
    }

    @Test
    void windsAreTurnedIntoRadiansPerSecond() throws Exception {
        SimulationSetup setup = setup("20200101000000", "20200101060000");
        Simulation simulation = new Simulation(cloud(), setup);
        String file = dir + "/in/u20200101000000.nc";
        Array raw;
        try (NetcdfFile nc = NetcdfFile.open(file)) {
            raw = nc.findVariable("u").read();
        }
        // u is divided by the Earth radius times cos(latitude) to turn m/s into rad/s.
        ArrayDouble.D3 u = new MetData(file, "u", simulation).getVar();
        // Row 10 is 40° N on the 5° grid.
        double lat = Math.toRadians(40);
        assertEquals(raw.getDouble(raw.getIndex().set(3, 10, 7)) / MetConsts.EARTH_RAD / Math.cos(lat), u.get(3, 10, 7),
                1e-10);
        // Rows 0 and 36 are the poles, where cos(latitude) is 0, and u is asserted to be 0 there.
        assertEquals(0, u.get(3, 0, 7));
        assertEquals(0, u.get(3, 36, 7));

        String vFile = dir + "/in/v20200101000000.nc";
        try (NetcdfFile nc = NetcdfFile.open(vFile)) {
            raw = nc.findVariable("v").read();
        }
        ArrayDouble.D3 v = new MetData(vFile, "v", simulation).getVar();
        // v is divided by the radius alone, so even the pole row keeps a value.
        assertEquals(raw.getDouble(raw.getIndex().set(3, 0, 7)) / MetConsts.EARTH_RAD, v.get(3, 0, 7), 1e-15);
    }

    private List<String> output() throws Exception {
        try (Stream<Path> files = Files.list(dir.resolve("out"))) {
            // Sorted so that the comparison does not depend on the order of the folder listing.
            return files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    @Test
    void runWritesAtWriteTimesAndReadsTheNextInputWhenItIsReached() throws Exception {
        // Up to 05:00 the inputs of 00:00 and 06:00 are enough.
        SimulationSetup setup = setup("20200101000000", "20200101050000");
        // With 1 h writes from 00:00 to 05:00 there are six particle files, and length.txt gets
        // one line for each write time.
        new Simulation(cloud(), setup).runSimulation();
        assertEquals(Arrays.asList("escape.txt", "length.txt", "particles_20200101000000.csv",
                "particles_20200101010000.csv", "particles_20200101020000.csv", "particles_20200101030000.csv",
                "particles_20200101040000.csv", "particles_20200101050000.csv"), output());
        assertEquals(6, Files.readAllLines(dir.resolve("out/length.txt")).size());

        // Reaching 06:00 reads the fields of 12:00.
        SimulationSetup longer = setup("20200101000000", "20200101060000");
        // Without the 12:00 u field the longer run fails on reaching 06:00, after it has written
        // the 06:00 output.
        Files.delete(dir.resolve("in/u20200101120000.nc"));
        Simulation simulation = new Simulation(cloud(), longer);
        FileNotFoundException e = assertThrows(FileNotFoundException.class, simulation::runSimulation);
        assertTrue(e.getMessage().contains("u20200101120000.nc"), e.getMessage());
        assertTrue(output().contains("particles_20200101060000.csv"));
    }

    @Test
    void resumeBeforeThePausedLoopWaitsIsNotLost() throws Exception {
        // The test holds the simulation's monitor, so the started thread cannot go on past its
        // pause check until resume has already run.
        Simulation simulation = new Simulation(cloud(), setup("20200101000000", "20200101020000"));
        Thread thread = new Thread(simulation);
        // Daemon, so a thread left waiting does not keep the JVM alive.
        thread.setDaemon(true);
        synchronized (simulation) {
            simulation.stopSimulation();
            thread.start();
            // The loop has seen the pause and now waits for the lock that resume holds.
            while (thread.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            // If this early resume were lost, the loop would wait for ever and the thread would
            // still be alive after the 30 s join.
            simulation.resumeSimulation();
        }
        thread.join(30000);
        assertFalse(thread.isAlive());
    }
}
