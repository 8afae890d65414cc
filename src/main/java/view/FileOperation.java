package view;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.image.WritableImage;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * File dialogs shared by the forms and the replay window.
 */
public final class FileOperation {

    private FileOperation() {
    }

    /**
     * @return the file picked in an open dialog, or null when the dialog is cancelled
     */
    public static File chooseFile(Stage stage) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File("."));
        return fileChooser.showOpenDialog(stage);
    }

    /**
     * Also puts the path of the picked file into the text field.
     */
    public static File chooseFile(Stage stage, TextField textField) {
        File file = chooseFile(stage);
        if (file != null) {
            textField.setText(file.getPath());
        }
        return file;
    }

    /**
     * Snapshots the node at the given size and saves it as PNG where the save dialog says.
     */
    public static void saveImage(String prefix, String time, Stage stage, Node node, int width, int height) {
        WritableImage image = node.snapshot(null, new WritableImage(width, height));
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File("."));
        fileChooser.setTitle("Save image");
        fileChooser.setInitialFileName(prefix + time + ".png");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("png files (*.png)", "*.png"));
        File file = fileChooser.showSaveDialog(stage);
        if (file != null) {
            try {
                ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);
            } catch (IOException ex) {
                Alert alert = new Alert(Alert.AlertType.ERROR, "Error while writing in file " + file, ButtonType.OK);
                alert.setHeaderText(null);
                alert.showAndWait();
            }
        }
    }
}
