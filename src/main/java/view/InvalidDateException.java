/*
 * Checked exception whose message reports the given date as invalid.
 */
package view;

public class InvalidDateException extends Exception {

    private final String message;

    public InvalidDateException(String date) {
        message = "Invalid date: " + date + ".";
    }

    @Override
    public String getMessage() {
        return message;
    }

}
