/*
 * Wraps Android Bluetooth scanning and device connections in one process-wide instance, which
 * Initialize creates. Methods here start searches, connections and device reads. Their outcomes
 * come back as Messages to a single Handler, which updates the per-device state and service maps
 * and forwards each event to the registered listener interfaces. A device becomes the current
 * target when it connects or through setDevice, and most read and write commands act only on that
 * device's connection service. The handler calls searchible, connectible and connectible1
 * directly, so they must be set before searching, connecting or receiving data.
 */
package com.lorretia.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorretia.activity.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BluetoothClass {
	//连接的状态
	
	
	public static final int STATE_LOSE_CONNECTION = 3; // 失去连接
	/**
	 * These values are used both as Message.what codes in the handler's switch and as states
	 * passed to listeners, so each must stay distinct. The search states are negative, which keeps
	 * them apart from the connection states.
	 */
	public static final int STATE_DISCONNECT = 0; // 已经断开
	public static final int STATE_CONNECTED = 1; // 已经连接
	public static final int STATE_CONNECTION_FAILED = 4; // 连接失败
	public static final int STATE_CONNECTION = 2; // 正在连接
	
	public static final int STATE_SEARCH_OVER = -1; // 搜索结束
	public static final int STATE_SEARCH_IN = -2; // 正在搜索
	
	public static final int READ_ELECTRICITY = 5; // 读取电量
	public static final int READ_RSSI = 6; // 读取信号强度
	public static final int READ_VERSION = 7; // 读取版本号
	public static final int READ_ISBAOJING_WHEN_BREAK = 8; // 断开是否报警
	public static final int RECEIVE_DATA = 10; // 接收数据
	public static final int READ_CANSHU = 11; // 读取参数

	// 蓝牙管理器
	public BluetoothManager bluetoothManager;
	// 蓝牙适配器
	public BluetoothAdapter bluetoothAdapter;
	// 蓝牙搜索服务
	private BluetoothSearchService searchService;
	// 搜索接口
	public BluetoothSearchible searchible;
	// 蓝牙信息接口
	public BluetoothConnectible connectible;
	// 蓝牙信息接口1
	public BluetoothConnectible1 connectible1;
	// 蓝牙连接服务
	public BluetoothConnectionService connectionService;
	// 连接设备的连接状态
	private Map<BluetoothDevice, Integer> connectedStateMap;
	// 连接设备的服务
	public Map<BluetoothDevice, BluetoothConnectionService> connectionServiceMap;
	// 连接中设备的服务, each device's own until it connects
	private Map<BluetoothDevice, BluetoothConnectionService> connectingServiceMap;

	
	

	
	/**
	 * Volatile so that the double-checked locking in Initialize never hands out a partly built
	 * instance.
	 */
	private static volatile BluetoothClass bluetoothClass;
	Message msg;
	Context context;

	private int bluetoothSearchState;
	int bluetoothConnectedState = -1; // 蓝牙连接状态
	
	
	/**
	 * When true, run_data writes to every connected service instead of only the current device.
	 */
	private boolean isConnectedAll = false; // 模式是否是连接多个设备
	/**
	 * The current target for the single-device commands; the handler replaces it whenever a device
	 * reports STATE_CONNECTED.
	 */
	private BluetoothDevice device;

	/**
	 * 处理消息
	 */
	Handler handler = new Handler() {
		// Built with the no-argument Handler constructor, so it runs on the Looper of the thread
		// that first calls Initialize, and every map and state change below happens there.
		@Override
		public void handleMessage(Message msg) {
			// Connection and data messages carry the device in msg.obj; search messages carry
			// none, so bluetoothDevice is null for them and goes unused.
			BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
			switch (msg.what) {
			case STATE_LOSE_CONNECTION: // 丢失
				connectedStateMap.remove(bluetoothDevice);
				connectionServiceMap.remove(bluetoothDevice);
				bluetoothConnectedState = STATE_LOSE_CONNECTION;
				if (bluetoothDevice != null) {
					connectible.ConnectState(STATE_LOSE_CONNECTION,
							bluetoothDevice);
				}

				break;

			case STATE_DISCONNECT: // 断开

				connectedStateMap.remove(bluetoothDevice);
				connectionServiceMap.remove(bluetoothDevice);
				bluetoothConnectedState = STATE_DISCONNECT;
				connectible.ConnectState(STATE_DISCONNECT, bluetoothDevice);
				break;
			case STATE_CONNECTED: // 连接
				// setDevice runs before the put below, so it first copies the device's
				// STATE_CONNECTION entry into bluetoothConnectedState, which the next steps then
				// overwrite with STATE_CONNECTED.
				setDevice(bluetoothDevice);
				// Maps the device to the service that its own connectBluetooth call created.
				connectionServiceMap.put(bluetoothDevice, connectingServiceMap.get(bluetoothDevice));
				connectedStateMap.put(bluetoothDevice,
						BluetoothClass.STATE_CONNECTED);
				bluetoothConnectedState = STATE_CONNECTED;
				connectible.ConnectState(STATE_CONNECTED, bluetoothDevice);

				break;
			case STATE_CONNECTION: // 连接中
				connectedStateMap.put(bluetoothDevice, STATE_CONNECTION);
				bluetoothConnectedState = STATE_CONNECTION;
				connectible.ConnectState(STATE_CONNECTION, bluetoothDevice);
				break;

			case STATE_SEARCH_IN: // 搜索中
				bluetoothSearchState = STATE_SEARCH_IN;
				searchible.SearchState(STATE_SEARCH_IN);
				break;

			case STATE_SEARCH_OVER: // 搜索结束
				bluetoothSearchState = STATE_SEARCH_OVER;
				searchible.SearchState(STATE_SEARCH_OVER);
				break;
			// A failed attempt drops the device's "connecting" entry.
			case STATE_CONNECTION_FAILED: // 连接失败
				// The constant-side equals works even when the device has no entry (null). For
				// example, an entry of 1 (connected) is left in place and only an entry of 2 is
				// dropped.
				if (Integer.valueOf(STATE_CONNECTION).equals(connectedStateMap.get(bluetoothDevice)))
					connectedStateMap.remove(bluetoothDevice);
				bluetoothConnectedState = STATE_CONNECTION_FAILED;
				connectible.ConnectState(STATE_CONNECTION_FAILED,
						bluetoothDevice);
				break;
			case RECEIVE_DATA: // 接收数据
				Bundle bundle = msg.getData();
				byte[] data = bundle.getByteArray("data");
				String uuid = bundle.getString("uuid");
				// The application-wide isCarmea flag picks the listener: connectible1 gets only
				// the bytes, while connectible also gets the device and the uuid string from the
				// bundle.
				if(application.isCarmea)
				connectible1.sendData(data);
				else
				connectible.sendData(data,bluetoothDevice,uuid);
				break;
			// Each READ_* case takes one value from the message bundle under a fixed key and
			// passes it to the matching connectible callback.
			case READ_ELECTRICITY:
				Bundle bundle2 = msg.getData();
				String ele = bundle2.getString("ele");
				connectible.getEle(ele);
				break;
			case READ_RSSI:
				Bundle bundle1 = msg.getData();
				int rssi = bundle1.getInt("rssi");
				connectible.getrssi(rssi);
				break;
			case READ_VERSION:
				Bundle bundle3 = msg.getData();
				String version = bundle3.getString("version");
				connectible.getVersion(version);
				break;
			case READ_ISBAOJING_WHEN_BREAK:
				Bundle bundle4 = msg.getData();
				String isBaojingWhenBreak = bundle4.getString("isbaojing");
				connectible.getIsBaojingWhenBreak(isBaojingWhenBreak);
				break;
			case READ_CANSHU:
				Bundle bundle5 = msg.getData();
				String canshu = bundle5.getString("canshu");
				connectible.getCanshu(canshu);
				break;
			}
		}
	};

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	private BluetoothClass(Context context) {
		// Only the context from the first Initialize call is kept, and it is passed to every
		// BluetoothConnectionService created later.
		this.context = context;
		bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);

		bluetoothAdapter = bluetoothManager.getAdapter();
		searchService = new BluetoothSearchService(bluetoothAdapter);
		connectedStateMap = new HashMap<BluetoothDevice, Integer>(); // 连接状态
		connectionServiceMap = new HashMap<BluetoothDevice, BluetoothConnectionService>(); // 服务
		connectingServiceMap = new HashMap<BluetoothDevice, BluetoothConnectionService>(); // 连接中的服务
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * Copies the device's recorded state into bluetoothConnectedState; a device with no entry
	 * leaves the previous value unchanged.
	 */
	public void setDevice(BluetoothDevice device) {
		this.device = device;
		if (connectedStateMap.get(device) != null) {
			bluetoothConnectedState = connectedStateMap.get(device);
		}
	}

	/**
	 * These commands act on the current device's service only, and do nothing when that device has
	 * no entry in connectionServiceMap.
	 */
	public void setIsAlam(byte[] data) {
		BluetoothConnectionService connectionService = connectionServiceMap
				.get(device);
		if (connectionService != null)
			connectionService.setAlam(data);
	}

	public void guaji(byte[] data) {
		BluetoothConnectionService connectionService = connectionServiceMap
				.get(device);
		if (connectionService != null)
			connectionService.guanji(data);
	}

	/**
	 * Returns false when the current device has no connected service.
	 */
	public boolean IsAlam(byte[] data) {
		boolean isa = false;
		BluetoothConnectionService connectionService = connectionServiceMap
				.get(device);
		if (connectionService != null)
			isa = connectionService.setIsAlam(data);
		return isa;
	}

	/**
	 * Starts at the int default 0, which is neither search state, so the first search is allowed.
	 */
	public int getBluetoothSearchState() {
		return bluetoothSearchState;
	}

	/**
	 * Starts at -1, which matches no connection constant, until the handler records its first
	 * connection event.
	 */
	public int getBluetoothConnectedState() {
		return bluetoothConnectedState;
	}

	public void setBluetoothConnectedState(int bluetoothConnectedState) {
		this.bluetoothConnectedState = bluetoothConnectedState;
	}

	public boolean isConnectedAll() {
		return isConnectedAll;
	}

	public void setConnectedAll(boolean isConnectedAll) {
		this.isConnectedAll = isConnectedAll;
	}

	/**
	 * Returns the map itself, so callers see later handler updates and any change they make
	 * affects this instance.
	 */
	public Map<BluetoothDevice, Integer> getConnectedStateMap() {
		return connectedStateMap;
	}

	/**
	 * Returns null until Initialize has run once.
	 */
	public static BluetoothClass getBluetoothClass() {
		return bluetoothClass;
	}

	private MyApplication application=MyApplication.getInstance();
	/**
	 * 用来初始化蓝牙
	 * 
	 * @param context
	 *            初始化需要的上下文
	 * @return 返回一个实例化的蓝牙对象
	 */
	public static BluetoothClass Initialize(Context context) {
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from each creating one.
		if (bluetoothClass == null) {
			synchronized (BluetoothClass.class) {
				if (bluetoothClass == null) {
					bluetoothClass = new BluetoothClass(context);
				}
			}
		}
		return bluetoothClass;
	}

	/**
	 * 设置搜索接口
	 * 
	 * @param searchible
	 */
	public void setBluetoothSearchible(BluetoothSearchible searchible) {
		this.searchible = searchible;
	}

	/**
	 * 设置蓝牙信息接口
	 * 
	 * @param connectible
	 */
	public void setBluetoothConnectible(BluetoothConnectible connectible) {
		this.connectible = connectible;
	}

	
	public void setConnectible1(BluetoothConnectible1 connectible1){
		this.connectible1=connectible1;
	}
	
	/**
	 * 判断蓝牙是否开启
	 * 
	 * @return
	 */
	public boolean isBluetoothOpen() {
		if (bluetoothAdapter == null) {
			return false;
		}
		return bluetoothAdapter.isEnabled();
	}

	/**
	 * 搜索蓝牙方法
	 */
	public void searchBluetooth() {
		// bluetoothSearchState becomes STATE_SEARCH_IN only when the handler processes the message
		// below, not during this call.
		if (bluetoothSearchState == STATE_SEARCH_IN) { // 是搜索状态，不再执行搜索
		} else { // 执行搜索
			msg = new Message();
			msg.what = BluetoothClass.STATE_SEARCH_IN;
			handler.sendMessage(msg);
			searchService.searchBluetooth(searchible); // 执行搜索
			// run_search ends the scan after 12 seconds unless stopSearchBluetooth cancels it
			// first.
			handler.postDelayed(run_search, 12000);
		}
	}

	public void searchBluetooth1() {
		if (bluetoothSearchState == STATE_SEARCH_IN) { // 是搜索状态，不再执行搜索
		} else { // 执行搜索
			msg = new Message();
			msg.what = BluetoothClass.STATE_SEARCH_IN;
			handler.sendMessage(msg);
			searchService.searchBluetooth(searchible); // 执行搜索
			// Same as searchBluetooth, but the scan times out after 30 seconds.
			handler.postDelayed(run_search, 30000);
		}
	}

	/**
	 * 定时结束搜索蓝牙
	 */
	Runnable run_search = new Runnable() {
		@Override
		public void run() {
			stopSearchBluetooth(); // 取消搜索
		}
	};

	/**
	 * 取消搜索蓝牙方法
	 */
	public void stopSearchBluetooth() {

		// Does nothing unless a search is running. The queued STATE_SEARCH_OVER message still
		// reaches searchible after the state has already been reset here.
		if (bluetoothSearchState == STATE_SEARCH_IN) {

			handler.removeCallbacks(run_search); // 取消定时器
			searchService.stopSearchBluetooth(); // 停止搜索

			msg = new Message();
			msg.what = STATE_SEARCH_OVER;
			handler.sendMessage(msg);
			// Set at once too, so that a search started right after this call is not refused.
			bluetoothSearchState = STATE_SEARCH_OVER;
		}
	}

	/**
	 * 重新搜索蓝牙方法
	 */
	public void searchAgainBluetooth() {
		// searchBluetooth's guard passes right away because stopSearchBluetooth resets the state
		// before returning.
		stopSearchBluetooth();
		searchBluetooth();
	}

	/**
	 * 连接蓝牙方法
	 * 
	 * @param device
	 *            蓝牙内容
	 */
	public synchronized void connectBluetooth(BluetoothDevice device) {

		System.err.println("连接中...");

		// The STATE_CONNECTION message is queued before the service exists, so listeners hear
		// "connecting" before any result the service reports.
		msg = new Message();
		msg.what = STATE_CONNECTION;
		msg.obj = device;
		handler.sendMessage(msg);

		// Each call creates a new service. connectionService keeps only the latest one, and
		// connectingServiceMap keys each service by its device, so a repeat call for the same
		// device replaces the earlier entry.
		connectionService = new BluetoothConnectionService(context, handler,
				bluetoothAdapter);
		connectingServiceMap.put(device, connectionService);
		connectionService.connection(device);
	}

	/**
	 * 断开蓝牙
	 * 
	 */
	public void disconnectBluetooth() {
		// Closes every connected service but removes no entries; the maps change only in the
		// handler.
		Set<BluetoothDevice> keys = connectionServiceMap.keySet();
		for (BluetoothDevice key : keys) {
			BluetoothConnectionService service = connectionServiceMap.get(key); // 服务
			service.close();
		}
	}

	/**
	 * 断开对应的蓝牙
	 */
	public void disconnectBluetooth(BluetoothDevice device) {
		BluetoothConnectionService service = connectionServiceMap.get(device); // 服务
		if (service != null)
			service.close();
	}

	/**
	 * Shared by sendData and run_data. The last sendData wins.
	 */
	byte[] buffer;

	/**
	 * 执行写入
	 */
	Runnable run_data = new Runnable() {
		@Override
		public void run() {

			// In multi-device mode every connected service receives the same buffer, in the map's
			// iteration order.
			if (isConnectedAll) { // 连接多个设备写特征值
				Set<BluetoothDevice> keys = connectionServiceMap.keySet();
				for (BluetoothDevice key : keys) {
					BluetoothConnectionService service = connectionServiceMap
							.get(key); // 服务
					service.write(buffer); // 执行写入
				}
			} else { // 连接一个设备写特征值
				BluetoothConnectionService service = connectionServiceMap
						.get(device);
				if (service != null) {
					service.write(buffer); // 执行写入
				}
			}
		}
	};

	/**
	 * 延时写入内容
	 * 
	 * @param data
	 */
	public void sendData(byte[] data) {
		// Repeated calls within 10 ms collapse into one write. For example, sendData(A) followed 5
		// ms later by sendData(B) cancels the pending run, so only B is written, about 10 ms after
		// the second call.
		buffer = data;
		handler.removeCallbacks(run_data);
		handler.postDelayed(run_data, 10);

	}
	
	/**
	 * Writes at once to the given device, skipping the debounce. A pending run_data keeps its own
	 * bytes.
	 */
	public void sendData1(byte[] data,BluetoothDevice device){
		BluetoothConnectionService service = connectionServiceMap.get(device);
		if (service != null) {
			service.write(data); // 执行写入
		
		}
	}
	
	public int getRssi(){
		BluetoothConnectionService service = connectionServiceMap
				.get(device);
		// Returns 0 when the current device has no connected service.
		return (service != null)?service.getrssi():0;
	}
	public void getRssi1() {
		BluetoothConnectionService service = connectionServiceMap
				.get(device);
		if (service != null)
			service.getrssi1();
	}
	
	public void readEle() {
		BluetoothConnectionService service = connectionServiceMap.get(device);
		if (service != null)
			service.readElectricity();
	}
	
	public void readChongDian(){
		BluetoothConnectionService service = connectionServiceMap.get(device);
		if (service != null)
			service.readChongDian();
	}
	
	public void readVersion() {
		BluetoothConnectionService service = connectionServiceMap.get(device);
		if (service != null)
			service.readVersion();
	}

	public void setIsBaojingWhenBreak(byte[] b) {
		BluetoothConnectionService service = connectionServiceMap.get(device);
		if (service != null)
			service.setBaojingWhenBreak(b);
	}

	/**
	 * 蓝牙搜索接口
	 */
	public interface BluetoothSearchible {
		/** 搜索结果返回接口,返回搜索得到的蓝牙设备 **/
		void BluetoothDevices(BluetoothDevice device, int rssi);
		/** 搜索状态返回接口,返回搜索蓝牙状态信息 **/
		void SearchState(int state);
	}

	/**
	 * 蓝牙连接接口
	 */
	public interface BluetoothConnectible {
		/** 连接状态返回接口,返回蓝牙连接状态 **/
		void ConnectState(int state, BluetoothDevice device);
		/** 数据返回接口,返回接收到的数据 **/
		void sendData(byte[] data, BluetoothDevice device, String uuid);
		
		/**
		 * Receive the values that the handler unpacks from the READ_ELECTRICITY, READ_RSSI,
		 * READ_VERSION, READ_ISBAOJING_WHEN_BREAK and READ_CANSHU messages.
		 */
		void getEle(String ele);
		void getrssi(int rssi);
		void getVersion(String version);
		void getIsBaojingWhenBreak(String isBaojingBreak);
		void getCanshu(String canshu);
	}

	/**
	 * 蓝牙连接接口1
	 */
	public interface BluetoothConnectible1{
		/** 连接状态返回接口,返回蓝牙连接状态 **/
		void ConnectState(int state, BluetoothGatt gatt);
		/** 数据返回接口,返回接收到的数据 **/
		void sendData(byte[] data);
	}
}
