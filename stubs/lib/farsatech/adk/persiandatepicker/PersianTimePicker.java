// Stand-in for the Persian (Shamsi) date picker kit that the app bundles under
// farsatech.adk.persiandatepicker (no registry serves it): the time-of-day dialog.
// Written from its callers (app.attach.ShamsiDateClick/ShamsiDateClickAlt,
// exam.datetime.OpenTimePickerListener).
package farsatech.adk.persiandatepicker;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Locale;

/** Lets the user pick an hour (between minHour and maxHour) and a minute. */
public class PersianTimePicker extends PickerDialog {
    public String nowText;
    public boolean showNowButton;
    public int minHour = 0;
    public int maxHour = 23;

    private final PickerDate time = new PickerDate();
    private NumberPicker hourColumn;
    private NumberPicker minuteColumn;

    public PersianTimePicker(Context context) {
        super(context);
        time.date = new PersianDate();
    }

    /** The moment (epoch milliseconds) the dialog opens on. */
    public void setInitTime(long millis) {
        time.date = new PersianDate(millis);
    }

    public void show() {
        hourColumn = column(context, minHour, maxHour, time.date.hour);
        minuteColumn = column(context, 0, 59, time.date.minute);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        hourColumn.setFormatter(twoDigits);
        minuteColumn.setFormatter(twoDigits);
        show(nowText, showNowButton, hourColumn, minuteColumn);
    }

    @Override
    String titleText() {
        return String.format(Locale.US, "%02d:%02d", hourColumn.getValue(), minuteColumn.getValue());
    }

    @Override
    void reset() {
        PersianDate now = new PersianDate();
        hourColumn.setValue(now.hour);
        minuteColumn.setValue(now.minute);
    }

    @Override
    PickerDate picked() {
        time.date.hour = hourColumn.getValue();
        time.date.minute = minuteColumn.getValue();
        return time;
    }
}
