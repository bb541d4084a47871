/*
 * Robolectric shadow that backs the platform PdfRenderer with pdfbox-android. The constructor
 * loads the whole document from the file descriptor, the page count and page sizes are read from
 * that document, and pdfbox draws the pages. openPage builds a real Page through its constructor
 * and hands the renderer's PDDocument and the page index to that Page's ShadowPage, so every page
 * reads the one shared document. The document stays open until the renderer is closed; closing a
 * Page does nothing.
 */
package ir.apgol.teachmebank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The platform's PdfRenderer for the Robolectric host, which lacks its native PDF engine: the
 * document is read and its pages drawn with pdfbox-android. Sizes are in points, as on a device.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The real renderer is needed as the outer instance when a Page is constructed.
     */
    @RealObject
    private PdfRenderer real;
    /**
     * Loaded once for each renderer and shared with every page it opens.
     */
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The loader is set up once per process, and later renderers skip this step.
        if (!PDFBoxResourceLoader.isReady()) {
            // pdfbox reads its fonts' metrics from the app's assets (the build merges the AAR's).
            PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        }
        // PDDocument.load reads the whole file; a document that fails to parse throws IOException
        // out of the constructor.
        document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Page's constructor is called by reflection with the real renderer and the index; the
        // shadowed constructor does nothing, so the page's state comes only from the lines below.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        ShadowPage shadow = Shadow.extract(page);
        shadow.document = document;
        shadow.index = index;
        return page;
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        /**
         * Set by openPage right after construction; a Page built any other way has a null
         * document.
         */
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        /**
         * Sizes come from the page's media box in PDF points and are cast down, so a width of
         * 595.3 becomes 595.
         */
        private PDRectangle box() {
            return document.getPage(index).getMediaBox();
        }

        @Implementation
        protected int getWidth() {
            return (int) box().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box().getHeight();
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) throws IOException {
            // pdfbox renders at scale 1, one pixel per point, to match getWidth and getHeight, and
            // the image is drawn at the destination's top-left; clip, transform and renderMode
            // play no part.
            Bitmap page = new PDFRenderer(document).renderImage(index);
            new Canvas(destination).drawBitmap(page, 0, 0, null);
        }

        /**
         * Closing a page leaves the shared document open; only the renderer's close ends it.
         */
        @Implementation
        protected void close() {
        }
    }
}
