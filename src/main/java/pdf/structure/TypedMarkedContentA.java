/*
 * Wraps a PdfDictionary as marked content and rejects it unless its TYPE entry equals
 * CONTENT_A_TYPE. Its text adds the NAME entry.
 */
package pdf.structure;

import pdfobjects.FileRef;
import pdfobjects.PdfDictionary;

/**
 * A typed marked content object.
 */
public final class TypedMarkedContentA extends com.tom_roush.pdfbox.pdmodel.documentinterchange.markedcontent.b_2 {

    @Override
    public String toString() {
        return super.toString() + " (" + a.getString(FileRef.NAME) + ")";
    }

    public TypedMarkedContentA(PdfDictionary dictionary) {
        super(dictionary);
        // The check follows super, which Java requires to run first.
        if (!dictionary.getItem(FileRef.TYPE)
                .equals(FileRef.CONTENT_A_TYPE)) {
            throw new IllegalArgumentException("Provided dictionary is not of type '" + FileRef.CONTENT_A_TYPE + "'");
        }
    }

}
