package app.telmerix;

import org.json.JSONObject;

import app.net.ResponseCallback;
import app.common.AppGlobals;
import app.core.BaseApplication;
import app.attach.CompatUtils;

public final class BurnedMatchSyncCallback extends ResponseCallback{
    public final String matchKey;
    public final int burnedCount;

    public BurnedMatchSyncCallback(String key, int burned){
        matchKey = key;
        burnedCount = burned;
    }

    /**
     * The stored results are cleared after any response, so they are not sent twice. The _BURNED
     * counter is removed once the match holds the owner key; otherwise it goes up by one.
     */
    @Override
    public final void onResponse(JSONObject response) {
        if( response.has(BaseApplication.keys.getKey()) ){
            AppGlobals.removePref(matchKey+"_BURNED");
        } else
            AppGlobals.savePrefInt( CompatUtils.concat(matchKey, "_BURNED"), burnedCount + 1);
        AppGlobals.removePref(matchKey+"_COUNTS");
        AppGlobals.removePref(matchKey+"_CORRECTS");
        AppGlobals.removePref(matchKey+"_WRONGS");
        AppGlobals.removePref(matchKey+"_POINTS");
    }

    /**
     * On error the stored prefs stay, so populateMatches sends them again on its next run.
     */
    @Override
    public final void onError(String message) {

    }

    @Override
    public final void onBytes(byte[] bytes) {

    }
}
