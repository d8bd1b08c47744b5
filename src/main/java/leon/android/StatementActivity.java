/*
 * Shows a statement page with a toggle and an accept button. The toggle writes "SHOW" or "NULL"
 * under the key "Statement" in the private preferences file "SP". The accept button only closes
 * the page. The back key instead broadcasts an exit message on a custom action and then finishes,
 * so any receiver registered for that action can react.
 */
package leon.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import leon.android.dsp_610_am.R;

/**
 * 声明页面
 */
public class StatementActivity extends Activity {
    private LinearLayout LY_SHOW;
    private Button B_SHOWSEL, B_ACCEPT;
    private TextView TV_Title, TV_Statement;
    private Context mContext;
    /**
     * Starts as true on every creation, whatever is already stored. As a result, the first tap
     * always writes "NULL".
     */
    boolean bool_show = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.statement); // 界面布局

        LY_SHOW = (LinearLayout) findViewById(R.id.id_show);
        B_ACCEPT = (Button) findViewById(R.id.id_accapt);
        B_SHOWSEL = (Button) findViewById(R.id.id_show_bg);
        TV_Title = (TextView) findViewById(R.id.id_tv_title);
        TV_Statement = (TextView) findViewById(R.id.id_tv_statement);

        // The font asset is loaded on every onCreate and applied only to the title and the
        // statement text.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/msyh.ttf");
        TV_Title.setTypeface(typeface);
        TV_Statement.setTypeface(typeface);

        mContext = this;

        SharedPreferences preferences = this.getSharedPreferences("SP", Context.MODE_PRIVATE);
        // One editor is shared by both toggle branches. commit() writes synchronously on the UI
        // thread.
        final Editor editor = preferences.edit();

        LY_SHOW.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bool_show) {
                    bool_show = false;
                    B_SHOWSEL.setBackgroundResource(R.drawable.statement_normal);
                    editor.putString("Statement", "NULL");
                    editor.commit();
                } else {
                    bool_show = true;
                    B_SHOWSEL.setBackgroundResource(R.drawable.statement_press);
                    editor.putString("Statement", "SHOW");
                    editor.commit();
                }
            }
        });

        B_ACCEPT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatementActivity.this.finish();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            // 广播通知退出
            Intent broadCastIntent = new Intent();
            // Receivers registered for this action get the extra "msg" set to "BoardCast_EXIT".
            // The activity then finishes, and true is not returned, so the key is reported as not
            // handled.
            broadCastIntent.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
            broadCastIntent.putExtra("msg", "BoardCast_EXIT");
            mContext.sendBroadcast(broadCastIntent);
            finish();
            return false;
        }
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
