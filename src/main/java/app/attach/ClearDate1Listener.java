package app.attach;

import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

/**
 * Clear button listener for the first date field
 * (R.id.EdTxtSelectDate1).
 */
public final class ClearDate1Listener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Finds the field through the root view, so both share one window.
        EditText EdTxtDate1 = (EditText) v.getRootView().findViewById(R.id.EdTxtSelectDate1);
        EdTxtDate1.setText("");
    }
}
