/*
 * List widget built on PdfStream, either from a document factory or from an existing
 * pdf.object.PdfStream.
 */
package widgets;

import pdf.document.PdfDocumentFactory;
import pdf.stream.PdfStream;

public final class ListWidget
extends
PdfStream
{
    public ListWidget(PdfDocumentFactory doc)
    {
        super(doc);
    }

    public ListWidget(pdf.object.PdfStream copy)
    {
        super(copy);
    }
}
