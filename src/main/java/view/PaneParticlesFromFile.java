/*
 * Lets the user name a particle input file and read it into a particle cloud kept by the setup
 * pane's stage. The file field is prefilled from the first line of a default file; a successful
 * read reports the particle count and then enables start in the setup pane. All controls start
 * disabled, and the public setFieldsDisabled lets the owner switch them.
 */
package view;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import talteren.InvalidParticleDataException;
import talteren.ParticleCloud;

public class PaneParticlesFromFile extends BorderPane {
    
    private static final String DEFAULT_FILE = "default/default_particle_file_setup.txt";
    private final TextField tfInput = new TextField();
    private final HBox hInput = new HBox();
    private final Button bInput = new Button("Choose input file"), bGenerate = new Button("_2. Read particles");
    private final PaneSetup paneSetup;
    
    public PaneParticlesFromFile(final PaneSetup paneSetup) {
        this.paneSetup = paneSetup;
        bInput.setOnAction(e -> {
            // The read button is enabled only when chooseFile returns a non-null result.
            if (FileOperation.chooseFile(paneSetup.getStage(), tfInput) != null) {
                bGenerate.setDisable(false);
            }
        });
        bGenerate.getStyleClass().add("main_button");
        bGenerate.setOnAction(e -> generateParticles());

        hInput.getChildren().addAll(tfInput, bInput);
        setCenter(hInput);
        setBottom(bGenerate);
        // Runs after the row and button are added, since setFieldsDisabled only reaches nodes
        // already in the pane.
        setFieldsDisabled(true);     
        setDefaultValues();
    }
    
    private void setDefaultValues() {
        File defaultFile = new File(DEFAULT_FILE);
        try (BufferedReader br = new BufferedReader(new FileReader(defaultFile))) {
            // The whole first line is the path, unlike the tab-separated load setup; an empty file
            // raises InvalidFileException named after the file and shows an error, while a missing
            // or unreadable file only warns.
            String line = br.readLine();
            if (line != null) {
                tfInput.setText(line);
            } else {
                throw new InvalidFileException(defaultFile.getName());
            }
        } catch (FileNotFoundException ex) {
            Alert alert = new Alert(AlertType.WARNING, "File " + defaultFile + " is not found.", ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        } catch (IOException e) {
            Alert alert = new Alert(AlertType.WARNING, "Error while read from file " + defaultFile, ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        } catch (InvalidFileException ex) {
            Alert alert = new Alert(AlertType.ERROR, ex.getMessage(), ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        }
    }
    
    private void generateParticles() {
        try {
            if (tfInput.getText().matches("[ \t]*")) {
                throw new EmptyTextFieldException(bInput.getText());
            }
            // The cloud is stored on the stage only when construction succeeds; on invalid data or
            // a read error nothing is stored and start stays as it was. Start is enabled only
            // after the count alert is closed, as showAndWait blocks.
            ParticleCloud particleCloud = new ParticleCloud(tfInput.getText(), paneSetup.getStage().getSimulationSetup());
            paneSetup.getStage().setParticleCloud(particleCloud);
            Alert alert = new Alert(AlertType.INFORMATION, "Number of particles: " + particleCloud.getParticles().size(), ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
            paneSetup.setStartDisabled(false);
        } catch (IOException e) {
            Alert alert = new Alert(AlertType.ERROR, "Error while reading from file.\n" + e.getMessage(), ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        } catch (InvalidParticleDataException e) {
            // Each invalid line is listed on its own line in the warning.
            String lines = "";
            for (String line : e.getLines()) {
                lines += line + '\n';
            }
            Alert alert = new Alert(AlertType.WARNING, "There were invalid particle data while reading from file " + e.getFile() + ":\n" + lines, ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        } catch (EmptyTextFieldException e) {
            Alert alert = new Alert(AlertType.ERROR, e.getMessage(), ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        }
    }
    
    /**
     * Sets each node's own flag, both the pane's direct children and the field and choose button
     * inside the row, so a later call with false clears every one of them, the read button
     * included.
     */
    public final void setFieldsDisabled(boolean disable) {
        for (Node node : getChildren()) {
            node.setDisable(disable);
        }
        for (Node node : hInput.getChildren()) {
            node.setDisable(disable);
        }
    }
}
