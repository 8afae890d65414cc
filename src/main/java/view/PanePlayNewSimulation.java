/*
 * Pane for watching a simulation while it runs. A progress bar with a percentage label sits on
 * top, and the dispersion canvas and colour bar fill the centre when particles are displayed.
 * Continue, Stop and Load buttons sit at the bottom with the time label. Stop and Continue call
 * stopSimulation and resumeSimulation on the stage's simulation, and Load closes this stage and
 * opens a StageLoadSimulation. The getters expose the progress widgets and buttons to other
 * classes.
 */
package view;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;

/**
 * PanePlayNewSimulation viewing the hosting content of the stage
 * which is playing the newly run simulation.
 * 
 * @see view.StagePlayNewSimulation
 * 
 */
public class PanePlayNewSimulation extends PanePlaySimulation {

    /**
     * Starts at 0.00% and changes only through gettProgress, since nothing in this class updates
     * it.
     */
    private final Label tProgress = new Label("0.00%");

    private final Button bLoad = new Button("_Load");

    private final ProgressBar progressBar = new ProgressBar();
    
    private StageLoadSimulation sls;

    public PanePlayNewSimulation(StageNewSimulation newSimulation, StagePlayNewSimulation playSimulation) {
        super(playSimulation);

        lTime.setText(playSimulation.getTime());

        // Load is enabled only while the stage reports stopped, so the load view cannot be opened
        // during a running simulation.
        bLoad.disableProperty().bind(playSimulation.getStopped().not());

        HBox buttons = new HBox();
        buttons.getChildren().addAll(bContinue, bStop, bLoad, lTime);
        buttons.setAlignment(Pos.CENTER);

        bStop.setOnAction(e -> {
            playSimulation.getSimulation().stopSimulation();
        });

        bContinue.setOnAction(e -> {
            playSimulation.getSimulation().resumeSimulation();
        });

        bLoad.getStyleClass().add("main_button");
        bLoad.setOnAction((e) -> {
            // The play stage is closed before the load stage is built, and the same
            // StageNewSimulation and setup are passed on.
            playSimulation.close();
            sls = new StageLoadSimulation(newSimulation, playSimulation.getSimulationSetup());

        });
        
        // The bar is sized to 70% of the configured canvas width even when the canvas itself is
        // not shown.
        progressBar.setPrefWidth(canvasDispersion.getCanvasSettings().getCanvasWidth() * 0.7);
        HBox hProgressBar = new HBox(progressBar, tProgress);
        setTop(hProgressBar);
        hProgressBar.setAlignment(Pos.CENTER);

        // if displaying on the canvas
        if (playSimulation.getDisplayParticles() != 0) {
            setCenter(canvasDispersion);
            setRight(colorBar);
        }
        setBottom(buttons);
        playSimulation.sizeToScene();
    }

    public Label gettProgress() {
        return tProgress;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public Button getbStop() {
        return bStop;
    }

    public Button getbResume() {
        return bContinue;
    }

    public Button getbLoad() {
        return bLoad;
    }

}
