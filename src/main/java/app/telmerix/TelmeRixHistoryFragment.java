/*
 * Shows the user's match history in two tabbed lists and keeps them current. Rows load five at a
 * time: the completed list comes from a SQL query on the local database, and the other list from
 * the match store's query. While rows are built, each match that has a saved burned result but no
 * entry under the user's code is posted to the server. Row taps go to MatchStatsClickListener, row
 * buttons go to MatchRowClickDelegate, and the plus row goes to MoreMatchesClickListener.
 * updateMatch refreshes one row after its record changes.
 */
package app.telmerix;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import ir.apgol.teachmebank.R;

import app.core.BaseFragment;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.core.LocalDataStore;
import app.attach.AttachmentDialogs;
import app.attach.JsonResultTask;
import app.http.ProgressDialogBuilder;
import app.invites.InviteActions;
import app.invites.InviteAppBase;
import app.invites.MatchStore;
import app.invites.MatchSyncCallback;
import app.invites.MatchViewBinder;
import app.json.JsonUtils;

/** History of game matches, split into completed and not completed lists */

public class TelmeRixHistoryFragment extends BaseFragment{

    /**
     * Set in setupViews. The click listeners and updateMatch find rows here by their tag.
     */
    public LinearLayout completedLayout, notCompletedLayout;
    public ImageView refreshButton;
    /**
     * Spins the refresh icon one full turn around its own centre. The same instance is reused on
     * every refresh tap.
     */
    public final RotateAnimation refreshAnimation = new RotateAnimation( 0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );

    @Override
    public final int getLayoutResId() {
        return R.layout.bravitra_fragment_game_matches_history;
    }

    @Override
    public final void setupViews() {
        TabLayout gMatchesTabLayout = (TabLayout) findView(R.id.gMatchesTabLayout);
        gMatchesTabLayout.setTag("Inited !");
        TabLayout.OnTabSelectedListener listener = new TabPageSwitchListener(
                (ScrollView) findView(R.id.tab1),
                (ScrollView) findView(R.id.tab2)
        );
        gMatchesTabLayout.addOnTabSelectedListener( listener );


        completedLayout = (LinearLayout) findView(R.id.linCompeted);
        notCompletedLayout = (LinearLayout) findView(R.id.linNotCompeted);
        refreshButton = (ImageView) findView(R.id.imgRefreshHistory);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If syncFinishedMatches returns false, a toast is shown instead of the spin. When
                // it returns true, the icon spins once per second with no end count set here.
                if( ((GameViewerActivity)getHostActivity()).syncFinishedMatches() ){
                    refreshAnimation.setRepeatCount(Animation.INFINITE);
                    refreshAnimation.setDuration(1000);
                    refreshButton.startAnimation(refreshAnimation);
                }
                else
                    BaseApplication.toastRes(R.string.str_no_match_found);
            }
        });

    }



    /**
     * Builds one list or extends it. When loadOld is false, the layout is cleared and the first
     * page of five is loaded. When loadOld is true, the child count becomes the offset, so older
     * rows are appended below the ones already shown.
     */
    public final void populateMatches( LinearLayout layout, boolean loadOld ){
        boolean islocal = layout.equals(completedLayout);
        int tableRaws = loadOld ? layout.getChildCount() : 0;
        // Once a full page is shown, the child count includes the plus row. Example: five rows
        // plus the plus row make 6 children, giving offset 5; after a second page, 11 children
        // give offset 10.
        if( tableRaws >= 6 )
            tableRaws--;
        JSONObject histories = null;
        if( islocal ){
            LocalDataStore matchManager = BaseApplication.matchStore;
            String filter = BaseGameFragment.gameFilter;
            // With no game filter, the completed list runs no query and shows the empty message.
            if( filter != null ){
                String ownerKey = BaseApplication.userProfile.getCode();
                // Selects Matches whose content matches the filter and also matches the user's
                // code, a LIKE wildcard and the code again, with the newest first.
                String where = matchManager.database.contentLike(filter) + " AND " +
                        matchManager.database.categoryEquals("Matches") + " AND " +
                        matchManager.database.contentLike(ownerKey + "%" + ownerKey) +
                        " ORDER By `_create` DESC ";
                // Offset 0 gives a bare LIMIT 5. An offset of 5 gives LIMIT 5 OFFSET 5.
                String limit = tableRaws >= 1 ? "LIMIT 5 OFFSET " + tableRaws : "LIMIT 5 ";
                histories = matchManager.database.findItemsMap(null, "*", where, limit);
            }
        } else {
            MatchStore matchManager = BaseApplication.matchStore;
            // The not-completed list uses the same page size and offset, and the same game filter,
            // which may be null here.
            histories = matchManager.queryMatches(5, tableRaws, BaseGameFragment.gameFilter);
        }
        // drop the previous "more" button before appending older rows
        if( loadOld && (layout.findViewWithTag("more_pic") != null) )
            layout.removeViewAt(layout.getChildCount()-1);
        //addapt layout to new data set
        if(!loadOld)
            layout.removeAllViews();
        // Ends up holding either the empty-message row or the plus row, and it is added last.
        View rowView = null;
        if( histories == null || histories.length() == 0 ){
            // When a later page comes back empty, the rows already shown stay and nothing is
            // added, so the plus row removed above does not return.
            if( layout.getChildCount() >= 1 )
                return;
            rowView = getInflater().inflate(R.layout.fallon_adaptor_pattern_item_center, null);
            TextView emptyMessage = rowView.findViewById(R.id.TxtListViewItem);
            emptyMessage.setText(R.string.str_online_games_no_match);
        } else{
            // Each key is used to reload the full record. Records that are missing or lack a mode
            // are skipped, so a page can show fewer than five rows.
            String[] keys = JsonUtils.getKeys(histories);
            for (String key : keys) {
                JSONObject history = BaseApplication.matchStore.loadData(key);
                if(history == null)
                    continue;
                if (JsonUtils.get("mode", history) == null) continue;

                View ll = getInflater().inflate(R.layout.
                        bravitra_pattern_online_matches_single_mode_view, null);
                int saAppId = InviteAppBase.subApp.getSubAppId();
                // The binder may return null. In that case the row is neither wired up nor added.
                ll = MatchViewBinder.bindMatchView(ll, BaseApplication.getResourceString(saAppId), history);

                if( ll != null ) {
                    // A burned count of 0 or more marks a result saved on the device. If the
                    // record has no entry under the user's code, the cached stats are posted.
                    // Missing prefs default to a count of 1 and to zero corrects, wrongs and
                    // points.
                    int burnedCount = BaseApplication.prefs.getInt(key+"_BURNED", -1);
                    if( burnedCount >= 0 && !history.has(BaseApplication.userProfile.getCode()) ){
                        int counts = BaseApplication.prefs.getInt(key+"_COUNTS", 1);
                        int currenctCorrects = BaseApplication.prefs.getInt(key+"_CORRECTS", 0);
                        int currentWrongs = BaseApplication.prefs.getInt(key+"_WRONGS", 0);
                        int currentPoints = BaseApplication.prefs.getInt(key+"_POINTS", 0);
                        JSONObject syncData = new JSONObject();
                        syncData = JsonUtils.put(syncData, "count", counts);
                        syncData = JsonUtils.put(syncData, "correct", currenctCorrects);
                        syncData = JsonUtils.put(syncData, "wrong", currentWrongs);
                        syncData = JsonUtils.put(syncData, "points", currentPoints);
                        FragmentActivity context = getHostActivity();
                        JSONObject body = new JSONObject();
                        // The values are copied into bracketed game_results form keys for the
                        // request body.
                        body = JsonUtils.put(body, "game_results[count]", JsonUtils.get("count", syncData));
                        body = JsonUtils.put(body, "game_results[correct]", JsonUtils.get("correct", syncData));
                        body = JsonUtils.put(body, "game_results[wrong]", JsonUtils.get("wrong", syncData));
                        body = JsonUtils.put(body, "game_results[points]", JsonUtils.get("points", syncData));
                        String url = Downloader.buildUrl("Matches/sync/mid:"+key);
                        ProgressDialogBuilder loadingDialog = AttachmentDialogs.createLoadingDialog(context);
                        loadingDialog.setMessage(BaseApplication.getResourceString(R.string.str_online_games_syncing_match));
                        JsonResultTask httpTask = Downloader.createTask(
                                new MatchSyncCallback(context, new BurnedMatchSyncCallback(key, burnedCount), url, key)
                        );
                        httpTask.setBodyParams(body);
                        httpTask.progressDialog = loadingDialog;
                        httpTask.execute(url);
                    }

                    final ProgressBar pr = ll.findViewById(R.id.Prg_MatchLoadingBar);
                    // The loading bar starts hidden, and MatchStatsClickListener only starts a
                    // sync while it is not visible.
                    pr.setVisibility(View.INVISIBLE);
                    ll.setOnClickListener(new MatchStatsClickListener(this));

                    Button btn = ll.findViewById(R.id.btn_online_games_vs_sign);
                    // Completed rows get a stats label and the other list gets a play label. The
                    // binder must set the row's tag, since it is copied to the button so the
                    // button can find its row.
                    btn.setText(islocal ? R.string.str_show_stats : R.string.str_game_play);
                    btn.setTag(ll.getTag().toString());
                    btn.setOnClickListener(new MatchRowClickDelegate(this));

                }
                if( ll != null )
                    layout.addView(ll);
            }
            // Fewer than five keys marks the last page, so no plus row is added. Exactly five keys
            // add one even if no older matches remain, because skipped keys still count.
            if( 5 > histories.length() )
                return;
            rowView = getInflater().inflate(R.layout.fallon_view_image_center_50dp, null);
            rowView.setTag("more_pic");
            ((ImageView)rowView.findViewById(R.id.ImgImageViewer)).setImageResource(R.drawable.icon_plus);
            rowView.setOnClickListener(new MoreMatchesClickListener(this, layout));

        }
        layout.addView(rowView);
    }

    /**
     * Looks for the row in the completed list first. If the row is only in the not-completed list
     * and the record now has an entry under the user's code, both lists are rebuilt from their
     * stores. Otherwise the existing row is rebound in place.
     */
    public final void updateMatch(String qkey){
        JSONObject item = BaseApplication.matchStore.loadData(qkey);
        String key = ItemBase.getCode(item);
        // If no code is found for the key, nothing changes.
        if( key == null )
            return;
        View matchView = completedLayout.findViewWithTag(key);
        boolean fromLocal = false;
        if( matchView == null ){
            matchView = notCompletedLayout.findViewWithTag(key);
            fromLocal = true;
        }
        // A match not shown in either list is ignored.
        if( matchView != null ){
            if( fromLocal && item.has(BaseApplication.userProfile.getCode()) ){
                populateMatches(completedLayout, false);
                populateMatches(notCompletedLayout, false);
            } else {
                int saAppId = InviteAppBase.subApp.getSubAppId();
                MatchViewBinder.bindMatchView(matchView, BaseApplication.getResourceString(saAppId), item);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both lists are rebuilt from the first page on every resume, so older pages loaded
        // earlier are dropped.
        populateMatches(completedLayout, false);
        populateMatches(notCompletedLayout, false);
    }

}
