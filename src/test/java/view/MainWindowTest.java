/*
 * Tests on the real application as FxTest starts it: the main window at startup, the About dialog,
 * the default-values button, and loading saved form files that have an empty value. Controls are
 * reached through their private field names by reflection, so renaming those fields breaks these
 * tests. Each test starts a fresh application and closes every window afterwards.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1 to 3: the main window with its forms, About, and the default values of the setup.
 */
class MainWindowTest extends FxTest {

    @Test
    void startsWithMenusAndBothFormsFilledFromDefaults() throws Exception {
        // closeDialog returns null when no dialog is showing.
        assertNull(closeDialog(), "no warning at start");
        Stage window = field(main, "primaryStage");
        assertEquals("RePLaT-Chaos - New simulation - set parameters", fx(() -> window.getTitle()));
        MenuBar menuBar = field(main, "menuBar");
        assertEquals("_File, _Help", fx(() -> menuBar.getMenus().stream().map(m -> m.getText())
                .collect(Collectors.joining(", "))));
        PaneSetup setup = field(main, "setupPane");
        PaneSimulationSetup simulation = field(setup, "paneSimulationSetup");
        PaneParticlesInitialConditions particles = field(setup, "paneParticleSetup");
        assertEquals("2020-01-01 00:00:00", ((TextField) field(simulation, "tfStart")).getText());
        assertEquals("u", ((TextField) field(simulation, "tfUField")).getText());
        assertEquals("10", ((TextField) field(particles, "tfNumberX")).getText());
        assertEquals("100", ((TextField) field(particles, "tfDensMax")).getText());
        // The particle form stays disabled until a simulation setup has been generated.
        assertTrue(((TextField) field(particles, "tfNumberX")).isDisabled());
    }

    @Test
    void aboutShowsTheCopyright() throws Exception {
        fire((MenuItem) field(main, "miAbout"));
        String text = closeDialog();
        assertTrue(text.startsWith("Copyright © 2018"), text);
    }

    @Test
    void defaultValuesBringBackTheFile() throws Exception {
        PaneSimulationSetup simulation = field(field(main, "setupPane"), "paneSimulationSetup");
        TextField dtIn = field(simulation, "tfDtIn");
        TextField start = field(simulation, "tfStart");
        type(dtIn, "7200");
        type(start, "2021-05-05 00:00:00");
        // Default brings back both edited fields from the defaults, and dtIn stays editable.
        fire(field(simulation, "bDefault"));
        assertEquals("21600", dtIn.getText());
        assertEquals("2020-01-01 00:00:00", start.getText());
        assertFalse(dtIn.isDisabled());
    }

    /** A field saved empty, as Save writes it, is read back by the method Load hands the file to. */
    @Test
    void aFieldSavedEmptyLoadsBackEmpty(@TempDir Path dir) throws Exception {
        PaneSetup setup = field(main, "setupPane");
        PaneSimulationSetup simulation = field(setup, "paneSimulationSetup");
        type(field(simulation, "tfDtWrite"), "7200");
        load(simulation, dir, "default/default_simulation_setup.txt", 22);
        assertEquals("", ((TextField) field(simulation, "tfLength")).getText());
        assertEquals("3600", ((TextField) field(simulation, "tfDtWrite")).getText());

        PaneParticlesInitialConditions particles = field(setup, "paneParticleSetup");
        type(field(particles, "tfDensMax"), "50");
        load(particles, dir, "default/default_particle_parameter_setup.txt", 11);
        assertEquals("", ((TextField) field(particles, "tfDensMin")).getText());
        assertEquals("100", ((TextField) field(particles, "tfDensMax")).getText());
    }

    /** Loads the default file of the form with the value of one line left empty. */
    private static void load(Object form, Path dir, String defaults, int emptyLine) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(defaults));
        // Only the key before the first tab is kept, with a tab after it, which is how an empty
        // field is saved.
        lines.set(emptyLine, lines.get(emptyLine).split("\t")[0] + "\t");
        File file = Files.write(dir.resolve("setup.txt"), lines).toFile();
        // loadValues is private, so it is reached by reflection and run on the FX thread because
        // it sets control text.
        Method load = form.getClass().getDeclaredMethod("loadValues", File.class);
        load.setAccessible(true);
        fx(() -> load.invoke(form, file));
    }
}
