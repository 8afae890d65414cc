/*
 * Checked exception with a fixed message for a start time not before the end time.
 */
package view;

public class InvalidTimeIntervalException extends Exception {

    private final String message;

    public InvalidTimeIntervalException() {
        message = "Start time must be before end time! ";
    }

    @Override
    public String getMessage() {
        return message;
    }

}
