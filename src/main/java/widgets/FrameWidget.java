/*
 * Frame widget over a PdfDictionary; adds nothing to WidgetBase.
 */
package widgets;

import pdf.object.PdfDictionary;

public final class FrameWidget
extends
WidgetBase
{
    public FrameWidget(PdfDictionary dict)
    {
        super(dict);
    }
}
