/*
 * Focus handler for the width field of the host's size panel: focus attaches the width watcher,
 * losing focus removes it, and the height watcher is removed from the height field on every
 * change.
 */
package app.ui.handlers;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

public final class WidthFocusListener implements View.OnFocusChangeListener
{
    // Fields
    public final CompressionHost host;

    public WidthFocusListener(CompressionHost host)
    {
        this.host = host;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Prepare
        final CompressionHost context = host;
        EditText EdTxt4ImgWidth = context.sizePanel.findViewById(R.id.EdTxtImgWidth);
        EditText EdTxt4ImgHeight = context.sizePanel.findViewById(R.id.EdTxtImgHeight);
        // Process
        TextWatcher widthWatcher = context.widthWatcher;
        if (hasFocus)
            EdTxt4ImgWidth.addTextChangedListener(widthWatcher);
        else
            EdTxt4ImgWidth.removeTextChangedListener(widthWatcher);
        TextWatcher heightWatcher = context.heightWatcher;
        // Detaching the height watcher on every change means typing in width never triggers it.
        EdTxt4ImgHeight.removeTextChangedListener(heightWatcher);
    }
}
