package exam.datetime;

import android.view.View;
import android.widget.EditText;

import calendar.DateSelectListener;
import calendar.DateValue;
import calendar.PersianDate;

import farsatech.adk.persiandatepicker.b_2;

import ir.apgol.teachmebank.R;

import telvorix.activities.ActivityOnlineExamCreator;

import app.core2.BaseApplication;

/**
 * Opens a b_2 dialog and writes the selected value's text into editText.
 */
public final class OpenTimePickerListener implements View.OnClickListener {
    public final ActivityOnlineExamCreator activity;
    public final String timeText;
    public final EditText editText;

    public OpenTimePickerListener(ActivityOnlineExamCreator activity, String timeText, EditText editText) {
        this.activity = activity;
        this.timeText = timeText;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        b_2 dialog = new b_2(activity);
        dialog.b = timeText;
        dialog.g = BaseApplication.getString(R.string.str_now);
        dialog.h = true;
        // e and d get 0 and 23 here, where the date picker sets its start and end year.
        dialog.e = 0;
        dialog.d = 23;
        // Passes the current time in epoch milliseconds, as the date picker does through
        // PersianCalendar(now).
        dialog.a(System.currentTimeMillis());
        dialog.k = -1;
        dialog.m = -12303292;
        dialog.j = -16777216;
        dialog.i = -1;
        dialog.c = new DateSelectListener() {
            @Override
            public final void onDateSelected(DateValue date) {
                // The cast assumes a PersianDate. Any other DateValue throws ClassCastException.
                editText.setText(((PersianDate) date).getText());
            }
        };
        dialog.b();
    }
}
