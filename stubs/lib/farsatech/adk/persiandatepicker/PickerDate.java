// Stand-in for the Persian (Shamsi) date picker kit that the app bundles under
// farsatech.adk.persiandatepicker (no registry serves it): the picker's picked value.
// Written from its callers (app.attach and exam.datetime date/time listeners).
package farsatech.adk.persiandatepicker;

import java.util.Locale;

/** Holds the date a picker opens on and, once accepted, the picked date and time. */
public class PickerDate implements SelectedDate {
    public PersianDate date;

    /** The picked day as the app stores it: Gregorian "yyyy-MM-dd". */
    public String getDateText() {
        int[] gregorian = date.toGregorian();
        return String.format(Locale.US, "%04d-%02d-%02d", gregorian[0], gregorian[1], gregorian[2]);
    }

    /** The picked time of day: "HH:mm". */
    public String getTimeText() {
        return String.format(Locale.US, "%02d:%02d", date.hour, date.minute);
    }
}
