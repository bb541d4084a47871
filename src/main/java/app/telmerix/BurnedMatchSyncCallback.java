/*
 * Handles the server reply to a burned-match sync. If the reply contains the current user's code,
 * the match's burned flag is removed. Otherwise the flag is saved one higher, so the history
 * screen posts the result again.
 */
package app.telmerix;

import org.json.JSONObject;

import app.net.ResponseCallback;
import app.core.BaseApplication;
import app.attach.CompatUtils;

public final class BurnedMatchSyncCallback extends ResponseCallback{
    public final String matchKey;
    public final int burnedCount;

    public BurnedMatchSyncCallback(String key, int burned){
        matchKey = key;
        burnedCount = burned;
    }

    @Override
    public final void onJson(JSONObject response) {
        if( response.has(BaseApplication.userProfile.getCode()) ){
            BaseApplication.removePref(matchKey+"_BURNED");
        } else
            BaseApplication.savePrefInt( CompatUtils.concat(matchKey, "_BURNED"), burnedCount + 1);
        // In both cases the cached counts, corrects, wrongs and points for the match are dropped.
        BaseApplication.removePref(matchKey+"_COUNTS");
        BaseApplication.removePref(matchKey+"_CORRECTS");
        BaseApplication.removePref(matchKey+"_WRONGS");
        BaseApplication.removePref(matchKey+"_POINTS");
    }

    @Override
    public final void onResult(String message) {

    }

    @Override
    public final void onBytes(byte[] bytes) {

    }
}
