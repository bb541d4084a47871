/*
 * Lets game screens react to stats updates while they are in the foreground. onResume registers a
 * receiver for the update-game-state broadcast, and onPause unregisters it. When a broadcast
 * arrives, the receiver looks up the stored Stats record for the current user whose content
 * matches the intent's game name, then hands that record to the subclass through
 * onGameStatsLoaded. The static gameFilter is read by the match history screen to narrow its
 * queries to one game.
 */
package app.telmerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.json.JSONObject;

import ir.apgol.teachmebank.R;

import app.core.BaseFragment;
import app.core.BaseApplication;
import app.core.LocalDataStore;
import app.invites.InviteAppBase;

/** Base fragment that reloads game stats when an update broadcast arrives */

public abstract class BaseGameFragment extends BaseFragment {

    /**
     * Non-null only between onResume and onPause, because onPause clears it so the next resume
     * builds a fresh receiver.
     */
    public BroadcastReceiver updateReceiver;
    /**
     * Shared by all instances. populateMatches uses it as a content filter, and when it is null
     * the completed list runs no query.
     */
    public static String gameFilter;

    @Override
    public int getLayoutResId() {
        return R.layout.bravitra_fragment_game_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Only a receiver that onResume registered is unregistered.
        if( updateReceiver != null ){
            unregisterReceiverCompat(updateReceiver);
            updateReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if( getHostActivity().getActionBar() != null )
            getHostActivity().getActionBar().show();
        if( updateReceiver == null ){
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Aborting an ordered broadcast keeps lower-priority receivers from also
                    // handling this update.
                    if( isOrderedBroadcast() )
                        abortBroadcast();
                    Bundle data = intent.getExtras();
                    // An intent without extras is ignored.
                    if( data == null )
                        return;
                    String gameId = null;
                    if( data.containsKey("GameName") )
                        gameId = data.getString("GameName");
                    JSONObject updatedGame = null;
                    // Without a GameName extra nothing is loaded. Otherwise the query matches
                    // Stats records whose discussion is the user's code and whose content matches
                    // the game id. If no record is found, the subclass is not called.
                    if( gameId != null ){
                        LocalDataStore gmManager = BaseApplication.matchStore;
                        String key = BaseApplication.userProfile.getCode();
                        updatedGame = gmManager.database.findItem(null,
                                gmManager.database.discussionEquals(key) + " AND " +
                                        gmManager.database.categoryEquals("Stats") +
                                        " AND " + gmManager.database.contentLike(gameId));
                        if( updatedGame == null )
                            return;
                        onGameStatsLoaded(updatedGame);
                    }
                }
            };
        }
        registerReceiverCompat(updateReceiver, new IntentFilter("ir.farsatech.bravitra.updategamestate"));
        super.onResume();
    }

    @Override
    public void setupViews() {

    }

    /**
     * Receives the found Stats record and is never called with null.
     */
    public abstract void onGameStatsLoaded(JSONObject game);

}
