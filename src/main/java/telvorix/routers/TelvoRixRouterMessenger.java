/*
 * Hosts the messenger screen. The activity supplies resources and always creates a
 * MessengerViewerFragment, whose setupViews builds two static slide panels, wires the attach
 * options to their click listeners and fills the prepared-message list from an asset JSON. Because
 * the panels are static, the listeners and onBackPressed reach whichever instances the latest
 * setupViews created. A back press closes an open panel, then leaves an open chat for the
 * discussion list, then finishes the screen. QuickGameView renders quick-game messages.
 */
package telvorix.routers;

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
import app.invites.GameRouter;
import app.invites.InviteAppBase;
import app.json.JsonUtils;
import app.messenger.BaseMessengerActivity;
import app.messenger.DiscussionFragment;
import app.messenger.MessengerPostViewHolder;
import app.messenger.post.PostView;

import ir.apgol.teachmebank.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class TelvoRixRouterMessenger extends BaseMessengerActivity {

    @Override
    public final int getLoadingViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public final DiscussionFragment createMainFragment() {
        return new MessengerViewerFragment();
    }

    @Override
    public final BaseFragment findFragmentByKey(final String key) {
        // The key is ignored, and every lookup builds a new MessengerViewerFragment.
        return new MessengerViewerFragment();
    }

    @Override
    public final int getIconResForPosition(final int position) {
        return -1;
    }

    @Override
    public final String getTitleForKey(final String key) {
        return BaseApplication.getResourceString(R.string.app_title);
    }

    @Override
    public final int getContainerId() {
        return R.id.Frm_MessengerViewer;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fallon_com_messenger_router_default_layout;
    }

    public static class MessengerViewerFragment extends DiscussionFragment {

        /**
         * These are static so listeners and the activity reach them without a fragment reference;
         * they are null until setupViews runs and are replaced on each run.
         */
        public static SlidePanel attachOptions;
        public static SlidePanel preparedMessages;

        @Override
        public final void setupViews() throws IOException {
            super.setupViews();
            findView(R.id.progressBar1).setVisibility(View.GONE);
            View optionsLayout = findView(R.id.inc_attach_options);
            attachOptions = new SlidePanel(optionsLayout);

            View tempScreenTouch = optionsLayout.findViewById(R.id.ViewTempScreenTouch);
            tempScreenTouch.setOnClickListener(new AttachScreenTouchListener());
            RelativeLayout optionProfile = optionsLayout.findViewById(R.id.OptionProfile);
            optionProfile.setOnClickListener(new ShareProfileClickListener(this));
            RelativeLayout optionContact = optionsLayout.findViewById(R.id.OptionContact);
            optionContact.setOnClickListener(new PickContactClickListener(this));
            RelativeLayout optionQuickGame = optionsLayout.findViewById(R.id.OptionQuickGame);
            optionQuickGame.setOnClickListener(new QuickGameClickListener(this));
            RelativeLayout optionDrawing = optionsLayout.findViewById(R.id.OptionDrawing);
            optionDrawing.setOnClickListener(new DrawingClickListener());

            View incPrepared = findView(R.id.inc_prepared_messages);
            incPrepared.setOnClickListener(new PreparedMessagesToggleListener());
            LinearLayout holder = incPrepared.findViewById(R.id.lin_prepared_messages_holder);
            preparedMessages = new SlidePanel(incPrepared);
            // Each key of json/chats.json becomes one button labelled with that key's string
            // value.
            String preparedMessagesList = MediaStorage.readAssetText("json/chats.json");
            JSONObject preparedObj = JsonUtils.parseObject(preparedMessagesList);
            String[] messages = JsonUtils.getKeys(preparedObj);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(10, 10, 10, 0);
            for (String message: messages) {
                // Inflated without a parent, so the shared buttonParams supply the layout size and
                // margins.
                Button btn = (Button)getInflater().inflate(R.layout.fallon_view_widget_button, null);
                btn.setLayoutParams(buttonParams);

                String text = JsonUtils.getString(message, preparedObj);
                btn.setText(text);
                // A hyphenated key tags its button with the text after the first hyphen; for
                // example, key "greet-name" gets tag "name". Tagged buttons ask for a name before
                // sending.
                if (message.contains("-")) {
                    String[] splinters = message.split("-", 2);
                    String tag = splinters[1];
                    btn.setTag(tag);
                }
                btn.setOnClickListener(new PreparedMessageClickListener(this));
                holder.addView(btn);
            }

            Button preparedMessagesBtn = (Button) findView(R.id.BtnPreparedMessages);
            preparedMessagesBtn.setOnClickListener(new ShowPreparedMessagesListener());

        }

        @Override
        public final void prepareListLayout() {
            // setDisplayOptions with only DISPLAY_SHOW_TITLE clears the other display flags, which
            // is why home-as-up is set again on the next line.
            getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setTitle(R.string.str_chats);
        }

        @Override
        public final void openAttachOptions() {
            // Requires setupViews to have created attachOptions first.
            attachOptions.show();
        }

        @Override
        public final void onNewChatClick() {
            showChatTypeDialog();
        }

        @Override
        public final void refreshChatHeader() {

        }

        @Override
        public final int getLayoutResId() {
            return R.layout.fallon_com_messenger_fragment_viewer;
        }

        @Override
        public final PostView createItemView(JSONObject itemObj) throws IOException {
            // Items with a quick_game key, as written by QuickGameClickListener, render as
            // QuickGameView.
            if (itemObj.has("quick_game")) {
                return new QuickGameView(getActivity(), itemObj);
            }
            if (itemObj.has("drawing_share")) {
            }
            return super.createItemView(itemObj);
        }

        @Override
        public final PostView decorateItemView(PostView postView) {
            return postView;
        }

        @Override
        public final boolean isLoggedIn() {
            // Logged in means chatStore holds any value for android_messenger_private_allowed; the
            // value itself is not examined.
            return BaseApplication.chatStore.getLocalString("android_messenger_private_allowed") != null;
        }
    }

    public static final class QuickGameView extends MessengerPostViewHolder {
        public String gameFilter;
        public String gameName;

        @Override
        public final void bindPost(JSONObject itemObj, boolean b, boolean b1, boolean b2, boolean b3, boolean b4) {
            // Both fields feed the fallback view tag below.
            gameName = JsonUtils.getString("game_name", itemObj);
            gameFilter = JsonUtils.getString("game_filter", itemObj);
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.telvorix_pattern_games_view_chat, this);
            final ImageView gamePicView = (ImageView)this.findViewById(R.id.ImgGamePicView);
            final TextView txtGameName = (TextView)this.findViewById(R.id.TxtGameName);
            InviteAppBase.subApp.getPackageName();
            gamePicView.setImageResource(com.adivery.sdk.R.drawable.ic_launcher);
            final String txt = BaseApplication.getResourceString(R.string.str_quick_game);
            final String gname = txt + " : " + InviteAppBase.subApp.getName();
            txtGameName.setText(gname);
            // A click shows a fixed toast message.
            this.setOnClickListener(new QuickGameListener());
            // The tag is the Designation value when present, otherwise gameName_gameFilter; for
            // example, "chess" and "u1_c9" give "chess_u1_c9".
            final boolean has_arc = itemObj != null && itemObj.has("Designation");
            if (has_arc) {
                final String arc = JsonUtils.getString("Designation", itemObj);
                this.setTag(arc);
            } else {
                this.setTag(gameName + "_" + gameFilter);
            }
            // A create value, when present, becomes the view's content description.
            if (itemObj != null && itemObj.has("create")) {
                final String cr = ItemBase.getString2("create", itemObj);
                this.setContentDescription(cr);
            }
        }

        public QuickGameView(final FragmentActivity f, JSONObject obj) throws IOException {
            super(f, obj);
        }

        private class QuickGameListener implements View.OnClickListener {
            @Override
            public final void onClick(View view) {
                GameRouter gameRouter = InviteAppBase.gameRouter;
                BaseApplication.showToastMessage("No Gaming Router Introduced !");
            }
        }
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The up arrow runs back handling. Every menu item is reported as handled, so the
        // superclass never sees any of them.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public final String buildMessage(String s, String s1, JSONObject jsonObject) {
        return null;
    }

    @Override
    public final String getScreenTitle() {
        return "TelvoRix_TempMessengerRouter";
    }

    @Override
    public final int getMenuLayoutId() {
        return -1;
    }

    @Override
    public final void onBackPressed() {
        // Order matters: an open attach panel closes first, then the prepared panel, and each
        // consumes the press. The null checks cover presses before setupViews.
        if (MessengerViewerFragment.attachOptions != null && MessengerViewerFragment.attachOptions.shown) {
            MessengerViewerFragment.attachOptions.hide();
            return;
        }
        if (MessengerViewerFragment.preparedMessages != null && MessengerViewerFragment.preparedMessages.shown) {
            MessengerViewerFragment.preparedMessages.hide();
            return;
        }
        if (getCurrentFragment() instanceof DiscussionFragment) {
            // With a chat open, back clears the static currentChatId and reloads the discussion
            // list instead of leaving.
            if (BaseMessengerActivity.currentChatId != null) {
                currentChatId = null;
                ((DiscussionFragment)getCurrentFragment())
                        .loadDiscussionList(true);
            } else {
                final int backCount = getSupportFragmentManager().getBackStackEntryCount();
                // With no chat open, the activity finishes only when the back stack holds at most
                // one entry; with more entries the press does nothing.
                if (backCount <= 1) {
                    this.finish();
                }
            }
        } else {
            // Any other fragment type gets the default back handling.
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.str_chats);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Each onCreate rebuilds the static lockedDiscussions from a Products entry with code,
        // title and the Channels category, passed to JsonUtils.wrap under the Products key.
        JSONObject products = JsonUtils.put(new JSONObject(), "code", "Products");
        products = JsonUtils.put(products, "title", getString(R.string.str_intro_products));
        products = JsonUtils.put(products, "category", "Channels");
        DiscussionFragment.lockedDiscussions = JsonUtils.wrap(products, "Products");
    }

    @Override
    public final boolean canViewPost(JSONObject jsonObject) {
        // Incoming items are delegated to chatStore.
        return BaseApplication.chatStore.canEdit(jsonObject);
    }

    @Override
    public final void onSetupComplete() {
    }

    @Override
    public final void setupSlidingMenu() {
    }

    @Override
    public final void onProfileUpdated() {
    }
}
