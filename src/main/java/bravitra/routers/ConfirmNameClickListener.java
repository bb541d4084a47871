/*
 * Builds a chat message from a name typed into a dialog. On the positive button it wraps the name
 * in single quotes and puts it in place of the five-dot marker in the template. It then stores the
 * text as a prepared message in the current chat and shows it as pending only when the stored
 * message belongs to the chat that is open.
 */
package bravitra.routers;

import android.content.DialogInterface;
import android.widget.EditText;

import app.attach.CompatUtils;
import app.core.BaseApplication;
import app.core.ItemBase;
import app.http.FormatUtils;
import app.messenger.BaseMessengerActivity;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class ConfirmNameClickListener implements DialogInterface.OnClickListener{
    public final EditText nameInput;
    public final String template;
    public final BraviTraMessengerRouter.MessengerFragment router;
    public ConfirmNameClickListener(BraviTraMessengerRouter.MessengerFragment router, EditText nameInput, String template) {
        this.router = router;
        this.nameInput = nameInput;
        this.template = template;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String personName = nameInput.getText().toString();

        // Empty input closes the dialog and sends nothing.
        if(personName.length() <= 0)
            return;

        personName = CompatUtils.concat3("'", personName, "'");
        // replace swaps every occurrence, e.g. template "Hi ....." with name abc gives "Hi 'abc'".
        String sayingPart = template.replace(".....", personName);

        JSONObject msgData = JsonUtils.put(new JSONObject(), "text", sayingPart);
        // The "prepared_" prefix plus a random number from 1000 to 9999999 gives the id under
        // which the message is both stored and tracked as pending.
        final String messageId = "prepared_" + FormatUtils.randomInt(1000, 9999999);
        final JSONObject justCreatedData = BaseApplication.chatStore.prepareMessage(router.getActivity(), BaseMessengerActivity.currentChatId, messageId, msgData);
        String msgParticipant = ItemBase.getDiscussion(justCreatedData);
        // The null check comes first so that an unset current chat skips the pending list without
        // calling equals on null.
        if(BaseMessengerActivity.currentChatId != null && BaseMessengerActivity.currentChatId.equals(msgParticipant))
            router.addPendingMessage(messageId, justCreatedData);
    }
}
