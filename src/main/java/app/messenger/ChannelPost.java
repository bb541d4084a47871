/*
 * Renders one post in a channel chat. The base holder takes the context and post JSON; this
 * subclass supplies the chat type label and layout, and builds the text popup menu. Every menu
 * action that needs text reads it from the TextView passed to showPopupMenu, so it uses what is on
 * screen, not the JSON. Reply and edit are handed to base-class broadcasts. Copy, share and save
 * are done here.
 */
package app.messenger;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.attach.CompatUtils;
import app.core.BaseFragmentActivity;
import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.http.PermissionHelper;
import app.post.ui.SavePostCallback;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

@SuppressWarnings("unused")
public final class ChannelPost extends MessengerPostViewHolder {
    public ChannelPost(final FragmentActivity context, final JSONObject post) throws IOException {
        super(context, post);
    }

    public String getChatType() {
        return "Channels";
    }

    @Override
    public int getDefaultPostLayout() {
        return R.layout.fallon_com_messenger_pattern_chat_view_channels;
    }

    @Override
    public final void showPopupMenu(final View view) {
        // The cast requires the caller to pass a TextView; any other view type throws
        // ClassCastException before the menu is built.
        final TextView textView = (TextView) view;
        final PopupMenu popup = new PopupMenu(getContainer(), textView);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_action_replay) {
                    sendReplayBroadcast();
                } else if (item.getItemId() == R.id.popup_action_edit) {
                    sendEditBroadcast();
                } else if (item.getItemId() == R.id.popup_action_copy) {
                    // Copy puts the displayed text on the clipboard under the label "Post Text",
                    // then shows a toast from a string resource.
                    final String text = textView.getText().toString();
                    SystemUtils.copyToClipboard("Post Text", text);
                    textView.getContext();
                    BaseApplication.toastResource(R.string.str_text_copyed);
                } else if (item.getItemId() == R.id.popup_action_share) {
                    final BaseFragmentActivity baseActivity = getActivity();
                    // Share sends the link that the activity's list adapter builds from postCode,
                    // not the post text.
                    SystemUtils.shareText("Post WebLink", baseActivity.getListAdapter().getSubmitPath(postCode));
                } else if (item.getItemId() == R.id.popup_action_save) {
                    // Save writes the displayed text to a file whose name is built from postCode
                    // and ".txt". Without storage permission, the text goes to a SavePostCallback
                    // for this holder and a permission request starts instead.
                    if (PermissionHelper.hasStoragePermission(getActivity())) {
                        final String text = textView.getText().toString();
                        BaseApplication.fileStorage.saveWithPermission(getActivity(), CompatUtils.appendTwo(new StringBuilder(), postCode, ".txt"), text);
                    } else {
                        final BaseFragmentActivity baseActivity = getActivity();
                        final String text = textView.getText().toString();
                        PermissionHelper.requestStoragePermission(baseActivity, new SavePostCallback(ChannelPost.this, text)).request();
                    }
                }

                return false;
            }
        });

        final MenuInflater menuInflater = popup.getMenuInflater();

        // isOwnPost picks between two menu resources. A click on any item id not matched above
        // does nothing.
        menuInflater.inflate(isOwnPost ? R.menu.fallon_com_messenger_post_text_popup_menu_channels : R.menu.fallon_com_messenger_post_text_popup_menu_channels_others, popup.getMenu());

        popup.show();
    }
}
