/*
 * Abstract activity that hosts the game screens in FrameViewExecutor and keeps unfinished matches
 * synced with the server. The constructor builds syncRunnable, which sends one SyncAll request for
 * the current game's unfinished matches and retries every syncIntervalMs when nothing could be
 * sent. onResume registers the invite and sync receivers, starts a sync when online and handles
 * quick-game intent extras; onPause unregisters the receivers and cancels the runnable, so the two
 * must stay paired. The static sRequestDialog and sInviteHandled are shared by every instance and
 * by the invite receiver.
 */
package app.telmerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.attach.AttachmentDialogs;
import app.attach.CompatUtils;
import app.attach.ItemsDatabase;
import app.attach.JsonResultTask;
import app.core.BaseFragment;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.core.LocalDataStore;
import app.core.DelayedViewSwitch;
import app.core.SimpleFragmentActivity;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;
import app.invites.InviteAppBase;
import app.invites.InviteActions;
import app.invites.SyncAllCallback;
import app.screen.BackHandlerScreen;
import app.json.JsonUtils;

/*
Hosts the game screens, keeps unfinished matches synced with the server
and handles incoming friendly match invites.
*/
public abstract class GameViewerActivity
extends
SimpleFragmentActivity
{
    /**
     * Delay in milliseconds between sync attempts; used both by syncRunnable's retry and by
     * syncReceiver's rescheduling.
     */
    public final int syncIntervalMs;

    public GameViewerActivity()
    {
        super();

        syncIntervalMs = 6000;

        // syncRunnable reposts itself only when syncFinishedMatches returns false; after a request
        // is sent, the next post comes from syncReceiver.
        syncRunnable = new Runnable()
        {
            @Override
            public final void run()
            {
                if(!syncFinishedMatches())
                {
                    // Removing before posting leaves a single pending copy on the main handler, so
                    // repeated runs do not stack retries.
                    SystemUtils.mainHandler.removeCallbacks(this);
                    SystemUtils.mainHandler.postDelayed(this, syncIntervalMs);
                }
            }
        };
    }

    /**
     * Builds and sends one SyncAll request covering every unfinished match of
     * BaseGameFragment.gameFilter; returns true only when the request was started, false when
     * offline, when no game filter is set or when no unfinished match is found.
     */
    public static boolean syncFinishedMatches()
    {
        Context app = BaseApplication.appContext;
        if(!SystemUtils.isNetworkConnected())
        {
            return false;
        }

        LocalDataStore matches = BaseApplication.matchStore;
        InviteAppBase sub = InviteAppBase.subApp;
        sub.getClass();
        String currentGame = BaseGameFragment.gameFilter;
        // Stays null when no game filter is set, which makes the method return false below.
        JSONObject matchList = null;
        if(currentGame == null)
        {
            matches.getClass();
        }
        else
        {
            // unfinished-by-game
            matches.database.getClass();
            String and = ItemsDatabase.categoryEquals("Matches");
            matches.database.getClass();
            String filter = ItemsDatabase.contentLike(currentGame);
            matches.database.getClass();
            String notFinished = ItemsDatabase.contentNotLike("finish");
            // The combined filter selects rows in the Matches category whose content contains the
            // game name and does not contain the word finish.
            and = and + " AND " + filter + " AND " + notFinished;

            JSONObject allLinks = matches.database.findItemsMap(null, "*", and, null);
            // A result without a top-level code key is read as a map keyed by match id; a result
            // with one is read as a single item record whose code is the only id.
            if(allLinks == null || !allLinks.has("code"))
            {
                String[] keys = JsonUtils.getKeys(allLinks);
                if(keys != null)
                {
                    for(String matchID : keys)
                    {
                        // Each id is mapped to itself, since only the keys are used from here on.
                        allLinks = JsonUtils.put(allLinks, matchID, (Object)matchID);
                    }
                    matchList = allLinks;
                }
            }
            else
            {
                // one item selected
                String id = ItemBase.getCode(allLinks);
                matchList = JsonUtils.put(new JSONObject(), id, (Object)id);
            }
        }

        if(matchList == null)
        {
            return false;
        }

        int matchCount = matchList.length();
        if(matchCount == 0)
        {
            return false;
        }

        String[] IDs = JsonUtils.getKeys(matchList);
        JSONObject unfinishedMatches = new JSONObject();
        // Each id is checked again against its loaded record: only records that load and have no
        // finish key count as unfinished, whatever the text filter matched.
        for(String id : IDs)
        {
            JSONObject obj = BaseApplication.matchStore.loadData(id);
            if(obj != null && !obj.has("finish"))
            {
                unfinishedMatches = JsonUtils.put(unfinishedMatches, id, 1);
            }
        }

        matchCount = unfinishedMatches.length();
        if(matchCount == 0)
        {
            return false;
        }

        IDs = JsonUtils.getKeys(unfinishedMatches);
        if(IDs == null)
        {
            return false;
        }

        matchCount = IDs.length;
        if(matchCount == 0)
        {
            return false;
        }

        int apiVersion = InviteActions.initialState;
        JSONObject result = new JSONObject();
        for(String id : IDs)
        {
            // One form parameter per match, for example ids 12 and 15 give MidList[12]=1 and
            // MidList[15]=1 in the request body.
            result = JsonUtils.put(result, CompatUtils.concat3("MidList[", id, "]"), 1);
        }
        String command = Downloader.buildUrl("Matches/SyncAll");
        SyncAllCallback callback = new SyncAllCallback(BaseApplication.getAppContext(), command);
        // The task posts the parameters to the Matches/SyncAll URL, and SyncAllCallback receives
        // the JSON reply.
        JsonResultTask syncTask = Downloader.createTask(callback);
        syncTask.setBodyParams(result);
        syncTask.execute(command);
        return true;
    }

    public abstract boolean isGameReady();

    /**
     * Called on the quick-game path in onResume to build the screen placed in FrameViewExecutor.
     */
    public abstract GameProgressScreen createProgressScreen();

    public abstract void setupViews();

    public abstract void loadGame();

    // bind
    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        if(null != getActionBar())
        {
            getActionBar().hide();
        }

        LinearLayout linTopViewHolder = (LinearLayout) findViewById(R.id.linTopViewHolder);
    }

    @Override
    public final int getThemeId()
    {  
        return -1;
    }

    @Override
    public final void onSlideMenuReady()
    {
        
    }

    @Override
    public final ItemBase getNavigationModel()
    {
        // The shared match store serves as the navigation model.
        return BaseApplication.matchStore;
    }

    public final Runnable syncRunnable;

    /**
     * Grows by 200 per press on a game screen and is reset to 0 one second after each press; for
     * example, a first press gives 200 and a second press within that second gives 400, which
     * exits the app.
     */
    public int backPressCount = 0;

    @Override
    public final void onBackPressed()
    {
        // Back presses are handled in priority order: open sliding menu, action overlay, game
        // screen, history or offers screen, exit-guarded screen, back-handler screen, then the
        // default.
        if(slidingMenu != null && slidingMenu.isMenuShowing())
        {
            slidingMenu.toggle();
            return;
        }

        // An open action overlay is hidden and its fragment removed instead of leaving the current
        // screen.
        if(this.findViewById(R.id.FrameActionExecutor).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.FrameActionExecutor).setVisibility(View.GONE);

            // remove executors immediately
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fm.findFragmentById(R.id.FrameActionExecutor));
            // Commits synchronously and even after state was saved, so the overlay is gone before
            // this press returns.
            ft.commitNowAllowingStateLoss();
            return;
        }

        BaseFragment screen = getCurrentFragment();
        // A game screen, or no screen at all, needs two presses in a row to leave the app.
        if(screen == null || screen instanceof BaseGameFragment)
        {
            backPressCount += 200;

            // second press in a row leaves the app
            if(backPressCount == 200*2)
            {
                BaseApplication.exitApp(this);
            }
            BaseApplication.showToastMessage("Press again to exit");
            SystemUtils.mainHandler.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        backPressCount = 0;
                    }
                },
                1000
            );
            return;
        }

        if(screen instanceof TelmeRixHistoryFragment ||
            screen instanceof FriendlyOffersFragment)
        {
            // History and offers screens are popped from the back stack directly.
            getSupportFragmentManager().popBackStack();
            return;
        }

        if(screen instanceof ExitGuardScreen)
        {
            // A guarded screen consumes the press unless it allows exit.
            if(((ExitGuardScreen)screen).isExitAllowed())
            {
                super.onBackPressed();

                screen = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentTag());
            }
            return;
        }

        if(screen instanceof BackHandlerScreen)
        {
            handleBackAndActionBar();
        }
        else
        {
            super.onBackPressed();
            // currentFragment is refreshed after the default pop so it matches the screen now
            // shown.
            currentFragment = getCurrentFragment();
        }
    }

    /**
     * Null while unregistered; onPause clears both fields, so each onResume builds and registers
     * fresh receivers.
     */
    public BroadcastReceiver inviteReceiver = null;
    public BroadcastReceiver syncReceiver = null;

    @Override
    public final void onPause()
    {
        super.onPause();
        if(inviteReceiver != null)
        {
            unregisterReceiver(inviteReceiver);
            inviteReceiver = null;
        }

        if(syncReceiver != null)
        {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        // The pending sync is cancelled so it does not run while the activity is paused.
        SystemUtils.mainHandler.removeCallbacks(syncRunnable);
    }

    @Override
    public final int getLoadingViewId()
    {
        return R.id.IncRouterLoading;
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.bravitra_activity_gameviwer;
    }

    @Override
    public final int getContainerId()
    {
        // The same container id is used by the fragment replace on the quick-game path.
        return R.id.FrameViewExecutor;
    }

    @Override
    public final void onResume()
    {
        // Set before super.onResume so static helpers that read BaseApplication.appContext reach
        // this activity.
        BaseApplication.appContext = this;
        super.onResume();

        // register receiver for invite messages from server
        if(inviteReceiver == null)
        {
            inviteReceiver = new BroadcastReceiver()
            {
                @Override
                public final void onReceive(Context context, Intent intent)
                {
                    // cancel the broadcast from other displayers of messages
                    if(isOrderedBroadcast())
                    {
                        abortBroadcast();
                    }

                    if(intent.getExtras() == null ||
                       !intent.getExtras().containsKey("invite_id"))
                    {
                        return;
                    }

                    Bundle reveiver = intent.getExtras();
                    String invite_id = reveiver.getString("invite_id");
                    // The invite id only names a record; the invite itself is read from the chat
                    // store.
                    JSONObject invite = BaseApplication.chatStore.readRecord(invite_id);
                    if(invite == null)
                    {
                        return;
                    }

                    GameViewerActivity activity = GameViewerActivity.this;
                    // An invite is dropped while another is being handled or while
                    // FriendlyOffersFragment holds a pending match id.
                    if(GameViewerActivity.sInviteHandled ||
                       app.telmerix.FriendlyOffersFragment.pendingMatchId != null)
                    {
                        return;
                    }
                    // Set before the dialog is shown, so later broadcasts stop at the check above.
                    GameViewerActivity.sInviteHandled = true;

                    // ignored if a match request is running
                    boolean isRequesting = GameViewerActivity.sRequestDialog == null ? false : true;
                    if(isRequesting)
                    {
                        return;
                    }

                    String id = ItemBase.getCode(invite);
                    String matchType = ItemBase.getString2("game", invite);
                    if(id == null)
                    {
                        return;
                    }

                    // pendingInvites maps an invite id to its last request time; a repeat of a
                    // pending id is shown again only when its edit time is close to that time.
                    if(activity.pendingInvites.has(id))
                    {
                        // evaluate if new invite is close to previous one
                        long lastRequestTime = JsonUtils.getLong(id, activity.pendingInvites);
                        String currentInviteTimeStr = ItemBase.getString2("edit", invite);
                        long currentInviteTime = -1;
                        if(currentInviteTimeStr != null)
                        {
                            String[] formats = FormatUtils.formats;
                            try
                            {
                                currentInviteTime = Long.parseLong(currentInviteTimeStr);
                            }
                            catch(Exception e)
                            {
                                currentInviteTime = -1;
                            }
                        }

                        // For example, a stored time of 1000 and an edit time of 1030 give delta
                        // 30, so the entry is removed and the dialog shown; an edit time of 1100
                        // gives 100, so the invite is dropped.
                        int deltaSec = 60;
                        long delta = Math.abs(currentInviteTime - lastRequestTime);
                        // A missing or unparsable edit time leaves -1, which never drops the
                        // invite.
                        if(currentInviteTime != -1 && delta >= deltaSec)
                        {
                            return;
                        }

                        activity.pendingInvites.remove(id);
                    }

                    InviteDialogTask pendingInvite = new InviteDialogTask(activity, invite, matchType, id);
                    // The dialog task runs at once on the receiver's thread rather than being
                    // posted.
                    pendingInvite.run();
                }
            };
        }

        registerReceiver(inviteReceiver,new IntentFilter("ir.apgol.telvorix.gaming.friendly_match_ask"));

        if(syncReceiver == null)
        {
            syncReceiver = new BroadcastReceiver()
            {
                @Override
                public final void onReceive(Context context, Intent intent)
                {
                    // SyncAll and network-connected broadcasts fall through to the rescheduling
                    // below; a Sync broadcast with finish updates one match and returns; any other
                    // broadcast is ignored.
                    if(intent.hasExtra("SyncAll"))
                    {
                        ;
                    }
                    else if(intent.getAction().equals("ir.farsatech.adk.networkconnected.action"))
                    {
                        ;
                    }
                    else if(intent.hasExtra("Sync") && intent.hasExtra("finish"))
                    {
                    // a single match was synced, update its view
                    BaseFragment displayed = getCurrentFragment();
                    if (!(displayed instanceof TelmeRixHistoryFragment))
                    {
                        return;
                    }

                    TelmeRixHistoryFragment screen = (TelmeRixHistoryFragment) displayed;
                    screen.updateMatch(intent.getExtras().getString("Sync"));
                        return;
                    }
                    else
                    {
                        return;
                    }

                    // schedule the next sync
                    Handler handler = SystemUtils.mainHandler;
                    handler.removeCallbacks(syncRunnable);
                    handler.postDelayed(syncRunnable, syncIntervalMs);

                    // update displayed matches
                    BaseFragment displayed = getCurrentFragment();
                    if(!(displayed instanceof TelmeRixHistoryFragment))
                    {
                        return;
                    }

                    // The list of synced game ids comes from the SYNCALL_GAMES_LIST extra; without
                    // it, the history screen is not touched.
                    if(!intent.hasExtra("SYNCALL_GAMES_LIST"))
                    {
                        return;
                    }

                    Bundle reveiver = intent.getExtras();
                    String[] GamesList = reveiver.getStringArray("SYNCALL_GAMES_LIST");
                    for(String game_id : GamesList)
                    {
                        TelmeRixHistoryFragment screen = (TelmeRixHistoryFragment) displayed;
                        screen.updateMatch(game_id);
                    }
                    
                    TelmeRixHistoryFragment pageScreen = (TelmeRixHistoryFragment) displayed;
                    // update refresh button
                    Animation ani = pageScreen.refreshAnimation;
                    // The refresh button switches to a green checkmark only while its animation is
                    // running; RefreshResetTask is posted to run 1000 ms later.
                    if(ani.hasStarted() && !ani.hasEnded())
                    {
                        Runnable changeToCheckmarkRunnable;
                        // if refresh is animating, show green checkmark
                        pageScreen.refreshButton.clearAnimation();
                        pageScreen.refreshButton.setBackgroundResource(R.drawable.shape_circle_bordered_darkgreen_2dp_background_darkgreen);
                        pageScreen.refreshButton.setImageResource(R.drawable.img_clipart_checkmark);
                    
                        handler = SystemUtils.mainHandler;

                        changeToCheckmarkRunnable = new RefreshResetTask(pageScreen);

                        handler.postDelayed(
                            changeToCheckmarkRunnable,
                            1000
                        );
                    }
                    else
                    {
                        return;
                    }
                }   
            };
        }
        int apiVersion = InviteActions.initialState;
        // Both the match-update action and the network-connected action reach syncReceiver.
        IntentFilter filter = new IntentFilter("ir.farsatech.bravitra.updatematches");
        filter.addAction("ir.farsatech.adk.networkconnected.action");
        registerReceiver(syncReceiver, filter);

        // sync right away when online
        if(SystemUtils.isNetworkConnected())
        {
            // Runs on the spot rather than being posted; if nothing was sent, the runnable
            // schedules its own retry.
            syncRunnable.run();
        }

        Bundle extras = getIntent().getExtras();
        // A quick-game intent opens the progress screen and asks the server for an online match.
        if(extras != null && extras.containsKey("QUICK_GAME_NAME"))
        {
            String filter1 = extras.getString("QUICK_GAME_NAME");
            String filter2 = extras.getString("QUICK_GAME_FILTER");

            // check if this is continue or request new match
            int finishedGames = BaseApplication.matchStore.countMatches(filter1);
            
            int requirementDegree = InviteAppBase.maxOpenMatches();
            // No new match is started when the finished count reaches the value from
            // maxOpenMatches.
            if(finishedGames >= requirementDegree)
            {
                // show message about prev games not played yet
                BaseApplication.toastRes(R.string.str_you_have_not_finished_games);
                return;
            }
            
            // The static filter set here is read by syncFinishedMatches and by requestOnlineMatch.
            BaseGameFragment.gameFilter = filter1;

            BaseFragment router = this.createProgressScreen();
            router.getClass();
            // The loading view is shown and the container hidden and cleared before the new screen
            // replaces its content.
            if(loadingView != null)
            {
                loadingView.setVisibility(View.VISIBLE);
            }
            fragmentContainer.setVisibility(View.INVISIBLE);
            fragmentContainer.removeAllViews();

            this.currentFragment = router;
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            // The transaction is added to the back stack under the screen's toString, and the same
            // string is the fragment tag.
            ft.addToBackStack(router.toString());
            
            ft.replace(R.id.FrameViewExecutor, this.currentFragment, router.toString());
            ft.commit();

            // DelayedViewSwitch is posted to run 500 ms later.
            SystemUtils.mainHandler.postDelayed(new DelayedViewSwitch(this), 500);
            // request
            requestOnlineMatch(filter2);

            // The extras are removed so a later resume does not start another request.
            getIntent().removeExtra("QUICK_GAME_NAME");
            getIntent().removeExtra("QUICK_GAME_FILTER");
        }
    }

    /**
     * Starts an online match search for the current game with the given filter, unless a request
     * is already running or the device is offline.
     */
    public final void requestOnlineMatch(String gameFilter)
    {
        // Either counter being at least 1 means a request is already running, so a second one is
        // refused with a toast.
        if(requestingFlag >= 1 ||
            requestPending >= 1
           )
        {
            BaseApplication.toastRes(R.string.str_already_requesting);
            return;
        }

        Context app = BaseApplication.appContext;
        if(!SystemUtils.isNetworkConnected())
        {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
            return;
        }

        // Both counters are set before the request is sent, so calls made meanwhile hit the guard
        // above.
        requestingFlag = 1;
        requestPending = 1;

        // The static dialog also makes the invite receiver ignore invites while a request is
        // running.
        GameViewerActivity.sRequestDialog = AttachmentDialogs.createLoadingDialog(this);
        // The Handler is bound to the calling thread's looper and passed to the callback.
        Handler handler = new Handler();
        
        GameViewerActivity.sRequestDialog.setMessage(BaseApplication.getResourceString(R.string.str_online_games_requesting_match_please_wait));
        MatchSearchCallback callback = new MatchSearchCallback(this, this, gameFilter, handler);
        InviteAppBase sub = InviteAppBase.subApp;
        sub.getClass();
        // The request sends the static game name and the filter passed in.
        InviteActions.requestMatch(BaseGameFragment.gameFilter, gameFilter,
            callback);
        GameViewerActivity.sRequestDialog.show();
    }

    public int requestingFlag = 0;
    public int requestPending = 0;

    /**
     * Invite id to last request time, read by the invite receiver's duplicate check.
     */
    public JSONObject pendingInvites = new JSONObject();

    public static ProgressDialogBuilder sRequestDialog = null;
    public static boolean sInviteHandled = false;
}
