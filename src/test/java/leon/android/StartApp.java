/*
 * Starts the app in its host, Robolectric, the way the launcher does: builds WelcomeActivity, lets
 * its 1600 ms pass, follows the intent it started into the main screen and prints what that
 * screen shows. Not a test: the plain test run leaves it out, and the README gives its command.
 */
package leon.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("Splash shows:");
        print(splash.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("After 1600 ms, " + screen.getSimpleName() + " shows:");
        print(main.getWindow().getDecorView());
        Thread.sleep(500); // lets the registration post reach a running backend
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
