package exam.datetime;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import farsatech.adk.persiandatepicker.DateSelectListener;
import farsatech.adk.persiandatepicker.PersianTimePicker;
import farsatech.adk.persiandatepicker.PickerDate;
import farsatech.adk.persiandatepicker.SelectedDate;

import ir.apgol.teachmebank.R;

import telvorix.activities.ActivityOnlineExamCreator;

import app.core2.BaseApplication;

/**
 * Opens a PersianTimePicker dialog and writes the selected value's text into editText.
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
        PersianTimePicker dialog = new PersianTimePicker(activity);
        dialog.positiveText = timeText;
        dialog.nowText = BaseApplication.getResourceString(R.string.str_now);
        dialog.showNowButton = true;
        // The hour bounds get 0 and 23 here, where the date picker sets its start and end year.
        dialog.minHour = 0;
        dialog.maxHour = 23;
        // Passes the current time in epoch milliseconds, as the date picker does through
        // PersianCalendar(now).
        dialog.setInitTime(System.currentTimeMillis());
        dialog.backgroundColor = -1;
        dialog.titleColor = Color.DKGRAY;
        dialog.pickerTextColor = Color.BLACK;
        dialog.textColor = -1;
        dialog.listener = new DateSelectListener() {
            @Override
            public final void onDateSelected(SelectedDate date) {
                // The cast assumes a PickerDate. Any other SelectedDate throws ClassCastException.
                editText.setText(((PickerDate) date).getTimeText());
            }
        };
        dialog.show();
    }
}
