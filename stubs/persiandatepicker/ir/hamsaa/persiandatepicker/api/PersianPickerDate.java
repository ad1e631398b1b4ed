/*
 * Stand-in for the Persian date picker library (not served by any registry): a date the picker
 * gives its listener, in the Persian (Jalali) calendar.
 */
package ir.hamsaa.persiandatepicker.api;

/**
 * In this stub it holds only the Persian year, month and day, unlike the library's date, which
 * also gives the Gregorian date.
 */
public class PersianPickerDate {
    private final int year, month, day;

    public PersianPickerDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }
}
