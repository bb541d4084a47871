package ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

/**
 * A one-field form screen: the input field on top and eight holder rows (LinItemHolder1..8) that
 * subclasses fill with choices which write into the field.
 */
public class FormActivity extends Activity {
    public EditText inputField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_activity_form);
        inputField = findViewById(R.id.EdtTxtFormInput);
    }
}
