/*
 * Shows a Persian-calendar date picker on click, with the given confirm label and a today button.
 * The picker starts at the current moment and limits years to the current Persian year through ten
 * years later. The chosen date's text replaces the contents of the bound EditText.
 */
package exam.datetime;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import farsatech.adk.persiandatepicker.DateSelectListener;
import farsatech.adk.persiandatepicker.PersianDate;
import farsatech.adk.persiandatepicker.PersianDatePicker;
import farsatech.adk.persiandatepicker.PickerDate;
import farsatech.adk.persiandatepicker.SelectedDate;

import ir.apgol.teachmebank.R;

import telvorix.activities.ActivityOnlineExamCreator;

import app.core2.BaseApplication;

/**
 * Opens a PersianDatePicker and writes the picked date's text into editText.
 */
public final class OpenDatePickerListener implements View.OnClickListener {
    /**
     * Host activity, used as the picker's context.
     */
    public final ActivityOnlineExamCreator activity;
    /**
     * Label for the picker's confirm button.
     */
    public final String dateText;
    public final EditText editText;

    public OpenDatePickerListener(ActivityOnlineExamCreator activity, String dateText, EditText editText) {
        this.activity = activity;
        this.dateText = dateText;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        PersianDatePicker picker = new PersianDatePicker(activity);
        picker.positiveText = dateText;
        picker.todayText = BaseApplication.getResourceString(R.string.str_today);
        picker.showTodayButton = true;
        // Each bound builds a new PersianDate for today, so a picker opened in 1403 offers the
        // years 1403 to 1413.
        picker.minYear = new PersianDate().year;
        picker.maxYear = new PersianDate().year + 10;
        // The initial selection is the current time, converted to a PersianDate.
        Long now = System.currentTimeMillis();
        PickerDate initDate = picker.initDate;
        initDate.date = new PersianDate(now);
        picker.backgroundColor = -1;
        picker.titleColor = Color.DKGRAY;
        picker.pickerTextColor = Color.BLACK;
        picker.textColor = -1;
        // The text color comes from the white_reverse_adjusted resource, read through the picker's
        // own context.
        picker.textColor = picker.context.getResources().getColor(R.color.white_reverse_adjusted);
        picker.displayMode = 2;
        picker.listener = new DateSelectListener() {
            @Override
            public final void onDateSelected(SelectedDate pickedDate) {
                // The cast assumes the picker delivers a PickerDate. Any other SelectedDate throws
                // ClassCastException.
                editText.setText(((PickerDate) pickedDate).getDateText());
            }
        };
        picker.show();
    }
}
