/*
 * Checked exception whose message quotes the name of an empty text field.
 */
package view;

public class EmptyTextFieldException extends Exception {

    private final String message;

    public EmptyTextFieldException(String s) {
        message ="Empty text field \"" + s + "\".";
    }

    @Override
    public String getMessage() {
        return message;
    }

}
