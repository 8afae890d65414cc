/*
 * JavaFX grid form that collects the parameters of a particle simulation: start and end times,
 * time step, reflection at the surface and top, input folder with met.-field name patterns, output
 * options and particle insertion. Values come from a tab-separated text file, either the default
 * file at construction and on "Default values" or a user-chosen file on "Load". "Save" writes them
 * back in the same fixed line order. Listeners keep each dependent field disabled while its
 * checkbox is cleared. "Generate" parses and checks every field, builds a SimulationSetup, hands
 * it to the stage and then unlocks the next setup step in the parent pane.
 */
package view;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import talteren.MissingCoordException;
import talteren.SimulationSetup;

/**
 * Labels fill column 0 and inputs fill column 1, row by row in the same order, so rows 0 to 15
 * pair each label with its input; the button bar sits in row 18 and spans both columns.
 */
public class PaneSimulationSetup extends GridPane {

    /**File to read default values of the textfields.*/
    private static final String DEFAULT_FILE = "default/default_simulation_setup.txt";

    private final Label tStart = new Label("Start:");
    private final Label tEnd = new Label("End:");
    /**
     * Both radio buttons share radioGroup, so at most one is selected; only constDt.isSelected()
     * is passed to SimulationSetup, and varDt's state is kept only in saved files.
     */
    private final RadioButton constDt = new RadioButton("constant");
    private final RadioButton varDt = new RadioButton("variable");
    private final ToggleGroup radioGroup = new ToggleGroup();
    private final Label tDt = new Label("Time step (dt) [s]:");
    private final Label tDtIn = new Label("Time interval of the input met. fields [s]:");
    private final Label tReflectionBottom = new Label("Reflect from the surface? (coefficient)");
    private final Label tReflectionTop = new Label("Reflect from the top? (coefficient)");
    private final Label tInputFolder = new Label("Input folder:");
    private final Label tMetFields = new Label("File name pattern for the met. fields: ");
    private final Label tUFields = new Label("u: ");
    private final Label tVFields = new Label("v: ");
    private final Label tWFields = new Label("w: ");
    private final Label tTFields = new Label("T: ");
    private final Label tSave = new Label("Save particle data?");
    private final Label tOutputFolder = new Label("Output folder:");
    private final Label tOutputPattern = new Label("File name pattern for output:");
    private final Label tDtWrite = new Label("Time interval (dtWrite) for the output [s]:");
    private final Label tInsert = new Label("Insert new particles ");
    private final Label tDist = new Label("if the distance [km] of two particles > ");
    private final Label tPartMax = new Label("Max. number of particles: ");

    private final DateAndTimeTextField tfStart = new DateAndTimeTextField();
    private final DateAndTimeTextField tfEnd = new DateAndTimeTextField();
    private final TextField tfDt = new TextField();
    private final TextField tfDtIn = new TextField();
    private final CheckBox tfReflectionBottom = new CheckBox();
    private final CheckBox tfReflectionTop = new CheckBox();
    private final TextField tfCoeffBottom = new TextField();
    private final TextField tfCoeffTop = new TextField();
    private final TextField tfInputFolder = new TextField();
    private final TextField tfUField = new TextField();
    private final TextField tfVField = new TextField();
    private final TextField tfWField = new TextField();
    private final TextField tfTField = new TextField();
    private final CheckBox tfSave = new CheckBox();
    private final TextField tfOutputFolder = new TextField();
    private final TextField tfOutputPattern = new TextField();
    private final TextField tfDtWrite = new TextField();
    private final HBox hInput = new HBox();
    private final DirectoryChooser fcInput = new DirectoryChooser();
    private final Button bInput = new Button("Choose input folder");
    private final HBox hOutput = new HBox();
    private final DirectoryChooser fcOutput = new DirectoryChooser();
    private final Button bOutput = new Button("Choose output folder");
    private final Label tLength = new Label("Calculate length? (filename)");
    private final Label tEscape = new Label("Calculate ratio of non-escaped particles? (filename)");
    private final TextField tfLength = new TextField();
    private final CheckBox cLength = new CheckBox();
    private final TextField tfEscape = new TextField();
    private final CheckBox cEscape = new CheckBox();
    private final CheckBox cInsert = new CheckBox();
    private final TextField tfInsert = new TextField();
    private final TextField tfMaxPart = new TextField();

    private final HBox hMetFields = new HBox();
    private final HBox hDt = new HBox();
    private final HBox hButton = new HBox();
    private final Button bDefault = new Button("Default values");
    private final Button bSave = new Button("Save");
    private final Button bLoad = new Button("Load");
    private final Button bGenerate = new Button("_1. Generate simulation setup");

    /**
     * Parent pane that supplies the stage for the file dialogs and receives the enable/disable
     * calls after a setup is generated.
     */
    private final PaneSetup paneSetup;

    public PaneSimulationSetup(PaneSetup paneSettings) {
        this.paneSetup = paneSettings;
        setAlignment(Pos.TOP_RIGHT); // Orientation of the pane
        setHgap(10);    // Gap between columns
        setVgap(5);    // Gap between rows

        // Defaults load before any listener is registered, so checkbox changes here fire nothing;
        // setDefaultValues therefore sets every dependent disabled state itself.
        setDefaultValues();
        fcInput.setInitialDirectory(new File("."));
        fcOutput.setInitialDirectory(new File("."));
        constDt.setToggleGroup(radioGroup);
        varDt.setToggleGroup(radioGroup);
 
        hDt.getChildren().addAll(constDt, varDt, tfDt);
        hDt.setSpacing(10);
        hInput.getChildren().addAll(tfInputFolder, bInput);
        hOutput.getChildren().addAll(tfOutputFolder, bOutput);
        hButton.getChildren().addAll(bDefault, bSave, bLoad, bGenerate);
        hButton.setSpacing(10);
        hMetFields.getChildren().addAll(tUFields, tfUField, tVFields, tfVField, tWFields, tfWField, tTFields, tfTField);
        hMetFields.setSpacing(10);
        hMetFields.setAlignment(Pos.CENTER_LEFT);
        HBox lengthBox = new HBox(cLength, tfLength);
        HBox escapeBox = new HBox(cEscape, tfEscape);
        HBox insertBox = new HBox(cInsert, tDist, tfInsert);

        // Column 0 and column 1 must list their nodes in the same order, because row i of one
        // pairs with row i of the other; adding a field means inserting it at the same position in
        // both calls.
        addColumn(0, tStart, tEnd, tDt, tDtIn, tInputFolder, tMetFields, tReflectionBottom, tReflectionTop, tSave, tOutputFolder, tOutputPattern, tLength, tEscape, tDtWrite, tInsert, tPartMax);
        addColumn(1, tfStart, tfEnd, hDt, tfDtIn, hInput, hMetFields, new HBox(tfReflectionBottom, tfCoeffBottom), new HBox(tfReflectionTop, tfCoeffTop), tfSave, hOutput, tfOutputPattern, lengthBox, escapeBox, tfDtWrite, insertBox, tfMaxPart);
        add(hButton, 0, 18, 2, 1);

        // If checkbox(tfReflection) is not selected reflection coeff can not be edited
        tfReflectionBottom.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
                // Any toggle, checking or clearing, resets the coefficient to "0"; loadValues sets
                // the checkbox before the coefficient text, so a loaded coefficient overwrites
                // this reset.
                tfCoeffBottom.setDisable(!new_val);
                tfCoeffBottom.setText("0");
            }
        });

        tfReflectionTop.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
                tfCoeffTop.setDisable(!new_val);
                tfCoeffTop.setText("0");
            }
        });
        
        // If checkbox(tfSave) is not selected save path is unnecessary
        tfSave.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
                bOutput.setDisable(!new_val);
                tfOutputFolder.setDisable(!new_val);
                // Clearing "save" forces dtWrite to "0" before disabling it; checking it again
                // keeps whatever value is there.
                if (!new_val) {
                    tfDtWrite.setText("0");
                }
                tfDtWrite.setDisable(!new_val); 
                tfOutputPattern.setDisable(!new_val);
                // Disabling cLength and cEscape also reaches tfLength and tfEscape through their
                // disableProperty listeners below.
                cLength.setDisable(!new_val);
                cEscape.setDisable(!new_val);
            }
        });
        
        bInput.setOnAction(e -> {
            File file = fcInput.showDialog(paneSettings.getStage());
            if (file != null) {
                tfInputFolder.setText(file.getPath());
            }
        });
        
        bOutput.setOnAction(e -> {
            File file = fcOutput.showDialog(paneSettings.getStage());
            if (file != null) {
                tfOutputFolder.setText(file.getPath());
            }
        });
        
        // If checkbox(cLength) is not selected tfLength can not be edited
        cLength.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
                tfLength.setDisable(!new_val);
            }
        });
        // Follows the parent checkbox's disabled state, but only while it is selected; when it is
        // cleared, its selection listener has already disabled the text field. Example: with
        // cLength checked, clearing "save" disables cLength and therefore tfLength, and checking
        // "save" again re-enables both.
        cLength.disableProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldVal, Boolean newVal) {
                if (cLength.isSelected()) {
                    tfLength.setDisable(newVal);
                }
            }
        });
        
        // If checkbox(cEscape) is not selected tfEscape can not be edited
        cEscape.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
                tfEscape.setDisable(!new_val);
            }
        });
        cEscape.disableProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldVal, Boolean newVal) {
                if (cEscape.isSelected()) {
                    tfEscape.setDisable(newVal);
                }
            }
        });
        
        cInsert.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
                tfInsert.setDisable(!new_val);
                tfMaxPart.setDisable(!new_val);
            }
        });
        
        bDefault.setOnAction(e -> {
            setDefaultValues();
        });

        bSave.setOnAction(e -> {
            try {
                // The date and number checks run first, and the file dialog opens only when none
                // of them throws and existWrongText finds no out-of-range value; otherwise one of
                // the alerts below is shown and nothing is written.
                tfStart.getDateAndTime();       // Only for exception 
                tfEnd.getDateAndTime();         // Only for exception 
                ParsedSimulationSetupValues psv = new ParsedSimulationSetupValues(tfDt.getText(), tfDtWrite.getText(), tfDtIn.getText(), 
                            tfCoeffBottom.getText(), tfCoeffTop.getText(), tfInsert.getText(), tfMaxPart.getText());  // Only for exception
                if (!existWrongText(psv.dt, psv.dtWrite, psv.dtIn, psv.coeffBottom, psv.coeffTop, psv.insert)) {
                    saveValues();
                }
                
            } catch (EmptyTextFieldException ex) {
                Alert alert = new Alert(Alert.AlertType.ERROR, "Empty textfield(s).", ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            } catch (InvalidDateException ex) {
                Alert alert = new Alert(Alert.AlertType.ERROR, ex.getMessage(), ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            }
        });
        
        bLoad.setOnAction(e -> {
            // loadValues does nothing for a null file, so cancelling the chooser leaves every
            // field unchanged.
            loadValues(FileOperation.chooseFile(paneSettings.getStage()));
        });
        
        bGenerate.getStyleClass().add("main_button");
        bGenerate.setOnAction(e -> {
            generateSimulationSetup();
        });
        
        // Runs last because it walks the pane's children, which exist only after the addColumn and
        // add calls above.
        setTextFieldProperties();
    } // Constructor
    
    /**
     * Reapplies the defaults file, then syncs each dependent control's disabled state with its
     * checkbox, since the listeners are not yet registered during the constructor call. Example:
     * default "save" false disables output folder, pattern, dtWrite, cLength and cEscape.
     */
    private void setDefaultValues() {
        loadValues(new File(DEFAULT_FILE));
        tfCoeffTop.setDisable(!tfReflectionTop.isSelected());
        tfCoeffBottom.setDisable(!tfReflectionBottom.isSelected());
        tfLength.setDisable(!cLength.isSelected());
        tfEscape.setDisable(!cEscape.isSelected());
        tfInsert.setDisable(!cInsert.isSelected());
        tfMaxPart.setDisable(!cInsert.isSelected());
        tfOutputFolder.setDisable(!tfSave.isSelected());
        tfOutputPattern.setDisable(!tfSave.isSelected());
        bOutput.setDisable(!tfSave.isSelected());
        tfDtWrite.setDisable(!tfSave.isSelected());
        cLength.setDisable(!tfSave.isSelected());
        cEscape.setDisable(!tfSave.isSelected());
    }
    
    /**
     * Writes 26 lines, each "label text, tab, value", in exactly the order loadValues reads them
     * back. The labels only document the file; loading ignores them and goes by position. The tDt,
     * reflection, tInsert, tLength and tEscape labels each appear on more than one line. To load
     * back, a value must contain no tab or line break, because getLastText accepts only lines with
     * exactly one tab.
     */
    private void saveValues() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File("."));
        fileChooser.setTitle("Save simulation setup");
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("txt files (*.txt)", "*.txt");
        fileChooser.getExtensionFilters().add(extFilter);

        // Show save file dialog
        File file = fileChooser.showSaveDialog(paneSetup.getStage());
        if (file != null) {
            // try-with-resources closes the writer even after a failed write; an IOException only
            // shows an alert and leaves the form as it is.
            try (BufferedWriter br = new BufferedWriter(new FileWriter(file))) {
                br.write(tStart.getText() + "\t" + tfStart.getText() + "\n");
                br.write(tEnd.getText() + "\t" + tfEnd.getText() + "\n");
                br.write(tDt.getText() + "\t" + constDt.isSelected()+ "\n");
                br.write(tDt.getText() + "\t" + varDt.isSelected()+ "\n");
                br.write(tDt.getText() + "\t" + tfDt.getText() + "\n");
                br.write(tDtIn.getText() + "\t" + tfDtIn.getText() + "\n");
                br.write(tReflectionBottom.getText() + "\t" + tfReflectionBottom.isSelected() + "\n");
                br.write(tReflectionTop.getText() + "\t" + tfReflectionTop.isSelected() + "\n");
                br.write(tReflectionBottom.getText() + "\t" + tfCoeffBottom.getText() + "\n");
                br.write(tReflectionTop.getText() + "\t" + tfCoeffTop.getText() + "\n");
                br.write(tInputFolder.getText() + "\t" + tfInputFolder.getText() + "\n");
                br.write(tUFields.getText() + "\t" + tfUField.getText() + "\n");
                br.write(tVFields.getText() + "\t" + tfVField.getText() + "\n");
                br.write(tWFields.getText() + "\t" + tfWField.getText() + "\n");
                br.write(tTFields.getText() + "\t" + tfTField.getText() + "\n");
                br.write(tSave.getText() + "\t" + tfSave.isSelected() + "\n");
                br.write(tOutputFolder.getText() + "\t" + tfOutputFolder.getText() + "\n");
                br.write(tOutputPattern.getText() + "\t" + tfOutputPattern.getText() + "\n");
                br.write(tInsert.getText() + "\t" + cInsert.isSelected() + "\n");
                br.write(tInsert.getText() + "\t" + tfInsert.getText() + "\n");
                br.write(tPartMax.getText() + "\t" + tfMaxPart.getText() + "\n");
                br.write(tLength.getText() + "\t" + cLength.isSelected() + "\n");
                br.write(tLength.getText() + "\t" + tfLength.getText() + "\n");
                br.write(tEscape.getText() + "\t" + cEscape.isSelected() + "\n");
                br.write(tEscape.getText() + "\t" + tfEscape.getText() + "\n");
                br.write(tDtWrite.getText() + "\t" + tfDtWrite.getText() + "\n");
                br.flush();
                
            } catch (IOException ex) {
                Alert alert = new Alert(Alert.AlertType.ERROR, "Error while writing in file " + file, ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            }
        }
    }
    
    /**
     * Reads the next line for each field in the fixed save order, so files made by saveValues load
     * back one-to-one. Checkboxes are restored with Boolean.parseBoolean, which gives false for
     * any text other than "true" in any case. A short or malformed file stops at the first bad
     * line: fields read before it keep their new values and the rest keep their old ones. A
     * missing file also ends here, as a FileNotFoundException, which is an IOException.
     */
    private void loadValues(File file) {
        if (file != null) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                tfStart.setText(getLastText(br));
                tfEnd.setText(getLastText(br));
                constDt.setSelected(Boolean.parseBoolean(getLastText(br)));
                varDt.setSelected(Boolean.parseBoolean(getLastText(br)));
                tfDt.setText(getLastText(br));
                tfDtIn.setText(getLastText(br));
                // Setting the reflection checkboxes before their coefficient texts matters,
                // because their listeners reset the coefficient to "0"; reversing the order would
                // lose the loaded coefficients.
                tfReflectionBottom.setSelected(Boolean.parseBoolean(getLastText(br)));
                tfReflectionTop.setSelected(Boolean.parseBoolean(getLastText(br)));
                tfCoeffBottom.setText(getLastText(br));
                tfCoeffTop.setText(getLastText(br));
                tfInputFolder.setText(getLastText(br));
                tfUField.setText(getLastText(br));
                tfVField.setText(getLastText(br));
                tfWField.setText(getLastText(br));
                tfTField.setText(getLastText(br));
                // The "save" flag is set before dtWrite, which is read last, so the listener's
                // reset of dtWrite to "0" is overwritten by the file's value.
                tfSave.setSelected(Boolean.parseBoolean(getLastText(br)));
                tfOutputFolder.setText(getLastText(br));
                tfOutputPattern.setText(getLastText(br));
                cInsert.setSelected(Boolean.parseBoolean(getLastText(br)));
                tfInsert.setText(getLastText(br));
                tfMaxPart.setText(getLastText(br));
                cLength.setSelected(Boolean.parseBoolean(getLastText(br)));
                tfLength.setText(getLastText(br));
                cEscape.setSelected(Boolean.parseBoolean(getLastText(br)));
                tfEscape.setText(getLastText(br));
                tfDtWrite.setText(getLastText(br));
                
            } catch (IOException | InvalidFileException ex) {
                Alert alert = new Alert(Alert.AlertType.WARNING, ex.getMessage(), ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            }
        }
    }
    
    /**
     * Reads the next line and returns the text after its single tab, trimmed. The pattern requires
     * exactly one tab with a non-empty label before it, e.g. "u: \tabc" gives "abc" and "u: \t"
     * gives "", so a field saved as empty loads back empty. A line without its tab or the end of
     * the file throws InvalidFileException.
     */
    private String getLastText(BufferedReader br) throws IOException, InvalidFileException{
        String line = br.readLine();
        if (line != null && line.matches("[^\t]+\t[^\t]*")) {
            String[] strs = line.split("\t", -1);
            if (strs.length > 0) {
                return strs[strs.length-1].trim();
            }
        } else {
            throw new InvalidFileException("");
        }
        return null;
    }
  
    /**
     * Returns false when getWrongText finds nothing. Otherwise it colors each flagged field's text
     * red, shows one error alert and returns true, and callers then skip their action. Example:
     * bottom coefficient 1.5 and top 0.3 mark only tfCoeffBottom and return true.
     */
    private boolean existWrongText(int dt, int dtWrite, int dtIn, double coeffBottom, double coeffTop, double insert) {
        ArrayList<TextField> wrongTexts = getWrongText(dt, dtWrite, dtIn, coeffBottom, coeffTop, insert);
        if (0 == wrongTexts.size()) {
            return false;
        }
        for (TextField tf : wrongTexts) {
            tf.setStyle("-fx-text-inner-color: red;");
        }
         Alert alert = new Alert(Alert.AlertType.ERROR, "There are incorrect fields (marked by red)", ButtonType.OK);
        alert.setHeaderText(null);
        alert.showAndWait();
        return true;
    }

    /**
     * Collects every failing field instead of stopping at the first one, so all problems are
     * marked at once. dt, dtWrite and dtIn are not checked here; their fields accept only positive
     * integers through setTextFieldProperties.
     */
    private ArrayList<TextField> getWrongText(int dt, int dtWrite, int dtIn, double coeffBottom, double coeffTop, double insert) {
        ArrayList<TextField> wrongTexts = new ArrayList<>();
        // Compares the raw date texts lexicographically, not the parsed Calendars, so the order
        // check matches chronology only when both texts share one fixed-width,
        // most-significant-first layout; equal texts pass.
        if (tfStart.getText().compareTo(tfEnd.getText()) > 0) {
            wrongTexts.add(tfStart);
        } 
        // Coefficients must lie in the closed range 0 to 1: 0 and 1 pass, -0.1 and 1.01 are
        // flagged.
        if (coeffBottom < 0 || coeffBottom > 1) {
            wrongTexts.add(tfCoeffBottom);
        }
        if (coeffTop < 0 || coeffTop > 1) {
            wrongTexts.add(tfCoeffTop);
        }
        if (insert < 0) {
            wrongTexts.add(tfInsert);
        }
        return wrongTexts;
    }
    
    /**
     * Sets widths and input restrictions by checking node identity, not type or name. It looks
     * only at the pane's direct children and one level into each HBox, so a TextField nested
     * deeper, or one not named here, keeps its default width and gets no restriction.
     * tfInputFolder, tfOutputFolder, tfLength and tfEscape sit in HBoxes but match no branch.
     */
    private void setTextFieldProperties() {
        for (Object node : this.getChildren()) {
            if (node instanceof TextField) {
                TextField tf = (TextField) node;
                if (tf.equals(tfStart) || tf.equals(tfEnd)) {
                    tf.setMinWidth(120); 
                    tf.setMaxWidth(120); 
                } else {
                    tf.setMinWidth(80); 
                    tf.setMaxWidth(80); 
                }
                // dtIn, dtWrite and the particle limit accept only positive-integer text; the same
                // rule is applied to dt and the insert distance in the HBox branch below.
                if (tf.equals(tfDtIn) || tf.equals(tfDtWrite) || tf.equals(tfMaxPart)) {
                    CheckTextFields.setTextOnlyPositiveInteger(tf);
                    CheckTextFields.addChangeListener(tf);
                }
            } else if (node instanceof HBox) {
                for (Object node1 : ((HBox)node).getChildren()) {
                    if (node1 instanceof TextField) {
                        TextField  tf = (TextField) node1;
                        if (tf.equals(tfUField) || tf.equals(tfVField) || tf.equals(tfWField) || tf.equals(tfTField)) {
                            tf.setMinWidth(25); 
                            tf.setMaxWidth(25); 
                        } else if (tf.equals(tfDt) || tf.equals(tfInsert)) {
                            tf.setMinWidth(50); 
                            tf.setMaxWidth(50); 
                            CheckTextFields.setTextOnlyPositiveInteger(tf);
                            CheckTextFields.addChangeListener(tf);
                        } else if (tf.equals(tfCoeffBottom) || tf.equals(tfCoeffTop)) {
                            // Coefficients take decimal text, because their range check in
                            // getWrongText allows fractions such as 0.5.
                            CheckTextFields.setTextOnlyDouble(tf);
                            CheckTextFields.addChangeListener(tf);
                            tf.setMinWidth(80); 
                            tf.setMaxWidth(80); 
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reads every control, parses the dates and numbers, checks the ranges and, if all pass,
     * builds a SimulationSetup from them. It then stores it on the stage, shows a confirmation and
     * enables the particle-setup step while disabling start. Any failure shows an alert and stores
     * nothing, and the parent pane's enable states stay as they were.
     */
    private void generateSimulationSetup() {
        try {
            Calendar start = tfStart.getDateAndTime();
            Calendar end = tfEnd.getDateAndTime();
            ParsedSimulationSetupValues psd = new ParsedSimulationSetupValues(tfDt.getText(), tfDtWrite.getText(), tfDtIn.getText(), 
                        tfCoeffBottom.getText(), tfCoeffTop.getText(), tfInsert.getText(), tfMaxPart.getText());
            boolean reflectionBottom = tfReflectionBottom.isSelected();
            boolean reflectionTop = tfReflectionTop.isSelected();
            String inputPath = tfInputFolder.getText();
            String u = tfUField.getText();
            String v = tfVField.getText();
            String w = tfWField.getText();
            String temp = tfTField.getText();
            String outputPath = tfOutputFolder.getText();
            String pattern = tfOutputPattern.getText();
            boolean writer = tfSave.isSelected();
            boolean lengthSelected = cLength.isSelected();
            boolean escapeSelected = cEscape.isSelected();
            String lengthName = tfLength.getText();
            String escapeName = tfEscape.getText();
            boolean insertSelected = cInsert.isSelected();
            // Only the constant-step radio state is passed; the insert distance and particle limit
            // are passed even when cInsert is cleared, with insertSelected telling the setup
            // whether to use them.
            if (!existWrongText(psd.dt, psd.dtWrite, psd.dtIn, psd.coeffBottom, psd.coeffTop, psd.insert)) {
                SimulationSetup simSetup = new SimulationSetup(start, end,
                            constDt.isSelected(), psd.dt, psd.dtWrite, psd.dtIn,
                            reflectionBottom, reflectionTop, psd.coeffBottom, psd.coeffTop,
                            inputPath, outputPath, pattern, writer, lengthSelected, lengthName,
                            escapeSelected, escapeName, insertSelected, psd.insert, psd.maxParticle, 
                            u, v, w, temp);
                paneSetup.getStage().setSimulationSetup(simSetup);
                Alert alert = new Alert(Alert.AlertType.INFORMATION, "Simulation setup is generated.", ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
                // These two calls run only after a setup is stored, so a failed generate never
                // unlocks the particle step.
                paneSetup.setSetParticlesDisabled(false);
                paneSetup.setStartDisabled(true);
            }
        } catch (ParseException | MissingCoordException | InvalidDateException | IOException ex) {
            Alert alert = new Alert(Alert.AlertType.ERROR, ex.getMessage(), ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        } catch (EmptyTextFieldException ex) {
            Alert alert = new Alert(Alert.AlertType.ERROR, "Empty textfield(s).", ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        }
    }
}
