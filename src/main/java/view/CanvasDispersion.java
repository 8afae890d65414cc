package view;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

import talteren.MetConsts;
import talteren.Particle;
import talteren.Position;

/**
 * Pane that draws continents, a grid and the particle cloud on one canvas. Longitude in radians
 * maps to x and latitude to y through the DisplaySettings conversion factors.
 */
public class CanvasDispersion extends Pane {

    // coordinates of continents (in radians)
    private ArrayList<ArrayList<ArrayList<Double>>> continents = new ArrayList<>();

    // coordinates of continents according to the simulation area and canvas size
    private ArrayList<ArrayList<ArrayList<Double>>> continentsXY = new ArrayList<>();

    // number of continents
    private int numberOfContinents;

    private final String fileContinents;
    private final CanvasSettings canvasSettings;
    private final DisplaySettings displaySettings;
    private final Canvas canvas;
    private final GraphicsContext graphicsContext;
    private int gridNumberX, gridNumberY;
    private double[] meridianX, meridianY = new double[2], meridianRad;
    private double[] parallelX = new double[2], parallelY, parallelRad;

    private StagePlaySimulation stage;


    public CanvasDispersion(PanePlaySimulation pPlaySimulation) {

        stage = pPlaySimulation.getStage();
        canvasSettings = new CanvasSettings();
        displaySettings = new DisplaySettings(canvasSettings);
        fileContinents = stage.getFileContinents();

        // This must follow the creation of displaySettings, because the grid positions are
        // computed from its range and factors.
        setGridCoordinates();               // Set position of the grid
        setWidth(canvasSettings.getCanvasWidth());
        setHeight(canvasSettings.getCanvasHeight());
        setMinSize(canvasSettings.getCanvasWidth(), canvasSettings.getCanvasHeight());
        setMaxSize(canvasSettings.getCanvasWidth(), canvasSettings.getCanvasHeight());
        setStyle("-fx-border-color: black");
        // The canvas has the same fixed size as the pane, so clearRect over the pane size clears
        // the whole drawing.
        canvas = new Canvas(canvasSettings.getCanvasWidth(), canvasSettings.getCanvasHeight());
        graphicsContext = canvas.getGraphicsContext2D();
        getChildren().addAll(canvas);
        graphicsContext.setTextAlign(TextAlignment.CENTER);
        graphicsContext.setTextBaseline(VPos.CENTER);

        // Set coordinates of continents
        try {
            // setContinents must run first. It fills the screen lists with one zero per point, and
            // setContinentsXY only overwrites existing entries with set(j, ...).
            setContinents();
            setContinentsXY();
        } catch (IOException e) {
            // Read errors are shown in a dialog and not rethrown, so the pane is still created.
            Alert alert = new Alert(Alert.AlertType.WARNING, "File for continents is not found.", ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        } catch (InvalidFileException e) {
            Alert alert = new Alert(Alert.AlertType.ERROR, e.getMessage(), ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        }
    }


    /**
     * Each continent is stored as [longitudes, latitudes] in continents. In continentsXY it is
     * stored as [x, x shifted by 2π, y], holding zeros until setContinentsXY runs.
     */
    private void setContinents() throws FileNotFoundException, IOException, InvalidFileException {

// Position of continents is read from the specified file. Continents are separated by "NaN NaN" line.

        try (BufferedReader bf = new BufferedReader(new FileReader(fileContinents))) {
            // Initialize the temporary continent ArrayList
            ArrayList<ArrayList<Double>> continent = new ArrayList<>();
            ArrayList<Double> lonList = new ArrayList<>();
            ArrayList<Double> latList = new ArrayList<>();
            ArrayList<ArrayList<Double>> continentXY = new ArrayList<>();
            ArrayList<Double> xList = new ArrayList<>();
            ArrayList<Double> yList = new ArrayList<>();
            String line;
            // Each line must hold two numbers or "NaN NaN"; anything else ends the read with
            // InvalidFileException. Points are kept only when a NaN NaN line closes their
            // continent, so points after the last such line are not stored.
            while ((line = bf.readLine()) != null) {
                // Check correct number format
                if (!line.matches("[ \t]*(-)?\\d+(\\.\\d*)?[ \t]*(-)?\\d+(\\.\\d*)?") && !line.matches("[ \t]*NaN[ \t]*NaN")) {
                    throw new InvalidFileException(fileContinents);
                }
                if (!line.contains("NaN")) {
                    // Add point to the temporary ArrayList
                    String[] tokens = line.trim().split("[ \t]+");
                    // The two numbers are split on the spaces or tabs the check allows. tokens[0]
                    // is the longitude and tokens[1] the latitude, both in radians.
                    lonList.add(Double.parseDouble(tokens[0]));
                    latList.add(Double.parseDouble(tokens[1]));
                    // These are placeholders sized to the point count, overwritten later by
                    // setContinentsXY.
                    xList.add(0.);
                    yList.add(0.);
                } else {
                    // Insert temporary continent to the continent ArrayList
                    // and reset temporary continent ArrayList
                    continent.add(lonList);
                    continent.add(latList);
                    continents.add(continent);
                    // Fresh lists are created rather than cleared, because the stored continent
                    // still refers to the old ones.
                    continent = new ArrayList<>();
                    lonList = new ArrayList<>();
                    latList = new ArrayList<>();
                    continentXY.add(xList);
                    // A separate copy is needed because setContinentsXY writes different values
                    // into lists 0 and 1. Adding xList twice would make both entries the same
                    // list.
                    continentXY.add((ArrayList<Double>) xList.clone());
                    continentXY.add(yList);
                    continentsXY.add(continentXY);
                    continentXY = new ArrayList<>();
                    xList = new ArrayList<>();
                    yList = new ArrayList<>();
                }
            }
            // This counts only continents closed by a NaN NaN line.
            numberOfContinents = continents.size();
        }
    }


    /**
     * vmin gives blue and vmax gives red, passing through cyan, green and yellow. Values above
     * vmax give section -1 or less, and values more than a quarter of the range below vmin give
     * section 5 or more. Neither matches a case, so black is returned.
     */
    public final Color colorMap(double v, double vmin, double vmax) {
        // Convert value specified by (vmin,vmax) parameters to r,g,b color parameters

        int r = 0, g = 0, b = 0;

        // v is normalized on the interval (0,1), inverted and scaled to (0,4).
        // Each of the 4 sections is a linear colour ramp; from the highest to the lowest v the colour
        // goes from red over yellow, green and cyan to blue (v = vmin gives blue).

        double v_scaled = (1 - (v - vmin) / (vmax - vmin)) / 0.25;
        int section = (int) Math.floor(v_scaled);
        // s is the position inside the section, from 0 to 254. Example: vmin 0, vmax 8, v 3 gives
        // v_scaled (1 - 3/8) / 0.25 = 2.5, so section is 2 and s is 127, giving rgb(0, 255, 127).
        int s = (int) Math.floor(255 * (v_scaled - section));

        switch (section) {
            case 0:
                r = 255;
                g = s;
                break;
            case 1:
                r = 255 - s;
                g = 255;
                break;
            case 2:
                g = 255;
                b = s;
                break;
            case 3:
                g = 255 - s;
                b = 255;
                break;
            case 4:
                b = 255;
                break;
        }

        return Color.rgb(r, g, b); // r,g,b values are from 0 to 255
    }


    /**
     * List 0 holds x at the point's own longitude, list 1 the same point shifted by 2π, and list 2
     * holds y. With the default range, 2π is exactly one canvas width, so outlines lying left of
     * lonMin reappear at the right edge. The lists hold pixels, so this must run again whenever
     * the display range changes.
     */
    public final void setContinentsXY() {
        // Set continents according to the simulation area and canvas size

        for (int i = 0; i < numberOfContinents; i++) {
            ArrayList<ArrayList<Double>> continent = continents.get(i);
            ArrayList<ArrayList<Double>> continentXY = continentsXY.get(i);
            int nPoints = continent.get(0).size();

            for (int j = 0; j < nPoints; j++) {
                double lon1 = continent.get(0).get(j); // Longitude
                double lat1 = continent.get(1).get(j); // Latitude
                double x = (lon1 + 2 * Math.PI) * displaySettings.getxProp() + displaySettings.getxAdd();
                double x1 = lon1 * displaySettings.getxProp() + displaySettings.getxAdd();
                double y = lat1 * displaySettings.getyProp() + displaySettings.getyAdd();
                continentXY.get(0).set(j, x1);
                continentXY.get(1).set(j, x);
                continentXY.get(2).set(j, y);
            }
        }
    }


    public void drawContinents() {
        // Draw continents (gray color)
        graphicsContext.setStroke(Color.GRAY);
        // Each continent is stroked twice with the same y values: once unshifted and once with the
        // 2π-shifted x values.
        for (ArrayList<ArrayList<Double>> continentXY : continentsXY) {
            double[] x1 = continentXY.get(0).stream().mapToDouble(v -> v).toArray();
            double[] x = continentXY.get(1).stream().mapToDouble(v -> v).toArray();
            double[] y = continentXY.get(2).stream().mapToDouble(v -> v).toArray();
            int length = x1.length;
            graphicsContext.strokePolyline(x1, y, length);
            graphicsContext.strokePolyline(x, y, length);
        }
    }


    public void drawParticles() {
        double x, y, p;
        // The cast requires the particle collection to be a LinkedList; any other type fails with
        // ClassCastException.
        List<Particle> particles = (List<Particle>) ((LinkedList) stage.getParticleCloud().getParticles()).clone();
        // Example: 10000 particles with 1000 to display gives step 10, so every 10th particle is
        // drawn. With fewer particles than the display count, the integer division gives 0 and max
        // raises it to 1, so all are drawn.
        int step = Math.max(1, particles.size() / stage.getDisplayParticles());
        // Iterate through the shallow copy (not the original array of particles, which can be modified from another thread)
        Iterator<Particle> iterator = particles.iterator();

        while (iterator.hasNext()) {
            Position position = iterator.next().getPosition();
            x = position.getX();
            y = position.getY();
            p = position.getP();
            Color c = colorMap(p, displaySettings.getFirstColoredLevel(), displaySettings.getLastColoredLevel());
            graphicsContext.setFill(c);
            graphicsContext.setStroke(c);
            // Longitudes above π are moved down by 2π into the displayed range, e.g. 3π/2 becomes
            // -π/2.
            if (x > Math.PI) {
                x -= 2 * Math.PI;
            }
            x = x * displaySettings.getxProp() + displaySettings.getxAdd();
            y = y * displaySettings.getyProp() + displaySettings.getyAdd();
            // The square is placed with its top-left corner at the particle position.
            graphicsContext.fillRect(x, y, displaySettings.getParticleSize(), displaySettings.getParticleSize());
            // Move to the next element, which is to be plotted
            for (int i = 1; i < step; i++) {
                if (iterator.hasNext()) {
                    iterator.next();
                }
            }
        }
    }


    public void drawParticlesP2Z() {
        // Same as drawParticles() but with using the operator P2Z instead of p
        double x, y, z;
        List<Particle> particles = (List<Particle>) ((LinkedList) stage.getParticleCloud().getParticles()).clone();
        int step = Math.max(1, particles.size() / stage.getDisplayParticles());
        // Iterate through the shallow copy (not the original array of particles, which can be modified from another thread)
        Iterator<Particle> iterator = particles.iterator();

        while (iterator.hasNext()) {
            Position position = iterator.next().getPosition();
            x = position.getX();
            y = position.getY();
            // Pressure is converted to height with MetConsts.P2Z, so the value is in metres, like
            // the coloured levels in DisplaySettings.
            z = MetConsts.P2Z(position.getP());
            Color c = colorMap(z, displaySettings.getFirstColoredLevel(), displaySettings.getLastColoredLevel());
            graphicsContext.setFill(c);
            graphicsContext.setStroke(c);
            if (x > Math.PI) {
                x -= 2 * Math.PI;
            }
            x = x * displaySettings.getxProp() + displaySettings.getxAdd();
            y = y * displaySettings.getyProp() + displaySettings.getyAdd();
            graphicsContext.fillRect(x, y, displaySettings.getParticleSize(), displaySettings.getParticleSize());
            // Move to the next element, which is to be plotted
            for (int i = 1; i < step; i++) {
                if (iterator.hasNext()) {
                    iterator.next();
                }
            }
        }
    }


    /**
     * Lines are placed at lonMin + (i + 1) * gridSizeX, so the first lies one step from the left
     * edge. When the span divides evenly, the last lies on lonMax. Example: a span of 2π with a
     * step of π/4 gives round(8.0) = 8 meridians. Math.round absorbs rounding error in the
     * division.
     */
    public final void setGridCoordinates() {
        //   Calculate the position of the grid over the simulation area..

        gridNumberX = (int) Math.round((displaySettings.getLonMax() - displaySettings.getLonMin()) / displaySettings.getGridSizeX());
        gridNumberY = (int) Math.round((displaySettings.getLatMax() - displaySettings.getLatMin()) / displaySettings.getGridSizeY());

        // Meridians (vertical lines)
        // y-coordinates
        meridianY[0] = displaySettings.getLatMin() * displaySettings.getyProp() + displaySettings.getyAdd();
        // yProp is negative, so latMin lands at the bottom of the canvas and latMax at the top.
        meridianY[1] = displaySettings.getLatMax() * displaySettings.getyProp() + displaySettings.getyAdd();
        // x-coordinates
        meridianX = new double[gridNumberX];
        meridianRad = new double[gridNumberX];
        for (int i = 0; i < gridNumberX; i++) {
            // meridianRad first gives the line position used for meridianX and is only then
            // divided for the label, so these two statements must keep this order.
            meridianRad[i] = displaySettings.getLonMin() + (i + 1) * displaySettings.getGridSizeX();
            meridianX[i] = meridianRad[i] * displaySettings.getxProp() + displaySettings.getxAdd();
            meridianRad[i] /= MetConsts.DEG2RAD;
        }
        // Parallels (horizontal lines)
        // x-coordinates;
        parallelX[0] = displaySettings.getLonMin() * displaySettings.getxProp() + displaySettings.getxAdd();
        parallelX[1] = displaySettings.getLonMax() * displaySettings.getxProp() + displaySettings.getxAdd();
        // y-coordinate
        parallelY = new double[gridNumberY];
        parallelRad = new double[gridNumberY];
        for (int i = 0; i < gridNumberY; i++) {
            // The same order as for the meridians applies: first the screen position, then the
            // label value.
            parallelRad[i] = displaySettings.getLatMin() + (i + 1) * displaySettings.getGridSizeY();
            parallelY[i] = parallelRad[i] * displaySettings.getyProp() + displaySettings.getyAdd();
            parallelRad[i] /= MetConsts.DEG2RAD;
        }
    }


    /**
     * The dash pattern stays set on the GraphicsContext, so it is cleared before the labels.
     * Otherwise the continent outlines of the next frame would be dashed too.
     */
    public void drawGrid() {
        //Draw grid
        //Lines
        graphicsContext.setLineDashes(1., 5.);
        graphicsContext.setStroke(Color.GRAY);
        for (int i = 0; i < gridNumberX; i++) {
            graphicsContext.strokeLine(meridianX[i], meridianY[0], meridianX[i], meridianY[1]);
        }
        for (int i = 0; i < gridNumberY; i++) {
            graphicsContext.strokeLine(parallelX[0], parallelY[i], parallelX[1], parallelY[i]);
        }
        //Axes markings
        graphicsContext.setLineDashes(null);
        graphicsContext.setStroke(Color.BLACK);
        for (int i = 0; i < gridNumberX; i++) {
            // Meridian labels sit 10 px above the latMin edge, and parallel labels sit 10 px right
            // of the lonMin edge. They are centred by the alignment set in the constructor, and
            // "%2.0f" rounds them to whole numbers.
            graphicsContext.strokeText(String.format("%2.0f", meridianRad[i]), meridianX[i], meridianY[0] - 10);
        }
        for (int i = 0; i < gridNumberY; i++) {
            graphicsContext.strokeText(String.format("%2.0f", parallelRad[i]), parallelX[0] + 10, parallelY[i]);
        }
    }


    public void draw() {
        // Each frame starts from a cleared canvas. Later calls paint over earlier ones, so
        // particles end up above the map and the grid.
        graphicsContext.clearRect(0, 0, getWidth(), getHeight()); // Clear canvas
        drawContinents();                                 // Draw Map
        drawGrid();                                // Draw Grid
        drawParticles();                                  // Draw Particles
    }


    public void drawP2Z() {
        graphicsContext.clearRect(0, 0, getWidth(), getHeight()); // Clear canvas
        drawContinents();                                 // Draw Map
        drawGrid();                                // Draw Grid
        drawParticlesP2Z();         // Draw Particles using coordinate z instead of p
    }


    public Canvas getCanvas() {
        return canvas;
    }


    public GraphicsContext getGraphicsContext() {
        return graphicsContext;
    }


    public CanvasSettings getCanvasSettings() {
        return canvasSettings;
    }


    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }
}
