/*
 * End-to-end tests that drive the forms the way a user does, from setup through particles to a
 * run. fillSetup writes generated inputs into dir/in and types the dates, the input step and both
 * folders. generateSetup presses the setup's Generate button and returns the dialog text. start
 * goes on from the setup to a particle cloud and the Start button, and returns the run window. The
 * order matters: the particle form needs a generated setup, and Start needs a cloud.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talteren.Fixtures;

/**
 * Jobs 4 to 7: setup, particles by parameters or from a file, and a run.
 */
class NewSimulationTest extends FxTest {

    @TempDir
    Path dir;

    private PaneSimulationSetup simulationForm() throws Exception {
        return field(field(main, "setupPane"), "paneSimulationSetup");
    }

    private PaneParticlesInitialConditions particleForm() throws Exception {
        return field(field(main, "setupPane"), "paneParticleSetup");
    }

    /** Points the setup form at generated fields in dir/in and an output folder dir/out. */
    private void fillSetup(String start, String end, int dtIn) throws Exception {
        Files.createDirectories(dir.resolve("out"));
        // Dropping every non-digit turns "2020-01-01 00:00:00" into the yyyyMMddHHmmss form that
        // the generator reads.
        Fixtures.writeMetData(dir.resolve("in"), start.replaceAll("\\D", ""), end.replaceAll("\\D", ""), dtIn);
        PaneSimulationSetup form = simulationForm();
        type(field(form, "tfStart"), start);
        type(field(form, "tfEnd"), end);
        type(field(form, "tfDtIn"), Integer.toString(dtIn));
        type(field(form, "tfInputFolder"), dir.resolve("in").toString());
        type(field(form, "tfOutputFolder"), dir.resolve("out").toString());
    }

    private String generateSetup() throws Exception {
        fire(field(simulationForm(), "bGenerate"));
        return closeDialog();
    }

    @Test
    void generatingTheSetupEnablesTheParticleForm() throws Exception {
        fillSetup("2020-01-01 00:00:00", "2020-01-01 03:00:00", 21600);
        assertEquals("Simulation setup is generated.", generateSetup());
        // 00:00 to 03:00 is 10800 s.
        assertEquals(10800, main.getSimulationSetup().itMax);
        assertFalse(((TextField) field(particleForm(), "tfNumberX")).isDisabled());
    }

    @Test
    void setupErrorsMakeNoSetup() throws Exception {
        fillSetup("2020-01-01 00:00:00", "2020-01-01 03:00:00", 21600);
        PaneSimulationSetup form = simulationForm();
        type(field(form, "tfDt"), "");
        // Each broken field is set right again before the next case, so each case shows exactly
        // one error.
        assertEquals("Empty textfield(s).", generateSetup());
        type(field(form, "tfDt"), "600");

        type(field(form, "tfEnd"), "2020-02-30 00:00:00");
        // Strict parsing rejects 30 February.
        assertEquals("Invalid date: 2020-02-30 00:00:00.", generateSetup());
        type(field(form, "tfEnd"), "2020-01-01 03:00:00");

        TextField coefficient = field(form, "tfCoeffBottom");
        type(coefficient, "1.5");
        // 1.5 is refused as a bottom coefficient and its field is styled red.
        assertEquals("There are incorrect fields (marked by red)", generateSetup());
        assertTrue(coefficient.getStyle().contains("red"));
        type(coefficient, "1");
        // Typing new text clears the red style through the change listener.
        assertEquals("", coefficient.getStyle());

        type(field(form, "tfInputFolder"), dir.toString());
        // dir itself has no u file, so the error names the first input, and no setup is kept.
        assertTrue(generateSetup().contains("u20200101000000.nc"));
        assertNull(main.getSimulationSetup());
    }

    @Test
    void particlesByParametersEnableStart() throws Exception {
        fillSetup("2020-01-01 00:00:00", "2020-01-01 03:00:00", 21600);
        generateSetup();
        PaneParticlesInitialConditions form = particleForm();
        TextField count = field(form, "tfNumberZ");
        // The count field takes only positive integers, so typing 0 is undone and the earlier "1"
        // stays.
        type(count, "0");
        assertEquals("1", count.getText());
        type(count, "2");
        fire(field(form, "bGenerate"));
        // With 2 in this field the cloud has 200 particles, twice the 100 that the defaults give
        // in the centre-longitude test.
        assertEquals("Number of particles: 200", closeDialog());
        assertEquals(200, main.getParticleCloud().getParticles().size());
        PaneStartSimulation start = field(field(main, "setupPane"), "paneStartSimulation");
        assertFalse(((Button) field(start, "bStartSim")).isDisabled());

        // An empty particle count on the start pane stops the run before its window opens.
        type(field(start, "tfParticles"), "");
        fire(field(start, "bStartSim"));
        assertEquals("Empty textfield(s).", closeDialog());
        assertNull(window(StagePlayNewSimulation.class));

        type(count, "");
        fire(field(form, "bGenerate"));
        assertEquals("Empty textfield(s).", closeDialog());
    }

    @Test
    void centreLongitudeIsCheckedInDegreesOfTheLabel() throws Exception {
        fillSetup("2020-01-01 00:00:00", "2020-01-01 03:00:00", 21600);
        generateSetup();
        PaneParticlesInitialConditions form = particleForm();
        TextField centre = field(form, "tfCenterX");
        // A centre of 200 is refused and marked red, and no cloud is made.
        type(centre, "200");
        fire(field(form, "bGenerate"));
        assertEquals("There are incorrect fields (marked by red)", closeDialog());
        assertTrue(centre.getStyle().contains("red"));
        assertNull(main.getParticleCloud());

        type(centre, "170");
        fire(field(form, "bGenerate"));
        assertEquals("Number of particles: 100", closeDialog());
    }

    @Test
    void particlesFromAFile() throws Exception {
        // This menu item puts the from-file form in place of the parameter form.
        fire(field(main, "miNewSimulationFile"));
        fillSetup("2020-01-01 00:00:00", "2020-01-01 03:00:00", 21600);
        generateSetup();
        PaneParticlesFromFile form = field(field(main, "setupPane"), "paneParticlesFromFile");
        TextField path = field(form, "tfInput");
        assertEquals("default/particles.csv", path.getText());
        fire(field(form, "bGenerate"));
        assertEquals("Number of particles: 9", closeDialog());

        Path bad = Files.write(dir.resolve("bad.csv"), Arrays.asList("0.3,0.8,5000,1,2000,1", "0.3,0.8,x,1,2000,1"));
        type(path, bad.toString());
        fire(field(form, "bGenerate"));
        // The message gives the file, then each invalid line on its own line; the valid first line
        // is left out.
        assertEquals("There were invalid particle data while reading from file " + bad + ":\n0.3,0.8,x,1,2000,1\n",
                closeDialog());

        // A blank path counts as empty.
        type(path, " ");
        fire(field(form, "bGenerate"));
        assertEquals("Empty text field \"Choose input file\".", closeDialog());
    }

    private StagePlayNewSimulation start(String particles) throws Exception {
        generateSetup();
        type(field(particleForm(), "tfNumberZ"), particles);
        fire(field(particleForm(), "bGenerate"));
        closeDialog();
        fire(field(field(field(main, "setupPane"), "paneStartSimulation"), "bStartSim"));
        return window(StagePlayNewSimulation.class);
    }

    @Test
    void runWritesItsOutputAndEnablesLoad() throws Exception {
        fillSetup("2020-01-01 00:00:00", "2020-01-01 03:00:00", 21600);
        StagePlayNewSimulation run = start("1");
        PanePlayNewSimulation pane = (PanePlayNewSimulation) run.getPanePlaySimulation();
        Label progress = pane.gettProgress();
        // Progress reaches 100 first; Load becomes enabled after that, so it gets a second wait.
        waitUntil(() -> progress.getText().startsWith("100"));
        waitUntil(() -> !pane.getbLoad().isDisabled());
        assertTrue(pane.getbStop().isDisabled());
        try (java.util.stream.Stream<Path> files = Files.list(dir.resolve("out"))) {
            // Particle files for 00, 01, 02 and 03 plus length.txt and escape.txt; both text files
            // get one line per write time.
            assertEquals(6, files.count());
        }
        assertTrue(Files.exists(dir.resolve("out/particles_20200101030000.csv")));
        assertEquals(4, Files.readAllLines(dir.resolve("out/length.txt")).size());
        assertEquals(4, Files.readAllLines(dir.resolve("out/escape.txt")).size());
    }

    @Test
    void stopPausesTheRunAndContinueResumesIt() throws Exception {
        // Two days of input one day apart and a 1 s step make a run long enough to be stopped part
        // way.
        fillSetup("2020-01-01 00:00:00", "2020-01-03 00:00:00", 86400);
        type(field(simulationForm(), "tfDt"), "1");
        StagePlayNewSimulation run = start("10");
        try {
            waitUntil(() -> run.getIt() > 0);
            fire(run.getPanePlaySimulation().bStop);
            // The stopped flag is set at once, before the step under way has ended.
            assertTrue(run.getStopped().get());
            // The step under way ends first; then the simulation thread waits.
            Thread thread = field(run, "th");
            waitUntil(() -> thread.getState() == Thread.State.WAITING);
            int paused = fx(run::getIt);
            Thread.sleep(1000);
            // The step count does not move for a second while the run is paused.
            assertEquals(paused, (int) fx(run::getIt));
            fire(run.getPanePlaySimulation().bContinue);
            waitUntil(() -> run.getIt() > paused);
        } finally {
            // In finally, so the simulation thread ends even when an assertion fails.
            run.getSimulation().endSimulation();
        }
    }

    @Test
    void missingLaterInputShowsAnError() throws Exception {
        fillSetup("2020-01-01 00:00:00", "2020-01-01 12:00:00", 21600);
        // The run reaches 06:00 and then needs the 12:00 input.
        Files.delete(dir.resolve("in/u20200101120000.nc"));
        start("1");
        // The error comes from the simulation thread at some later time, so the test polls until a
        // dialog is showing.
        assertTrue(awaitDialog().contains("u20200101120000.nc"));
    }
}
