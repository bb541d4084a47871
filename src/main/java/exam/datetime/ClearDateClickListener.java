/*
 * Empties the EdTxtSelectDate2 field, found through the clicked view's root view, whenever the
 * button is clicked.
 */
package exam.datetime;

import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

public final class ClearDateClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        EditText editText = view.getRootView().findViewById(R.id.EdTxtSelectDate2);
        editText.setText("");
    }
}
