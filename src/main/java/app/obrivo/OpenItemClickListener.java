package app.obrivo;

import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

import solravia.TeachMeBankConfig;

/**
 * Dialog button handler that offers the given item for download or with ads, whichever button was
 * pressed.
 */
public final class OpenItemClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final JSONObject item;

    /**
     * Instantiates a new listener to open an item.
     *
     * @param context the context
     * @param item    the given item
     */
    public OpenItemClickListener(Context context, JSONObject item) {
        this.context = context;
        this.item = item;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        TeachMeBankConfig.offerDownloadOrAds(context, item, true);
    }
}
