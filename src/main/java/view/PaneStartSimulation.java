package view;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import talteren.MissingVarException;

/**
 * Pane with button to start simulation. User also gives the number of particles 
 * to be displayed during the simulation.
 * Sequential structure for simulation method is invoked ({@code StagePlayNewSimulation})
 * It represents the pane 3. in StageNewSimulation.
 */
public class PaneStartSimulation extends GridPane {

    private final StageNewSimulation stage;
    private StagePlayNewSimulation stagePlayNewSimulation;

    // Default number of particles to display
    private final String sParticles = "1000";

    // Labels
    private final Label lDisplay = new Label("Display during calculation?");
    private final CheckBox cDisplay = new CheckBox();

    private final Label lParticles = new Label("Number of particles to display: ");

    // TextFields
    private final TextField tfParticles = new TextField();

    // Button
    private final Button bStartSim = new Button("_3. Start simulation");

    /**
     * Constructor.
     * @param stage Reference to parent stage
     * @param setup Base pane for initial setup
     */
    public PaneStartSimulation(StageNewSimulation stage, PaneSetup setup) {
        this.stage = stage;

        // Styling
        bStartSim.getStyleClass().add("main_button");

        // Button for starting the simulation
        bStartSim.setDisable(true);
        // Each click builds a new StagePlayNewSimulation from the setup and particle cloud the
        // stage holds at that moment. The previous reference is replaced.
        bStartSim.setOnAction(event -> {
            try {
                stagePlayNewSimulation = new StagePlayNewSimulation(this.stage, 
                    setup.getStage().getSimulationSetup(), 
                    setup.getStage().getParticleCloud(), 
                    Integer.parseInt(tfParticles.getText()));

                // Starts the simulation, open StagePlayNewSimulation
                stagePlayNewSimulation.start();
            } catch (IOException | MissingVarException exc) {
                Alert alert = new Alert(Alert.AlertType.ERROR, exc.getMessage(), ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            } catch (NumberFormatException exc) {
                Alert alert = new Alert(Alert.AlertType.ERROR, "Empty textfield(s).", ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            }
        });
        tfParticles.setText(sParticles);
        CheckTextFields.setTextOnlyNonNegativeInteger(tfParticles);

        // CheckBox to display or not the particles during the simulation
        cDisplay.setSelected(true);
        cDisplay.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
                // Unchecking disables the field and sets 0 particles to display. Checking again
                // re-enables it but keeps 0.
                tfParticles.setDisable(!new_val);

                if (!new_val) tfParticles.setText("0");
            }
        });

        // Layout
        this.addRow(0, lDisplay, cDisplay);
        this.addRow(1, lParticles, tfParticles);
        this.addRow(2, bStartSim);

        // Initial enable/disable state
        setFieldsDisabled(true);
    }

    /**
     * Enables/disables children elements in this pane.
     * @param disable Sets property disabled to panel's elements.
     */
    public final void setFieldsDisabled(boolean disable) {
        // The method is final because the constructor calls it, so no subclass override can run on
        // a half-built object. It switches every child, including the labels and the checkbox.
        for (Node node : this.getChildren()) {
            node.setDisable(disable);
        }
    }

    /**
     * Getter for parent class.
     * @return stage parent stage for this pane.
     */
    public Stage getStage() {
        return stage;
    }
}
