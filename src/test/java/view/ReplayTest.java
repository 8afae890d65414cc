/*
 * Drives the replay part of the application through its windows: it opens the load form, fills its
 * text fields, presses Load and checks the replay window, its display settings and its
 * chaos-measure panes. Most tests first write a small saved run into the temporary folder with
 * writeRun, and replay then points the load form at that folder and at its length and escape
 * files. One test instead builds a run through the setup panes, starts it and reopens it from the
 * run's Load button. Checks on the shown time or on loaded particles poll with waitUntil before
 * asserting.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.chart.LineChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talteren.Fixtures;
import talteren.MetConsts;

/**
 * Jobs 8 to 11: opening a saved run, replaying it, the display settings and the chaos measures.
 */
class ReplayTest extends FxTest {

    /**
     * JUnit gives each test a fresh folder, so files written by one test never reach another.
     */
    @TempDir
    Path dir;

    /** Four saved times, hourly, with k + 1 particles at hour k. */
    private void writeRun(String... escape) throws Exception {
        // The list grows across iterations and is rewritten whole each hour, so the file for hour
        // k holds the lines of hours 0 to k, that is k + 1 particles.
        List<String> particles = new ArrayList<>();
        List<String> length = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            // The third column rises by 1000 per hour: hour 0 adds 3000.00 and hour 3 adds
            // 6000.00.
            particles.add("0.300000,0.800000," + (3000 + 1000 * k) + ".00,1.00,2000.00,1");
            // The hour digit goes straight into the timestamp, e.g. k = 2 gives
            // particles_20200101020000.csv, which holds for single-digit k only.
            Files.write(dir.resolve("particles_202001010" + k + "0000.csv"), particles);
            // The length grows by 0.5 per day: k hours are k/24 days, e.g. k = 2 gives 1.04166667.
            // Locale.ROOT keeps a decimal point under any default locale.
            length.add(String.format(java.util.Locale.ROOT, "202001010%d0000\t%10.8f", k, 1 + 0.5 * k / 24));
        }
        Files.write(dir.resolve("length.txt"), length);
        // One escape entry per argument, written as given.
        Files.write(dir.resolve("escape.txt"), Arrays.asList(escape));
    }

    /**
     * Opens the load window from the main window's menu item and hands it back.
     */
    private StageLoadSimulation openLoadForm() throws Exception {
        fire(field(main, "miLoadSimulation"));
        return window(StageLoadSimulation.class);
    }

    private StagePlayLoadSimulation replay() throws Exception {
        return replay(DisplaySettings.FILE_CONTINENTS);
    }

    /**
     * The end time is hour 3, the last file writeRun saves, so the replay covers all four files.
     */
    private StagePlayLoadSimulation replay(String continents) throws Exception {
        PaneLoadSimulation form = field(openLoadForm(), "paneLoadSimulation");
        type(field(form, "tfContinents"), continents);
        type(field(form, "tfFolder"), dir.toString());
        type(field(form, "tfLength"), dir.resolve("length.txt").toString());
        type(field(form, "tfEscape"), dir.resolve("escape.txt").toString());
        type(field(form, "tfEnd"), "2020-01-01 03:00:00");
        fire(field(form, "bLoad"));
        return window(StagePlayLoadSimulation.class);
    }

    private static String text(Object owner, String name) throws Exception {
        return ((TextField) field(owner, name)).getText();
    }

    @Test
    void loadFormStartsFromItsDefaultFile() throws Exception {
        // The form must come up filled from its default file before anything is typed.
        PaneLoadSimulation form = field(openLoadForm(), "paneLoadSimulation");
        assertEquals("output", text(form, "tfFolder"));
        assertEquals("particles_", text(form, "tfPattern"));
        assertEquals("output/length.txt", text(form, "tfLength"));
        assertEquals("output/escape.txt", text(form, "tfEscape"));
        assertEquals("2020-01-02 00:00:00", text(form, "tfEnd"));
        assertEquals("3600", text(form, "tfDtWrite"));
        assertEquals("default/continents.txt", text(form, "tfContinents"));

        // Clearing the write interval must stop Load with a message naming that field, and no
        // replay window may open.
        type(field(form, "tfDtWrite"), "");
        fire(field(form, "bLoad"));
        assertEquals("Empty text field \"Time interval of the input files [s]: \".", closeDialog());
        assertNull(window(StagePlayLoadSimulation.class));
    }

    @Test
    void loadAfterARunOpensThatRun() throws Exception {
        // Met input must exist before Generate in the setup pane can build a run into the test
        // folder.
        Fixtures.writeMetData(dir.resolve("in"), "20200101000000", "20200101020000", 21600);
        PaneSimulationSetup setup = field(field(main, "setupPane"), "paneSimulationSetup");
        type(field(setup, "tfEnd"), "2020-01-01 02:00:00");
        type(field(setup, "tfInputFolder"), dir.resolve("in").toString());
        type(field(setup, "tfOutputFolder"), dir.toString());
        fire(field(setup, "bGenerate"));
        closeDialog();
        PaneSetup paneSetup = field(main, "setupPane");
        fire(field(field(paneSetup, "paneParticleSetup"), "bGenerate"));
        closeDialog();
        fire(field(field(paneSetup, "paneStartSimulation"), "bStartSim"));
        PanePlayNewSimulation run = (PanePlayNewSimulation) window(StagePlayNewSimulation.class).getPanePlaySimulation();
        // The run's Load button stays disabled for a while, so the test waits until it can be
        // pressed.
        waitUntil(() -> !run.getbLoad().isDisabled());
        fire(run.getbLoad());

        PaneLoadSimulation form = field(window(StageLoadSimulation.class), "paneLoadSimulation");
        // The load form opened from a run is prefilled with that run's folder, times and length
        // file.
        assertEquals(dir.toString(), text(form, "tfFolder"));
        assertEquals("2020-01-01 00:00:00", text(form, "tfStart"));
        assertEquals("2020-01-01 02:00:00", text(form, "tfEnd"));
        assertEquals(dir + "/length.txt", text(form, "tfLength"));
        fire(field(form, "bLoad"));
        StagePlayLoadSimulation replay = window(StagePlayLoadSimulation.class);
        waitUntil(() -> "20200101000000".equals(replay.getTime()));
        assertEquals(100, replay.getParticleCloud().getParticles().size());
    }

    @Test
    void replayStepsThroughTheSavedFilesAndWraps() throws Exception {
        writeRun("20200101000000\t0.00000000");
        StagePlayLoadSimulation replay = replay();
        Label time = replay.getPanePlaySimulation().getlTime();
        waitUntil(() -> "20200101000000".equals(time.getText()));
        assertEquals(1, replay.getParticleCloud().getParticles().size());

        // Stopping leaves the replay at whichever hour it had reached, so the test reads that hour
        // back. Next then wraps modulo 4: stopping at hour 3 expects 20200101000000 with 1
        // particle.
        fire(replay.getPanePlaySimulation().bStop);
        String stopped = time.getText();
        int hour = Integer.parseInt(stopped.substring(8, 10));
        fire(field(replay.getPanePlaySimulation(), "bNext"));
        String next = "202001010" + (hour + 1) % 4 + "0000";
        waitUntil(() -> next.equals(time.getText()));
        assertEquals((hour + 1) % 4 + 1, replay.getParticleCloud().getParticles().size());
        fire(field(replay.getPanePlaySimulation(), "bPrev"));
        waitUntil(() -> stopped.equals(time.getText()));

        // From the start, Previous wraps to the end.
        while (!time.getText().equals("20200101000000")) {
            // Each press waits for the label to change, so no press is lost while stepping back to
            // hour 0.
            String before = time.getText();
            fire(field(replay.getPanePlaySimulation(), "bPrev"));
            waitUntil(() -> !before.equals(time.getText()));
        }
        // One more Previous from the first file wraps to the last one, hour 3.
        fire(field(replay.getPanePlaySimulation(), "bPrev"));
        waitUntil(() -> "20200101030000".equals(time.getText()));

        // With the first file gone, Continue must report that file by name and leave the replay
        // stopped.
        Files.delete(dir.resolve("particles_20200101000000.csv"));
        fire(replay.getPanePlaySimulation().bContinue);
        assertTrue(awaitDialog().contains("particles_20200101000000.csv"));
        assertTrue(replay.getStopped().get());
    }

    @Test
    void continentsMaySeparateTheirNumbersBySpaces() throws Exception {
        writeRun("20200101000000\t0.00000000");
        // Spaces and tabs both separate the two numbers. The expected result is one continent
        // whose first list holds the first column (0.1, 0.3) and whose second list holds the
        // second; the NaN NaN line does not show up in it.
        Path continents = Files.write(dir.resolve("continents.txt"), Arrays.asList("0.1 0.2", "\t0.3\t0.4", "NaN NaN"));
        StagePlayLoadSimulation replay = replay(continents.toString());
        List<List<List<Double>>> read = field(replay.getPanePlaySimulation().getCanvasDispersion(), "continents");
        assertEquals(Arrays.asList(Arrays.asList(Arrays.asList(0.1, 0.3), Arrays.asList(0.2, 0.4))), read);
    }

    @Test
    void applyChangesTheDisplayOrMarksWrongFields() throws Exception {
        writeRun("20200101000000\t0.00000000");
        StagePlayLoadSimulation replay = replay();
        waitUntil(() -> replay.getParticleCloud() != null);
        PanePlaySettings settings = field(replay, "panePlaySettings");
        String[][] values = {{"tfLongBound1", "-30"}, {"tfLongBound2", "60"}, {"tfLatBound1", "20"},
            {"tfLatBound2", "70"}, {"tfHBound1", "500"}, {"tfHBound2", "9000"}, {"tfParticleSize", "4"}};
        for (String[] value : values) {
            type(field(settings, value[0]), value[1]);
        }
        fire(field(settings, "bApply"));
        assertNull(closeDialog());
        DisplaySettings display = replay.getPanePlaySimulation().getCanvasDispersion().getDisplaySettings();
        // Bounds are typed in degrees but kept in radians, hence DEG2RAD in the expected values.
        assertEquals(-30 * MetConsts.DEG2RAD, display.getLonMin(), 1e-12);
        assertEquals(70 * MetConsts.DEG2RAD, display.getLatMax(), 1e-12);
        // The upper height bound becomes the first coloured level and the lower one the last, so
        // the colour bar reads 9000 m before 500 m.
        assertEquals(9000, display.getFirstColoredLevel());
        assertEquals(500, display.getLastColoredLevel());
        assertEquals(4, display.getParticleSize());
        ColorBar colorBar = replay.getPanePlaySimulation().getColorBar();
        assertEquals("9000 m", ((Text) field(colorBar, "firstLevel")).getText());
        assertEquals("500 m", ((Text) field(colorBar, "lastLevel")).getText());

        TextField latMin = field(settings, "tfLatBound1");
        // A minimum latitude of 80 above the maximum of 70 gives the error message and a red
        // field. The stored minimum stays at 20 degrees, so a failed Apply leaves the display as
        // it was.
        type(latMin, "80");
        fire(field(settings, "bApply"));
        assertEquals("Min. latitude >= Max. latitude.\n\n", closeDialog());
        assertTrue(latMin.getStyle().contains("red"));
        assertEquals(20 * MetConsts.DEG2RAD, display.getLatMin(), 1e-12);
    }

    @Test
    void colourMapRunsFromBlueOverGreenToRed() throws Exception {
        writeRun("20200101000000\t0.00000000");
        CanvasDispersion canvas = replay().getPanePlaySimulation().getCanvasDispersion();
        // Over the range 0 to 8, both ends and the midpoint 4 give pure blue, green and red.
        assertEquals(Color.rgb(0, 0, 255), canvas.colorMap(0, 0, 8));
        assertEquals(Color.rgb(0, 255, 0), canvas.colorMap(4, 0, 8));
        assertEquals(Color.rgb(255, 0, 0), canvas.colorMap(8, 0, 8));
    }

    @Test
    void chaosMeasuresAreFittedOverTheChosenInterval() throws Exception {
        // Escape drops by 0.1 per hour, which is 2.4 per day, so the fit gives κ = 2.400. The
        // -Infinity entry is left out of the chart, leaving 3 of the 4 points.
        writeRun("20200101000000\t0.00000000", "20200101010000\t-0.10000000", "20200101020000\t -Infinity",
                "20200101030000\t-0.30000000");
        PaneCalculatedValues values = field(replay(), "paneCalculatedValues");
        PaneLength length = field(values, "paneLength");
        PaneEscape escape = field(values, "paneEscape");
        LineChart<?, ?> lengthChart = field(length, "lineChart");
        assertEquals(4, lengthChart.getData().get(0).getData().size());
        assertEquals(3, ((LineChart<?, ?>) field(escape, "lineChart")).getData().get(0).getData().size());

        fire(length.bChaosMeasure);
        // Matches the slope writeRun builds into length.txt, 0.5 per day.
        assertEquals("h = 0.500 day\u207b\u00b9", length.lQuantity.getText().trim());
        // Fitting adds a second series to the chart beside the data.
        assertEquals(2, lengthChart.getData().size());
        fire(escape.bChaosMeasure);
        assertEquals("κ = 2.400 day⁻¹", escape.lQuantity.getText().trim());

        ComboBox<String> start = length.cStart, end = length.cEnd;
        // The combo boxes are changed on the FX thread. A start after the end must make the fit
        // refuse with a message.
        fx(() -> {
            start.setValue("20200101030000");
            end.setValue("20200101000000");
            return null;
        });
        fire(length.bChaosMeasure);
        assertEquals("Start time must be before end time! ", closeDialog());
    }

    @Test
    void malformedQuantityFileGivesAWarningAndNoChart() throws Exception {
        // abc cannot be read as a number. With the length box unchecked only the escape file is
        // read, so the warning names that path and the calculated-values pane stays empty.
        writeRun("20200101000000\t0.00000000", "20200101010000\tabc");
        PaneLoadSimulation form = field(openLoadForm(), "paneLoadSimulation");
        type(field(form, "tfFolder"), dir.toString());
        type(field(form, "tfEscape"), dir.resolve("escape.txt").toString());
        fx(() -> {
            ((CheckBox) field(form, "cLength")).setSelected(false);
            return null;
        });
        fire(field(form, "bLoad"));
        assertEquals("Invalid data in file " + dir.resolve("escape.txt"), closeDialog());
        PaneCalculatedValues values = field(window(StagePlayLoadSimulation.class), "paneCalculatedValues");
        assertTrue(values.getChildren().isEmpty());
    }
}
