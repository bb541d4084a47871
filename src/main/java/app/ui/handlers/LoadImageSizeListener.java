/*
 * Click handler that fills the host's width and height fields with the pixel size of the image at
 * the default media path, then shows the size panel. The link toggle's tag is set to "Unlink"
 * while the fields are written and back to "link" afterwards.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.attach.MediaStorage;

import ir.apgol.teachmebank.R;

public final class LoadImageSizeListener implements View.OnClickListener
{
    // Fields
    public final CompressionHost activity;

    public LoadImageSizeListener(CompressionHost activity)
    {
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view)
    {
        // Prepare
        final CompressionHost context = activity;
        EditText EdTxt4ImgWidth = context.sizePanel.findViewById(R.id.EdTxtImgWidth);
        EditText EdTxt4ImgHeight = context.sizePanel.findViewById(R.id.EdTxtImgHeight);
        ImageView Bt4Align = context.sizePanel.findViewById(R.id.ImgLinkResize);
        // With the tag at "Unlink" during these edits, anything reading it while the text changes
        // sees the fields as unlinked.
        Bt4Align.setTag("Unlink");
        // Start loading
        String imgPath = MediaStorage.defaultImagePath();
        // decodeFile returns null when the image is missing or cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap != null)
        {
            EdTxt4ImgWidth.setText("" + bitmap.getWidth());
            EdTxt4ImgHeight.setText("" + bitmap.getHeight());
        }
        Bt4Align.setTag("link");
        // View
        context.sizePanel.setVisibility(View.VISIBLE);
    }
}
