/*
 * Holds a PdfArray, empty by default, and hands it back as this Client's object through getObject.
 */
package clients;

import app.pdf.PdfArray;
import app.pdf.PdfObject;

public abstract class BaseClient extends Client {
    public final PdfArray client;
    public BaseClient() { client = new PdfArray(); }
    public BaseClient(PdfArray client) { this.client = client; }
    @Override public final PdfObject getObject() { return client; }
}
