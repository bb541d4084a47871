/*
 * Builds a quick-game invite and queues it in the current chat after closing the attach-options
 * panel. The payload combines the static BaseGameFragment.gameFilter as game name, the sub-app's
 * name in the text, and a game_filter made of the user code and the current chat id. The message
 * is shown as pending only when its discussion matches the open chat.
 */
package telvorix.routers;

import android.view.View;

import app.core.BaseApplication;
import app.core.ItemBase;
import app.telmerix.BaseGameFragment;
import app.http.FormatUtils;
import app.invites.InviteAppBase;
import app.json.JsonUtils;
import app.messenger.BaseMessengerActivity;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class QuickGameClickListener implements View.OnClickListener {
    public final TelvoRixRouterMessenger.MessengerViewerFragment owner;

    @Override
    public final void onClick(final View view) {
        if (TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.shown) {
            TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.hide();
        }
        // The "quickGame_" prefix plus a random number forms the request code that keys the
        // pending entry.
        final String requestCode = "quickGame_" + FormatUtils.randomInt(1000, 9999999);
        final String gameName = BaseGameFragment.gameFilter;
        // MessengerViewerFragment.createItemView renders any item that has a quick_game key as a
        // QuickGameView.
        JSONObject data = JsonUtils.wrap(gameName, "quick_game");
        data = JsonUtils.put(data, "game_name", gameName);
        final String filter = InviteAppBase.subApp.getName();
        String message = BaseApplication.getResourceString(R.string.str_quick_game);
        message = message + " : " + filter;
        data = JsonUtils.put(data, "text", message);
        // User code u1 and chat c9 give "u1_c9"; when currentChatId is null, the string ends in
        // "_null".
        data = JsonUtils.put(data, "game_filter", BaseApplication.userProfile.getCode() + "_" + BaseMessengerActivity.currentChatId);
        final JSONObject msg = BaseApplication.chatStore.prepareMessage(this.owner.getActivity(), BaseMessengerActivity.currentChatId, requestCode, data);
        final String discussion = ItemBase.getDiscussion(msg);
        if (BaseMessengerActivity.currentChatId != null && BaseMessengerActivity.currentChatId.equals(discussion)) {
            this.owner.addPendingMessage(requestCode, msg);
        }
    }

    public QuickGameClickListener(final TelvoRixRouterMessenger.MessengerViewerFragment owner) {
        this.owner = owner;
    }
}
