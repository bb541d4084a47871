/*
 * Handles taps on prepared-message buttons. It first hides the prepared-messages panel. Offline,
 * it only shows a toast. Online, an untagged button sends its own label at once as a prepared
 * message. A tagged button opens a person-name dialog whose confirm button passes the label as a
 * template to ConfirmNameClickListener.
 */
package bravitra.routers;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.attach.AttachmentDialogs;
import app.core.BaseApplication;
import app.core.ItemBase;
import app.http.FormatUtils;
import app.http.SlidePanel;
import app.messenger.BaseMessengerActivity;
import app.core2.SystemUtils;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class SendMessageClickListener implements View.OnClickListener{
    public final BraviTraMessengerRouter.MessengerFragment router;
    public SendMessageClickListener(BraviTraMessengerRouter.MessengerFragment router) {
        this.router = router;
    }

    @Override
    public final void onClick(final View buttonCommand) {
        SlidePanel preparedPanel = BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel;

        BraviTraMessengerRouter.MessengerFragment router = this.router;

        SlidePanel preparedPanel2 = BraviTraMessengerRouter.MessengerFragment.preparedMessagesPanel;
        // The panel is hidden before the network check, so it closes even when nothing can be
        // sent.
        if(preparedPanel2.shown)
            preparedPanel2.hide();

        if(!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
        } else {
            String title = ((Button)buttonCommand).getText().toString();
            // The tag only selects the path: no tag means the label is the final text, and any tag
            // means the label holds a "....." marker to fill with a name.
            if(buttonCommand.getTag() == null) {
                // The key depends on label length: a 10-character label is stored under "title",
                // an 11-character one under "text".
                JSONObject msgData = JsonUtils.put(new JSONObject(), (title.length() >= 11 ? "text" : "title"), title);
                final String messageId = "prepared_" + FormatUtils.randomInt(1000, 9999999);
                final JSONObject justCreatedData = BaseApplication.chatStore.prepareMessage(router.getActivity(), BaseMessengerActivity.currentChatId, messageId, msgData);
                String msgParticipant = ItemBase.getDiscussion(justCreatedData);
                // Pending messages are added only for the open chat; a message stored for another
                // discussion is not shown here.
                if (BaseMessengerActivity.currentChatId != null && BaseMessengerActivity.currentChatId.equals(msgParticipant))
                    router.addPendingMessage(messageId, justCreatedData);
            } else {
                final EditText nameInput = AttachmentDialogs.createEditText(router.getActivity());
                nameInput.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                AlertDialog.Builder builder = new AlertDialog.Builder(router.getActivity());
                builder.setView(nameInput);
                builder.setTitle(R.string.str_person_name);
                builder.setIcon(R.drawable.icon_profile);

                // The button label becomes the template, so the typed name replaces its "....."
                // marker.
                builder.setPositiveButton(R.string.str_confirm, new ConfirmNameClickListener(router, nameInput, title));

                // The neutral button closes the dialog without sending anything.
                builder.setNeutralButton(R.string.str_cancel, new DismissDialogListener());
                builder.create().show();
            }
        }
    }
}
