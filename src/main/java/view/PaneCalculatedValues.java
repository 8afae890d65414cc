/*
 * Lays out up to two result charts side by side: when the stage flags them, a length chart goes in
 * column 0 and an escape chart in column 1. Each chart reads its data file while being built; an
 * InvalidFileException shows a warning and leaves that cell empty, while an IOException propagates
 * out of the constructor.
 */
package view;

import java.io.IOException;

import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.GridPane;

public class PaneCalculatedValues extends GridPane {

    public PaneCalculatedValues(StagePlayLoadSimulation stage) throws IOException {

        // Assigned before the charts are built, since PaneEscape reads its file name back through
        // getStage during construction.
        this.stage = stage;

        if (stage.isLengthGraph()) {
            addPaneLength();
        }
        if (stage.isEscapeGraph()) {
            addPaneEscape();
        }

        setAlignment(Pos.CENTER);
    }


    public StagePlayLoadSimulation getStage() {
        return stage;
    }


    private void addPaneLength() throws IOException {
        try {
            paneLength = new PaneLength(this);
            add(paneLength, 0, 0);
        } catch (InvalidFileException exception) {
            new Alert(Alert.AlertType.WARNING, exception.getMessage(), ButtonType.OK).showAndWait();
        }
    }


    private void addPaneEscape() throws IOException {
        try {
            paneEscape = new PaneEscape(this);
            add(paneEscape, 1, 0);
        } catch (InvalidFileException exception) {
            new Alert(Alert.AlertType.WARNING, exception.getMessage(), ButtonType.OK).showAndWait();
        }
    }


    private PaneLength paneLength;
    private PaneEscape paneEscape;
    private final StagePlayLoadSimulation stage;
}
