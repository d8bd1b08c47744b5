/*
 * Main control screen, opened by WelcomeActivity. It holds the device record that the dialogs read
 * and write, shows the Bluetooth device that the splash recorded, opens the statement page unless
 * the user turned it off, and acts on the menu's broadcasts that it has code for.
 */
package leon.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import leon.android.DataStruct.DataStruct;
import leon.android.DataStruct.DeviceData;
import leon.android.bt.BTSettingActivity;
import leon.android.dsp_610_am.R;

public class ControlPCActivity extends Activity {
    public static DeviceData RcvDeviceData = new DeviceData();
    /** Output channel that the bass phase dialog edits. */
    public static int OutputChannelSel = 0;

    private TextView TV_Device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_pc);
        TV_Device = (TextView) findViewById(R.id.id_tv_device);
        findViewById(R.id.id_btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ControlPCActivity.this, MenuActivity.class));
            }
        });
        findViewById(R.id.id_btn_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ControlPCActivity.this, BTSettingActivity.class));
            }
        });
        findViewById(R.id.id_btn_bassphase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BassPhaseSetDialogFragment().show(getFragmentManager(), "bassPhaseSetDialogFragment");
            }
        });
        registerReceiver(broadcastReceiver, new IntentFilter("android.intent.action.CHS_Broad_BroadcastReceiver"));

        // 声明页面: shown until its toggle stores "NULL"
        String statement = getSharedPreferences("SP", Context.MODE_PRIVATE).getString("Statement", "SHOW");
        if (!statement.equals("NULL")) {
            startActivity(new Intent(this, StatementActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DataStruct.CHS_BT_CONNECTED) {
            TV_Device.setText(getString(R.string.connected_device, DataStruct.BT_ConnectedName));
        } else {
            TV_Device.setText(R.string.no_device);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            if ("BoardCast_EXIT".equals(msg)) {
                finish();
            } else if ("BoardCast_BOOTING_SOURCED".equals(msg)) {
                showSetBootSoundingPUModeDialog();
            } else if ("BoardCast_effect_linkage".equals(msg)) {
                new SoundeffectDialogFragment().show(getFragmentManager(), "soundeffectDialogFragment");
            }
        }
    };

    /**
     * Created on first use and reused afterwards, so repeated calls work with a single dialog
     * instance.
     */
    private BootSoundSetDialogFragment bootSoundSetDialogFragment;

    // "开机音乐状态设置"
    private void showSetBootSoundingPUModeDialog() {
        System.out.println("BUG 示例科技");
        // On later calls the existing instance is reused, and the isAdded check below stops it
        // being added a second time while it is still attached.
        if (null == bootSoundSetDialogFragment) {
            bootSoundSetDialogFragment = new BootSoundSetDialogFragment();
        }
        if (!bootSoundSetDialogFragment.isAdded())/* 如果已经加载则不再加载 */
        {
            bootSoundSetDialogFragment.show(getFragmentManager(), "bootSoundSetDialogFragment");
        }
        // The listener is attached after show is called, but the dialog's views are created later
        // when the transaction runs, so it is in place before any click; each call replaces the
        // previous listener.
        bootSoundSetDialogFragment
                .OnSetOnClickDialogListener(new BootSoundSetDialogFragment.SetOnClickDialogListener() {
                    @Override
                    public void onClickDialogListener(int position, boolean state) {
                        // Only clicks flagged true are handled: position 1 sets source 1, 2 sets
                        // source 0, 3 sets source 3, and position 0 changes nothing.
                        if (state) {
                            if (position == 1)
                            {
                                ControlPCActivity.RcvDeviceData.Default_sound_source = 1;
                            }
                            else if (position == 2)
                            {
                                ControlPCActivity.RcvDeviceData.Default_sound_source = 0;
                            }
                            else if (position == 3)
                            {
                                ControlPCActivity.RcvDeviceData.Default_sound_source = 3;
                            }
                        }
                    }
                });
    }
}
