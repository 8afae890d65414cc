package view;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

/**
 * Pane to display {@code CanvasDispersion} - containing plotted particle dispersion,
 * and {@code ColorBar}.
 */
public class PanePlaySimulation extends BorderPane {

    protected final StagePlaySimulation stage;

    // Property variables
    protected final CanvasDispersion canvasDispersion;
    protected final ColorBar colorBar;

    protected final Button bStop = new Button("Stop");
    protected final Button bContinue = new Button("Continue");
    protected final Label lTime = new Label();

    /**
     * Constructor.
     * @param stage Reference to parent class {@code StagePlaySimulation}
     */
    public PanePlaySimulation(StagePlaySimulation stage) {
        this.stage = stage;

        // Initialize canvasDispersion and colorBar
        canvasDispersion = new CanvasDispersion(this);
        // colorBar is built after canvasDispersion because it takes it. While CanvasDispersion's
        // constructor runs, getColorBar() still returns null.
        colorBar = new ColorBar(canvasDispersion);

        // Binding and actions
        BooleanProperty stopped = stage.getStopped();
        // The bindings follow the stage's stopped property: only Continue is enabled while
        // stopped, and only Stop while running. Calling setDisable on these bound buttons would
        // throw.
        bContinue.disableProperty().bind(stopped.not());
        bStop.disableProperty().bind(stopped);
    }

    /**
     * Getter for {@code canvasDispersion}.
     * @return canvasDispersion
     */
    public CanvasDispersion getCanvasDispersion() {
        return canvasDispersion;
    }

    /**
     * Getter for {@code colorBar}.
     * @return colorBar
     */
    public ColorBar getColorBar() {
        return colorBar;
    }

    /**
     * Sets text of {@code lTime} label.
     */
    public void setTimeLabel(String text) {
        lTime.setText(text);
    }

    public Label getlTime() {
        return lTime;
    }

    /**
     * Getter for {@code stage}.
     * @return stage
     */
    public StagePlaySimulation getStage() {
        return stage;
    }
}
