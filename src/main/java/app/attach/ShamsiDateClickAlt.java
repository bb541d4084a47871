package app.attach;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

import app.core.BaseActivity;
import app.core2.BaseApplication;

import calendar.DateSelectListener;
import calendar.DateValue;
import calendar.PersianDate;

import farsatech.adk.persiandatepicker.b_2;

/**
 * Opens the Persian date picker and writes the chosen date into textField as text.
 */
public final class ShamsiDateClickAlt implements View.OnClickListener
{
	public final BaseActivity activity;
	public final String label;
	public final EditText textField;
	
	public void onClick(View v)
	{
		final b_2 dialog = new b_2(activity);
		dialog.b = label;
		dialog.g = BaseApplication.getResourceString(R.string.str_now);
		dialog.h = true;
		dialog.e = 0;
		dialog.d = 23;
		dialog.a(System.currentTimeMillis());
		dialog.i = Color.GRAY;
		dialog.c = new DateSelectListener()
		{
			public void onDateSelected(DateValue date)
			{
				// The picked value is cast to PersianDate, so any other DateValue type throws
				// ClassCastException here.
				textField.setText(((PersianDate)date).toDateString());
			}
		};
		dialog.b();
	}
	
	public ShamsiDateClickAlt(BaseActivity activity, String label, EditText textField)
	{
		this.activity = activity;
		this.label = label;
		this.textField = textField;
	}
}
