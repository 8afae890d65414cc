/*
 * Exception whose getMessage returns the text given to the constructor, naming a missing variable.
 */
package talteren;

public class MissingVarException extends Exception {
    private final String message;

    public MissingVarException(String message) {
        super();

        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
