/*
 * Handles the quick-game attach option: hides the panel, builds a quick-game item, hands it to the
 * chat store for the current chat and shows it at once when it is in the open discussion. The item
 * carries the "quick_game" key that MessengerFragment.createItemView tests for.
 */
package bravitra.routers;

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

public final class QuickGameListener implements View.OnClickListener {
    public final BraviTraMessengerRouter.MessengerFragment messenger;

    @Override
    public void onClick(View v) {
        if (BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.shown)
            BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.hide();

        // The code is "quickGame_" plus a random number between 1000 and 9999999, used as the
        // message key in both prepareMessage and addPendingMessage.
        String gameCode = "quickGame_" + FormatUtils.randomInt(1000, 9999999);
        String gameFilter = BaseGameFragment.gameFilter;

        JSONObject quickGameItem = JsonUtils.wrap(gameFilter, "quick_game");
        // "game_name" takes the game fragment's current filter, while "game_filter" below becomes
        // user code plus chat id, e.g. "u42_c7".
        quickGameItem = JsonUtils.put(quickGameItem, "game_name", gameFilter);
        String quickGameTitle = InviteAppBase.subApp.getName();

        quickGameItem = JsonUtils.put(quickGameItem, "text", BaseApplication.getResourceString(R.string.str_quick_game) + " : " + quickGameTitle);
        quickGameItem = JsonUtils.put(quickGameItem, "game_filter",
                BaseApplication.userProfile.getCode() + "_" + BaseMessengerActivity.currentChatId);

        // prepareMessage returns the stored form of the item, and the discussion id is read from
        // that result, not from currentChatId.
        JSONObject dispatchedItem = BaseApplication.chatStore.prepareMessage(messenger.getHostActivity(), BaseMessengerActivity.currentChatId, gameCode, quickGameItem);
        String quickGameDiscussionId = ItemBase.getDiscussion(dispatchedItem);

        String currentDiscussionId = BaseMessengerActivity.currentChatId;

        // only show it right away when it belongs to the open discussion
        if (currentDiscussionId != null && currentDiscussionId.equals(quickGameDiscussionId))
            messenger.addPendingMessage(gameCode, dispatchedItem);
    }

    public QuickGameListener(BraviTraMessengerRouter.MessengerFragment messenger) {
        this.messenger = messenger;
    }
}
