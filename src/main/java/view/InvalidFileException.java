/*
 * Checked exception for bad file content; its message names the file.
 */
package view;

public class InvalidFileException extends Exception {

    private final String message;

    public InvalidFileException(String fileName) {
        message ="Invalid data in file " + fileName;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
