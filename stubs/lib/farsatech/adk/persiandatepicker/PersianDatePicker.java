// Stand-in for the Persian (Shamsi) date picker kit that the app bundles under
// farsatech.adk.persiandatepicker (no registry serves it): the date dialog.
// Written from its callers (app.attach.FirstDatePickListener/SecondDatePickListener,
// exam.datetime.OpenDatePickerListener).
package farsatech.adk.persiandatepicker;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Lets the user pick a Shamsi day (year, month, day columns) and hands it to the listener in
 * {@link #initDate}, the holder the dialog opens on.
 */
public class PersianDatePicker extends PickerDialog {
    public String todayText;
    public boolean showTodayButton;
    public int minYear;
    public int maxYear;
    public final PickerDate initDate = new PickerDate();
    /** Title line: 1 numeric ("1403/05/12"), 2 with the month's name ("12 مرداد 1403"). */
    public int displayMode = 1;

    private NumberPicker yearColumn;
    private NumberPicker monthColumn;
    private NumberPicker dayColumn;

    public PersianDatePicker(Context context) {
        super(context);
        initDate.date = new PersianDate();
        minYear = initDate.date.year - 10;
        maxYear = initDate.date.year + 10;
    }

    public void show() {
        PersianDate start = initDate.date;
        yearColumn = column(context, minYear, maxYear, start.year);
        monthColumn = column(context, 1, 12, start.month);
        monthColumn.setDisplayedValues(PersianDate.MONTH_NAMES);
        dayColumn = column(context, 1, 31, start.day);
        fitDays();
        show(todayText, showTodayButton, yearColumn, monthColumn, dayColumn);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        fitDays();
        super.onValueChange(picker, oldValue, newValue);
    }

    private void fitDays() {
        dayColumn.setMaxValue(PersianDate.monthLength(yearColumn.getValue(), monthColumn.getValue()));
    }

    @Override
    String titleText() {
        int year = yearColumn.getValue();
        int month = monthColumn.getValue();
        int day = dayColumn.getValue();
        if (displayMode == 2) {
            return day + " " + PersianDate.MONTH_NAMES[month - 1] + " " + year;
        }
        return String.format(Locale.US, "%d/%02d/%02d", year, month, day);
    }

    @Override
    void reset() {
        PersianDate today = new PersianDate();
        yearColumn.setValue(today.year);
        monthColumn.setValue(today.month);
        fitDays();
        dayColumn.setValue(today.day);
    }

    @Override
    PickerDate picked() {
        initDate.date = new PersianDate(yearColumn.getValue(), monthColumn.getValue(), dayColumn.getValue(), 0, 0);
        return initDate;
    }
}
