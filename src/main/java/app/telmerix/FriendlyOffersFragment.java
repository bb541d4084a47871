/*
 * Shows friendly game invitations from BaseApplication.chatStore in three tabs. My Offers holds
 * rows whose discussion is not the user's code. Invites and Expired hold rows whose discussion is
 * the user's code, split at 900 seconds of age. setupViews() builds the tabs and fills each list
 * once; after that, the load-more images and a sync broadcast reload lists or rebind single rows.
 * isLiveInvite() filters every list and deletes dead rows from the store as it goes. When a sync
 * reports an accepted, recalled or returned invite, waitForMatch() polls the store once a second
 * for about 20 seconds, then asks the activity to start the match.
 */
package app.telmerix;

import raldalia.activities.Contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.attach.AttachmentDialogs;
import app.attach.ItemsDatabase;
import app.core.BaseApplication;
import app.core.ItemBase;
import app.net.ResponseCallback;
import app.invites.InviteActions;
import app.invites.InviteAppBase;
import ir.apgol.teachmebank.R;
import app.profile.UserProfile;
import app.core.BaseFragment;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;
import app.json.JsonUtils;

import org.json.JSONObject;

public class FriendlyOffersFragment extends BaseFragment {
    /**
     * Page size for the Invites and Expired queries. Their load-more holders appear only when a
     * query returns a full page.
     */
    public final int pageSize=5;
    /**
     * Tab 0 list. SendInviteClickListener reads its item count to cap offers at 8, and that count
     * is 1 while only the placeholder row is shown.
     */
    public ListView offersList;
    public TabHost tabHost;

    public ListView invitesList;
    public RelativeLayout invitesLoadHolder;
    public RelativeLayout expiredLoadHolder;
    public ListView expiredList;

    @Override
    public void setupViews() {
        // All three lists use InviteListAdapter rows, which are found again later by the invite
        // code stored as their tag.
        offersList = (ListView) findView(R.id.LstMyGameOffers);
        invitesList = (ListView) findView(R.id.LstMyGameInvitations);
        expiredList = (ListView) findView(R.id.LstMyExpiredInvitations);

        invitesLoadHolder=(RelativeLayout) findView(R.id.TmpRelImgLoadInvitesHolder);
        expiredLoadHolder=(RelativeLayout) findView(R.id.TmpRelImgLoadExpiredHolder);


        ((ImageView) findView(R.id.ImgLoadInvites)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // true makes the query skip as many rows as the list currently holds, so the next
                // page is fetched.
                loadInvites(true);
            }
        });
        ((ImageView) findView(R.id.ImgLoadExpired)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                loadExpiredInvites(true);
            }
        });
        ((Button) findView(R.id.btnSendInvite)).setOnClickListener(new SendInviteClickListener(this));
        tabHost = (TabHost) findView(R.id.TabHostFriendlyOfferTabs);
        // setup() must run before addTab() because this TabHost comes from a layout rather than a
        // TabActivity.
        tabHost.setup();

        // Tabs are added in the order 0 My Offers, 1 Invites, 2 Expired, and the loaders pass
        // these indexes to setTabTitle().
        TabHost.TabSpec spec = tabHost.newTabSpec("myOffers");
        spec.setContent(R.id.tab1);
        spec.setIndicator("My Offers");
        tabHost.addTab(spec);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("myInvitations");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Invites");
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("expiredOffers");
        spec3.setContent(R.id.tab3);
        spec3.setIndicator("Expired");
        tabHost.addTab(spec3);

        // Runs after the tabs exist, because each loader writes its row count into its tab title.
        loadMyOffers();
        loadInvites(false);
        loadExpiredInvites(false);

    }

    @Override
    public void onResume() {

        // Registered only once. onPause() unregisters it and nulls the field, so the next onResume() registers
        // a fresh receiver.
        if (syncReceiver == null) {
            // Handles three kinds of sync broadcast: a JSON list of invite codes, a single invite
            // code, or a general refresh marked by "offers" and "invites" keys.
            syncReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts without extras are ignored.
                    if (intent.getExtras()==null)return;
                    Bundle input = intent.getExtras();

                    // The failure toast does not end handling, so the same intent can still
                    // trigger refreshes below.
                    if (input.containsKey("failed")) {
                        BaseApplication.toastRes(R.string.str_request_faild);
                    }

                    if(input.containsKey("synced_list")){

                        // The flags gather results over all codes, so each list reloads at most
                        // once per broadcast. For example, codes A (written by the user) and B, C
                        // (written by others), none of them on screen, give one loadMyOffers() and
                        // one loadInvites(false).
                        boolean showVs=false,showIvs=false;
                        String list_txt = input.getString("synced_list");
                        String[] codes2refresh = JsonUtils.toStringArray(JsonUtils.parseArray(list_txt));
                        String myCode = BaseApplication.userProfile.getCode();
                        // When the array yields null, nothing is refreshed and no list reloads.
                        if (codes2refresh != null) {
                            for (String oneCode : codes2refresh) {
                                JSONObject invite = BaseApplication.chatStore.getChatRecord(oneCode);
                                // A row already on screen is rebound in place and gives null. Only
                                // a live row that is not displayed returns its writer, which means
                                // its list must be reloaded to show it.
                                String writer = refreshInviteRow(oneCode, invite);
                                if (writer != null) {
                                    if (writer.equals(myCode)) {
                                        if (!showVs) showVs = true;
                                    } else {
                                        if (!showIvs) showIvs = true;
                                    }
                                }
                            }
                        }
                        if (showVs) loadMyOffers();
                        if (showIvs) loadInvites(false);

                    }else if(input.containsKey("synced_invite")){
                        String inviteCode = input.getString("synced_invite");
                        JSONObject invite = BaseApplication.chatStore.getChatRecord(inviteCode);
                        String writer =  refreshInviteRow(inviteCode, invite);
                        if (writer != null) {
                            if (writer.equals(BaseApplication.userProfile.getCode())) {
                                loadMyOffers();
                            } else {
                                loadInvites(false);
                            }
                        }

                        // Only these three outcomes start waitForMatch(). It runs even when the
                        // row was just rebound in place or dropped as dead.
                        if (input.containsKey("accepted")
                                || input.containsKey("recalled")
                                || input.containsKey("returned")) {
                            waitForMatch(inviteCode);
                        }

                    }else{
                        // With neither key, only the Expired list reloads; on this path Expired
                        // always reloads.
                        if(input.containsKey("offers")){
                            loadMyOffers();
                        }
                        if(input.containsKey("invites")){
                            loadInvites(false);
                        }
                        loadExpiredInvites(false);
                    }

                }
            };
            // The receiver reacts only to intents with this action string.
            registerReceiverCompat(syncReceiver, new IntentFilter("ir.farsatech.bravitra.invitation.sync"));
        }

        // The selected contact is consumed once. It is cleared in both branches, so a later onResume()
        // does not act on it again. The invite is sent only when the game is ready.
        if(Contacts.selectedValue !=null){
            if(((GameViewerActivity)getActivity()).isGameReady()){
                sendGameInvite(getActivity(), new InviteActionCallback(), Contacts.selectedValue+"");
            }else{
                ((GameViewerActivity)getActivity()).loadGame();
            }
            Contacts.selectedValue =null;
        }

        super.onResume();
    }

    /**
     * Sends a single-type proposal to aToUser for the game held in BaseGameFragment.gameFilter. If
     * the match count for that game already reaches InviteAppBase.maxOpenMatches(), it shows a
     * toast and returns without calling aCallBack; with a limit of 3 and 3 counted matches,
     * nothing is sent. The message is the localized invitation text, a space, then the sub-app's
     * name.
     */
    public static void sendGameInvite (Context aParent,ResponseCallback aCallBack,String aToUser){
        String gameKey = BaseGameFragment.gameFilter;
        int finishedCount = BaseApplication.matchStore.countMatches(gameKey);
        if(finishedCount >=InviteAppBase.maxOpenMatches()){
            BaseApplication.toastRes(R.string.str_you_have_not_finished_games);
            return;
        }
        String msg= BaseApplication.getResourceString(R.string.str_online_games_lets_play)+" "+InviteAppBase.subApp.getName();
        InviteActions.sendProposal(
                aParent,
                gameKey,
                "single",
                aToUser,msg,aCallBack
        );
    }

    public BroadcastReceiver syncReceiver=null;

    @Override
    public void onPause() {
        super.onPause();
        if(syncReceiver !=null){
            unregisterReceiverCompat(syncReceiver);
            syncReceiver =null;
        }
    }


    /**
     * Maps a row to one status word by checking flags in a fixed order, so the first match wins.
     * Age comes first: a row flagged expired or created more than 900 seconds ago reports
     * "expired" even if accepted. For example, an accepted row created 901 seconds ago gives
     * "expired", while at 900 seconds it gives "accepted". A null row and a row with no known flag
     * both give "sending".
     */
    public static String getInviteStatus(JSONObject row){
        if(row ==null) return "sending";
        long rowTime = ItemBase.getCreateTime(row);
        if(row.has("expired") || (SystemUtils.currentTimeSeconds()-rowTime) > 900 )return "expired";
        if (row.has("canceled")) return "canceled";
        if (row.has("deleted")) return "deleted";
        if (row.has("rejected")) return "rejected";
        if (row.has("accepted")) return "accepted";
        if (row.has("received")) return "received";
        if (row.has("sent")) return "sent";
        return "sending";
    }


    /**
     * Static, so it outlives the fragment. It holds the invite code being waited on, and while it
     * is non-null waitForMatch() returns at once, which allows only one wait at a time.
     */
    public static String pendingMatchId =null;
    /**
     * When it equals pendingMatchId on a tick, the wait ends and the match starts. Each new wait
     * clears it on its first tick.
     */
    public static String responseMatchId =null;
    /**
     * Polls the chat store for aMatchCode once a second on SystemUtils.mainHandler, behind a
     * loading dialog. It stops at the first of these: the dialog is closed,
     * GameViewerActivity.sRequestDialog appears, the countdown reaches zero, or a response names
     * this code or its record gains an "execute" flag. Only the last case starts the match.
     */
    public void waitForMatch(final String aMatchCode){

        // Skips the wait when the activity reports the invite already handled.
        if(GameViewerActivity.sInviteHandled){
            return;
        }

        if(pendingMatchId !=null){

            return;
        }

        Runnable aRunner=new Runnable() {
            // The runnable reposts itself, so these fields keep their values across ticks. A null
            // dialog marks the first tick.
            private ProgressDialogBuilder progressDialog=null;
            // Counts down by one per tick. The first tick shows 20 s, and the 21st tick sees 0 and
            // ends the wait, about 20 seconds after the first.
            private int remaining_t=20;

            @Override
            public void run() {
                if(progressDialog ==null){
                    progressDialog=AttachmentDialogs.createLoadingDialogWithMessage(R.string.str_please_wait,getActivity());
                    // Set only on the first tick, after the guards above. Every branch below that
                    // stops the polling sets it back to null.
                    pendingMatchId = aMatchCode;
                    responseMatchId =null;
                }

                JSONObject record = BaseApplication.chatStore.getChatRecord(
                        pendingMatchId
                );


                // On the first tick the dialog is not yet shown, so remaining_t==20 lets the tick
                // through. On later ticks, a dialog that is no longer showing means the user
                // closed it.
                if(remaining_t==20 || progressDialog.isAnyShowing()){

                    // Another request dialog is open or the countdown has ended, so the wait gives
                    // up.
                    if( GameViewerActivity.sRequestDialog != null || remaining_t<=0){
                        pendingMatchId=null;

                        // The no-response toast is skipped when a response arrived, when the
                        // dialog is already gone, or when a request dialog took over.
                        if(responseMatchId ==null && progressDialog.isAnyShowing()
                                && GameViewerActivity.sRequestDialog == null){
                            BaseApplication.toastRes(R.string.str_online_games_no_response_from_apponent);
                        }
                        progressDialog.dismissAll();
                        return;
                    }else if((responseMatchId !=null && pendingMatchId !=null && responseMatchId.equals(pendingMatchId))
                            || (record!=null && record.has("execute"))
                            ){

                        // Reached when a response names the code being waited on, or when the
                        // stored record carries an execute flag.
                        progressDialog.dismissAll();
                        progressDialog=null;

                        // When only a matching response arrived, the record may already be gone
                        // from the store.
                        if(record ==null){
                            BaseApplication.showToastMessage("Error : Match Canceled/Deleted");
                            pendingMatchId=null;
                            return;
                        }

                        String writer = ItemBase.getWriter(record);
                        String discussion = ItemBase.getDiscussion(record);
                        if (writer==null || discussion==null){
                            BaseApplication.toastRes(R.string.str_online_games_invite_properties_error);
                            pendingMatchId=null;
                            return;
                        }
                        // Joins writer and discussion with an underscore: writer u1 and discussion
                        // u2 give "u1_u2".
                        String matchCode = writer+"_"+discussion;

                        ((GameViewerActivity)getActivity()).requestOnlineMatch(matchCode);
                        // The invite row is removed from the store once the match is requested.
                        BaseApplication.chatStore.removeChat(pendingMatchId);
                        pendingMatchId=null;
                        responseMatchId =null;
                        return;
                    }else{
                        String base_m=BaseApplication.getResourceString(R.string.str_waiting_for_sync);
                        // For example, remaining_t 12 shows the waiting text followed by "( 12s
                        // )".
                        progressDialog.setMessageText(base_m+ "( "+remaining_t+"s )");
                    }
                }else{
                    // The dialog was closed by the user: stop waiting
                    pendingMatchId=null;
                    progressDialog.dismissAll();
                    return;
                }

                remaining_t--;

                // The first tick shows the dialog here. The same instance is posted again so the
                // next tick runs a second later.
                if(!progressDialog.isAnyShowing())progressDialog.show();
                SystemUtils.mainHandler.postDelayed(this,1000);
            }
        };
        // Runs the first tick synchronously on the caller's thread.
        aRunner.run();
    }


    /**
     * Fills tab 2 with rows addressed to the user's code in the current sub-app category that were
     * created more than 900 seconds ago. Rows come oldest edit first, at most pageSize of them.
     */
    public void loadExpiredInvites(boolean append){
        JSONObject[] returnList;

        String where=ItemsDatabase.discussionEquals(BaseApplication.userProfile.getCode());
        where+=" AND "+ItemsDatabase.categoryEquals(InviteAppBase.subApp.category);
        where+= " AND `_create`<'"+(SystemUtils.currentTimeSeconds()-900)+"'";
        String order=" ORDER BY `_edit`";
        String limit = "LIMIT "+pageSize;
        // With 5 rows shown this gives "LIMIT 5 OFFSET 5". setAdapter() below then replaces the
        // list contents with this page.
        if(append){
            limit+=" OFFSET "+expiredList.getCount();
        }
        returnList=BaseApplication.chatStore.getChatsByQuery(where +order,limit);

        String list_title="Expired";
        // A null result shows one placeholder row and leaves the count out of the tab title.
        if(returnList == null){
            ArrayAdapter<String> dummyAdapter = AttachmentDialogs.createCenteredAdapter(getActivity());
            dummyAdapter.add(BaseApplication.getResourceString(R.string.str_online_games_not_have));
            expiredList.setAdapter(dummyAdapter);
        }else{
            InviteListAdapter adapter = new InviteListAdapter(getActivity());
            adapter.listMode=InviteListAdapter.MODE_EXPIRED;
            for(JSONObject row:returnList){
                // isLiveInvite() deletes the rows it rejects from the store, so listing can shrink
                // the store.
                if(isLiveInvite(row)){
                    adapter.add(row);
                }
            }
            expiredList.setAdapter(adapter);
            // Counts kept rows only: "Expired(3)" when 3 of 5 fetched rows are live.
            list_title+="("+adapter.getCount()+")";
        }

        setTabTitle(list_title,2);

        // Uses the row count before filtering, so 5 fetched rows keep the load-more holder visible
        // even if fewer are shown.
        if(returnList == null || returnList.length<pageSize){
            expiredLoadHolder.setVisibility(View.GONE);
        }else{
            expiredLoadHolder.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Works like loadExpiredInvites(), but takes rows created at most 900 seconds ago, uses
     * MODE_INVITES and titles tab 1. The two age conditions split rows between the tabs without
     * overlap at the moment each query runs.
     */
    public void loadInvites(boolean append){
        JSONObject[] returnList;

        String where=ItemsDatabase.discussionEquals(BaseApplication.userProfile.getCode());
        where+=" AND "+ItemsDatabase.categoryEquals(InviteAppBase.subApp.category);
        where+= " AND `_create`>='"+(SystemUtils.currentTimeSeconds()-900)+"'";
        String order=" ORDER BY `_edit`";
        String limit = "LIMIT "+pageSize;
        if(append){
            limit+=" OFFSET "+invitesList.getCount();
        }
        returnList=BaseApplication.chatStore.getChatsByQuery(where +order,limit);

        String list_title="Invites";
        if(returnList == null){
            ArrayAdapter<String> dummyAdapter = AttachmentDialogs.createCenteredAdapter(getActivity());
            dummyAdapter.add(BaseApplication.getResourceString(R.string.str_online_games_not_have));
            invitesList.setAdapter(dummyAdapter);
        }else{
            InviteListAdapter adapter = new InviteListAdapter(getActivity());
            adapter.listMode=InviteListAdapter.MODE_INVITES;
            for(JSONObject row:returnList){
                if(isLiveInvite(row)){
                    adapter.add(row);
                }
            }
            invitesList.setAdapter(adapter);
            list_title+="("+adapter.getCount()+")";
        }

        setTabTitle(list_title,1);

        if(returnList == null || returnList.length<pageSize){
            invitesLoadHolder.setVisibility(View.GONE);
        }else{
            invitesLoadHolder.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Rebinds an on-screen row in place and returns null. When the row is live but not on screen,
     * it returns the writer so the caller can reload the matching list. It also returns null for a
     * null, dead or writerless row, and isLiveInvite() deletes a dead one from the store.
     */
    public String refreshInviteRow(String aInviteCode,JSONObject input){
        if(input == null){
            return null;
        }
        if(!isLiveInvite(input)){
            return null;
        }
        // bindInviteView() sets each row's tag to its invite code. A null result means no list
        // currently shows this invite.
        View row_holder = getRootView().findViewWithTag(aInviteCode);
        String myUserCode = BaseApplication.userProfile.getCode();
        String inviteWriter =ItemBase.getWriter(input);
        if(inviteWriter ==null){
            return null;
        }
        if(row_holder!=null){
            // The mode follows authorship: the user's own invites bind as offers, and everyone
            // else's bind as invites.
            InviteListAdapter.bindInviteView(
                    inviteWriter
                            .equals(myUserCode) ?InviteListAdapter.MODE_VS_OFFERS : InviteListAdapter.MODE_INVITES
                    ,row_holder,input,false);
            return null;
        }
        return inviteWriter;
    }

    /**
     * Fills tab 0 with every live row in the sub-app category whose discussion is not the user's
     * code. There is no paging or ordering, so this list has no load-more holder.
     */
    public void loadMyOffers(){
        JSONObject[] returnList;
        String where="`_discussion`!='"+BaseApplication.userProfile.getCode()+"'";
        where+=" AND "+ItemsDatabase.categoryEquals(InviteAppBase.subApp.category);
        returnList=BaseApplication.chatStore.getChatsByQuery(where,null);
        String list_title="My Offers";
        if(returnList == null){
            ArrayAdapter<String> dummyAdapter = AttachmentDialogs.createCenteredAdapter(getActivity());
            dummyAdapter.add(BaseApplication.getResourceString(R.string.str_online_games_not_have));
            offersList.setAdapter(dummyAdapter);
        }else{

            InviteListAdapter adapter = new InviteListAdapter(getActivity());
            adapter.listMode = InviteListAdapter.MODE_VS_OFFERS;
            for (JSONObject row:returnList){
                if(isLiveInvite(row)){
                    adapter.add(row);
                }
            }


            offersList.setAdapter(adapter);
            list_title+="("+adapter.getCount()+")";
        }

        setTabTitle(list_title,0);

    }

    /**
     * Writes into the title TextView inside the default indicator built by setIndicator(String) in
     * setupViews(). tabIndex must be 0 to 2, matching the order the tabs were added.
     */
    public void setTabTitle(String titleText,int tabIndex) {
        View tab = tabHost.getTabWidget().getChildAt(tabIndex);
        TextView tabLabel = (TextView) tab.findViewById(android.R.id.title);
        tabLabel.setText(titleText);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.andropags_fragment_game_friendly_invites;
    }

    /**
     * Decides whether a row is still shown, and deletes it from the store when it is not. A row is
     * dead when flagged deleted or execute, or when it is canceled and the user either wrote it or
     * canceled it. A row canceled by someone else on another user's invite stays live and shows
     * its canceled state. A row without a code is rejected but not removed.
     */
    public static boolean isLiveInvite(JSONObject input){
        String rowCode = ItemBase.getCode(input);
        if(input ==null ||rowCode ==null ){
            return false;
        }
        boolean returnValue = !input.has("deleted");

        // An executed invite is hidden but stays in the store
        if(returnValue && input.has("execute")){
            return false;
        }

        if(returnValue && input.has("canceled") ){

            boolean rid = false;
            /// A canceled invite is dropped when I wrote it or I canceled it
            String inviteWriter = ItemBase.getWriter(input);
            if(inviteWriter !=null && inviteWriter.equals(BaseApplication.userProfile.getCode())) rid=true;
            if(!rid){
                String cancelBy= JsonUtils.getString("canceled", input);
                if(cancelBy != null && cancelBy.equals(BaseApplication.userProfile.getCode())) rid=true;
            }
            returnValue=!rid;
        }

        if(!returnValue){
            // Every caller that lists or rebinds rows therefore also prunes the store.
            BaseApplication.chatStore.removeChat(rowCode);
        }

        return returnValue;
    }
    /**
     * Adapts invite rows to the invite row layout. Each loader sets listMode before adding rows,
     * and the mode picks the buttons for every row.
     */
    public static final class InviteListAdapter extends ArrayAdapter<JSONObject> {
        private static final int MODE_VS_OFFERS =1;
        private static final int MODE_INVITES =2;
        private static final int MODE_EXPIRED =3;
        public static final int MODE_NONE=0;
        /**
         * Offers mode is used when a caller does not set a mode.
         */
        public int listMode=MODE_VS_OFFERS;
        public InviteListAdapter(FragmentActivity context) {
            super(context, R.layout.bravitra_pattern_invites_view,R.id.TxtInviteText);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base ArrayAdapter writes the JSON's string form into TxtInviteText.
            // bindInviteView() then overwrites it with the invite text and sets everything else.
            View eRow = super.getView(position, convertView, parent);
            JSONObject eItem = getItem(position);
            bindInviteView(listMode,eRow,eItem,false);
            return eRow;
        }

        /**
         * Binds one row for the given mode. It tags the row and both buttons with the invite code,
         * sets the status text, button labels, colours and click actions, and shows one user's
         * picture and name. That user is the writer by default and the discussion in offers mode.
         * In invites mode with match_mode, it is also the discussion when the user wrote the
         * invite.
         */
        public static void bindInviteView(int list_mode,View row_holder, JSONObject eItem,boolean match_mode){
            String roomCode = ItemBase.getCode(eItem);
            // refreshInviteRow() finds the row again by this tag, and
            // SendExpiredInviteClickListener reads the code from its button's tag.
            row_holder.setTag(roomCode);

            ImageView userPicture=row_holder.findViewById(R.id.ImgUserProfile);
            TextView userName = row_holder.findViewById(R.id.TxtUserName);
            TextView inviteText = row_holder.findViewById(R.id.TxtInviteText);
            TextView inviteStat = row_holder.findViewById(R.id.TxtInviteStat);
            Button leftBtn = row_holder.findViewById(R.id.BtnReject_Delete_Cancel);
            Button rightBtn = row_holder.findViewById(R.id.BtnAccept_Resend);

            leftBtn.setTag(roomCode);
            rightBtn.setTag(roomCode);
            // A recycled row may still have a red delete button; rightBtn keeps the default colour.
            leftBtn.setTextColor(rightBtn.getTextColors());

            inviteText.setText(ItemBase.getText(eItem));

            // The status word from getInviteStatus() picks the string, and any word not matched
            // below shows the sending text.
            String inviteStatusTxt=getInviteStatus(eItem);

            int invitTextRt=0;
            if(inviteStatusTxt.equals("canceled")) {
                invitTextRt=R.string.str_online_games_invite_stat_canceled;
            }else if(inviteStatusTxt.equals("deleted")) {
                invitTextRt=R.string.str_online_games_invite_stat_deleted;
            }else if(inviteStatusTxt.equals("rejected")) {
                invitTextRt=R.string.str_online_games_invite_stat_rejected;
            }else if(inviteStatusTxt.equals("accepted")) {
                invitTextRt=R.string.str_online_games_invite_stat_accepted;
            }else if(inviteStatusTxt.equals("received")) {
                invitTextRt=R.string.str_online_games_invite_stat_received;
            }else if(inviteStatusTxt.equals("expired")) {
                invitTextRt=R.string.str_online_games_invite_stat_expired;
            }else if(inviteStatusTxt.equals("sent")) {
                invitTextRt=R.string.str_online_games_invite_stat_sended;
            }else{
                invitTextRt=R.string.str_online_games_invite_stat_sending;
            }
            inviteStat.setText(BaseApplication.getResourceString(invitTextRt));

            String userCode =ItemBase.getWriter(eItem);
            String arg_foc=userCode;
            if(list_mode== MODE_EXPIRED){
                //----------------------------------------------------------------------------- Expired List Join Invite
                int r = R.string.str_delete;
                leftBtn.setText(r);
                leftBtn.setOnClickListener(new GameRemoveClickListener());
                r=R.string.str_online_games_invite_send;
                rightBtn.setText(r);
                rightBtn.setOnClickListener(new SendInviteClickListener.SendExpiredInviteClickListener());
            }else if(list_mode== MODE_INVITES){
                //----------------------------------------------------------------------------- Invites List Join Opponent's invitations

                leftBtn.setText(R.string.str_reject);
                leftBtn.setOnClickListener(new GameLeaveClickListener());
                rightBtn.setText(R.string.str_deal);
                // Visibility is set explicitly because a recycled row may arrive with its right
                // button hidden.
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setOnClickListener(new AcceptInviteClickListener());

                // canceled is checked before accepted, so an invite that is both canceled and
                // accepted shows the canceled layout.
                if( eItem.has("canceled")){
                    //----------------------------------------- Canceled Invite
                    leftBtn.setTextColor(BaseApplication.getColorValue(android.R.color.holo_red_light));
                    leftBtn.setText(R.string.str_delete);
                    leftBtn.setOnClickListener(new GameOpenClickListener());
                    int r=R.string.str_online_games_invite_canceled_by_opponent;
                    // Replaces the status text to say who canceled the invite.
                    String canceledBy= ItemBase.getString2("canceled", eItem);
                    if(canceledBy !=null && canceledBy.equals(BaseApplication.userProfile.getCode())){
                        r = R.string.str_online_games_invite_canceled_by_me;
                    }
                    inviteStat.setText(BaseApplication.getResourceString(r));
                    rightBtn.setVisibility(View.GONE);
                }else if( eItem.has("accepted")){
                    //----------------------------------------- Accepted Invite
                    leftBtn.setText(R.string.str_cancel);
                    leftBtn.setOnClickListener(new GameCloseClickListener());
                    rightBtn.setText(R.string.str_redeal);
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setOnClickListener(new ReturnInviteClickListener());

                }

                // Only in match mode: for the user's own invite, the other party is shown instead
                // of the user.
                if(match_mode && userCode.equals(BaseApplication.userProfile.getCode())){
                    arg_foc= ItemBase.getDiscussion(eItem);
                }
            }else{
                //-------------------------------------------------------------------------------- VS Offers
                long rowTime = FormatUtils.parseLong(ItemBase.getString2("create",eItem));
                arg_foc= ItemBase.getDiscussion(eItem);
                leftBtn.setText(R.string.str_cancel);
                leftBtn.setOnClickListener(new GameHideClickListener());
                // The right button stays hidden unless the rejected, expired or accepted branch
                // below shows it.
                rightBtn.setVisibility(View.GONE);
                // Flags are checked in the order rejected, canceled, expired, accepted, and the
                // first match decides the buttons. So an accepted offer older than 900 seconds
                // shows the resend layout.
                if( eItem.has("rejected")){
                    //----------------------------------------- Rejected Invite
                    leftBtn.setTextColor(BaseApplication.getColorValue(android.R.color.holo_red_light));
                    leftBtn.setText(R.string.str_delete);
                    leftBtn.setOnClickListener(new GameMuteClickListener());
                    int r=R.string.str_online_games_invite_resend;
                    rightBtn.setText(r);
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setOnClickListener(new PageOpenListener());
                }else if( eItem.has("canceled")){
                    //----------------------------------------- Canceled by Opponent
                    leftBtn.setTextColor(BaseApplication.getColorValue(android.R.color.holo_red_light));
                    leftBtn.setText(R.string.str_delete);
                    leftBtn.setOnClickListener(new PageCloseListener());
                    rightBtn.setVisibility(View.GONE);
                }else if((SystemUtils.currentTimeSeconds() - rowTime) > 900 ){
                    //-------------------------------------- Expired
                    leftBtn.setTextColor(BaseApplication.getColorValue(android.R.color.holo_red_light));
                    leftBtn.setText(R.string.str_delete);
                    leftBtn.setOnClickListener(new GameActionClickListener());
                    int r=R.string.str_online_games_invite_resend;
                    rightBtn.setText(r);
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setOnClickListener(new GameInfoClickListener());
                }else{
                    if( eItem.has("accepted")){
                        //----------------------------------------- Accepted Invite (VS Offers)
                        leftBtn.setText(R.string.str_cancel);
                        leftBtn.setOnClickListener(new GameToggleClickListener());
                        rightBtn.setText(R.string.str_recall);
                        rightBtn.setVisibility(View.VISIBLE);
                        rightBtn.setOnClickListener(new RecallInviteClickListener());
                    }
                }
            }

            // The shown user's record is looked up by arg_foc, and the picture's tag carries that
            // code for the stats listener.
            JSONObject user =BaseApplication.userProfile.getUserByCode(arg_foc);
            BaseApplication.userProfile.loadPicture(user,userPicture,null);

            userName.setText(UserProfile.getDisplayName(user));
            userPicture.setTag(arg_foc);
            userPicture.setOnClickListener(new ShowStatsClickListener());
        }


    }

}
