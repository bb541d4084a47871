/*
 * Reads PDFs through the platform PdfRenderer, opened read-only on a file descriptor. Each method
 * opens its own renderer and closes it before returning normally, so no renderer outlives a call.
 */
package app.http;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Counts PDF pages and renders a PDF page to a bitmap.
 */
public final class PdfUtil {
    public static int getPageCount(File file) throws IOException {
        PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
        int count = pdfRenderer.getPageCount();
        pdfRenderer.close();
        return count;
    }
    public static Bitmap renderPage(File pdf, int pageChooser) throws IOException {
        PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
        // Page indexes are zero-based, so an index equal to or greater than the page count returns
        // null instead of opening a page.
        if (pageChooser >= renderer.getPageCount()) {
            renderer.close();
            return null;
        }
        PdfRenderer.Page page = renderer.openPage(pageChooser);
        // Adds 50 pixels to both page dimensions, and the bitmap is cleared to opaque white before
        // rendering because a new ARGB_8888 bitmap starts transparent.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth() + 50, page.getHeight() + 50 , Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        renderer.close();
        return bitmap;
    }
}
