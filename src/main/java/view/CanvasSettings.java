package view;

/**
 * Size of the map canvas in pixels. The map spans 360° by 180°, so the height is half the width.
 */
public class CanvasSettings {

    private static final double CANVAS_WIDTH = 1000, CANVAS_HEIGHT = CANVAS_WIDTH / 2;

    public double getCanvasWidth() {
        return CANVAS_WIDTH;
    }

    public double getCanvasHeight() {
        return CANVAS_HEIGHT;
    }
}
