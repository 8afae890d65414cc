package talteren;

import java.util.ArrayList;
import java.util.List;

public class InvalidParticleDataException extends Exception {
    private final List<String> lines;
    private final String file;
    private final String message;

    /**
     * The message names the file and then lists every invalid line, one per line. The list
     * reference is stored, so later edits show in getLines but not in the message.
     */
    public InvalidParticleDataException(ArrayList<String> lines, String file) {
        this.lines = lines;
        this.file = file;
        String message = "There were invalid particle data while reading from file " + file + ":\n";
        for (String line : lines) {
            message += line + '\n';
        }
        this.message = message;
    }

    /**
     * @return the invalid lines
     */
    public List<String> getLines() {
        return lines;
    }

    public String getFile() {
        return file;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
