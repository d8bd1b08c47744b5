/*
 * Shows a full-screen menu of ten rows and closes itself after any choice. Nine rows announce the
 * choice by sending a broadcast with action android.intent.action.CHS_Broad_BroadcastReceiver and
 * a "msg" extra naming the command, leaving the work to whichever receiver handles that action.
 * One row opens SEff_DownloadActivity directly instead. A touch that reaches the activity outside
 * the rows also closes it. The boot sound row's broadcast is what makes ControlPCActivity open the
 * boot sound dialog.
 */
package leon.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import leon.android.dsp_610_am.R;
import leon.android.net.SEff_DownloadActivity;

public class MenuActivity extends Activity{



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_menu);
        // Stretches the window to the full screen so that touches on the background reach
        // onTouchEvent.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The array order only decides which slot each row goes in; the click handler switches on
        // the view id, so reordering these lines does not change behaviour.
        layout[0] = (LinearLayout) findViewById(R.id.id_menu_ly1);
        layout[1] = (LinearLayout) findViewById(R.id.id_menu_ly2);
        layout[2] = (LinearLayout) findViewById(R.id.id_menu_ly3);
        layout[3] = (LinearLayout) findViewById(R.id.id_menu_ly4);
        layout[4] = (LinearLayout) findViewById(R.id.id_menu_ly5);
        layout[5] = (LinearLayout) findViewById(R.id.id_menu_ly6);
        layout[6] = (LinearLayout) findViewById(R.id.ly_item8);
        layout[7] = (LinearLayout) findViewById(R.id.ly_item9);
        layout[8] = (LinearLayout) findViewById(R.id.ly_item10);
        layout[9] = (LinearLayout) findViewById(R.id.ly_item11);
        // Kept so the anonymous listeners can reach the activity to send broadcasts and start
        // activities.
        mContext = this;
        // MAX is 10, matching the ten lookups above; if a row id were not found in the layout,
        // this line would throw.
        for (int i = 0; i < MAX; i++) {
            layout[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All rows share one listener body, and the view id picks the command.
                    int id  = v.getId();
                    switch (id) {
                        case R.id.id_menu_ly1:
                            Intent intent1 = new Intent();
                            intent1.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
                            intent1.putExtra("msg", "BoardCast_SHARE_SEFF");
                            mContext.sendBroadcast(intent1);
                            break;

                        case R.id.id_menu_ly6:
                            Intent intent6 = new Intent();
                            intent6.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
                            intent6.putExtra("msg", "BoardCast_SAVE_SINGLE_MAC_SEFF");
                            mContext.sendBroadcast(intent6);
                            break;

                        case R.id.id_menu_ly2:
                            Intent intent2 = new Intent();
                            // This is the only row that opens an activity instead of sending a
                            // broadcast.
                            intent2.setClass(mContext, SEff_DownloadActivity.class);
                            mContext.startActivity(intent2);
                            break;

                        case R.id.id_menu_ly5:
                            Intent intent5 = new Intent();
                            intent5.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
                            intent5.putExtra("msg", "BoardCast_SHARE_MAC_SEFF");
                            mContext.sendBroadcast(intent5);
                            break;


                        case R.id.id_menu_ly3:
                            Intent intent3 = new Intent();
                            intent3.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
                            intent3.putExtra("msg", "BoardCast_SHOW_ABOUT");
                            mContext.sendBroadcast(intent3);
                            break;


                        case R.id.id_menu_ly4:
                            Intent intent4 = new Intent();
                            intent4.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
                            intent4.putExtra("msg", "BoardCast_EXIT");
                            mContext.sendBroadcast(intent4);
                            break;

                        case R.id.ly_item8:
                            Intent intent8 = new Intent();
                            intent8.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
                            intent8.putExtra("msg", "BoardCast_BOOTING_SOURCED");
                            mContext.sendBroadcast(intent8);
                            break;

                        case R.id.ly_item9:
                            Intent intent9 = new Intent();
                            intent9.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
                            intent9.putExtra("msg", "BoardCast_Audio_volume");
                            mContext.sendBroadcast(intent9);
                            break;

                        case R.id.ly_item10:
                            Intent intent10 = new Intent();
                            intent10.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
                            intent10.putExtra("msg", "BoardCast_effect_linkage");
                            mContext.sendBroadcast(intent10);
                            break;

                        case R.id.ly_item11:
                            Intent intent11 = new Intent();
                            intent11.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
                            intent11.putExtra("msg", "BoardCast_attenuation");
                            mContext.sendBroadcast(intent11);
                            break;


                        default:
                            break;
                    }
                    // Runs after every branch, including an unknown id, so the menu always closes
                    // on a click.
                    MenuActivity.this.finish();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not taken by a row closes the menu, and returning true consumes the event.
        finish();
        return true;
    }

    private Context mContext;
    /**
     * Field initializers run before onCreate, so layout is already sized by MAX when onCreate
     * fills it.
     */
    private int MAX = 10;
    private LinearLayout[] layout = new LinearLayout[MAX];

}
