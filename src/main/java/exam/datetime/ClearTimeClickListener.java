/*
 * Empties the EdTxtSelectTime2 field, found through the clicked view's root view, whenever the
 * button is clicked.
 */
package exam.datetime;

import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

public final class ClearTimeClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        EditText editText = view.getRootView().findViewById(R.id.EdTxtSelectTime2);
        editText.setText("");
    }
}
