/*
 * Opens a Persian date picker on each click, limited to the current year through ten years ahead
 * and starting on today, and writes the picked date's text into the field given at construction.
 */
package app.attach;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import app.core.BaseActivity;
import app.core2.BaseApplication;

import farsatech.adk.persiandatepicker.DateSelectListener;
import farsatech.adk.persiandatepicker.PersianDate;
import farsatech.adk.persiandatepicker.PersianDatePicker;
import farsatech.adk.persiandatepicker.PickerDate;
import farsatech.adk.persiandatepicker.SelectedDate;

import ir.apgol.teachmebank.R;

/**
 * "Select" button listener for the first date field.<br>
 * <p>
 * Opens the Persian date picker and writes the chosen date into the bound
 * {@link EditText}.
 */
public final class FirstDatePickListener implements View.OnClickListener {

    public final BaseActivity activity;
    public final String title;
    public final EditText dateField;

    /**
     * title becomes the picker's positive-button text; dateField is the field that receives the
     * result.
     */
    public FirstDatePickListener(BaseActivity activity, String title, EditText dateField) {
        this.activity = activity;
        this.title = title;
        this.dateField = dateField;
    }

    @Override
    public void onClick(View view) {
        PersianDatePicker dialog = new PersianDatePicker(activity);
        dialog.positiveText = title;
        dialog.todayText = BaseApplication.getResourceString(R.string.str_today);
        dialog.showTodayButton = true;
        // Selectable years run from the current year to ten years ahead
        dialog.minYear = new PersianDate().year;
        // If the current year is 1403, years 1403 to 1413 can be picked.
        dialog.maxYear = new PersianDate().year + 10;
        Long now = System.currentTimeMillis();
        PickerDate initDate = dialog.initDate;
        // Built from the current millisecond time, so the picker opens on today.
        initDate.date = new PersianDate(now);
        dialog.textColor = Color.GRAY;
        dialog.displayMode = 2;
        dialog.listener = new DateSelectListener() {
            @Override
            public void onDateSelected(SelectedDate date) {
                // The cast expects the picker to pass a PickerDate; the text replaces whatever the
                // field held.
                dateField.setText(((PickerDate) date).getDateText());
            }
        };
        // A new picker is built on every click, so no state carries over between clicks.
        dialog.show();
    }
}
