package app.attach;

import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

/**
 * Clear button listener for the first time field
 * (R.id.EdTxtSelectTime1).
 */
public final class ClearTime1Listener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Finds the field through the root view, so both share one window.
        EditText EdTxtHr1 = (EditText) view.getRootView().findViewById(R.id.EdTxtSelectTime1);
        EdTxtHr1.setText("");
    }
}
