package leon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import leon.android.DataStruct.DataStruct;
import leon.android.dsp_610_am.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());

    @Before
    public void noDeviceRecorded() {
        DataStruct.BT_ConnectedID = "NULL";
        DataStruct.BT_ConnectedName = "NULL";
        DataStruct.CHS_BT_CONNECTED = false;
    }

    /** Runs the splash as the launcher does, lets its 1600 ms pass and returns the screen it started. */
    private Intent runSplash() {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("APKP-WV1.00", ((TextView) splash.findViewById(R.id.welcome_info_textview_id)).getText().toString());
        assertEquals(R.drawable.welcome_bg3_1, shadowOf(splash.RLyout_Welcome.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensMainScreenAndRegistersThePhone() throws Exception {
        BlockingQueue<String> posts = new ArrayBlockingQueue<String>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/register", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                posts.add(body.toString(StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("dsp.backend.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/register");
            ShadowBuild.setBrand("Brandname");
            ShadowBuild.setModel("Model-7");
            ShadowBuild.setVersionRelease("15");

            assertEquals(ControlPCActivity.class.getName(), runSplash().getComponent().getClassName());
            assertEquals("brand=Brandname&model=Model-7&release=15", posts.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void splashOpensMainScreenWithNoBackend() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("dsp.backend.url", "http://127.0.0.1:" + port + "/register");

        assertEquals(ControlPCActivity.class.getName(), runSplash().getComponent().getClassName());
        long end = System.currentTimeMillis() + 10000;
        while (ShadowLog.getLogsForTag("mOKhttpUtil").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(ShadowLog.getLogsForTag("mOKhttpUtil").get(0).msg.startsWith("registration failed"));
    }

    private BluetoothProfile proxyListing(BluetoothDevice device) {
        return (BluetoothProfile) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BluetoothProfile.class},
                (proxy, method, args) -> method.getName().equals("getConnectedDevices")
                        ? Collections.singletonList(device)
                        : method.getName().equals("equals") ? (Object) (proxy == args[0]) : null);
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void splashRecordsDeviceOfThePickedProfile() {
        adapter.setEnabled(true);
        adapter.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        adapter.setProfileProxy(BluetoothProfile.A2DP, proxyListing(device("00:11:22:33:44:66", "DSP-A2DP")));
        adapter.setProfileProxy(BluetoothProfile.HEADSET, proxyListing(device("00:11:22:33:44:55", "DSP-1")));
        Intent next = runSplash();
        assertTrue(DataStruct.CHS_BT_CONNECTED);
        assertEquals("DSP-1", DataStruct.BT_ConnectedName);
        assertEquals("00:11:22:33:44:55", DataStruct.BT_ConnectedID);
        ControlPCActivity main = Robolectric.buildActivity(ControlPCActivity.class, next).setup().get();
        assertEquals("Connected device: DSP-1", ((TextView) main.findViewById(R.id.id_tv_device)).getText().toString());

        // A connected A2DP device wins over the connected headset.
        adapter.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        runSplash();
        assertEquals("DSP-A2DP", DataStruct.BT_ConnectedName);
        assertEquals("00:11:22:33:44:66", DataStruct.BT_ConnectedID);

        // A connected device whose name is not known yet is passed over.
        adapter.setProfileProxy(BluetoothProfile.A2DP, proxyListing(device("00:11:22:33:44:77", null)));
        assertEquals(ControlPCActivity.class.getName(), runSplash().getComponent().getClassName());
    }
}
