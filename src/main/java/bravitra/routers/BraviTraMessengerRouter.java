/*
 * Hosts the chat screen: the activity supplies layouts, titles and one MessengerFragment for any
 * key, and decides what back presses do. The fragment's setupViews builds two sliding panels,
 * stores them in static fields and fills the prepared-messages panel with one button per entry of
 * json/chats.json. The listener classes in this package reach those panels only through the static
 * fields, so setupViews must have run before any of them is clicked. Quick-game posts are drawn by
 * QuickGameView, which createItemView picks when an item has a "quick_game" key.
 */
package bravitra.routers;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.attach.MediaStorage;

import app.core.BaseApplication;

import app.core.BaseFragment;

import app.core.ItemBase;


import app.http.SlidePanel;

import app.invites.InviteAppBase;

import app.json.JsonUtils;

import app.messenger.BaseMessengerActivity;

import app.messenger.DiscussionFragment;

import app.messenger.MessengerPostViewHolder;

import app.messenger.post.PostView;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

public class BraviTraMessengerRouter extends BaseMessengerActivity {
    /**
     * The static panel fields belong to the class, not to one instance, so each setupViews call
     * replaces the panels seen by every listener.
     */
    public static class MessengerFragment extends DiscussionFragment {
        public static SlidePanel attachOptionsPanel;
        public static SlidePanel preparedMessagesPanel;

        @Override
        public boolean isLoggedIn() {
            // Counts as logged in only when the chat store returns a non-null value for this local
            // key, even an empty one.
            return BaseApplication.chatStore.getLocalString("android_messenger_private_allowed") != null;
        }

        @Override
        public void setupViews() throws IOException {
            super.setupViews();
            findView(R.id.progressBar1).setVisibility(View.GONE);

            View attachOptionsPanelView = findView(R.id.inc_attach_options);
            // Every option row hides this panel itself before acting, and a click on the
            // ViewTempScreenTouch view hides it too.
            attachOptionsPanel = new SlidePanel(attachOptionsPanelView);
            attachOptionsPanelView.findViewById(R.id.ViewTempScreenTouch).setOnClickListener(new TouchOverlayListener());
            ((RelativeLayout) attachOptionsPanelView.findViewById(R.id.OptionProfile)).setOnClickListener(new ShareProfileListener(this));
            ((RelativeLayout) attachOptionsPanelView.findViewById(R.id.OptionContact)).setOnClickListener(new PickContactListener(this));
            ((RelativeLayout) attachOptionsPanelView.findViewById(R.id.OptionQuickGame)).setOnClickListener(new QuickGameListener(this));
            ((RelativeLayout) attachOptionsPanelView.findViewById(R.id.OptionDrawing)).setOnClickListener(new DrawingOptionListener());

            View preparedMessagesView = findView(R.id.inc_prepared_messages);
            // A click on the panel view itself hides the panel through PreparedMessagesListener.
            preparedMessagesView.setOnClickListener(new PreparedMessagesListener());

            LinearLayout holder = preparedMessagesView.findViewById(R.id.lin_prepared_messages_holder);
            preparedMessagesPanel = new SlidePanel(preparedMessagesView);

            // Each key of the asset JSON becomes one button labelled with that key's string value,
            // in the order getKeys returns the keys.
            JSONObject predefinedMessages = JsonUtils.parseObject(MediaStorage.readAssetText("json/chats.json"));
            String messageKeys[] = JsonUtils.getKeys(predefinedMessages);

            LinearLayout.LayoutParams buttonLayOut = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels (left, top, right, bottom), and this one params object is
            // shared by every button.
            buttonLayOut.setMargins(10, 10, 10, 0);

            for (String messageKey : messageKeys) {
                Button messageView =
                        (Button) getInflater().inflate(R.layout.fallon_view_widget_button, null);
                messageView.setLayoutParams(buttonLayOut);

                messageView.setText(JsonUtils.getString(messageKey, predefinedMessages));

                // keys of the form "<prefix>-<code>" carry a message code
                if (messageKey.contains("-")) {
                    // With limit 2 only the first dash splits: "greet-hello" is tagged "hello" and
                    // "a-b-c" is tagged "b-c"; a key with no dash gets no tag.
                    String messageCode = messageKey.split("-", 2)[1];
                    messageView.setTag(messageCode);
                }

                // Each button gets its own SendMessageClickListener bound to this fragment.
                messageView.setOnClickListener(new SendMessageClickListener(this));

                holder.addView(messageView);
            }

            Button BtnPreparedMessages = (Button) findView(R.id.BtnPreparedMessages);
            BtnPreparedMessages.setOnClickListener(new ConnectClickListener());
        }

        @Override
        public int getLayoutResId() {
            return R.layout.fallon_com_messenger_fragment_viewer;
        }

        @Override
        public void prepareListLayout() {
            // The action bar shows only the title plus an up arrow; a click on the arrow reaches
            // the activity's onMenuItemSelected as the home item.
            getHostActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            getHostActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getHostActivity().getActionBar().setTitle(R.string.str_chats);
        }

        @Override
        public void refreshChatHeader() {

        }

        @Override
        public void openAttachOptions() {
            // Relies on setupViews having created the panel.
            attachOptionsPanel.show();
        }

        @Override
        public PostView decorateItemView(PostView postView) {
            return postView;
        }

        @Override
        public void onNewChatClick() {
            showChatTypeDialog();
        }

        @Override
        public PostView createItemView(JSONObject sampleItem) throws IOException {
            // The "quick_game" key that QuickGameListener passes to JsonUtils.wrap is the key
            // tested here; every other item gets the parent's view.
            if (sampleItem.has("quick_game"))
                return new QuickGameView(getHostActivity(), sampleItem);
            sampleItem.has("drawing_share");

            return super.createItemView(sampleItem);
        }
    }

    @Override
    public String getScreenTitle() {
        // A fixed screen name string, not a localized title.
        return "TelvoRix_TempMessengerRouter";
    }

    @Override
    public int getContainerId() {
        return R.id.Frm_MessengerViewer;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public String buildMessage(String friendlyName, String friendlyPhone, JSONObject details) {
        // No message text is built here; callers receive null.
        return null;
    }

    @Override
    public DiscussionFragment createMainFragment() {
        return new MessengerFragment();
    }

    @Override
    public int getIconResForPosition(int position) {
        // Same value for every position, since setupSlidingMenu does nothing and getMenuLayoutId
        // also returns -1.
        return -1;
    }

    @Override
    public BaseFragment findFragmentByKey(String tag) {
        // Any tag yields a fresh MessengerFragment; nothing is looked up or cached.
        return new MessengerFragment();
    }

    @Override
    public String getTitleForKey(String tag) {
        // The same app title for every tag.
        return BaseApplication.getResourceString(R.string.app_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fallon_com_messenger_router_default_layout;
    }

    @Override
    public int getMenuLayoutId() {
        return -1;
    }

    @Override
    public void setupSlidingMenu() {

    }

    @Override
    public void onProfileUpdated() {

    }

    @Override
    public void onSetupComplete() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is set up only after the parent onCreate has run.
        getActionBar().setTitle(R.string.str_chats);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Builds one discussion entry with code "Products", a localized title and category
        // "Channels", then stores the wrapped result in the static lockedDiscussions shared with
        // DiscussionFragment.
        JSONObject subject = new JSONObject();
        subject = JsonUtils.put(subject, "code", "Products");
        subject = JsonUtils.put(subject, "title",
                getString(R.string.str_intro_products));
        subject = JsonUtils.put(subject, "category", "Channels");

        DiscussionFragment.lockedDiscussions = JsonUtils.wrap(subject, "Products");
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the home item does anything, by reusing the back logic; every selection is reported
        // handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Open panels close first, one per press, attach options before prepared messages; a
        // field still unset before bindViews has run is skipped.
        if (MessengerFragment.attachOptionsPanel != null && MessengerFragment.attachOptionsPanel.shown) {
            MessengerFragment.attachOptionsPanel.hide();
            return;
        }

        if (MessengerFragment.preparedMessagesPanel != null && MessengerFragment.preparedMessagesPanel.shown) {
            MessengerFragment.preparedMessagesPanel.hide();
            return;
        }

        // Inside an open chat, back first returns to the list: the current chat id is cleared and
        // the discussion list reloaded.
        if (getActiveFragment() instanceof DiscussionFragment) {
            if (currentChatId != null) {
                currentChatId = null;
                ((DiscussionFragment) getActiveFragment()).loadDiscussionList(true);
                return;
            }

            // At the list, the activity finishes only when the back stack holds at most one entry,
            // and super.onBackPressed is never reached while a DiscussionFragment is active.
            int listCount = getSupportFragmentManager().getBackStackEntryCount();
            if (listCount <= 1) {
                finish();
            }

            return;
        }

        // Only fragments other than a DiscussionFragment get the default back handling.
        super.onBackPressed();
    }

    @Override
    public boolean canViewPost(JSONObject source) {
        // A post may be viewed exactly when the chat store allows editing it.
        return BaseApplication.chatStore.canEdit(source);
    }

    /**
     * Post view for quick-game items; bindPost fills it from the item JSON.
     */
    public static final class QuickGameView extends MessengerPostViewHolder {
        /**
         * Both fields are set from "game_name" and "game_filter" in bindPost and make up the
         * default tag.
         */
        public String gameName;
        public String gameFilter;

        @Override
        public void bindPost(JSONObject item, boolean colorful, boolean firstOfSeries, boolean showPic, boolean showThanks, boolean pollView) {
            gameName = JsonUtils.getString("game_name", item);
            gameFilter = JsonUtils.getString("game_filter", item);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with this view as root attaches the game layout as a child, so the lookups
            // below find its views.
            inflater.inflate(R.layout.bravitra_pattern_games_view_chat, this);

            ImageView gamePic = findViewById(R.id.ImgGamePicView);
            TextView gameNameView = findViewById(R.id.TxtGameName);

            // The sub-app is refreshed before its name is read, so the label reads "<quick game
            // text> : <current name>".
            InviteAppBase.subApp.refresh();

            gamePic.setImageResource(com.adivery.sdk.R.drawable.ic_launcher);
            gameNameView.setText(BaseApplication.getResourceString(R.string.str_quick_game) + " : " + InviteAppBase.subApp.getName());

            // A click on the post only shows a toast; no game is opened.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.showToastMessage("No Gaming Router Introduced !");
                }
            });

            // The default tag joins name and filter, so "chess" and "u1_c9" give "chess_u1_c9"; a
            // "Designation" value in the item replaces it.
            String designation = gameName + "_" + gameFilter;
            if (item != null && item.has("Designation"))
                designation = JsonUtils.getString("Designation", item);

            setTag(designation);

            // The "create" value, when present, becomes the view's content description.
            if (item != null && item.has("create"))
                setContentDescription(ItemBase.getString2("create", item));
        }

        public QuickGameView(FragmentActivity context, JSONObject item) throws IOException {
            super(context, item);
        }
    }
}
