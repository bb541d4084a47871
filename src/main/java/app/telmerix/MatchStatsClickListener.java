/*
 * Handles taps on a match row. It loads the match by the row's tag and may send the host back to
 * its main views. It may also start a server sync of the match state, and it then flips the row's
 * stats panel between shown and hidden. No request is sent while the progress bar is showing or
 * when the tap is closing the panel.
 */
package app.telmerix;

import android.view.View;
import android.widget.ProgressBar;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.attach.JsonResultTask;
import app.invites.InviteActions;
import app.invites.InviteAppBase;
import app.invites.UpdateMatchesCallback;

/**
 * Toggles the stats of a match row and syncs the match state when needed
 * */

public final class MatchStatsClickListener implements View.OnClickListener{

    public final TelmeRixHistoryFragment fragment;

    public MatchStatsClickListener(TelmeRixHistoryFragment owner){
        fragment = owner;
    }

    @Override
    public final void onClick(View v) {
        View hostLayout = v.findViewById(R.id.LinMatchStatsHolder);
        ProgressBar prg = v.findViewById(R.id.Prg_MatchLoadingBar);
        String matchKey = v.getTag().toString();
        JSONObject match = BaseApplication.matchStore.loadData(matchKey);
        String quizCode = ItemBase.getCode(match);
        if( match != null && quizCode != null ){
            // -1 means no _BURNED pref exists for the quiz code. When that holds and the record
            // has no entry under the user's code, the host's setupViews runs and the panel is not
            // toggled. The host must be a GameViewerActivity for this cast.
            boolean notOffered = BaseApplication.prefs.getInt(quizCode + "_BURNED", -1) == -1;
            if( notOffered && !match.has(BaseApplication.userProfile.getCode()) ){
                ((GameViewerActivity)fragment.getHostActivity()).setupViews();
                return;
            }
            // Only matches without a finish entry are synced, and only when the panel is about to
            // open.
            if( !match.has("finish") && prg.getVisibility() != View.VISIBLE &&
                    hostLayout.getVisibility() != View.VISIBLE ){
                String syncUrl = Downloader.buildUrl("Matches/Sync/mid:"+matchKey);
                JsonResultTask updateMatchState = Downloader.createTask(new UpdateMatchesCallback(
                        BaseApplication.getAppContext(), matchKey, syncUrl
                ));
                updateMatchState.setProgressBar(prg);
                updateMatchState.execute(syncUrl);
            }
        }
        // This also runs when the match is missing from the store, so the panel still toggles.
        if( hostLayout.getVisibility() == View.VISIBLE )
            hostLayout.setVisibility(View.GONE);
        else
            hostLayout.setVisibility(View.VISIBLE);
    }
}
