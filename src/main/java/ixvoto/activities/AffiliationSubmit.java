/*
 * Fills up to eight holder layouts on the form with clickable items built from the JSON asset at
 * json/affi.json, one item per top-level key. onCreate first builds one shared style object, then
 * parses the asset and walks its keys in order. For each key it builds a view from that key's
 * sub-object with AffiliationItemBuilder and appends it to the next holder. Each item carries its
 * key as a tag, so tapping it copies the key into the inherited inputField.
 */
package ixvoto.activities;

import app.attach.MediaStorage;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import ui.FormActivity;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.widgets.AffiliationItemBuilder;

import app.json.JsonUtils;

public class AffiliationSubmit extends FormActivity {
    //region Variables
    public JSONObject json;
    public JSONObject options;

    public static final int DEFAULT_VALUE = 0;
    //endregion

    public AffiliationSubmit(){
        // Starts as an empty object so json is non-null before onCreate replaces it with the
        // parsed asset.
        this.json = new JSONObject();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nested put calls run innermost first, so the style object gets 10dp margins, then 5dp
        // paddings, then centre gravity; this same object is passed to every item built below.
        this.options =
            JsonUtils.put(
                JsonUtils.put(
                    JsonUtils.put(
                        JsonUtils.put(
                            JsonUtils.put(
                                JsonUtils.put(
                                    JsonUtils.put(
                                        JsonUtils.put(
                                            JsonUtils.put(
                                                new JSONObject(),
                                                "marginTop","10dp"
                                            ),
                                            "marginRight","10dp"
                                        ),
                                        "marginLeft","10dp"
                                    ),
                                    "marginBottom","10dp"
                                ),
                                "paddingTop","5dp"
                            ),
                            "paddingRight","5dp"
                        ),
                        "paddingLeft","5dp"),
                    "paddingBottom","5dp"),
                "gravity","gravity_center"
            );

        // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT; width and height are added to the same
        // options after the margins and paddings.
        this.options =
        JsonUtils.put(
            JsonUtils.put(
                this.options,
                "width",-2
            ),
            "height",-2
        );


        // Holders are filled in this order; the array has eight entries to match mMaxButtons,
        // which keeps mIds[mIndex] in range.
        int[] mIds = {
            R.id.LinItemHolder1,
            R.id.LinItemHolder2,
            R.id.LinItemHolder3,
            R.id.LinItemHolder4,
            R.id.LinItemHolder5,
            R.id.LinItemHolder6,
            R.id.LinItemHolder7,
            R.id.LinItemHolder8
        };

        String data = MediaStorage.readAssetText("json/affi.json");

        this.json = JsonUtils.parseObject(data);

        String[] mKeys = JsonUtils.getKeys(this.json);

        int mMaxButtons = 8;

        AffiliationItemBuilder mItemBuilder = new AffiliationItemBuilder(this,null);

        // A null or empty key array adds no items and leaves every holder empty.
        if (mKeys != null && mKeys.length >= 1){
            int mIndex = 0;
            for (final String mKey:mKeys) {
                // Keys after the eighth placed item are skipped, though the loop still walks over
                // them.
                if (mIndex < mMaxButtons) {
                    LinearLayout layoutSource = findViewById(mIds[mIndex]);

                    // mIndex advances only after an item is added, so if a holder is not found,
                    // the next key looks up that same holder again.
                    if (layoutSource != null){
                        View mReceiverLayout = mItemBuilder.build(JsonUtils.getObject(mKey,this.json),this.options);

                        // The key is stored as the view's tag so the click listener can read back
                        // which item was tapped.
                        mReceiverLayout.setTag(mKey);

                        mReceiverLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping an item writes its JSON key into the form's inputField.
                                inputField.setText(v.getTag().toString());
                            }
                        });

                        mReceiverLayout.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
                        layoutSource.addView(mReceiverLayout);
                        mIndex += 1;
                    }
                }
            }
        }
    }
}
