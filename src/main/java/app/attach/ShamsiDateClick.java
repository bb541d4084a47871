/*
 * Click handler that opens a PersianTimePicker preset to the current time and writes the chosen
 * time's text into a target field.
 */
package app.attach;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

import app.core.BaseActivity;
import app.core2.BaseApplication;

import farsatech.adk.persiandatepicker.DateSelectListener;
import farsatech.adk.persiandatepicker.PersianTimePicker;
import farsatech.adk.persiandatepicker.PickerDate;
import farsatech.adk.persiandatepicker.SelectedDate;

public final class ShamsiDateClick implements View.OnClickListener
{
	public final BaseActivity activity;
	public final String label;
	public final EditText textField;
	
	/**
	 * Each click builds a new picker allowing hours 0 to 23, with a now button, the given label on
	 * the confirm button, and gray text.
	 */
	public void onClick(View v)
	{
		final PersianTimePicker dialog = new PersianTimePicker(activity);
		dialog.positiveText = label;
		dialog.nowText = BaseApplication.getResourceString(R.string.str_now);
		dialog.showNowButton = true;
		dialog.minHour = 0;
		dialog.maxHour = 23;
		dialog.setInitTime(System.currentTimeMillis());
		dialog.textColor = Color.GRAY;
		dialog.listener = new DateSelectListener()
		{
			public void onDateSelected(SelectedDate date)
			{
				// The picked value is cast to PickerDate, so any other SelectedDate type throws
				// ClassCastException here.
				textField.setText(((PickerDate)date).getTimeText());
			}
		};
		dialog.show();
	}
	
	/**
	 * label and textField are kept for every later click; activity hosts each picker that is
	 * opened.
	 */
	public ShamsiDateClick(BaseActivity activity, String label, EditText textField)
	{
		this.activity = activity;
		this.label = label;
		this.textField = textField;
	}
}
