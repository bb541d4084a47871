/*
 * Panel widget over a PdfDictionary; adds nothing to WidgetBase.
 */
package widgets;

import pdf.object.PdfDictionary;

public final class PanelWidget
extends
WidgetBase
{
    public PanelWidget(PdfDictionary dict)
    {
        super(dict);
    }
}
