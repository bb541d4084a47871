/*
 * Wraps a PdfDictionary as marked content and throws IllegalArgumentException unless its TYPE
 * entry equals CONTENT_B_TYPE.
 */
package pdf.structure;

import pdfobjects.FileRef;
import pdfobjects.PdfDictionary;

/**
 * A typed marked content object.
 */
public final class TypedMarkedContentB extends com.tom_roush.pdfbox.pdmodel.documentinterchange.markedcontent.b_2 {

    public TypedMarkedContentB(PdfDictionary dictionary) {
        super(dictionary);
        // The check follows super, which must run first.
        if (!dictionary.getItem(FileRef.TYPE)
                .equals(FileRef.CONTENT_B_TYPE)) {
            throw new IllegalArgumentException("Provided dictionary is not of type '" + FileRef.CONTENT_B_TYPE + "'");
        }
    }

}
