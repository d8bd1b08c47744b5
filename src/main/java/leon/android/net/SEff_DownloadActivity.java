/*
 * Sound effect download screen, opened by the menu's second row. Nothing of it is called beyond
 * being started, so it holds no content of its own.
 */
package leon.android.net;

import android.app.Activity;

public class SEff_DownloadActivity extends Activity {
}
