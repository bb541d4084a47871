/*
 * Confirm handler for the person-name dialog. It puts the typed name, wrapped in single quotes,
 * into the prepared template and queues the result as a chat message. The send steps match the
 * untagged path of PreparedMessageClickListener, and the message joins the open chat's pending
 * list only when its discussion equals currentChatId.
 */
package telvorix.routers;

import android.content.DialogInterface;
import android.widget.EditText;

import app.attach.CompatUtils;
import app.core.BaseApplication;
import app.core.ItemBase;
import app.http.FormatUtils;
import app.json.JsonUtils;
import app.messenger.BaseMessengerActivity;

import org.json.JSONObject;

public final class PreparedMessageDialogListener implements DialogInterface.OnClickListener {
    public final TelvoRixRouterMessenger.MessengerViewerFragment owner;
    public final EditText input;
    public final String template;

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        final String name = input.getText().toString();
        // An empty name sends nothing, though the dialog still closes.
        if (name.length() <= 0) {
            return;
        }
        final String quotedName = CompatUtils.concat3("'", name, "'");
        // Every "....." in the template is replaced; for example, name abc and template "Hi ....."
        // give "Hi 'abc'". A template without the marker is sent unchanged.
        final String text = template.replace(".....", quotedName);
        JSONObject data = new JSONObject();
        data = JsonUtils.put(data, "text", text);
        // The "prepared_" prefix plus a random number forms the request code that keys the pending
        // entry.
        final String requestCode = "prepared_" + FormatUtils.randomInt(1000, 9999999);
        final JSONObject msg = BaseApplication.chatStore.prepareMessage(this.owner.getActivity(), BaseMessengerActivity.currentChatId, requestCode, data);
        final String discussion = ItemBase.getDiscussion(msg);
        if (BaseMessengerActivity.currentChatId != null && BaseMessengerActivity.currentChatId.equals(discussion)) {
            this.owner.addPendingMessage(requestCode, msg);
        }
    }

    public PreparedMessageDialogListener(final TelvoRixRouterMessenger.MessengerViewerFragment owner, final EditText input, final String template) {
        this.owner = owner;
        this.input = input;
        this.template = template;
    }
}
