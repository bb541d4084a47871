// Stand-in for the Persian (Shamsi) date picker kit that the app bundles under
// farsatech.adk.persiandatepicker (no registry serves it): the picker's listener.
// Written from its callers (app.attach and exam.datetime date/time listeners).
package farsatech.adk.persiandatepicker;

/** Told the picked value when the user accepts a picker. */
public interface DateSelectListener {
    void onDateSelected(SelectedDate date);
}
