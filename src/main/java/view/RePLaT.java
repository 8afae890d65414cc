package view;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * JavaFX main class.
 */
public class RePLaT extends Application {
    
    private StageNewSimulation stageNewSimulation;
    
    /**
     * Main method.
     * @param args No arguments are needed.
     */
    public static void main(String[] args) {
        // launch returns only when the application exits.
        launch(args);
    }
    
    /**
     * Initializes and display {@code stageNewSimulation} as the first stage to more 
     * effectively work with the application.
     * @param stage Main application stage
     */
    @Override
    public void start(Stage stage) {
        // JavaFX calls this on its application thread with the primary stage.
        stageNewSimulation = new StageNewSimulation(stage);
    }
}
