/*
 * Label widget over a PdfDictionary; adds nothing to BaseWidget.
 */
package widgets;

import pdf.object.PdfDictionary;

public final class LabelWidget
extends
BaseWidget
{
    public LabelWidget(PdfDictionary dict)
    {
        super(dict);
    }
}
