package app.attach;

import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

/**
 * Clear button listener for the second time field
 * (R.id.EdTxtSelectTime2).
 */
public final class ClearTime2Listener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Finds the field through the root view, so both share one window.
        EditText EdTxtHr2 = (EditText) view.getRootView().findViewById(R.id.EdTxtSelectTime2);
        EdTxtHr2.setText("");
    }
}
