package view;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the real application headless and drives its controls the way a click does.
 */
abstract class FxTest {

    protected Application app;
    protected StageNewSimulation main;

    @BeforeEach
    void launch() throws Exception {
        FxToolkit.registerPrimaryStage();
        app = FxToolkit.setupApplication(RePLaT.class);
        main = field(app, "stageNewSimulation");
    }

    /** Closes every window as a user does, which stops replays and ends runs. */
    @AfterEach
    void close() throws Exception {
        fx(() -> {
            for (Window window : new ArrayList<>(Window.getWindows())) {
                window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST));
            }
            return null;
        });
        FxToolkit.cleanupApplication(app);
        FxToolkit.cleanupStages();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static <T> T fx(Callable<T> callable) throws Exception {
        return WaitForAsyncUtils.asyncFx(callable).get(10, TimeUnit.SECONDS);
    }

    /** Fires the control later on the FX thread, so a dialog it opens does not block the test. */
    static void fire(Object control) {
        Platform.runLater(() -> {
            if (control instanceof ButtonBase) {
                ((ButtonBase) control).fire();
            } else {
                ((MenuItem) control).fire();
            }
        });
        WaitForAsyncUtils.waitForFxEvents();
    }

    static void type(TextField field, String text) throws Exception {
        fx(() -> {
            field.setText(text);
            return null;
        });
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> fx(condition));
    }

    static <T extends Window> T window(Class<T> type) throws Exception {
        return fx(() -> Window.getWindows().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null));
    }

    /** Closes the open dialog with OK and returns its text, or null when none is open. */
    static String closeDialog() throws Exception {
        WaitForAsyncUtils.waitForFxEvents();
        DialogPane pane = fx(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
        if (pane == null) {
            return null;
        }
        String text = pane.getContentText();
        fire((Button) pane.lookupButton(ButtonType.OK));
        return text;
    }

    /** Waits for a dialog that another thread opens, then closes it. */
    static String awaitDialog() throws Exception {
        String[] text = new String[1];
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> (text[0] = closeDialog()) != null);
        return text[0];
    }
}
