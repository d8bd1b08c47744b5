/*
 * A screen that observes BTManager's events. observe and unobserve subscribe it to a subject's
 * events and remove it (a null name means every event); the subject calls update on the main
 * thread, and preprocess tells whether this screen, being the one in front, should handle it.
 */
package leon.android;

import android.app.Activity;

import java.util.HashMap;

import leon.android.bt.BTManager;

public class BaseActivity extends Activity {

    public void observe(BTManager subject, String eventName) {
        subject.addObserver(this, eventName);
    }

    public void unobserve(BTManager subject, String eventName) {
        subject.removeObserver(this, eventName);
    }

    public Boolean preprocess(HashMap<String, Object> event) {
        return Mediator.getInstance().getCurrentActivity() == this;
    }

    public void update(HashMap<String, Object> event) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mediator.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Mediator.getInstance().getCurrentActivity() == this) {
            Mediator.getInstance().setCurrentActivity(null);
        }
    }
}
