package app.attach;

import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

/**
 * Clear button listener for the second date field
 * (R.id.EdTxtSelectDate2).
 */
public final class ClearDate2Listener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Finds the field through the root view, so both share one window.
        EditText EdTxtDate2 = (EditText) v.getRootView().findViewById(R.id.EdTxtSelectDate2);
        EdTxtDate2.setText("");
    }
}
