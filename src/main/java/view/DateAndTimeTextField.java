package view;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.scene.control.TextField;

/**
 * Text field for a date and time. The pattern is zero-padded from the year down to the seconds,
 * so two values compare as text in time order.
 */
public class DateAndTimeTextField extends TextField {

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        DATE_FORMAT.setLenient(false);
    }

    /**
     * Parses the whole text strictly; "2020-02-30 00:00:00" or trailing text is rejected.
     */
    public Calendar getDateAndTime() throws InvalidDateException {
        ParsePosition position = new ParsePosition(0);
        Date date = DATE_FORMAT.parse(getText(), position);
        if (date == null || position.getIndex() != getText().length()) {
            throw new InvalidDateException(getText());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
