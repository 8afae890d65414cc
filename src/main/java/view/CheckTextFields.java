package view;

import javafx.scene.control.TextField;

/**
 * Keeps the text of a field to one number form while typing: a change that does not match brings
 * the old text back. Empty text is allowed, so a field can be cleared.
 */
public final class CheckTextFields {

    private CheckTextFields() {
    }

    public static void setTextOnlyPositiveInteger(TextField tf) {
        setTextOnly(tf, "([1-9]\\d*)?");
    }

    public static void setTextOnlyNonNegativeInteger(TextField tf) {
        setTextOnly(tf, "(0|[1-9]\\d*)?");
    }

    public static void setTextOnlyDouble(TextField tf) {
        setTextOnly(tf, "-?\\d*(\\.\\d*)?");
    }

    public static void setTextOnlyNonNegativeDouble(TextField tf) {
        setTextOnly(tf, "\\d*(\\.\\d*)?");
    }

    /**
     * Clears the red text colour that a failed check sets, once the text is changed.
     */
    public static void addChangeListener(TextField tf) {
        tf.textProperty().addListener((observable, oldText, newText) -> tf.setStyle(""));
    }

    private static void setTextOnly(TextField tf, String regex) {
        tf.textProperty().addListener((observable, oldText, newText) -> {
            if (!newText.matches(regex)) {
                tf.setText(oldText);
            }
        });
    }
}
