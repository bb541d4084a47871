/*
 * Text view that applies a line height from attributes while the theme attribute
 * textAppearanceLineHeightEnabled is true or unset. The constructor checks indices 1 and 2 of the
 * view's own attributes, and only when neither holds a line height applies the one from the text
 * appearance at index 0. setTextAppearance repeats the appearance lookup for the new resource, and
 * resolveLineHeight serves both paths.
 */
package app.textview;

import a5.g_2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.j0_2;

import ir.apgol.teachmebank.R;

/** Text view that applies the line height defined by its text appearance. */
public final class LineHeightTextView extends j0_2 {
    public LineHeightTextView(final Context context, final AttributeSet attrs) {
        // The context given to super is the result of d3.a_2.a, so the lookups below use
        // getContext() rather than the argument.
        super(d3.a_2.a(context, attrs, android.R.attr.textViewStyle, 0), attrs, android.R.attr.textViewStyle);

        Context context2 = getContext();
        if (s2.b_2.b(context2, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = context2.getTheme();
            TypedArray a =
                    theme.obtainStyledAttributes(attrs, g_2.D0, android.R.attr.textViewStyle, 0);

            // Try getting directly from the view-level.
            boolean lineHeightNotDefined = resolveLineHeight(context2, a, 1, 2) == -1;

            // Each TypedArray is recycled once after use; the array is obtained again below
            // instead of reusing this one.
            a.recycle();

            if (lineHeightNotDefined) {
                a = theme.obtainStyledAttributes(attrs, g_2.D0, android.R.attr.textViewStyle, 0);
                // -1 marks that no text appearance resource is set at index 0.
                int tvAppearanceId = a.getResourceId(0, -1);
                a.recycle();

                // Try getting it from the view-level style.
                if (tvAppearanceId != -1) {
                    applyLineHeightStyle(tvAppearanceId, theme);
                }
            }
        }
    }

    // Returns the first line height defined among the given indices, or -1 if none is defined.
    public static int resolveLineHeight(
            final Context context,
            final TypedArray a,
            final int... lineHeightIndices) {
        int lineHeight = -1;
        // Stops at the first index that yields a non-negative size; for indices 1 and 2 with only
        // 2 set, the size at 2 is returned.
        for (int i = 0; i < lineHeightIndices.length && lineHeight < 0; i++) {
            TypedValue lineHeightValue = new TypedValue();
            // A theme attribute reference is resolved through the context's theme; any other value
            // is read as a dimension directly.
            if (a.getValue(lineHeightIndices[i], lineHeightValue)
                    && lineHeightValue.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray lineHeightA =
                        context.getTheme().obtainStyledAttributes(new int[]{lineHeightValue.data});
                // Gives -1 when the referenced attribute is not defined in the theme, so the loop
                // tries the next index.
                lineHeight = lineHeightA.getDimensionPixelSize(0, -1);
                lineHeightA.recycle();
            } else {
                lineHeight = a.getDimensionPixelSize(lineHeightIndices[i], -1);
            }
        }
        return lineHeight;
    }

    @Override
    public final void setTextAppearance(final Context context, final int resId) {
        super.setTextAppearance(context, resId);

        // The flag and theme come from the passed context here, not from getContext().
        if (s2.b_2.b(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeightStyle(resId, context.getTheme());
        }
    }

    public final void applyLineHeightStyle(final int resId, final Resources.Theme theme) {
        TypedArray a2 = theme.obtainStyledAttributes(resId, g_2.C0);
        int lineHeight = resolveLineHeight(getContext(), a2, 1, 2);
        a2.recycle();
        // A negative result means no line height was found, leaving the current one unchanged.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}
