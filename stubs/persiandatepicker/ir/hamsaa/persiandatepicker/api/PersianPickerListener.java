/*
 * Stand-in for the Persian date picker library (not served by any registry): the picker's
 * callback. onDateSelected follows the positive button, onDismissed the negative one or a cancel.
 */
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    void onDateSelected(PersianPickerDate persianPickerDate);

    void onDismissed();
}
