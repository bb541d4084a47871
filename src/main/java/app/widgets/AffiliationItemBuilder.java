package app.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.json.JsonUtils;

/**
 * Builds plain form views (titles, buttons, inputs, check boxes) in code and lays them out from a
 * style JSON: "marginTop/Right/Left/Bottom" and "paddingTop/Right/Left/Bottom" as "10dp"
 * (or "px"/"sp") texts, "width"/"height" as layout sizes (-1 match parent, -2 wrap content),
 * "weight", and "gravity" ("gravity_center").
 */
public class AffiliationItemBuilder {
    public final Context context;
    /** Used by applyStyle when it is handed no style. */
    public final JSONObject defaultStyle;

    public AffiliationItemBuilder(Context context, JSONObject defaultStyle) {
        this.context = context;
        this.defaultStyle = defaultStyle;
    }

    /** A button showing the item's "title" (or its "name"), laid out by style. */
    public View build(JSONObject item, JSONObject style) {
        String title = JsonUtils.getString("title", item);
        if (title == null) {
            title = JsonUtils.getString("name", item);
        }
        return createButton(title != null ? title : "", style);
    }

    public TextView createTextView(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        return textView;
    }

    public View createButton(String text, JSONObject style) {
        Button button = new Button(context);
        button.setText(text);
        applyStyle(style, button, null);
        return button;
    }

    /** An input whose hint is hint, width wide (a layout size) until a style says otherwise. */
    public EditText createEditText(String hint, int width, Context context) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    public CheckBox createCheckBox(String text) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(text);
        return checkBox;
    }

    /** Sets view's layout parameters, padding and gravity from style (parent may be null). */
    public void applyStyle(JSONObject style, View view, ViewGroup parent) {
        if (style == null) {
            style = defaultStyle;
        }
        if (style == null || view == null) {
            return;
        }
        ViewGroup.LayoutParams old = view.getLayoutParams();
        int width = JsonUtils.hasKey("width", style) ? JsonUtils.getInt("width", style)
                : old != null ? old.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = JsonUtils.hasKey("height", style) ? JsonUtils.getInt("height", style)
                : old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(toPixels("marginLeft", style), toPixels("marginTop", style),
                toPixels("marginRight", style), toPixels("marginBottom", style));
        if (JsonUtils.hasKey("weight", style)) {
            params.weight = JsonUtils.getFloat("weight", style);
        }
        if ("gravity_center".equals(JsonUtils.getString("gravity", style))) {
            int gravity = Gravity.CENTER;
            params.gravity = gravity;
            if (view instanceof TextView) {
                ((TextView) view).setGravity(gravity);
            }
        }
        view.setLayoutParams(params);
        view.setPadding(toPixels("paddingLeft", style), toPixels("paddingTop", style),
                toPixels("paddingRight", style), toPixels("paddingBottom", style));
    }

    /** "10dp", "12sp" or "8px" (a bare number counts as dp) in pixels; 0 when absent or unreadable. */
    public int toPixels(String key, JSONObject style) {
        String value = JsonUtils.getString(key, style);
        if (value == null) {
            return 0;
        }
        value = value.trim().toLowerCase();
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        if (value.endsWith("px")) {
            unit = TypedValue.COMPLEX_UNIT_PX;
        } else if (value.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
        }
        try {
            float number = Float.parseFloat(value.replaceAll("[a-z]", ""));
            return Math.round(TypedValue.applyDimension(unit, number, context.getResources().getDisplayMetrics()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }


}
