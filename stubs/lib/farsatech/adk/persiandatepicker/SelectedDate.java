// Stand-in for the Persian (Shamsi) date picker kit that the app bundles under
// farsatech.adk.persiandatepicker (no registry serves it): the value a picker hands to its listener.
// Written from its callers (app.attach and exam.datetime date/time listeners).
package farsatech.adk.persiandatepicker;

/**
 * What a picker hands to {@link DateSelectListener#onDateSelected}; the pickers hand a
 * {@link PickerDate}.
 */
public interface SelectedDate {
}
