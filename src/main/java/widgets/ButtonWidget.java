/*
 * Button widget over a PdfDictionary; adds nothing to BaseWidget.
 */
package widgets;

import pdf.object.PdfDictionary;

public final class ButtonWidget
extends
BaseWidget
{
    public ButtonWidget(PdfDictionary dict)
    {
        super(dict);
    }
}
