/*
 * Wraps either a FileRef or a PdfSource as a PdfObject, and getObject returns that same reference.
 */
package clients;

import app.pdf.FileRef;
import app.pdf.PdfObject;
import app.pdf.PdfSource;

public final class SourceClient extends Client {
    public final PdfObject source;
    public SourceClient(FileRef source) { this.source = source; }
    public SourceClient(PdfSource source) { this.source = source; }
    @Override public PdfObject getObject() { return source; }
}
