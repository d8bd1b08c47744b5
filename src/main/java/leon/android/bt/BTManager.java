/*
 * Connects the phone with Bluetooth devices over RFCOMM, the serial port profile, and keeps each
 * device's status: 1 not connected, 2 connecting, 4 connected. The manager's own status is a set
 * of flags: 2 while connecting, 4 while accepting, 8 once a device is connected. Every change of a
 * device's status is sent to the observers, on the main thread, as the event
 * {"name": "EventBTDeviceConnectStatusChanged", "info": {"device": device, "status": status}}.
 */
package leon.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import leon.android.BaseActivity;

public class BTManager {
    public static final int DEVICE_DISCONNECTED = 1;
    public static final int DEVICE_CONNECTING = 2;
    public static final int DEVICE_CONNECTED = 4;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_ACCEPTING = 4;
    public static final int STATUS_CONNECTED = 8;
    public static final String EventBTDeviceConnectStatusChanged = "EventBTDeviceConnectStatusChanged";
    private static final String TAG = "BTManager";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BTManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<SimpleEntry<BaseActivity, String>> observers = new ArrayList<SimpleEntry<BaseActivity, String>>();
    private final HashMap<String, Integer> deviceStatus = new HashMap<String, Integer>();
    /** Connected sockets by device address, kept so that the connections stay open. */
    private final HashMap<String, BluetoothSocket> sockets = new HashMap<String, BluetoothSocket>();
    private int status = 0;

    public static synchronized BTManager getInstance() {
        if (instance == null) {
            instance = new BTManager();
        }
        return instance;
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized int getStatusWithDevice(BluetoothDevice device) {
        Integer value = deviceStatus.get(device.getAddress());
        return value == null ? DEVICE_DISCONNECTED : value;
    }

    public void addObserver(BaseActivity observer, String eventName) {
        observers.add(new SimpleEntry<BaseActivity, String>(observer, eventName));
    }

    /** Removes the observer's subscription to eventName, or all of them when eventName is null. */
    public void removeObserver(BaseActivity observer, String eventName) {
        Iterator<SimpleEntry<BaseActivity, String>> it = observers.iterator();
        while (it.hasNext()) {
            SimpleEntry<BaseActivity, String> entry = it.next();
            if (entry.getKey() == observer && (eventName == null || eventName.equals(entry.getValue()))) {
                it.remove();
            }
        }
    }

    /** Connects to the device on a worker thread; it is connecting meanwhile. */
    public synchronized void connectWithDevice(final BluetoothDevice device) {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        status |= STATUS_CONNECTING;
        setDeviceStatus(device, DEVICE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                } catch (IOException e) {
                    Log.w(TAG, "connect to " + device.getAddress() + " failed: " + e);
                    close(socket);
                    socket = null;
                }
                finished(STATUS_CONNECTING, device, socket);
            }
        }).start();
    }

    /** Waits on a worker thread for a remote device to connect. */
    public synchronized void startAccept() {
        status |= STATUS_ACCEPTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    BluetoothServerSocket server = BluetoothAdapter.getDefaultAdapter()
                            .listenUsingRfcommWithServiceRecord(TAG, SPP_UUID);
                    try {
                        socket = server.accept();
                    } finally {
                        server.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "accept failed: " + e);
                }
                finished(STATUS_ACCEPTING, socket == null ? null : socket.getRemoteDevice(), socket);
            }
        }).start();
    }

    /** Ends a connect or an accept: the device is connected when a socket came, else not. */
    private synchronized void finished(int flag, BluetoothDevice device, BluetoothSocket socket) {
        status &= ~flag;
        if (socket != null) {
            sockets.put(device.getAddress(), socket);
            status |= STATUS_CONNECTED;
            setDeviceStatus(device, DEVICE_CONNECTED);
        } else if (device != null) {
            setDeviceStatus(device, DEVICE_DISCONNECTED);
        }
    }

    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close failed: " + e);
        }
    }

    private synchronized void setDeviceStatus(BluetoothDevice device, int value) {
        deviceStatus.put(device.getAddress(), value);
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("device", device);
        info.put("status", value);
        final HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("name", EventBTDeviceConnectStatusChanged);
        event.put("info", info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SimpleEntry<BaseActivity, String> entry : new ArrayList<SimpleEntry<BaseActivity, String>>(observers)) {
                    if (entry.getValue() == null || entry.getValue().equals(event.get("name"))) {
                        entry.getKey().update(event);
                    }
                }
            }
        });
    }
}
