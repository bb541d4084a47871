package address;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.attach.AttachmentDialogs;
import app.core.BaseActivity;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.json.JsonUtils;
import app.net.ResponseCallback;

import commerce.CommerceApi;

import ir.apgol.teachmebank.R;

/**
 * The user's delivery addresses, kept encrypted in "ad_list.xson" as {code: address} and refreshed
 * from the server's list (commerce/User/Address/list, reply key "Addresses"). Started with the
 * extra SELECT_MODE, a tap on an address picks it for the purchase screen and closes this screen.
 */
public class AddressSelectActivity extends BaseActivity {
    public static final String LIST_FILE = "ad_list.xson";

    /** Code of the address picked last; PurchaseFragment reads it when it resumes. */
    public static String selectedAddress;

    public LinearLayout addressHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_activity_address_select);
        addressHolder = findViewById(R.id.LinAddressList);
        showAddresses(JsonUtils.parseObject(BaseApplication.fileStorage.readEncryptedFile(LIST_FILE)));

        Downloader.createTask(new ResponseCallback(this) {
            @Override
            public void onResult(String data) {
                JSONObject addresses = JsonUtils.getObject("Addresses", Downloader.parseJson(data));
                // A failed request keeps the stored list on screen.
                if (addresses == null)
                    return;
                BaseApplication.fileStorage.writeEncryptedFile(addresses.toString(), LIST_FILE);
                showAddresses(addresses);
            }
        }).execute(CommerceApi.getCommerceUrl("User/Address/list"));
    }

    public final void showAddresses(JSONObject addresses) {
        addressHolder.removeAllViews();
        boolean selectMode = getIntent().getBooleanExtra("SELECT_MODE", false);
        String[] codes = JsonUtils.getKeys(addresses);
        if (codes != null) {
            for (String code : codes) {
                View row = getLayoutInflater().inflate(R.layout.fallon_view_address_pattern, addressHolder, false);
                row = buildAddressView(row, JsonUtils.getObject(code, addresses), selectMode);
                if (row != null)
                    addressHolder.addView(row);
            }
        }
        if (addressHolder.getChildCount() == 0)
            addressHolder.addView(AttachmentDialogs.createNoPostErrorView(this, R.string.str_no_address_saved));
    }

    /**
     * Fills an address row and tags it with the address code, which the purchase request sends.
     * With selectable, a tap picks the address and closes the hosting activity. Null when there is
     * no address or it has no code.
     */
    public static View buildAddressView(View view, JSONObject address, boolean selectable) {
        final String code = ItemBase.getCode(address);
        if (view == null || code == null)
            return null;
        String title = JsonUtils.getString("title", address);
        String text = JsonUtils.getString("address", address);
        ((TextView) view.findViewById(R.id.TxtAddressTitle)).setText(title != null ? title : code);
        ((TextView) view.findViewById(R.id.TxtAddressText)).setText(text != null ? text : "");
        view.setTag(code);
        if (selectable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAddress = code;
                    ((Activity) v.getContext()).finish();
                }
            });
        }
        return view;
    }
}
