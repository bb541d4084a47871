/*
 * Opens the messenger router for the opponent whose code is stored in the clicked view's tag. The
 * code is first set as the shared static current chat id, which the message listeners compare
 * against.
 */
package quavotec.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import bravitra.routers.BraviTraMessengerRouter;

import app.messenger.BaseMessengerActivity;

public final class GoChatClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View opponentView) {
        final Context context = opponentView.getContext();

        Intent launchRouterIntent = new Intent(context, BraviTraMessengerRouter.class);

        BaseMessengerActivity.currentChatId = opponentView.getTag().toString();

        context.startActivity(launchRouterIntent);
    }
}
