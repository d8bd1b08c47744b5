/*
 * Splash screen that, while it is being created, records the phone's Bluetooth connection state
 * into static DataStruct fields. On every resume it schedules a jump to ControlPCActivity 1600 ms
 * later, and each pause cancels it. CheckBTConnectNameAndAddress picks a connected profile,
 * preferring A2DP, then headset, then health. It then requests a profile proxy, and in that
 * asynchronous callback it records the connected device whose name contains BT_Paired_Name and
 * closes the proxy. Because the callback runs after onCreate returns, the DataStruct fields may
 * still hold old values when the next screen starts.
 */
package leon.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import leon.android.DataStruct.DataStruct;
import leon.android.dsp_610_am.R;
import leon.android.operation.mOKhttpUtil;

public class WelcomeActivity extends Activity {
    public RelativeLayout RLyout_Welcome;
    private TextView welcometext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome); // 界面布局
        mOKhttpUtil.registerMobilePhoneInformation();  //注册手机信息到后台
        RLyout_Welcome = (RelativeLayout) findViewById(R.id.id_rlyout_welcome);
        welcometext = (TextView) findViewById(R.id.welcome_info_textview_id);
        welcometext.setText("APKP-WV1.00");
        CheckBTConnectNameAndAddress(); //获取当前连接的蓝牙设备信息
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Created during field initialization on the UI thread, so the posted runnable runs on the
     * main looper.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, ControlPCActivity.class); // 跳到操作首页
            startActivity(intent);
        }
    };

    Handler handler_page2 = new Handler();
    Runnable runnable_page2 = new Runnable() {
        @Override
        public void run() {
            RLyout_Welcome.setBackgroundResource(R.drawable.welcome_bg3_1);
            ImageView logoImageView = (ImageView) findViewById(R.id.logo_imageView_id);

            AnimationSet animset = new AnimationSet(true);
            ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
            animset.addAnimation(scaleAnim);
            animset.setDuration(1500);
            logoImageView.startAnimation(animset);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume and removed on pause, so only a splash still in front after
        // 1600 ms starts ControlPCActivity.
        handler.postDelayed(runnable, 1600);
        handler_page2.post(runnable_page2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    /**
     * 检查本机蓝牙是否已开启
     */
    public boolean CheckBTState() {
        BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 本机蓝牙
        if (!myBluetoothAdapter.isEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * 获的是否以连接的设备名字和地址
     */
    public void CheckBTConnectNameAndAddress() {
        // When the adapter is disabled, all three connection fields are reset to "NULL" and false,
        // and no profile query is made.
        if (!CheckBTState()) {
            DataStruct.BT_ConnectedID = "NULL";
            DataStruct.BT_ConnectedName = "NULL";
            DataStruct.CHS_BT_CONNECTED = false;
            return;
        }
        BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 本机蓝牙
        int a2dp_STATE = myBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headset_STATE = myBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int health_STATE = myBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        // Holds the profile whose proxy is asked, and stays -1 unless some profile reports
        // STATE_CONNECTED. A2DP wins when it is connected. For example, a disconnected A2DP with
        // a connected headset takes BluetoothProfile.HEADSET.
        int finalState = -1;
        if (a2dp_STATE != BluetoothProfile.STATE_CONNECTED) {
            if (headset_STATE == BluetoothProfile.STATE_CONNECTED)
                finalState = BluetoothProfile.HEADSET;
            else if (health_STATE == BluetoothProfile.STATE_CONNECTED)
                finalState = BluetoothProfile.HEALTH;
        } else {
            finalState = BluetoothProfile.A2DP;
        }
        if (finalState != -1) {
            myBluetoothAdapter.getProfileProxy(WelcomeActivity.this, new ServiceListener() {
                @Override
                public void onServiceDisconnected(int profile) {
                }

                @Override
                public void onServiceConnected(int profileId, BluetoothProfile profile) {
                    // Each device overwrites BT_GetName and BT_GetID, so after the loop they
                    // describe the last device listed, whether or not it matched.
                    List<BluetoothDevice> mDevices = profile.getConnectedDevices();
                    // The fields are reset first, so they describe no device unless one matches.
                    DataStruct.BT_ConnectedID = "NULL";
                    DataStruct.BT_ConnectedName = "NULL";
                    DataStruct.CHS_BT_CONNECTED = false;
                    if (mDevices != null && mDevices.size() > 0) {
                        for (BluetoothDevice device : mDevices) {
                            DataStruct.BT_GetName = device.getName();
                            DataStruct.BT_GetID = device.getAddress();
                            String cmpStr = "";
                            // cmpStr receives a copy of the name only when the name is known and
                            // contains the trimmed paired name. Otherwise it stays empty, and the
                            // check below decides the match.
                            if (DataStruct.BT_GetName != null && DataStruct.BT_GetName.contains(DataStruct.BT_Paired_Name.trim())) {
                                for (int j = 0; j < DataStruct.BT_GetName.length(); j++) {
                                    cmpStr += DataStruct.BT_GetName.charAt(j);
                                }
                            }
                            System.out.println("BUG cmps:" + cmpStr);
                            if (cmpStr.contains(DataStruct.BT_Paired_Name.trim())) {
                                // 记录匹配的设备
                                DataStruct.BT_ConnectedID = device.getAddress();
                                DataStruct.BT_ConnectedName = device.getName();
                                DataStruct.CHS_BT_CONNECTED = true;
                                if (!DataStruct.BT_ConnectedID_Old.equals(DataStruct.BT_ConnectedID)) {
                                    DataStruct.BT_ConnectedID_Old = DataStruct.BT_ConnectedID;
                                }
                            }
                        }
                    }
                    myBluetoothAdapter.closeProfileProxy(profileId, profile);
                }
            }, finalState);
        } else if (finalState == -1) {
            DataStruct.BT_ConnectedID = "NULL";
            DataStruct.BT_ConnectedName = "NULL";
            DataStruct.CHS_BT_CONNECTED = false;
        }
    }
}
