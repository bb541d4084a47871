package app.lms.views;

import android.content.DialogInterface;

import org.json.JSONObject;

import app.json.JsonUtils;

/** Records the clicked choice's key in the selection with value 1. */
public final class MultiChoiceSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
	public final String[] keys;
	public final JSONObject selection;

	public MultiChoiceSelectionListener(String[] keys, JSONObject selection) {
		this.keys = keys;
		this.selection = selection;
	}
	
	@Override
	public void onClick(android.content.DialogInterface dialog, int which, boolean isChecked) {
		// Checking records the key with 1; unchecking removes it from the selection.
		if (isChecked) JsonUtils.put(selection, keys[which], 1);
		else selection.remove(keys[which]);
		}
}
