package view;

import java.util.ArrayList;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import talteren.MetConsts;

/**
 * GridPane containing TextFields with information about paticles, and a button 
 * to apply changes.
 */
public class PanePlaySettings extends GridPane {

    private final StagePlaySimulation stage;

    /**
     * The underscore makes A the mnemonic, so the button also fires from the keyboard.
     */
    private final Button bApply = new Button("_Apply");

    private final Label lLongBound = new Label("Long. min-max [-180, 180] [°]: ");
    private final Label lLatBound = new Label("Lat. min-max [-90, 90] [°]: ");
    private final Label lHBound = new Label("Height min-max [m]: ");
    private final Label lParticleSize = new Label("Marker size: ");
    private final Label lFrameRate = new Label("Frame rate: ");

    private final TextField tfLongBound1 = new TextField();
    private final TextField tfLongBound2 = new TextField();
    private final TextField tfLatBound1 = new TextField();
    private final TextField tfLatBound2 = new TextField();
    private final TextField tfHBound1 = new TextField();
    private final TextField tfHBound2 = new TextField();
    private final TextField tfParticleSize = new TextField();
    private final TextField tfFrameRate = new TextField();

    // Default values for boundaries
    private final double LONG_BOUND1 = -180;
    /**
     * LONG_BOUND1/2 and LAT_BOUND1/2 serve as defaults and as the hard limits in getWrongText, so
     * changing a default also changes the allowed range.
     */
    private final double LONG_BOUND2 = 180;
    private final double LAT_BOUND1 = -90;
    private final double LAT_BOUND2 = 90;
    /**
     * The height defaults are not used as limits; getWrongText checks heights only against H_MAX.
     */
    private final double H_BOUND1 = 110;
    private final double H_BOUND2 = 11000;

    private final double PARTICLE_SIZE = 2;
    private final double FRAME_RATE = 1;

    // Maximal values
    private final double FRAME_RATE_MAX = 10;
    private final double PARTICLE_SIZE_MAX = 50;
    private final double H_MAX = 36000;

    /**
     * Constructor.
     * @param stage Reference to parent class {@code StagePlaySimulation}
     */
    public PanePlaySettings(StagePlaySimulation stage) {
        this.stage = stage;

        // Layout
        add(this.lLongBound, 0, 0, 2, 1);
        this.addRow(1, this.tfLongBound1, this.tfLongBound2);

        add(this.lLatBound, 0, 2, 2, 1);
        this.addRow(3, this.tfLatBound1, this.tfLatBound2);

        add(this.lHBound, 0, 4, 2, 1);
        this.addRow(5, this.tfHBound1, this.tfHBound2);

        this.addRow(6, this.lParticleSize, this.tfParticleSize);
        this.addRow(7, this.lFrameRate, this.tfFrameRate);

        this.addRow(8, this.bApply);
        
        // Initial state
        setDefaultValues();
        // This must run after the layout rows because it finds the fields through getChildren(). A
        // field added later would get no width, input filter or listener.
        setTextFieldProperties();

        // Styling
        bApply.getStyleClass().add("main_button");

        // Actions
        bApply.setOnAction(event -> applySettings());
    }

    /**
     * Load default values for boundaries and marker size.
     */
    private void setDefaultValues() {
        tfLongBound1.setText(Double.toString(LONG_BOUND1));
        tfLongBound2.setText(Double.toString(LONG_BOUND2));
        tfLatBound1.setText(Double.toString(LAT_BOUND1));
        tfLatBound2.setText(Double.toString(LAT_BOUND2));
        tfHBound1.setText(Double.toString(H_BOUND1));
        tfHBound2.setText(Double.toString(H_BOUND2));
        tfParticleSize.setText(Double.toString(PARTICLE_SIZE));
        tfFrameRate.setText(Double.toString(FRAME_RATE));
    }

    /**
     * Checks if some parameters' values from tfs are beyond the allowed ranges.
     * @param longMin Minimal longitude in longitude range
     * @param longMax Maximal longitude in longitude range
     * @param latMin Minimal latitude in latitude range
     * @param latMax Maximal latitude in latitude range
     * @param frameRate Frame rate of the play simulation
     * @param particleSize Particle marker size
     * @param hMin Minimal height to be colored on color scale
     * @param hMax Maximal height to be colored on color scale
     * @return {@code true} if some textfield has value beyond the range, 
     * {@code false} otherwise
     */
    private boolean existWrongText(double longMin, double longMax, double latMin, 
        double latMax, double frameRate, double particleSize, double hMin, double hMax) {
        // When anything is wrong, the offending fields turn red and a modal alert blocks until OK
        // is pressed. Nothing is applied in that case.
        ArrayList<WrongTextField> wrongTextFields = getWrongText(longMin, longMax, 
            latMin, latMax, frameRate, particleSize, hMin, hMax);

        if (0 == wrongTextFields.size()) {
            return false;
        }
        else {
            String message = "";

            // Set wrong textFields red
            for (WrongTextField wrongTextField : wrongTextFields) {
                wrongTextField.getTextField().setStyle("-fx-text-inner-color: red;");

                // An entry with an empty message adds only a blank line. A field listed twice is
                // styled twice, and both of its messages appear.
                message += wrongTextField.getMessage() + "\n";
            }

            // Show alert banner
            Alert alert = new Alert(Alert.AlertType.ERROR, message, ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();

            return true;
        }
    }

    /**
     * Searches for wrong text in tfs.
     * @param longMin Minimal longitude in longitude range
     * @param longMax Maximal longitude in longitude range
     * @param latMin Minimal latitude in latitude range
     * @param latMax Maximal latitude in latitude range
     * @param frameRate Frame rate of the play simulation
     * @param particleSize Particle marker size
     * @param hMin Minimal height to be colored on color scale
     * @param hMax Maximal height to be colored on color scale
     * @return ArrayList<WrongTextField> containing all tfs with wrong text and 
     * specifying which is the problem, empty if everything is ok
     */
    private ArrayList<WrongTextField> getWrongText(double longMin, double longMax, 
            double latMin, double latMax, double frameRate, double particleSize, 
            double hMin, double hMax) {

        ArrayList<WrongTextField> wrongTextFields = new ArrayList<>();

        // Text fields out of basic bounds
        if (longMin < LONG_BOUND1 || longMin > LONG_BOUND2) {
            wrongTextFields.add(new WrongTextField(tfLongBound1, 
                "Min. longitude out of bounds."));
        }
        if (longMax < LONG_BOUND1 || longMax > LONG_BOUND2) {
            wrongTextFields.add(new WrongTextField(tfLongBound2, 
                "Max. longitude out of bounds."));
        }
        if (latMin < LAT_BOUND1 || latMin > LAT_BOUND2) {
            wrongTextFields.add(new WrongTextField(tfLatBound1, 
                "Min. latitude out of bounds."));
        }
        if (latMax < LAT_BOUND1 || latMax > LAT_BOUND2) {
            wrongTextFields.add(new WrongTextField(tfLatBound2, 
                "Max. latitude out of bounds."));
        }

        // Wrong lonBounds/latBounds
        if (longMin >= longMax) {
            wrongTextFields.add(new WrongTextField(tfLongBound1, 
                "Min. longitude >= Max. longitude."));
            wrongTextFields.add(new WrongTextField(tfLongBound2, ""));
        }
        if (latMin >= latMax) {
            wrongTextFields.add(new WrongTextField(tfLatBound1, 
                "Min. latitude >= Max. latitude."));
            wrongTextFields.add(new WrongTextField(tfLatBound2, ""));
        }

        // Wrong frame rate
        if (frameRate > FRAME_RATE_MAX) {
            wrongTextFields.add(new WrongTextField(tfFrameRate, 
                "Too large frame rate (max: " + FRAME_RATE_MAX + ")."));
        }
        
        // Wrong particle size
        if (particleSize > PARTICLE_SIZE_MAX) {
            wrongTextFields.add(new WrongTextField(tfParticleSize, 
                "Too large marker size (max: " + PARTICLE_SIZE_MAX + ")."));
        }

        // Wrong hBounds
        if (hMin > H_MAX) {
            wrongTextFields.add(new WrongTextField(tfHBound1, 
                "Too large min. height (max: " + H_MAX + ")."));
        }
        if (hMax > H_MAX) {
            wrongTextFields.add(new WrongTextField(tfHBound2, 
                "Too large max. height (max: " + H_MAX + ")."));
        }
        if (hMin >= hMax) {
            wrongTextFields.add(new WrongTextField(tfHBound1, 
                "Min. height >= Max. height."));
            wrongTextFields.add(new WrongTextField(tfHBound2, ""));
        }
        
        return wrongTextFields;
    }

    /**
     * Getter for tfFrameRate.
     * @return tfFrameRate
     */
    public TextField getTfFrameRate() {
        return tfFrameRate;
    }

    /**
     * Getter for lFrameRate.
     * @return lFrameRate
     */
    public Label getLFrameRate() {
        return lFrameRate;
    }

    /**
     * Sets properties of text fields in this pane.
     */
    private void setTextFieldProperties() {
        for (Object o : getChildren()) {
            if (o instanceof TextField) {
                TextField textField = (TextField)o;
                // Min and max width are equal, so each field is pinned at 50 pixels.
                textField.setMinWidth(50);
                textField.setMaxWidth(50);

                // Lat. and LOng. min/max can have negative numbers
                if (textField == tfLatBound1 || textField == tfLatBound2
                    || textField == tfLongBound1 || textField == tfLongBound2) {
                    CheckTextFields.setTextOnlyDouble(textField);
                }
                else {
                    CheckTextFields.setTextOnlyNonNegativeDouble(textField);
                }
                CheckTextFields.addChangeListener(textField);
            }
        }
    }

    /**
     * Applies settings made in this pane.
     */
    private void applySettings() {
        // All eight fields are parsed before any check or setter runs, so one bad field leaves
        // every setting unchanged.
        try {
            double longMin = Double.parseDouble(tfLongBound1.getText());
            double longMax = Double.parseDouble(tfLongBound2.getText());
            double latMin = Double.parseDouble(tfLatBound1.getText());
            double latMax = Double.parseDouble(tfLatBound2.getText());
            double hMin = Double.parseDouble(tfHBound1.getText());
            double hMax = Double.parseDouble(tfHBound2.getText());
            double particleSize = Double.parseDouble(tfParticleSize.getText());
            double frameRate = Double.parseDouble(tfFrameRate.getText());

            if (existWrongText(longMin, longMax, latMin, latMax, 
                frameRate, particleSize, hMin, hMax)) return;

            // Stop the play simulation bacause display setings changed
            boolean initiallyStopped = stage.getStopped().getValue();
            // The stopped state is read before stopping, so only an animation that was running is
            // restarted at the end. A stopped one stays stopped.
            if (!initiallyStopped) stage.stopAnimation();
            
            CanvasDispersion canvasDispersion = stage.getPanePlaySimulation()
                .getCanvasDispersion();

            // The factor below turns degrees into radians: 180 becomes about 3.1416 and 90 about
            // 1.5708.
            DisplaySettings displaySettings = canvasDispersion.getDisplaySettings();

            // Load values from tfs to DisplaySettings (degrees to radians)
            displaySettings.setLonLat(longMin * MetConsts.DEG2RAD, 
                longMax * MetConsts.DEG2RAD, latMin * MetConsts.DEG2RAD, 
                latMax * MetConsts.DEG2RAD);
            // The first colored level gets the maximum height and the last gets the minimum.
            // setLevelText below takes them in the same order.
            displaySettings.setFirstColoredLevel(hMax);
            displaySettings.setLastColoredLevel(hMin);
            displaySettings.setParticleSize(particleSize);
            displaySettings.setFrameRate(frameRate);

            // Update canvas layers
            canvasDispersion.setGridCoordinates();
            // The canvas layers are updated only after every setter above, so each redraw sees the
            // full set of new values.
            canvasDispersion.setContinentsXY();
            canvasDispersion.drawP2Z();
            stage.getPanePlaySimulation().getColorBar().setLevelText(hMax, hMin);

            // Return to play simulation if it was not initially stopped
            if (!initiallyStopped) stage.playAnimation();
        } 
        // Warn user in case of texfield is empty
        catch (NumberFormatException nFExc) {
            // This is reached for an empty field or any text Double.parseDouble rejects. Parsing
            // fails before any setting changes.
            Alert alert = new Alert(Alert.AlertType.ERROR, "Empty textfield(s).", 
                    ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        }
    }
}
