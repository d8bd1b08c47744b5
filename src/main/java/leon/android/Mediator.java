/*
 * Knows which of the project's screens is in front. BaseActivity sets itself here when it resumes
 * and clears itself when it pauses.
 */
package leon.android;

import android.app.Activity;

public class Mediator {
    private static final Mediator instance = new Mediator();
    private Activity currentActivity;

    public static Mediator getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
