/*
 * Lists bonded and discovered Bluetooth devices with each device's connection status, connects to
 * a device when its row is tapped, and closes the screen when Bluetooth turns off. onCreate
 * registers one receiver for adapter state changes. It then either asks the user to enable
 * Bluetooth or calls init directly; onActivityResult calls init once the user agrees. init adds
 * scan-mode and device-found filters to the same receiver, starts accepting connections, fills
 * dataSource with bonded devices and starts discovery. dataSource is shared by the receiver, the
 * click listener, update and ListAdapter, and refreshDeviceStatus is the single path that changes
 * it and redraws the list.
 */
package leon.android.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import leon.android.BaseActivity;
import leon.android.Mediator;
import leon.android.dsp_610_am.R;

public class BTSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to tell the enable-Bluetooth prompt apart from
	 * other results.
	 */
	private final int REQUEST_ENABLE_BT = 1;
	private ListView listView;
	private View btnBack;
	/**
	 * Each entry maps "device" to a BluetoothDevice and "status" to an Integer; ListAdapter reads
	 * entries by position, so list order here is row order.
	 */
	private ArrayList<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onClick(View v) {
		if (v == this.btnBack)
			this.finish();
	}

	/**
	 * Runs only after Bluetooth is enabled, either straight from onCreate or after the user
	 * accepts the enable prompt.
	 */
	private void init() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BTManager manager = BTManager.getInstance();
		// A single snapshot of the manager status gates both the accept start and the discovery
		// start below.
		int status = manager.getStatus();
		// 设置广播信息过滤
		IntentFilter intentFilter = new IntentFilter(
				BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		// 注册广播接收器
		registerReceiver(this.broadcastReceiver, intentFilter);
		// 启动accept线程，等待远程设备发起的连接（bit 4/8 表示已在accept中）
		if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_NONE
				&& (status & BTManager.STATUS_ACCEPTING) != BTManager.STATUS_ACCEPTING
				&& (status & BTManager.STATUS_CONNECTED) != BTManager.STATUS_CONNECTED) {
			manager.startAccept();
		}
		// 收集列表数据
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		// Bonded devices are seeded with their current status; when discovery later reports one of
		// them, refreshDeviceStatus matches it by address and updates that row instead of adding a
		// second one.
		for (BluetoothDevice pairedDevice : pairedDevices) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("device", pairedDevice);
			item.put("status", manager.getStatusWithDevice(pairedDevice));
			this.dataSource.add(item);
		}
		// 刷新列表数据
		if (this.dataSource.size() > 0)
			((BaseAdapter) this.listView.getAdapter()).notifyDataSetChanged();
		// 启动搜索外围设备
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered again with another filter; onReceive branches on the
		// action, so one instance handles all three actions.
		registerReceiver(this.broadcastReceiver, filter);
		// Discovery is started only when bit 2 of the manager status is clear.
		if ((status & BTManager.STATUS_CONNECTING) != BTManager.STATUS_CONNECTING)
			adapter.startDiscovery();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes to BTManager events, which arrive through update; onDestroy removes the
		// subscription with unobserve.
		observe(BTManager.getInstance(), null);

		this.setContentView(R.layout.bt_setting);

		// 创建表格实例
		this.listView = (ListView) this.findViewById(R.id.btSetting_deviceList);
		// The adapter must be set before init runs, because init and refreshDeviceStatus cast
		// getAdapter() to BaseAdapter to notify it.
		this.listView.setAdapter(new ListAdapter(this));
		this.listView
				.setOnItemClickListener(new DeviceListItemClickListener());

		// 创建button实例
		this.btnBack = this.findViewById(R.id.btSetting_btnBack);
		this.btnBack.setOnClickListener(this);

		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

		// 设置广播信息过滤
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		// 注册广播接收器
		registerReceiver(this.broadcastReceiver, filter);

		// 检查蓝牙状态
		if (!btAdapter.isEnabled()) {
			// 如果未打开蓝牙，则提示打开蓝牙
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// init is deferred until the result arrives in onActivityResult.
			startActivityForResult(intent, this.REQUEST_ENABLE_BT);
		} else {
			this.init();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One call removes every filter registered for broadcastReceiver, including those added in
		// init.
		this.unregisterReceiver(this.broadcastReceiver);
		unobserve(BTManager.getInstance(), null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// If the user declines to enable Bluetooth, the screen closes without init ever running.
		case REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				this.init();
			} else {
				this.finish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 刷新外围设备连接状态
	private void refreshDeviceStatus(BluetoothDevice device, int status) {
		// 在dataSource中寻找device
		boolean foundFlag = false;
		// Matching is by address string, not by object, so a device from a broadcast finds its
		// existing row; with three entries and a match at index 1, only that status changes and
		// the count stays 3, otherwise the device is appended at index 3.
		for (int i = 0; i < this.dataSource.size(); i++) {
			HashMap<String, Object> item = this.dataSource.get(i);
			BluetoothDevice foundDevice = (BluetoothDevice) item.get("device");
			if (foundDevice.getAddress().equals(device.getAddress())) {
				item.put("status", status);
				this.dataSource.set(i, item);
				foundFlag = true;
				break;
			}
		}
		// 如果dataSource中没有此项，则新增
		if (!foundFlag) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("status", status);
			item.put("device", device);
			this.dataSource.add(item);
		}
		// 刷新dataSource数据
		((BaseAdapter) this.listView.getAdapter()).notifyDataSetChanged();
	}

	// 广播接收器
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored unless Mediator reports this activity as the current one, so
			// events that arrive while another screen is in front, including Bluetooth turning
			// off, are dropped.
			Activity activity = Mediator.getInstance().getCurrentActivity();
			if (activity != BTSettingActivity.this) {
				return;
			}
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				// 发现外围设备
				BluetoothDevice device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BTManager manager = BTManager.getInstance();
				int status = manager.getStatusWithDevice(device);
				// 刷新设备信息
				refreshDeviceStatus(device, status);
			} else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
				Bundle extras = intent.getExtras();
				int previousMode = extras
						.getInt(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE);
				// Accepting is restarted only when the device leaves SCAN_MODE_NONE; other
				// scan-mode transitions do nothing.
				if (previousMode == BluetoothAdapter.SCAN_MODE_NONE) {
					// 启动accept线程，等待远程设备发起的连接
					BTManager manager = BTManager.getInstance();
					int status = manager.getStatus();
					if ((status & BTManager.STATUS_ACCEPTING) != BTManager.STATUS_ACCEPTING
							&& (status & BTManager.STATUS_CONNECTED) != BTManager.STATUS_CONNECTED)
						manager.startAccept();
				}
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				Bundle extras = intent.getExtras();
				// 断开蓝牙连接时，退到主界面
				int status = extras.getInt(BluetoothAdapter.EXTRA_STATE);
				// Finishing on TURNING_OFF as well as OFF closes the screen as soon as shutdown
				// begins.
				if (status == BluetoothAdapter.STATE_TURNING_OFF
						|| status == BluetoothAdapter.STATE_OFF) {
					finish();
				}
			}
		}
	};

	private class DeviceListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BTManager manager = BTManager.getInstance();
			HashMap<String, Object> item = BTSettingActivity.this.dataSource
					.get(position);
			BluetoothDevice device = (BluetoothDevice) item.get("device");
			// 未连接（1）时发起连接，并标记为连接中（2）
			if (manager.getStatusWithDevice(device) == BTManager.DEVICE_DISCONNECTED) {
				manager.connectWithDevice(device);
				refreshDeviceStatus(device, BTManager.DEVICE_CONNECTING);
			}
		}

	}

	/**
	 * Stored as the row view's tag so that recycled rows reuse their two TextViews without calling
	 * findViewById again.
	 */
	private final class ViewHolder {
		public TextView name;
		public TextView status;
	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return BTSettingActivity.this.dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when the list has no recycled view to hand over.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.device_list_cell,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.deviceList_cell_name);
				holder.status = (TextView) convertView
						.findViewById(R.id.deviceList_cell_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = BTSettingActivity.this.dataSource
					.get(position);
			BluetoothDevice device = (BluetoothDevice) item.get("device");
			holder.name.setText(device.getName());
			// Disconnect is the default, so any status other than 2 or 4 is shown the same way as
			// 1.
			String statusString = BTSettingActivity.this
					.getString(R.string.Disconnect);
			// Every entry is created with an Integer status, so this unboxing relies on both
			// insertion paths putting one in.
			int status = (Integer) item.get("status");
			// 1: 未连接, 2: 连接中, 4: 已连接
			switch (status) {
			case BTManager.DEVICE_CONNECTING:
				statusString = BTSettingActivity.this
						.getString(R.string.Connecting);
				break;

			case BTManager.DEVICE_CONNECTED:
				statusString = BTSettingActivity.this
						.getString(R.string.Connect);
				break;

			case BTManager.DEVICE_DISCONNECTED:
				statusString = BTSettingActivity.this
						.getString(R.string.Disconnect);
				break;

			default:
				break;
			}
			holder.status.setText(statusString);

			return convertView;
		}

	}

	@Override
	public void update(HashMap<String, Object> event) {
		Boolean processed = this.preprocess(event);
		if (processed) {

			// The "info" map carries the device and its new status; after the row is updated,
			// discovery is restarted unless bit 2 of the manager status is set.
			if (event.get("name").equals(BTManager.EventBTDeviceConnectStatusChanged)) {
				HashMap<String, Object> status = (HashMap<String, Object>) event
						.get("info");
				BluetoothDevice device = (BluetoothDevice) status.get("device");
				this.refreshDeviceStatus(device,
						(Integer) status.get("status"));
				BTManager manager = BTManager.getInstance();
				if ((manager.getStatus() & BTManager.STATUS_CONNECTING) != BTManager.STATUS_CONNECTING) {
					BluetoothAdapter adapter = BluetoothAdapter
							.getDefaultAdapter();
					adapter.startDiscovery();
				}
			}

		}
	}

}
