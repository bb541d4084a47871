package exam.datetime;

import android.view.View;
import android.widget.EditText;

import calendar.PersianCalendar;
import calendar.PickedDate;
import calendar.PickedDateListener;

import dates.DateHolder;

import farsatech.adk.persiandatepicker.a_2;

import ir.apgol.teachmebank.R;

import telvorix.activities.ActivityOnlineExamCreator;

import app.core2.BaseApplication;

/**
 * Opens an a_2 picker and writes the picked date's text into editText.
 */
public final class OpenDatePickerListener implements View.OnClickListener {
    public final ActivityOnlineExamCreator activity;
    public final String dateText;
    public final EditText editText;

    public OpenDatePickerListener(ActivityOnlineExamCreator activity, String dateText, EditText editText) {
        this.activity = activity;
        this.dateText = dateText;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        a_2 picker = new a_2(activity);
        picker.b = dateText;
        picker.g = BaseApplication.getString(R.string.str_today);
        picker.h = true;
        // Year bounds start at the current Persian year and end ten years later, e.g. 1403 to
        // 1413.
        picker.e = new PersianCalendar().year;
        picker.d = new PersianCalendar().year + 10;
        Long now = System.currentTimeMillis();
        DateHolder initDate = picker.f;
        // The picker's calendar is set to the current moment.
        initDate.calendar = new PersianCalendar(now);
        picker.n = -1;
        picker.p = -12303292;
        picker.m = -16777216;
        picker.i = -1;
        picker.i = picker.a.getResources().getColor(R.color.white_reverse_adjusted);
        picker.q = 2;
        picker.c = new PickedDateListener() {
            @Override
            public final void onDatePicked(PickedDate pickedDate) {
                // The cast assumes the picker delivers a DateHolder. Any other PickedDate throws
                // ClassCastException.
                editText.setText(((DateHolder) pickedDate).getText());
            }
        };
        picker.a();
    }
}
