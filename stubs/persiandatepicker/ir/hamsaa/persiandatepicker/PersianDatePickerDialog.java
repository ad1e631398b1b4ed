/*
 * Stand-in for the Persian date picker library (not served by any registry): a plain dialog with
 * year, month and day wheels in the Persian (Jalali) calendar, bounded by the minimum year and the
 * maximum year, month and day, with a button that jumps to today's date.
 */
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

public class PersianDatePickerDialog {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final Context context;
    private String positive = "OK", negative = "Cancel", today = "Today";
    private boolean todayVisible;
    private int minYear = 1300, maxYear = 1499, maxMonth = 12, maxDay = 31;
    private int initYear, initMonth, initDay;
    private Typeface typeFace;
    private Integer backgroundColor, actionColor;
    private int titleType = 1;
    private boolean inBottomSheet;
    private PersianPickerListener listener;
    private AlertDialog dialog;
    private NumberPicker yearPicker, monthPicker, dayPicker;
    private TextView title;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) { positive = text; return this; }

    public PersianDatePickerDialog setNegativeButton(String text) { negative = text; return this; }

    public PersianDatePickerDialog setTodayButton(String text) { today = text; return this; }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) { todayVisible = visible; return this; }

    public PersianDatePickerDialog setMinYear(int year) { minYear = year; return this; }

    public PersianDatePickerDialog setMaxYear(int year) { maxYear = year; return this; }

    public PersianDatePickerDialog setMaxMonth(int month) { maxMonth = month; return this; }

    public PersianDatePickerDialog setMaxDay(int day) { maxDay = day; return this; }

    /** A date that is not a valid one within the bounds opens the picker on today's date. */
    public PersianDatePickerDialog setInitDate(int year, int month, int day) {
        initYear = year;
        initMonth = month;
        initDay = day;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeFace) { this.typeFace = typeFace; return this; }

    public PersianDatePickerDialog setPickerBackgroundColor(int color) { backgroundColor = color; return this; }

    public PersianDatePickerDialog setActionTextColor(int color) { actionColor = color; return this; }

    public PersianDatePickerDialog setActionTextColorResource(int colorRes) {
        actionColor = context.getResources().getColor(colorRes);
        return this;
    }

    /** 1 shows the title as 1402/03/05, 2 as 5 خرداد 1402. */
    public PersianDatePickerDialog setTitleType(int type) { titleType = type; return this; }

    public PersianDatePickerDialog setShowInBottomSheet(boolean bottomSheet) { inBottomSheet = bottomSheet; return this; }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) { this.listener = listener; return this; }

    public void show() {
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = new NumberPicker(context);
        monthPicker = new NumberPicker(context);
        dayPicker = new NumberPicker(context);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        monthPicker.setMinValue(1);
        dayPicker.setMinValue(1);
        wheels.addView(yearPicker);
        wheels.addView(monthPicker);
        wheels.addView(dayPicker);
        NumberPicker.OnValueChangeListener onChange = (picker, oldValue, newValue) -> updateBounds();
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setPadding(0, 24, 0, 24);
        if (typeFace != null)
            title.setTypeface(typeFace);
        // The picker's colour goes behind the title, whose text stays white to be read on it.
        if (backgroundColor != null) {
            title.setBackgroundColor(backgroundColor);
            title.setTextColor(0xFFFFFFFF);
        }

        int[] now = today();
        if (isValid(initYear, initMonth, initDay))
            setDate(initYear, initMonth, initDay);
        else
            setDate(now[0], now[1], now[2]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(wheels)
                .setPositiveButton(positive, (d, which) -> {
                    if (listener != null)
                        listener.onDateSelected(new PersianPickerDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()));
                })
                .setNegativeButton(negative, (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    if (listener != null)
                        listener.onDismissed();
                });
        if (todayVisible)
            builder.setNeutralButton(today, null);
        dialog = builder.create();
        // In this stub the bottom-sheet setting only moves the ordinary alert dialog's window to
        // the bottom of the screen, unlike the library, which shows the picker in a bottom sheet
        // dialog.
        if (inBottomSheet && dialog.getWindow() != null)
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        // Set after show so that the today button does not close the dialog.
        if (todayVisible)
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> setDate(now[0], now[1], now[2]));
        if (actionColor != null) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                if (dialog.getButton(which) != null)
                    dialog.getButton(which).setTextColor(actionColor);
            }
        }
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    private void setDate(int year, int month, int day) {
        year = Math.max(minYear, Math.min(maxYear, year));
        yearPicker.setValue(year);
        updateBounds();
        monthPicker.setValue(month);
        updateBounds();
        dayPicker.setValue(day);
        updateBounds();
    }

    /** Keeps the month and day wheels within the month's length and the maximum date. */
    private void updateBounds() {
        int year = yearPicker.getValue();
        monthPicker.setMaxValue(year == maxYear ? maxMonth : 12);
        int month = monthPicker.getValue();
        int days = monthLength(year, month);
        dayPicker.setMaxValue(year == maxYear && month == maxMonth ? Math.min(days, maxDay) : days);
        int day = dayPicker.getValue();
        if (titleType == 2)
            title.setText(day + " " + MONTHS[month - 1] + " " + year);
        else
            title.setText(String.format("%d/%02d/%02d", year, month, day));
    }

    private boolean isValid(int year, int month, int day) {
        if (year < minYear || year > maxYear || month < 1 || month > 12 || day < 1 || day > monthLength(year, month))
            return false;
        return year < maxYear || month < maxMonth || (month == maxMonth && day <= maxDay);
    }

    public static int monthLength(int year, int month) {
        if (month <= 6)
            return 31;
        if (month <= 11)
            return 30;
        return isLeap(year) ? 30 : 29;
    }

    /** The 33-year rule of the Persian calendar. */
    static boolean isLeap(int year) {
        int r = ((year % 33) + 33) % 33;
        return r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
    }

    /** Today's date in the Persian calendar, from the Gregorian date of this device. */
    public static int[] today() {
        Calendar c = Calendar.getInstance();
        return toPersian(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static int[] toPersian(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        // Days since a fixed epoch, counted with the Gregorian leap rules.
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        int jy = -1595 + 33 * (int) (days / 12053);
        days %= 12053;
        jy += 4 * (int) (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        int jm, jd;
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{jy, jm, jd};
    }
}
