package ir.apgol.teachmebank;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.StubServer;

/**
 * "Starts" the app under Robolectric: starts the server stand-in (stubs/server) on the port of the
 * setting, resolves the launcher activity from the manifest (or -Dapp.activity=fully.qualified.Name),
 * runs it to RESUMED, prints its view tree and writes target/screenshots/<Activity>.png.
 *
 *   mvn -q test -Dtest=AppStart
 *   mvn -q test -Dtest=AppStart -Dapp.activity=ir.apgol.teachmebank.MainActivity
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real Skia pixels (android-all 15-...-2 ships linux x86_64 + aarch64 natives)
public class AppStart {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startOnSetting();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String name = System.getProperty("app.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(ctx.getPackageName());
            ResolveInfo launcher = ctx.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
            name = launcher.activityInfo.name;
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
        }
        intent.setClassName(ctx, name);
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("=== " + ctx.getClass().getName() + " started " + name
                + " (title \"" + activity.getTitle() + "\")");
        System.out.print(ViewTree.dump(activity.getWindow().getDecorView()));
        File png = ViewTree.screenshot(activity, new File("target/screenshots/" + cls.getSimpleName() + ".png"));
        System.out.println("=== screenshot (" + (ViewTree.nativeGraphics() ? "native" : "wireframe") + "): "
                + png.getAbsolutePath());
    }
}
