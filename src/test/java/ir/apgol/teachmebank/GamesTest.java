package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.core.BaseApplication;
import lorretra.activities.Launcher;
import raldalia.SyncService;
import solravia.TeachMeLMSRouter;
import stubserver.State;
import telvorix.routers.TelvoRixRouterMessenger;

/**
 * The one game job the app reaches from its start (the game screens have no concrete host, see
 * logB-games.md): a quick-game message in a private chat shows the game sub-app's name, and a tap on
 * it tells that no game is installed.
 */
public class GamesTest extends AppTest {

    @Test
    public void aQuickGameMessageInAChatNamesTheGameAndSaysNoGameRouterIsIntroduced() {
        State.User me = signIn("Sara", "09121112233");
        synchronized (server.state) {
            State.User ali = server.state.addUser(null, "Ali", "09120000002");
            // What a game-enabled client of Ali sends with its chat's quick-game button.
            Map<String, Object> game = server.state.chat.post(ali.code, me.code, "بازی سریع : quiz");
            game.put("quick_game", "quiz");
            game.put("game_name", "quiz");
            game.put("game_filter", ali.code + "_" + me.code);
            server.state.chat.putSetting("android_messenger_private_allowed", "1");
        }
        Launcher launcher = startLauncher().get();
        runFor(5000);
        TeachMeLMSRouter router = followStartedActivity(launcher, TeachMeLMSRouter.class);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
        runStartedService(SyncService.class);
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) > 1);
        runFor(1000);
        ListView routes = router.findViewById(R.id.LstRoutes);
        routes.performItemClick(routes.getChildAt(4), 4, routes.getItemIdAtPosition(4));
        runFor(1000);
        TelvoRixRouterMessenger messenger = followStartedActivity(router, TelvoRixRouterMessenger.class);
        runFor(3000);

        ViewGroup posts = messenger.findViewById(R.id.LinearPostsHolder);
        posts.getChildAt(0).performClick();
        runFor(1000);

        View item = posts.getChildAt(0);
        assertTrue(item instanceof TelvoRixRouterMessenger.QuickGameView);
        assertEquals("بازی سریع : مسابقه آنلاین", ((TextView) item.findViewById(R.id.TxtGameName)).getText().toString());
        item.performClick();
        assertEquals("No Gaming Router Introduced !", ShadowToast.getTextOfLatestToast());
    }
}
