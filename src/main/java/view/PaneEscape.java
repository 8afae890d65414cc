package view;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

import javafx.scene.chart.LineChart;

public class PaneEscape extends PaneQuantity {

    /**
     * An InvalidFileException from this constructor is caught by PaneCalculatedValues, which then
     * leaves this pane out.
     */
    public PaneEscape(PaneCalculatedValues paneCalculatedValues) throws IOException, InvalidFileException {
        super(paneCalculatedValues);

        yAxis.setLabel("ln(prop. non-escaped)");
        bChaosMeasure.setText("Calculate escape rate");

        super.readData(paneCalculatedValues.getStage().getFileEscape());
        // Dates on the x axis
        xAxis.setCategories(dates);
        // Preset initial start and end time for fitting
        cStart.getSelectionModel().selectFirst();
        // The start and end choices begin at the first and last entries, i.e. the full data range.
        cStart.setPrefWidth(140);
        cEnd.getSelectionModel().selectLast();
        cEnd.setPrefWidth(140);
    }


    /**
     * The sign is flipped, and Locale.ROOT keeps a dot as the decimal separator; a quantity of
     * -0.125 shows as "κ = 0.125 day⁻¹".
     */
    @Override
    protected void setQuantityLabel(double quantity) {
        // Display quantity field for label.
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);
        f.format(Locale.ROOT, "κ = %5.3f day⁻¹      ", -quantity);
        lQuantity.setText(sb.toString());
    }


    /**
     * The animation is stopped before the snapshot. The saved file name starts with "escape_".
     */
    @Override
    protected void saveImage(String date, StagePlayLoadSimulation stagePlayLoadSimulation, LineChart lineChart) {
        // Save snapshot (image) of lineChart to a file named after the date
        stagePlayLoadSimulation.stopAnimation();
        FileOperation.saveImage("escape_", date, stagePlayLoadSimulation, lineChart, (int) lineChart.getWidth(), (int) lineChart.getHeight());
    }
}
