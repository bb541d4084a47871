package widgets;

import pdf.object.PdfDictionary;

/*
Common base of the button and label widgets.
*/
public class BaseWidget
extends
WidgetBase
{
    /**
     * Passes the dictionary straight up; the two subclasses add no state.
     */
    public BaseWidget(PdfDictionary dict)
    {
        super(dict);
    }
}
