// Stand-in for the Persian (Shamsi) date picker kit that the app bundles under
// farsatech.adk.persiandatepicker (no registry serves it): what its date and time dialogs share.
// Written from its callers (app.attach and exam.datetime date/time listeners).
package farsatech.adk.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A dialog of number columns under a title line that shows the current choice. The accept button
 * hands the choice to {@link #listener}; the optional reset button ("today"/"now") moves the columns
 * to the current moment.
 */
abstract class PickerDialog implements NumberPicker.OnValueChangeListener {
    public final Context context;
    /** Text of the accept button. */
    public String positiveText;
    public DateSelectListener listener;
    public int backgroundColor = Color.WHITE;
    public int titleColor = Color.DKGRAY;
    public int pickerTextColor = Color.BLACK;
    /** Colour of the buttons' text. */
    public int textColor = Color.GRAY;

    private TextView title;

    PickerDialog(Context context) {
        this.context = context;
    }

    abstract String titleText();

    /** Moves the columns to the current moment. */
    abstract void reset();

    /** The columns' choice, as handed to the listener. */
    abstract PickerDate picked();

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        title.setText(titleText());
    }

    static NumberPicker column(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        return picker;
    }

    void show(String resetText, boolean showReset, NumberPicker... columns) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(backgroundColor);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(titleColor);
        layout.addView(title);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (NumberPicker column : columns) {
            column.setOnValueChangedListener(this);
            if (Build.VERSION.SDK_INT >= 29) {
                column.setTextColor(pickerTextColor);
            }
            row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(row);
        title.setText(titleText());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PickerDate date = picked();
                if (listener != null) {
                    listener.onDateSelected(date);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        if (showReset) {
            builder.setNeutralButton(resetText, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(textColor);
            }
        }
        if (showReset) {
            // Replaces the closing click: the dialog stays open on the current moment.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                    title.setText(titleText());
                }
            });
        }
    }
}
