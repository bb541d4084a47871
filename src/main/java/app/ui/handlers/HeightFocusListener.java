/*
 * Focus handler for the height field of the host's size panel: while height has focus, the height
 * watcher is attached, and losing focus removes it.
 */
package app.ui.handlers;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import ir.apgol.teachmebank.R;

public final class HeightFocusListener implements View.OnFocusChangeListener
{
    // Fields
    public final CompressionHost host;

    public HeightFocusListener(CompressionHost host)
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
        final TextWatcher heightWatcher = context.heightWatcher;
        final TextWatcher widthWatcher = context.widthWatcher;
        // The width watcher is detached on every focus change here, so typing in height never
        // triggers it.
        EdTxt4ImgWidth.removeTextChangedListener(widthWatcher);
        if (hasFocus)
            EdTxt4ImgHeight.addTextChangedListener(heightWatcher);
        else
            EdTxt4ImgHeight.removeTextChangedListener(heightWatcher);
    }
}
