/*
 * Confirm handler for a date-range dialog. It reads two date and two time fields from the anchor
 * view, packs the non-empty ones into JSON, and hands that JSON to a delegate listener through the
 * anchor's tag.
 */
package app.attach;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class DateFilterConfirm extends AttachmentDialogs.ConfirmClickListener
{
	public final AttachmentDialogs.ConfirmClickListener delegate;
	
	/**
	 * anchor must be set before the click. Filled fields map to from_day, from_hour, to_day and
	 * to_hour; when all four are empty, nothing is forwarded.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		String s;
		JSONObject filterValues = new JSONObject();
		s = ((EditText)anchor.findViewById(R.id.EdTxtSelectDate1)).getText().toString();
		if(s.length() >= 1)
		{
			filterValues = JsonUtils.put(filterValues, "from_day", s);
		}
		s = ((EditText)anchor.findViewById(R.id.EdTxtSelectTime1)).getText().toString();
		if(s.length() >= 1)
		{
			filterValues = JsonUtils.put(filterValues, "from_hour", s);
		}		
		s = ((EditText)anchor.findViewById(R.id.EdTxtSelectDate2)).getText().toString();
		if(s.length() >= 1)
		{
			filterValues = JsonUtils.put(filterValues, "to_day", s);
		}		
		s = ((EditText)anchor.findViewById(R.id.EdTxtSelectTime2)).getText().toString();
		if(s.length() >= 1)
		{
			filterValues = JsonUtils.put(filterValues, "to_hour", s);
		}
		if(filterValues.length() >= 1)
		{
			// The tag is how the delegate receives the filter, and it runs with this same anchor
			// and button index.
			anchor.setTag(filterValues);
			delegate.anchor = anchor;
			delegate.onClick(dialog, which);
		}
	}
	
	public DateFilterConfirm(AttachmentDialogs.ConfirmClickListener o)
	{
		super();
		delegate = o;
	}
}
