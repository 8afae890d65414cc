/*
 * Builds a form for loading stored simulation output. Fields are first filled from a default setup
 * file, then overwritten by the stage's current simulation setup when one exists, and each of the
 * length and escape check boxes enables or disables its path field and choose button. Pressing
 * Load checks and parses the entries, builds the play stage from them and closes this dialog; any
 * failure is shown in an alert and the dialog stays open.
 */
package view;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.DirectoryChooser;

import talteren.SimulationSetup;

public class PaneLoadSimulation extends GridPane {
    
    private static final String DEFAULT_FILE = "default/default_load_setup.txt";
    /**
     * Set only by loadSimulation, from the form, after its checks pass.
     */
    private int dtWrite;
    private Calendar startTime, endTime;
    private final Label tStart = new Label("Start: "), tEnd = new Label("End: "),
            tPattern = new Label("File name pattern (text before date and time): "), tFolder = new Label("Folder: "),
            tLength = new Label("Length file: "), tEscape = new Label("Escape file: "),
            tDtWrite = new Label("Time interval of the input files [s]: "), tContinents = new Label("File for continents: ");
    private final DateAndTimeTextField tfStart = new DateAndTimeTextField(), tfEnd = new DateAndTimeTextField();
    private final TextField tfPattern = new TextField(), tfFolder = new TextField(), tfLength = new TextField(),
            tfEscape = new TextField(), tfDtWrite = new TextField(), tfContinents = new TextField();
    private final Button bInput = new Button("Choose folder"), bContinents = new Button("Choose file"),
            bLength = new Button("Choose file"), bEscape = new Button("Choose file"), bLoad = new Button("_Load");
    private final CheckBox cLength = new CheckBox(), cEscape = new CheckBox();
    private StagePlayLoadSimulation stagePlayLoadSimulation;

    public PaneLoadSimulation(final StageLoadSimulation stageLoadSimulation) {
        setDefaultValues();
        // Setup values override the defaults; the length and escape paths are the output folder
        // joined with the file name by a slash. The disable states are set by hand because the
        // check box listeners are added only after this block.
        if (stageLoadSimulation.getSimulationSetup() != null) {
            SimulationSetup setup = stageLoadSimulation.getSimulationSetup();
            tfFolder.setText(setup.folderOutput);
            tfPattern.setText(setup.filePattern);
            tfStart.setText(DateAndTimeTextField.DATE_FORMAT.format(setup.startTime.getTime()));
            tfEnd.setText(DateAndTimeTextField.DATE_FORMAT.format(setup.endTime.getTime()));
            tfDtWrite.setText(Integer.toString(setup.dtWrite));
            tfLength.setText(setup.folderOutput + "/" + setup.fileLength);
            tfEscape.setText(setup.folderOutput + "/" + setup.fileEscape);
            cLength.setSelected(setup.calcLength);
            cEscape.setSelected(setup.calcEscape);
            tfLength.setDisable(!cLength.isSelected());
            bLength.setDisable(!cLength.isSelected());
            tfEscape.setDisable(!cEscape.isSelected());
            bEscape.setDisable(!cEscape.isSelected());
        }
        
        // t1 is the new selection: unchecking disables the path field and its button, checking
        // enables them.
        cLength.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                tfLength.setDisable(!t1);
                bLength.setDisable(!t1);
            }
        });
        cEscape.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                tfEscape.setDisable(!t1);
                bEscape.setDisable(!t1);
            }
        });
        // Only empty text or a positive integer without a leading zero is kept; "0", "07" or "-5"
        // revert to the previous text. Empty is allowed so the field can be cleared.
        CheckTextFields.setTextOnlyPositiveInteger(tfDtWrite);
        bInput.setOnAction(e -> {
            DirectoryChooser fileChooser = new DirectoryChooser();
            // The chooser opens in the working directory; cancelling returns null and leaves the
            // folder field as it was.
            fileChooser.setInitialDirectory(new File("."));
            File selectedDirectory = fileChooser.showDialog(stageLoadSimulation);
            if (selectedDirectory != null) {
                tfFolder.setText(selectedDirectory.getPath());
            }
        });
        bContinents.setOnAction(e -> FileOperation.chooseFile(stageLoadSimulation, tfContinents));
        bLength.setOnAction(e -> FileOperation.chooseFile(stageLoadSimulation, tfLength));
        bEscape.setOnAction(e -> FileOperation.chooseFile(stageLoadSimulation, tfEscape));
        bLoad.getStyleClass().add("main_button");
        bLoad.setOnAction(e -> loadSimulation(stageLoadSimulation));
        HBox hLength = new HBox(tLength, cLength), hEscape = new HBox(tEscape, cEscape);
        // Rows line up across columns: folder 0, pattern 1, length 2, escape 3, start 4, end 5,
        // time interval 6, continents 7, with the choose buttons in column 2 on rows 0, 2, 3 and 7
        // and Load under the labels on row 8.
        addColumn(0, tFolder, tPattern, hLength, hEscape, tStart, tEnd, tDtWrite, tContinents, bLoad);
        addColumn(1, tfFolder, tfPattern, tfLength, tfEscape, tfStart, tfEnd, tfDtWrite, tfContinents);
        add(bInput, 2, 0);
        add(bLength, 2, 2);
        add(bEscape, 2, 3);
        add(bContinents, 2, 7);
    }
    
    private void loadSimulation(StageLoadSimulation stageLoadSimulation) {
        try {
            // Blank means only spaces or tabs. The interval is always required, a length or escape
            // path only when its box is checked, and the first failing check names its label in
            // the message.
            if (tfDtWrite.getText().matches("[ \t]*")) {
                throw new EmptyTextFieldException(tDtWrite.getText());
            } else if (cLength.isSelected() && tfLength.getText().matches("[ \t]*")) {
                throw new EmptyTextFieldException(tLength.getText());
            } else if (cEscape.isSelected() && tfEscape.getText().matches("[ \t]*")) {
                throw new EmptyTextFieldException(tEscape.getText());
            }
            // The date fields may throw InvalidDateException and the play stage constructor
            // IOException; both skip close, so the user can correct the form.
            dtWrite = Integer.parseInt(tfDtWrite.getText());
            startTime = tfStart.getDateAndTime();
            endTime = tfEnd.getDateAndTime();
            // Both path texts and both flags are passed even when a box is unchecked.
            stagePlayLoadSimulation = new StagePlayLoadSimulation(tfFolder.getText(), tfPattern.getText(), startTime, endTime, dtWrite,
                    tfContinents.getText(), cLength.isSelected(), cEscape.isSelected(), tfLength.getText(), tfEscape.getText());
            stageLoadSimulation.close();
        } catch (InvalidDateException|EmptyTextFieldException | IOException ex) {
            Alert alert = new Alert(AlertType.ERROR, ex.getMessage(), ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        }
    }
    
    private void setDefaultValues() {
        // Reads ten lines in a fixed order: folder, pattern, length flag, length file, escape
        // flag, escape file, start, end, interval, continents file. A missing file, a read error
        // or too few lines ends reading with an alert; fields read so far keep their values, and
        // the disable states below are then not applied.
        File defaultFile = new File(DEFAULT_FILE);
        try (BufferedReader br = new BufferedReader(new FileReader(defaultFile))) {
            tfFolder.setText(getLastText(br));
            tfPattern.setText(getLastText(br));
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // text leaves the box unchecked.
            cLength.setSelected(Boolean.parseBoolean(getLastText(br)));
            tfLength.setText(tfFolder.getText() + "/" + getLastText(br));
            cEscape.setSelected(Boolean.parseBoolean(getLastText(br)));
            tfEscape.setText(tfFolder.getText() + "/" + getLastText(br));
            tfStart.setText(getLastText(br));
            tfEnd.setText(getLastText(br));
            tfDtWrite.setText(getLastText(br));
            tfContinents.setText(getLastText(br));
            tfLength.setDisable(!cLength.isSelected());
            bLength.setDisable(!cLength.isSelected());
            tfEscape.setDisable(!cEscape.isSelected());
            bEscape.setDisable(!cEscape.isSelected());
        } catch (FileNotFoundException ex) {
            Alert alert = new Alert(AlertType.ERROR, "File " + defaultFile + " is not found.", ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        } catch (IOException e) {
            Alert alert = new Alert(AlertType.ERROR, "Error while read from file " + defaultFile, ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        } catch (InvalidFileException ex) {
            Alert alert = new Alert(AlertType.ERROR, ex.getMessage() + defaultFile, ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        }
    }
    
    // Returns the last tab-separated, trimmed value of the next line.
    private String getLastText(BufferedReader br) throws IOException, InvalidFileException {
        // End of file throws InvalidFileException with an empty message. split drops trailing
        // empty strings, so "Folder:\toutput\t" yields "output", and a line of only tabs gives no
        // values and returns null.
        String line = br.readLine();
        if (line != null) {
            String[] values = line.split("\t");
            if (values.length > 0) {
                return values[values.length - 1].trim();
            }
            return null;
        }
        throw new InvalidFileException("");
    }
}
