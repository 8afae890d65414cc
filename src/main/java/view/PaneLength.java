/*
 * Specializes the shared quantity chart for length data. The constructor relabels the axis and the
 * chaos-measure button, reads the length file named by the stage, shows its dates as x-axis
 * categories and preselects the first and last entries as the range. The overrides format the
 * computed value and save the chart under a length prefix.
 */
package view;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

import javafx.scene.chart.LineChart;

public class PaneLength extends PaneQuantity {
    
    public PaneLength(PaneCalculatedValues paneCalculatedValues) throws IOException, InvalidFileException {
        super(paneCalculatedValues);
        yAxis.setLabel("ln(length [km])");
        bChaosMeasure.setText("Calculate topological entropy");
        super.readData(paneCalculatedValues.getStage().getFileLength());
        xAxis.setCategories(dates);
        cStart.getSelectionModel().selectFirst();
        cStart.setPrefWidth(140);
        cEnd.getSelectionModel().selectLast();
        cEnd.setPrefWidth(140);
    }
    
    @Override
    protected void setQuantityLabel(double quantity) {
        StringBuilder sb = new StringBuilder();
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale, so 0.1234
        // shows as 0.123.
        new Formatter(sb).format(Locale.ROOT, "h = %5.3f day\u207b\u00b9      ", quantity);
        lQuantity.setText(sb.toString());
    }

    @Override
    protected void saveImage(final String date, StagePlayLoadSimulation stagePlay, LineChart<String, Number> diagram) {
        // The animation is stopped first; the chart size is cut to whole pixels for the image.
        stagePlay.stopAnimation();
        FileOperation.saveImage("length_", date, stagePlay, diagram, (int)diagram.getWidth(), (int)diagram.getHeight());
    }
}
