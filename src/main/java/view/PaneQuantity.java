package view;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import talteren.MetConsts;
import talteren.SimulationSetup;

/**
 * Pane displaying properties and its graph, which is based on the measured quantity.
 */
public class PaneQuantity extends BorderPane {

    private final XYChart.Series<String, Number> series;
    private final LineChart<String, Number> lineChart;

    private final Button bSaveImage = new Button("Save image");
    protected final Button bChaosMeasure = new Button();
    protected final Label lQuantity = new Label("");
    private final Label lInterval = new Label("Based on the interval: ");

    /**
     * Both combo boxes share this list, so they offer the same times and grow together as readData
     * adds lines.
     */
    protected final ObservableList<String> dates = FXCollections.observableArrayList();
    protected final ComboBox<String> cStart = new ComboBox<>(dates);
    protected final ComboBox<String> cEnd = new ComboBox<>(dates);

    // Axis
    protected final CategoryAxis xAxis = new CategoryAxis();
    protected final NumberAxis yAxis = new NumberAxis();
    // {time, (double) quantity}
    protected final Map<String, Double> data = new TreeMap<>();

    /**
     * Constructor.
     * @param calculatedValuesPane 
     * @throws java.io.IOException 
     */
    public PaneQuantity(PaneCalculatedValues calculatedValuesPane) throws IOException {
        StagePlayLoadSimulation stage = calculatedValuesPane.getStage();

        // Configure graph
        xAxis.setLabel("time");
        xAxis.setTickLabelRotation(90);
        // The y range fits the data instead of always stretching to include zero.
        yAxis.setForceZeroInRange(false);
        lineChart = new LineChart(xAxis, yAxis);
        // With animation off, a new regression line appears at once.
        lineChart.setAnimated(false);
        lineChart.setLegendVisible(false);

        series = new XYChart.Series();
        lineChart.getData().add(series);

        // Set appropriate size
        lineChart.setPrefSize(400, 330);
        // Pref, max and min sizes are equal, so the chart stays 400 x 330 whatever the pane size.
        lineChart.setMaxSize(400, 330);
        lineChart.setMinSize(400, 330);
        setCenter(this.lineChart);

        // Actions
        bSaveImage.setOnAction(event -> {
            // Current date for the name of file
            String date = SimulationSetup.DATE_FORMAT.format(stage.getEnd().getTime());

            // The date string comes from the stage's end time, not from the clock.
            saveImage(date, stage, lineChart);
        });

        bChaosMeasure.setOnAction(event -> calculateChaosMeasure());

        lQuantity.getStyleClass().add("label_quantity");

        // Layout
        HBox labelSaveImage = new HBox(lQuantity, bSaveImage);
        labelSaveImage.setAlignment(Pos.CENTER_RIGHT);

        HBox startEndChaosMeasure = new HBox(this.lInterval, cStart, cEnd, 
            bChaosMeasure);
        startEndChaosMeasure.setAlignment(Pos.CENTER_RIGHT);

        GridPane gridPane = new GridPane();
        gridPane.addRow(0, labelSaveImage);
        gridPane.addRow(1, startEndChaosMeasure);

        setBottom(gridPane);
    }

    /**
     * Reads quantity values data file.
     * @param nameFile Name of the file with quantity data (two columns 
     * separated by tab)
     * @throws FileNotFoundException 
     * @throws IOException 
     * @throws InvalidFileException 
     */
    protected void readData(String nameFile) throws FileNotFoundException, IOException, 
            InvalidFileException {

        String line;

        // Throws FileNotFoundException, IOException
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(nameFile))) {
            // Each line needs a 14-digit timestamp matching the pattern below, a tab, then a
            // number or " -Infinity" with its leading space. Points read before a bad line stay in
            // the chart.
            while ((line = bufferedReader.readLine()) != null) {
                String[] lineSplitted = line.split("\t");

                // split drops trailing empty strings, so "t\tv\t" still counts as two columns,
                // while a third non-empty column fails.
                if (2 != lineSplitted.length) {
                    throw new InvalidFileException(nameFile);
                }

                // Tests if the line holds a date and a number
                if (lineSplitted[0].matches("[0-9]{4}"        // year
                    + "(0[1-9]|1[0-2])"                       // month
                    + "(0[1-9]|[1-2][0-9]|3[01])"             // day
                    + "([01][0-9]|2[0-3])"                    // hours
                    + "[0-5][0-9]"                            // minutes
                    + "[0-5][0-9]")                           // seconds
                    && lineSplitted[1].matches("(-)?(\\d+(\\.\\d*)?|\\.\\d+)")) {   // double
                    // Plot the point
                    data.put(lineSplitted[0], Double.parseDouble(lineSplitted[1]));
                    // A repeated timestamp overwrites its value in data but is added again to the
                    // series and to dates.
                    series.getData().add(new XYChart.Data(lineSplitted[0], 
                                        Double.parseDouble(lineSplitted[1])));
                    dates.add(lineSplitted[0]);
                }
                // Using Infinity field
                else if (lineSplitted[0].matches("[0-9]{4}"     // year
                    + "(0[1-9]|1[0-2])"                         // month
                    + "(0[1-9]|[1-2][0-9]|3[01])"               // day
                    + "([01][0-9]|2[0-3])"                      // hours
                    + "[0-5][0-9]"                              // minutes
                    + "[0-5][0-9]")                             // seconds
                    && lineSplitted[1].matches(" -Infinity")) { // -Infinity not plotted
                }
                else {         
                    // Reached by any line failing both patterns. "-Infinity" without the leading
                    // space also lands here.
                    throw new InvalidFileException(nameFile);
                }
            }
        }
    }

    /**
     * Calculates chaos measure -  based on the measured quantity.
     */
    private void calculateChaosMeasure() {
        // Data for linear regression
        ArrayList<Double> intervalTime = new ArrayList<>();
        ArrayList<Double> intervalQ = new ArrayList<>();

        try {
            // An empty file offers no time to choose, which is no interval either
            if (cStart.getValue() == null || cEnd.getValue() == null) throw new InvalidTimeIntervalException();

            // Use Calendar class to compare times on the time line
            Calendar start = new GregorianCalendar();
            start.setTime(SimulationSetup.DATE_FORMAT.parse(cStart.getValue()));

            Calendar end = new GregorianCalendar();
            end.setTime(SimulationSetup.DATE_FORMAT.parse(cEnd.getValue()));

            // Start time is after end time error
            if (!start.before(end)) throw new InvalidTimeIntervalException();

            // A start equal to end is rejected too, since before() is strict. TreeMap walks keys
            // in string order, which for fixed-width 14-digit timestamps is time order.
            for (Map.Entry<String, Double> entry : data.entrySet()) {
                Calendar current = new GregorianCalendar();
                current.setTime(SimulationSetup.DATE_FORMAT.parse(entry.getKey()));

                // Current date inside of interval [start time, end time]
                if (!current.before(start) && !current.after(end)) {
                    // Both interval ends are inclusive. Times are seconds since the epoch, so the
                    // slope is per second.
                    double seconds = current.getTimeInMillis() / 1000.0;

                    intervalTime.add(seconds);
                    intervalQ.add(entry.getValue());
                }
            }

            // Linear regression gives k (slope)
            LinearRegression linearRegression = new LinearRegression(intervalTime, intervalQ);

            // The slope per second is multiplied by 86400 seconds per day, so 0.001 per second
            // gives 86.4 per day.
            double k = linearRegression.getSlope() * MetConsts.S2DAY;   // [d^(-1)]
            setQuantityLabel(k);

            // Plot linear regression
            XYChart.Series series = new XYChart.Series();
            // The line spans only the chosen interval, from its value at start to its value at
            // end.
            series.getData().add(new XYChart.Data(cStart.getValue(), 
                linearRegression.fStart()));
            series.getData().add(new XYChart.Data(cEnd.getValue(), 
                linearRegression.fEnd()));

            // If already plotted linear regression, remove it
            if (lineChart.getData().size() > 1) {
                // Index 0 holds the data series added in the constructor, so anything after it is
                // the earlier regression line.
                lineChart.getData().remove(lineChart.getData().size() - 1);
            }

            // Plot the newly selected linear regression line
            lineChart.getData().add(series);               
        } catch (ParseException | InvalidTimeIntervalException exc) {
            Alert alert = new Alert(Alert.AlertType.ERROR, exc.getMessage(), ButtonType.OK);
            alert.setHeaderText(null);
            alert.showAndWait();
        }
    }

    /**
     * Saves image with plotted data.
     * @param date Current date
     * @param stage Reference to {@code StagePlayLoadSimulation}
     * @param lineChart The image to be saved
     */
    protected void saveImage(String date, StagePlayLoadSimulation stage, 
        LineChart<String, Number> lineChart) {
    }

    /**
     * Updates {@code lQuantity} with calculated or measured value of quantity.
     * @param value Value of quantity
     */
    protected void setQuantityLabel(double value) {}
}
