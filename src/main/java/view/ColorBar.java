package view;

import java.util.ArrayList;

import javafx.geometry.VPos;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

public class ColorBar extends Pane {
    // The colour bar positioned to the right of the CanvasDispersion object
    // Texts at the top and bottom of the color bar are implemented as two javafx.scene.text.Text objects



    public ColorBar(CanvasDispersion canvasDispersion) {

        DisplaySettings ds = canvasDispersion.getDisplaySettings();

        // Find first and last levels allocated for coloring
        final double firstColoredLevel = ds.getFirstColoredLevel(), lastColoredLevel = ds.getLastColoredLevel();

        // Number of colors (gradations) forming the colour bar
        final int nColors = 50;
        // 50 steps give 51 stops (i from 0 to nColors), so both end levels get a stop.
        final double DL = (lastColoredLevel - firstColoredLevel) / nColors;

        ArrayList<Stop> stops = new ArrayList<>();

        // Attach "stops" to the gradient using the canvasDispersion.colorMap() method.
        for (int i = 0; i <= nColors; i++) {
            double p = firstColoredLevel + i * DL;
            Color c = canvasDispersion.colorMap(p, firstColoredLevel, lastColoredLevel);
            // Offset 0 is the top of the bar, because the gradient runs from (0,0) to (0,1) in
            // proportional units. The top therefore shows the colour of firstColoredLevel, which
            // colorMap returns as blue, matching the text placed at the top.
            Stop stop = new Stop((double) i / nColors, c);
            stops.add(stop);
        }

        // Create LinearGradient
        LinearGradient gradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, stops);

        // Create rectangle and fill it with the gradient
        Rectangle rectangle = new Rectangle(0, 0, 60, canvasDispersion.getCanvasSettings().getCanvasHeight());
        rectangle.setFill(gradient);
        rectangle.setStroke(Color.BLACK);

        // Create two texts and position them in the top and bottom corners
        firstLevel = new Text(1,10, "");
        // The top text is aligned by its top edge, 10 px below the top. The bottom text keeps its
        // baseline origin, 10 px above the bottom.
        firstLevel.setTextOrigin(VPos.TOP);
        firstLevel.getStyleClass().add("colorbar_text");
        lastLevel = new Text(1, canvasDispersion.getCanvasSettings().getCanvasHeight() - 10, "");
        lastLevel.getStyleClass().add("colorbar_text");
        // This must come after both Text fields are created.
        setLevelText(firstColoredLevel, lastColoredLevel);
        getChildren().addAll(rectangle, firstLevel, lastLevel);
    }


    /**
     * The levels are truncated toward zero by the int cast, e.g. 10999.7 shows as "10999 m".
     */
    public final void setLevelText(double firstLevel, double lastLevel) {
        // Set text for colour bar
        this.firstLevel.setText(String.format("%d m", (int) firstLevel));
        this.lastLevel.setText(String.format("%d m", (int) lastLevel));
    }


    private final Text firstLevel;
    private final Text lastLevel;
}
