/*
 * Builds a form for the particle cloud's initial conditions: counts per axis, cloud centre, cloud
 * extent, and mean and standard deviation of diameter and density, with Default, Save, Load and
 * Generate buttons. The constructor lays out the grid, attaches input filters, loads the default
 * file and disables every control. Save and Generate both parse all thirteen fields into
 * ParsedParticleSetupValues and check them against limits held in static arrays, which
 * addSimulationSetup fills from the stage's SimulationSetup. Generate turns the parsed values into
 * a ParticleCloud that it hands to the stage. Save and Load exchange a tab-separated text file
 * whose line order the two methods share.
 */
package view;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import talteren.MetConsts;
import talteren.ParticleCloud;
import talteren.SimulationSetup;

/**
 * PaneParticlesInitialConditions viewing the text fields and buttons needed 
 * for setup of the initial conditions of the particles.
 */
public class PaneParticlesInitialConditions extends GridPane {

    /**
     * Relative path resolved against the process working directory; if the file is absent,
     * loadValues shows a not-found alert while the pane is being built.
     */
    private static final String DEFAULT_FILE = "default/default_particle_parameter_setup.txt";
    /**
     * Smallest count accepted on each axis by getWrongText, so 0 or a negative count in any of the
     * three number fields is flagged.
     */
    private static final int LIM_NUMBERX = 1;
    /**
     * These arrays are static, so every instance shares the same limits. They start zero-filled,
     * and addSimulationSetup fills all three as {min, max} pairs from the current simulation setup.
     */
    private static final double[] LIM_CENTERX = new double[2];
    private static final double[] LIM_CENTERY = new double[2];
    private static final double[] LIM_CENTERZ = new double[2];
    
    /**
     * The label texts double as the first column of a saved file, so none of them may contain a
     * tab, or getLastText would reject that line on load.
     */
    private final Label tNumber = new Label("Number of the particles in direction");
    private final Label tNumberX = new Label("x (longitudinal) [1, inf):");
    private final Label tNumberY = new Label("y (latitudinal) [1, inf):");
    private final Label tNumberZ = new Label("z (vertical) [1, inf):");
    
    private final TextField tfNumberX = new TextField();
    private final TextField tfNumberY = new TextField();
    private final TextField tfNumberZ = new TextField();
    
    private final Label tSize = new Label("Extension of the particle cloud");
    private final Label tSizeX = new Label("x (longitudinal) [km]:");
    private final Label tSizeY = new Label("y (latitudinal) [km]:");
    private final Label tSizeZ = new Label("z (vertical) [m]:");

    private final TextField tfSizeX = new TextField();
    private final TextField tfSizeY = new TextField();
    private final TextField tfSizeZ = new TextField();
    
    private final Label tCenter = new Label("Center of the particle cloud");
    private final Label tCenterX = new Label("x (longitudinal) [-180, 180] [°]:");
    private final Label tCenterY = new Label("y (latitudinal) (-90, 90) [°]:");
    private final Label tCenterZ = new Label("z (vertical) [m] :");

    private final TextField tfCenterX = new TextField();
    private final TextField tfCenterY = new TextField();
    private final TextField tfCenterZ = new TextField();

    private final Label tProp = new Label("Properties of the particles");
    private final Label tPropR = new Label("Diameter (mean - std. dev.) [μm]:");
    private final Label tPropD = new Label("Density (mean - std. dev.) [kg/m³]:");
    /**
     * In each Min/Max pair the first field holds the mean and the second the standard deviation,
     * matching the labels and generateParticles' use of r1 and d1 as means and r2 and d2 as
     * deviations.
     */
    private final TextField tfDensMin = new TextField();
    private final TextField tfDensMax = new TextField();
    private final TextField tfRadMin = new TextField();
    private final TextField tfRadMax = new TextField();
    
    private final Button bDefault = new Button("Default values");
    private final Button bGenerate = new Button("_2. Generate particles");
    private final HBox hButton = new HBox();
    private final Button bSave = new Button("Save");
    private final Button bLoad = new Button("Load");

    /**
     * Owning pane, used to reach the stage for its SimulationSetup, dialogs and particle cloud,
     * and to enable the start control after a cloud is generated.
     */
    private final PaneSetup paneSetup;
    /**
     * Re-read from the stage by addSimulationSetup, so it follows a setup replaced after
     * construction; generateParticles passes this reference to ParticleCloud.
     */
    private SimulationSetup simulationSetup;

    public PaneParticlesInitialConditions(PaneSetup paneSetup) {
        this.paneSetup = paneSetup;
        this.simulationSetup = paneSetup.getStage().getSimulationSetup();

        tfNumberX.setPrefColumnCount(5);
        tfNumberY.setPrefColumnCount(5);
        tfNumberZ.setPrefColumnCount(5);
        tfSizeX.setPrefColumnCount(5);
        tfSizeY.setPrefColumnCount(5);
        tfSizeZ.setPrefColumnCount(5);
        tfCenterX.setPrefColumnCount(5);
        tfCenterY.setPrefColumnCount(5);
        tfCenterZ.setPrefColumnCount(5);

        bGenerate.getStyleClass().add("main_button");

        setAlignment(Pos.TOP_LEFT);
        setHgap(10);
        setVgap(5);

        // number of the particles
        add(tNumber, 0, 0, 2, 1);
        add(tNumberX, 0, 1);
        add(tfNumberX, 1, 1);
        add(tNumberY, 0, 2);
        add(tfNumberY, 1, 2);
        add(tNumberZ, 0, 3);
        add(tfNumberZ, 1, 3);
        
        // center of cloud
        add(tCenter, 0, 4, 2, 1);
        add(tCenterX, 0, 5);
        add(tfCenterX, 1, 5);
        add(tCenterY, 0, 6);
        add(tfCenterY, 1, 6);
        add(tCenterZ, 0, 7);
        add(tfCenterZ, 1, 7);

        // size of cloud
        add(tSize, 0, 8, 2, 1);
        add(tSizeX, 0, 9);
        add(tfSizeX, 1, 9);
        add(tSizeY, 0, 10);
        add(tfSizeY, 1, 10);
        add(tSizeZ, 0, 11);
        add(tfSizeZ, 1, 11);

        // properties
        add(tProp, 0, 12, 2, 1);
        add(tPropR, 0, 13);
        add(tPropD, 0, 14);
        // Means go in column 1 and standard deviations in column 2, which is why the button row
        // below spans three columns.
        add(tfRadMin, 1, 13);
        add(tfRadMax, 2, 13);
        add(tfDensMin, 1, 14);
        add(tfDensMax, 2, 14);

        // buttons
        hButton.getChildren().addAll(bDefault, bSave, bLoad, bGenerate);
        hButton.setSpacing(10);
        add(hButton, 0, 15, 3, 1);

        // Runs after all add calls because it walks getChildren; a field added later would get no
        // input filter.
        setTextFieldProperties();

        // Loading the defaults here fills every field before the pane is first shown; if the
        // default file is missing, an error alert appears instead.
        setDefaultValues();
        
        // The whole form starts disabled, including the buttons inside hButton, until a caller
        // passes false to setFieldsDisabled.
        setFieldsDisabled(true);

        bDefault.setOnAction((e) -> {
            setDefaultValues();
        });
        // Save validates the same way Generate does, so a file is written only from values that
        // parse and pass getWrongText.
        bSave.setOnAction(e -> {
            ParsedParticleSetupValues pspv;
            try {
                pspv = new ParsedParticleSetupValues(tfNumberX.getText(),
                        tfNumberY.getText(),
                        tfNumberZ.getText(),
                        tfCenterX.getText(),
                        tfCenterY.getText(),
                        tfCenterZ.getText(),
                        tfSizeX.getText(),
                        tfSizeY.getText(),
                        tfSizeZ.getText(),
                        tfRadMin.getText(),
                        tfRadMax.getText(),
                        tfDensMin.getText(),
                        tfDensMax.getText());

                if (!existWrongText(pspv.nx, pspv.ny, pspv.nz, 
                        pspv.x0, pspv.y0, pspv.z0, 
                        pspv.dx, pspv.dy, pspv.dz,
                        pspv.r1, pspv.r2,
                        pspv.d1, pspv.d2)) {
                    saveValues();
                }
            } catch (NumberFormatException ex) {
                // Any NumberFormatException from ParsedParticleSetupValues is reported with this
                // single message.
                Alert alert = new Alert(AlertType.ERROR, "Empty textfield(s).", ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            }
        });
        bLoad.setOnAction((e) -> {
            // loadValues ignores a null file, so the fields stay unchanged when no file comes back
            // from the chooser.
            File file = FileOperation.chooseFile(paneSetup.getStage());
            loadValues(file);
        });
        bGenerate.setOnAction(e -> {
            generateParticles();
        });

    }

    /**
     * Also walks into HBox children, because disabling the box alone would not set each button's
     * own disable flag; containers of other types are not descended into.
     */
    public final void setFieldsDisabled(boolean value) {
        for (Node node : this.getChildren()) {
            node.setDisable(value);

            if (node instanceof HBox) {
                for (Node child : ((HBox) node).getChildren()) {
                    child.setDisable(value);
                }
            }

        }
    }

    /**
     * Must run before Save or Generate: with the zero-filled limits the latitude test y0 <= 0 ||
     * y0 >= 0 is true for every value, so every entry is rejected. Longitude limits are ±180
     * scaled by MetConsts.DEG2RAD, and latitude limits come straight from the setup. Height runs
     * from the surface converted by MetConsts.P2Z up to the converted top, capped at 20000.
     */
    public void addSimulationSetup() {
        this.simulationSetup = paneSetup.getStage().getSimulationSetup();
        LIM_CENTERX[0] = -180 * MetConsts.DEG2RAD;
        LIM_CENTERX[1] = 180 * MetConsts.DEG2RAD;
        LIM_CENTERY[0] = simulationSetup.latMin;
        LIM_CENTERY[1] = simulationSetup.latMax;
        LIM_CENTERZ[0] = MetConsts.P2Z(simulationSetup.surface);
        LIM_CENTERZ[1] = Math.min(MetConsts.P2Z(simulationSetup.top), 20000);
        
        System.out.println(LIM_CENTERZ[0] + " " + LIM_CENTERZ[1]);
    }

    /**
     * Returns false when nothing failed; otherwise it colours the text of each failed field red
     * and blocks on an error alert before returning true, so callers simply skip their action.
     */
    private boolean existWrongText(int nx, int ny, int nz, double x0, double y0, double z0, double dx, double dy, double dz, double r1, double r2, double d1, double d2) {
        ArrayList<TextField> wrongText = getWrongText(nx, ny, nz, x0, y0, z0, dx, dy, dz, r1, r2, d1, d2);
        if (0 == wrongText.size()) {
            return false;
        }

        for (TextField tf : wrongText) {
            tf.setStyle("-fx-text-inner-color: red;");
        }
        Alert alert = new Alert(AlertType.ERROR, "There are incorrect fields (marked by red)", ButtonType.OK);
        alert.setHeaderText(null);
        alert.showAndWait();
        return true;
    }

    /**
     * Only the counts and the centre coordinates are tested; the size, diameter and density
     * arguments are accepted but not checked. Bounds differ by axis: x is closed [min, max], y is
     * open (min, max) and z is half-open [min, max). Example with height limits {0, 20000}: z0 = 0
     * passes and z0 = 20000 is flagged.
     */
    private ArrayList<TextField> getWrongText(int nx, int ny, int nz, double x0, double y0, double z0, double dx, double dy, double dz, double r1, double r2, double d1, double d2) {
        ArrayList<TextField> list = new ArrayList<>();

        if (nx < LIM_NUMBERX) {
            list.add(tfNumberX);
        }
        if (ny < LIM_NUMBERX) {
            list.add(tfNumberY);
        }
        if (nz < LIM_NUMBERX) {
            list.add(tfNumberZ);
        }
        if (x0 < LIM_CENTERX[0] || x0 > LIM_CENTERX[1]) {
            list.add(tfCenterX);
        }
        if (y0 <= LIM_CENTERY[0] || y0 >= LIM_CENTERY[1]) {
            list.add(tfCenterY);
        }
        if (z0 < LIM_CENTERZ[0] || z0 >= LIM_CENTERZ[1]) {
            list.add(tfCenterZ);
        }

        return list;
    }

    private void setDefaultValues() {
        File file = new File(DEFAULT_FILE);
        loadValues(file);
    }

    /**
     * Writes thirteen label-tab-value lines in exactly the order loadValues reads them. The
     * diameter and density labels each appear twice, once on the mean line and once on the
     * deviation line. A cancelled dialog returns null and nothing is written.
     */
    private void saveValues() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File("."));
        fileChooser.setTitle("Save particle setup");
        ExtensionFilter extFilter = new ExtensionFilter("txt files (*.txt)", "*.txt");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(paneSetup.getStage());

        if (file != null) {
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                bw.write(tNumberX.getText() + "\t" + tfNumberX.getText() + "\n");
                bw.write(tNumberY.getText() + "\t" + tfNumberY.getText() + "\n");
                bw.write(tNumberZ.getText() + "\t" + tfNumberZ.getText() + "\n");
                bw.write(tCenterX.getText() + "\t" + tfCenterX.getText() + "\n");
                bw.write(tCenterY.getText() + "\t" + tfCenterY.getText() + "\n");
                bw.write(tCenterZ.getText() + "\t" + tfCenterZ.getText() + "\n");
                bw.write(tSizeX.getText() + "\t" + tfSizeX.getText() + "\n");
                bw.write(tSizeY.getText() + "\t" + tfSizeY.getText() + "\n");
                bw.write(tSizeZ.getText() + "\t" + tfSizeZ.getText() + "\n");
                bw.write(tPropR.getText() + "\t" + tfRadMin.getText() + "\n");
                bw.write(tPropR.getText() + "\t" + tfRadMax.getText() + "\n");
                bw.write(tPropD.getText() + "\t" + tfDensMin.getText() + "\n");
                bw.write(tPropD.getText() + "\t" + tfDensMax.getText() + "\n");
                bw.flush();
                bw.close();

            } catch (IOException ex) {
                Alert alert = new Alert(AlertType.WARNING, "Error while writing in file " + file, ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            }
        }
    }

    /**
     * Reads thirteen lines in a fixed order, one per field. Each field is set as soon as its line
     * is read, so a malformed line partway through leaves the earlier fields holding the file's
     * values and the later ones unchanged.
     */
    private void loadValues(File file) {
        if (file != null) {

            try (BufferedReader br = new BufferedReader(new FileReader(file))) {

                tfNumberX.setText(getLastText(br));
                tfNumberY.setText(getLastText(br));
                tfNumberZ.setText(getLastText(br));
                tfCenterX.setText(getLastText(br));
                tfCenterY.setText(getLastText(br));
                tfCenterZ.setText(getLastText(br));
                tfSizeX.setText(getLastText(br));
                tfSizeY.setText(getLastText(br));
                tfSizeZ.setText(getLastText(br));
                tfRadMin.setText(getLastText(br));
                tfRadMax.setText(getLastText(br));
                tfDensMin.setText(getLastText(br));
                tfDensMax.setText(getLastText(br));

            } catch (FileNotFoundException ex) {
                Alert alert = new Alert(AlertType.ERROR, "File " + file + " is not found.", ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            } catch (IOException ex) {
                Alert alert = new Alert(AlertType.ERROR, "Error while read from file " + file, ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            } catch (InvalidFileException ex) {
                // getLastText throws with an empty message, so this alert shows only the file
                // path.
                Alert alert = new Alert(AlertType.ERROR, ex.getMessage() + file, ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            }
        }
    }

    /**
     * Accepts only a line with exactly one tab and non-empty text before it, and returns the
     * trimmed part after the tab, which is empty for a field saved empty. A missing or malformed
     * line throws InvalidFileException. For example, "x (longitudinal) [1, inf):\t 10 " yields "10".
     */
    private String getLastText(BufferedReader br) throws IOException, InvalidFileException {
        String line = br.readLine();
        if (line != null && line.matches("[^\t]+\t[^\t]*")) {
            String[] parts = line.split("\t", -1);
            if (parts.length > 0) {
                return parts[parts.length - 1].trim();

            }
        } else {
            throw new InvalidFileException("");
        }
        return null;
    }

    /**
     * Applies three input rules: the count fields take positive integers; size, diameter and
     * density take non-negative decimals; the remaining text fields, the centre coordinates, take
     * any decimal. Equal min and max pin each width to 80.
     */
    private void setTextFieldProperties() {
        for (Object node : this.getChildren()) {
            if (node instanceof TextField) {
                TextField tf = (TextField) node;

                tf.setMinWidth(80);
                tf.setMaxWidth(80);
                
                if (tf.equals(tfNumberX) || tf.equals(tfNumberY) || tf.equals(tfNumberZ)) {
                    CheckTextFields.setTextOnlyPositiveInteger(tf);
                    CheckTextFields.addChangeListener(tf);
                } else if (tf.equals(tfDensMax) || tf.equals(tfDensMin) ||
                           tf.equals(tfRadMax)  || tf.equals(tfRadMin) || 
                           tf.equals(tfSizeX)   || tf.equals(tfSizeY) || tf.equals(tfSizeZ)) {
                    CheckTextFields.setTextOnlyNonNegativeDouble(tf);
                    CheckTextFields.addChangeListener(tf);
                } else {
                    CheckTextFields.setTextOnlyDouble(tf);
                    CheckTextFields.addChangeListener(tf);
                }
            }
        }

    }

    /**
     * On valid input it builds a ParticleCloud, stores it on the stage, shows the particle count
     * and enables the start control in paneSetup. Invalid or unparsable input leaves any earlier
     * cloud in place.
     */
    private void generateParticles() {
        ParsedParticleSetupValues pspv;

        try {
            pspv = new ParsedParticleSetupValues(tfNumberX.getText(),
                    tfNumberY.getText(),
                    tfNumberZ.getText(),
                    tfCenterX.getText(),
                    tfCenterY.getText(),
                    tfCenterZ.getText(),
                    tfSizeX.getText(),
                    tfSizeY.getText(),
                    tfSizeZ.getText(),
                    tfRadMin.getText(),
                    tfRadMax.getText(),
                    tfDensMin.getText(),
                    tfDensMax.getText());

            if (!existWrongText(pspv.nx, pspv.ny, pspv.nz, 
                    pspv.x0, pspv.y0, pspv.z0, 
                    pspv.dx, pspv.dy, pspv.dz, 
                    pspv.r1, pspv.r2, 
                    pspv.d1, pspv.d2)) {
                
                // log-normal parameters from mean and standard deviation
                double fr;
                // Converts a mean m and deviation s into log-normal parameters: f = 1 + (s/m)²,
                // location ln(m/√f), scale √(ln f). Example with m = 10 and s = 5: f = 1.25, scale
                // ≈ 0.472, location = ln(8.944) ≈ 2.191. A zero mean keeps f at 1, which avoids
                // dividing by zero and gives a scale of 0.
                if (pspv.r1 != 0) {
                    fr = 1 + (pspv.r2 * pspv.r2) / pspv.r1 / pspv.r1;
                } else {
                    fr = 1;
                }
                
                double fd;
                if (pspv.d1 != 0) {
                    fd = 1 + (pspv.d2 * pspv.d2) / pspv.d1 / pspv.d1;
                } else {
                    fd = 1;
                }
                
                // The lower edge z0 - dz/2 and the upper edge z0 + dz/2 are each converted with
                // MetConsts.Z2P. The cloud is then passed as their midpoint and half-difference,
                // so it is centred in the converted coordinate rather than in height. For z0 =
                // 1000 and dz = 500 the edges are 750 and 1250.
                double pMax = MetConsts.Z2P(pspv.z0 - pspv.dz/2d);
                double pMin = MetConsts.Z2P(pspv.z0 + pspv.dz/2d);
                
                double pCenter = (pMax + pMin) / 2;
                double pHalf = (pMax - pMin) / 2;
                
                System.out.println(pMax + " " + pMin + " " + pCenter + " " + pHalf);
                
                // The horizontal extents are halved the same way: dx and dy are full widths, and
                // ParticleCloud receives half-widths.
                ParticleCloud particleCloud = new ParticleCloud(this.simulationSetup,
                        pspv.nx, pspv.ny, pspv.nz, pspv.x0, pspv.y0, pCenter, pspv.dx/2d, pspv.dy/2d, pHalf,
                        Math.log(pspv.r1/Math.sqrt(fr)), Math.sqrt(Math.log(fr)), 
                        Math.log(pspv.d1/Math.sqrt(fd)), Math.sqrt(Math.log(fd)));

                this.paneSetup.getStage().setParticleCloud(particleCloud);

                Alert alert = new Alert(AlertType.INFORMATION, "Number of particles: " + particleCloud.getParticles().size(), ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();

                this.paneSetup.setStartDisabled(false);
            }

        } catch (NumberFormatException ex) {
            Alert alert = new Alert(AlertType.ERROR, "Empty textfield(s).", ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        }

    }
}
