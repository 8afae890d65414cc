/*
 * Playback pane for a previously saved simulation. It places the inherited dispersion canvas and
 * colour bar, plus a button row whose actions forward to the StagePlayLoadSimulation. Previous,
 * Next and Save image are bound to the stage's stopped property, so stepping and saving work only
 * while playback is halted.
 */
package view;

import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

/**
 * PanePlayLoadSimulation viewing the hosting content of the stage 
 * which is playing the simulation which has been previously run.
 * 
 * @see view.StagePlayLoadSimulation
 * 
 */
public class PanePlayLoadSimulation extends PanePlaySimulation {

    private final Button bPrev = new Button("Previus");
    private final Button bNext = new Button("Next");
    private final Button bSave = new Button("Save image");

    /**
     * The bindings are made once against the stage's property, so the enabled state follows every
     * later stop or resume with no further code here.
     */
    public PanePlayLoadSimulation(StagePlayLoadSimulation playLoadSimulation) throws IOException {
        super(playLoadSimulation);
        BooleanProperty stopped = playLoadSimulation.getStopped();
        bSave.disableProperty().bind(stopped.not());
        bPrev.disableProperty().bind(stopped.not());
        bNext.disableProperty().bind(stopped.not());
        
        HBox hb = new HBox();
        hb.getChildren().addAll(bPrev, bNext, bContinue, bStop, bSave, lTime);
        
        bStop.setOnAction(e -> playLoadSimulation.stopAnimation());
        bContinue.setOnAction(e -> playLoadSimulation.playAnimation());
        bPrev.setOnAction(e -> playLoadSimulation.prevAnimation());
        bNext.setOnAction(e -> playLoadSimulation.nextAnimation());
        bSave.setOnAction(e -> {
            saveImage(playLoadSimulation.getFilePattern(), playLoadSimulation);
        });
        
        setCenter(canvasDispersion);
        setRight(colorBar);
        
        setBottom(hb);
        hb.setAlignment(Pos.CENTER);
    }

    @Override
    public CanvasDispersion getCanvasDispersion() {
        return canvasDispersion;
    }

    /**
     * Passes the canvas at its current size, with width and height truncated to int, together with
     * the stage's file pattern and current time, to FileOperation.saveImage.
     */
    private void saveImage(String filePattern, StagePlayLoadSimulation playLoadSimulation) {
        Canvas canvas = canvasDispersion.getCanvas();
        FileOperation.saveImage(filePattern,
                                playLoadSimulation.getTime(),
                                playLoadSimulation,
                                canvas,
                                (int)canvas.getWidth(),
                                (int)canvas.getHeight());
    }
    
}
