/*
 * Handles a tap on a prepared-message button. It closes the prepared panel and stops with a toast
 * when there is no network. An untagged button's text goes straight to chatStore.prepareMessage,
 * and the result joins the pending list only if it belongs to the open chat. A tagged button opens
 * a person-name dialog, and PreparedMessageDialogListener sends the text once a name is confirmed.
 */
package telvorix.routers;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.attach.AttachmentDialogs;
import app.core.BaseApplication;
import app.core.ItemBase;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.http.SlidePanel;
import app.json.JsonUtils;
import app.messenger.BaseMessengerActivity;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class PreparedMessageClickListener implements View.OnClickListener {
    public final TelvoRixRouterMessenger.MessengerViewerFragment owner;

    @Override
    public final void onClick(View view) {
        final Button b = (Button) view;
        final SlidePanel attachOptions = TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions;
        if (TelvoRixRouterMessenger.MessengerViewerFragment.preparedMessages.shown) {
            TelvoRixRouterMessenger.MessengerViewerFragment.preparedMessages.hide();
        }

        // The network check runs after the panel is hidden, so an offline tap still closes the
        // panel.
        if(!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
            return;
        }
        String text = b.getText().toString();
        // setupViews tags a button only when its JSON key contains a hyphen; those texts need a
        // name filled in before sending.
        if (b.getTag() == null) {
            String key = "text";
            // Texts under 11 characters go under "title", longer ones under "text"; for example, a
            // 7-character label is sent as {"title": label}.
            if(text.length()<11)
                key = "title";
            JSONObject data = new JSONObject();
            data = JsonUtils.put(data, key, text);
            // The request code is "prepared_" plus a random number from randomInt(1000, 9999999);
            // the same code keys the pending entry.
            final String requestCode = "prepared_" + FormatUtils.randomInt(1000, 9999999);
            final JSONObject msg = BaseApplication.chatStore.prepareMessage(this.owner.getActivity(), BaseMessengerActivity.currentChatId, requestCode, data);
            final String discussion = ItemBase.getDiscussion(msg);
            // currentChatId is static and may be null or point to another chat by now; only a
            // matching discussion is shown as pending.
            if (BaseMessengerActivity.currentChatId != null && BaseMessengerActivity.currentChatId.equals(discussion)) {
                this.owner.addPendingMessage(requestCode, msg);
            }
        }
        else { //Name
            final EditText ET = AttachmentDialogs.createEditText(this.owner.getActivity());
            ET.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            final AlertDialog.Builder buldier = new AlertDialog.Builder(this.owner.getActivity());
            buldier.setView(ET);
            buldier.setTitle(R.string.str_person_name);
            buldier.setIcon(R.drawable.icon_profile);
            // The button's full text becomes the template, and the message is built and sent only
            // when the user confirms.
            buldier.setPositiveButton(R.string.str_confirm, new PreparedMessageDialogListener(this.owner, ET, text));
            buldier.setNeutralButton(R.string.str_cancel, new CancelDialogListener());
            buldier.create().show();
        }

    }

    public PreparedMessageClickListener(final TelvoRixRouterMessenger.MessengerViewerFragment owner) {
        this.owner = owner;
    }
}
