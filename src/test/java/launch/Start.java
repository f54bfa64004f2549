/*
 * Runs the app under Robolectric as a launcher rather than as a check. It starts the test server
 * and builds an Intent from the activity and extras system properties. Each activity gets a fixed
 * time to run, and any activity it starts replaces it, until no new activity is started. The last
 * activity's window is then drawn into a PNG under the buildDir property (default target), and the
 * visible texts and WebView URLs of its view tree are printed.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testing.TestServer;

/**
 * The start of the app, with Robolectric as its Android: starts the server stand-in, launches
 * WelcomeActivity (or -Dactivity=class, with -Dextras=key=value,...) as Android would, follows the
 * screens it hands over to, then writes target/start.png and prints the screen's visible texts.
 * Not a test (surefire skips the name); run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("activity", "me.pellera.android.activity.WelcomeActivity"));
        // Extras are comma-separated key=value pairs. A split limit of 2 keeps any later '='
        // inside the value, and pairs with no '=' (including the empty default) are skipped. For
        // example, "id=5,vip=true,name=a=b" gives a long 5, a boolean true and the string "a=b".
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            // Whole-number values are stored as long extras, so the launched activity must read
            // them with getLongExtra.
            if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Long.parseLong(kv[1]));
            else if (kv[1].matches("true|false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        // Holds the last activity built, whose window is drawn after the loop; the starting intent
        // always has a component, so the loop runs at least once.
        Activity top = null;
        // Each screen gets 2 s of the main looper; a screen it starts in that time takes over.
        while (intent != null && intent.getComponent() != null) {
            top = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Each pass advances the looper clock by 100 ms and also sleeps 100 ms. Twenty passes
            // let both posted delays and answers from server threads arrive.
            for (int i = 0; i < 20; i++) { // 2 s, in real time too, for the server's answers
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // The application's shadow sees activity starts from any activity; null, meaning
            // nothing new was started, ends the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        View decor = top.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the qualifiers on the
        // class; NATIVE graphics mode makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("buildDir", "target"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + top.getClass().getName() + " -> " + png.getAbsolutePath());
        print(decor);
    }

    /**
     * Walks the tree depth first and skips hidden views together with their children. A TextView
     * with text, or a WebView with a loaded URL, is printed as a leaf; other ViewGroups recurse
     * into their children.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println("  [page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
