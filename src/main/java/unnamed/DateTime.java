package unnamed;

import java.util.Calendar;

/**
 * A moment in the device's time zone, read as its calendar fields. Month and weekday are 1-based
 * (weekday 1 is Sunday, as in Calendar.DAY_OF_WEEK).
 */
public class DateTime {
    private final Calendar calendar = Calendar.getInstance();

    public DateTime() {
    }

    public DateTime(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public int hour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int minute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int weekday() {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int day() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int month() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public boolean isBefore(DateTime other) {
        return getMillis() < other.getMillis();
    }

    public long getMillis() {
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight at the start of this day.
     */
    public DateTime startOfDay() {
        DateTime day = new DateTime(getMillis());
        day.calendar.set(Calendar.HOUR_OF_DAY, 0);
        day.calendar.set(Calendar.MINUTE, 0);
        day.calendar.set(Calendar.SECOND, 0);
        day.calendar.set(Calendar.MILLISECOND, 0);
        return day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateTime && ((DateTime) o).getMillis() == getMillis();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getMillis());
    }
}
