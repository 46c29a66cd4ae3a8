/*
 * Finds a nearby measuring device over the iBridge Bluetooth adapter, runs a byte-frame handshake
 * with it, decodes its replies into measurement objects, then stores each result in the SQLite
 * database "telroniaW" and may upload it. The path runs from startScan and bleScan, through
 * onDeviceFound (which filters candidates into mBleDevicesList) and onDiscoveryFinished, to
 * connectBluetooth. onDeviceConnected then starts DeviceHandleThread, which resends the frame for
 * the current mStep about once a second. Incoming bytes go from onDataReceived into AddRecDatas,
 * which frames them and checks the XOR before calling PacketAnalyze. PacketAnalyze advances mStep,
 * fills the data objects and, on the FE end frame, calls the matching save method and the
 * ExchangeInterface callback. The adapter callbacks and the worker thread share mStep, the address
 * bytes and the many response flags.
 */
package com.telronia.android.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.devdata.BodyData;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.devdata.GluData;
import com.telronia.android.devdata.NibpData;
import com.telronia.android.devdata.Spo2Data;
import com.telronia.android.devdata.TempData;
import com.telronia.android.devdata.UrineData;
import com.telronia.android.devdata.UserInfo;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.ecghandle.FileTool;
import com.telronia.android.tools.Tools;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as both the data and the event receiver of the adapter. The constructor registers it only
 * on API levels above 17, so on older systems no callbacks reach it.
 */
public class EcgController implements BluetoothIBridgeAdapter.DataReceiver, BluetoothIBridgeAdapter.EventReceiver {
    public static final String ACTION_BONDED_DEVICE = "ACTION_BONDED_DEVICE";
    public static final String ACTION_DEVICE_ADDRESS = "ACTION_DEVICE_ADDRESS";

    /**
     * Model codes stored in mDevModel. Within the ECG branch of PacketAnalyze they select the byte
     * layout used to decode the waveform.
     */
    private static final int DEV_E100_OLD = 1;
    private static final int DEV_E100 = 2;
    private static final int DEV_E150 = 3;
    private static final int DEV_E101 = 4;
    private static final int DEV_5D8B = 5;
    private static final int DEV_E100_NEW = 6;

    /**
     * Values written to mDeviced when a device of type 6 sends a frame. The frame shape decides
     * whether the FE step saves a glucose record or a blood-fat record.
     */
    public static final int DEV_BFD = 7;
    public static final int DEV_GLU = 6;

    /**
     * Type codes compared with byte 1 of the broadcast reply. The chosen one is then echoed as
     * byte 1 of every later request frame through mDevType.
     */
    public static final int DEV_TYPE_SPO2 = 1;
    public static final int DEV_TYPE_ECG = 2;
    public static final int DEV_TYPE_NIBP = 3;
    public static final int DEV_TYPE_GLU = 6;
    public static final int DEV_TYPE_TEMP = 5;
    public static final int DEV_TYPE_BODY = 10;
    public static final int DEV_TYPE_BLOODFAT = 9;
    public static final int DEV_TYPE_URINE = 0xc;

    /**
     * In this mode the ECG wave list holds only the latest packet, which is pushed to the listener
     * as it arrives. In other modes the whole recording is pushed once, at the FE frame.
     */
    public static final int MODE_MONITOR = 2;

    /**
     * Static, so every controller shares it. PacketAnalyze sets it from the broadcast reply, and
     * it chooses both the per-type parsing branch and the type byte that getStepDatas sends.
     */
    public static int mDevType = 0;
    /**
     * Static, so every controller shares it. Set to DEV_GLU or DEV_BFD by the data frame last
     * parsed from a type-6 device; the FE handling reads it to pick what to save.
     */
    public static int mDeviced = 0;
    /**
     * Static, so it is shared by all instances. onDestroy sets it to null, and after that every
     * method that checks it does nothing.
     */
    private static BluetoothIBridgeAdapter mBleAdapter;
    private Context mContext; // 上下文
    /**
     * Bound to the looper of the thread that builds the controller. It shows toasts for upload
     * results sent by HttpRequestTool and handles message 1113, which DeviceHandleThread posts
     * 8000 ms after it starts. That message stops whichever device thread is current when it
     * arrives.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpRequestTool.UPLOAD_SUCCESS:
                    Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT)
                            .show();
                    break;

                case HttpRequestTool.UPLOAD_FAILED:
                    Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 1113:
                    // 超时后停止设备线程
                    devThreadStop();
                    break;
            }
        }

        ;
    };
    private ExchangeInterface mOnEcgHelperListener;
    /**
     * Device type the caller asked for. A broadcast reply of any other type is rejected and the
     * link is dropped, except that the value 4097 accepts every type.
     */
    private int mMainUsingType;
    private BloodfatData mBloodfatData;
    private GluData mGluData;
    private EcgData mEcgData;
    private BodyData mBodyData;
    private Spo2Data mSpo2Data;
    private UrineData mUrineData;
    private NibpData mNibpData;
    private TempData mTempData;
    /**
     * Current handshake step. onDeviceConnected resets it to STEP_BOCAST_SEARCH, PacketAnalyze
     * moves it forward, and the worker thread reads it to choose which frame to resend.
     */
    private int mStep;
    /**
     * Last operating-state byte from an ECG data frame. It stays -1 until the first such frame and
     * is passed to onEcgWaveChanged.
     */
    private int mEcgState = -1;
    private BluetoothIBridgeDevice mBleReceiver; // 蓝牙接收器

    /**
     * Candidates accepted in the current scan, in the order found. mBtReceiverNo indexes the one
     * being tried.
     */
    private ArrayList<BluetoothIBridgeDevice> mBleDevicesList; // 未配对设备

    /**
     * Chooses between LE and classic scanning and sending. It starts true; onDiscoveryFinished
     * sets it to false when the LE scan finds no candidate, and onDeviceFound may change it for
     * some address prefixes.
     */
    public boolean mUseBleBluetooth = true;
    /**
     * Set only by bleScan, so each scan kind starts at most once per controller. onDeviceFound and
     * onDiscoveryFinished use both flags to tell which scan phase is running.
     */
    private boolean isSPPHadScanned = false;
    private boolean isBleHadScanned = false;
    private boolean isHadFindDevices = false;
    /**
     * Number of discovery rounds that ended with at least one candidate. onDiscoveryFinished uses
     * it to ignore later finish events.
     */
    private int nScanfinished = 0;
    /**
     * Index into mBleDevicesList of the device being connected. The disconnect and failure
     * callbacks increase it to try the next candidate.
     */
    private int mBtReceiverNo = 0;

    // 是否进行设备的重新连接
    private boolean isBondConnect = false;

    // 是否开始连接找寻的蓝牙设备
    private boolean isConnecting = false;

    // 是否已经找到要使用的设备
    private boolean isHadFinded = false;

    // 是否已经回应FE指令
    private boolean isRecFEResponed = false;

    // 是否已经进行广播搜索
    private boolean isBroadcastResponed = false;

    // 是否已经进行工作模式查询
    private boolean isGetWorkingModeResponed = false;

    // 是否已经进行查找
    private boolean isDataFindResponed = false;

    // 是否已经发送用户信息
    private boolean isSendedUserinfo = false;

    // 是否接收到体脂称的上传指令
    private boolean isRecBodyData = false;

    // 是否接收到尿检的上传指令
    private boolean isRecUrineData = false;

    // 是否接收到血压的上传指令
    private boolean isRecNibpData = false;


    // 血糖是否已经保存
    private boolean isGluHasSaved = false;

    // 血脂是否已经保存
    private boolean isBdfHasSaved = false;

    // 设备线程
    private boolean isDeviceFindedThread = false;
    /**
     * Worker that sends handshake frames. devThreadStart creates one only when this is null, and
     * devThreadStop interrupts it and clears the reference.
     */
    private DeviceHandleThread mDeviceThread = null;

    /**
     * Waveform layout for ECG frames. It is set from the broadcast reply and can be overridden by
     * each data frame in PacketAnalyze.
     */
    private int mDevModel = 0;
    /**
     * Device address bytes. They stay 0xff until a broadcast reply fills them, which matches the
     * 0xff placeholders the broadcast frame itself sends in those positions.
     */
    private int mAddr0 = 0xff;
    private int mAddr1 = 0xff;
    private int mAddr2 = 0xff;
    private int mAddr3 = 0xff;
    /**
     * ECG working mode taken from byte 8 of the working-mode reply. saveEcgData stores records
     * only when it is 1, and MODE_MONITOR changes how waves are buffered.
     */
    private int mMeasureMode = 0;
    /**
     * Profile sent to the body scale in the user-info step. The body data frame reads its height
     * from it.
     */
    private UserInfo mUserInfo = null;
    /**
     * Counts broadcast frames sent without a reply. When it reaches 7, the worker thread ends the
     * session and reports state 18; it is a field, so the count carries across worker threads of
     * the same controller.
     */
    private int timer = 0;
    private boolean isLog = true;
    /**
     * Identifier built from the four address bytes. Every measurement record gets it before
     * saving.
     */
    private int mDeviceId;

    /**
     * Stores the listener, context and requested type, creates one holder for each kind of
     * measurement, and starts at the broadcast step. The adapter is set up only on API levels
     * above 17: it is enabled if off, this object is registered for data and events, and a fixed
     * pincode is set for automatic pairing.
     */
    public EcgController(Context context, ExchangeInterface onStateListener,
                         BluetoothIBridgeAdapter adapter, int using) {
        this.mOnEcgHelperListener = onStateListener;
        this.mContext = context;
        this.mMainUsingType = using;

        mBloodfatData = new BloodfatData();
        mGluData = new GluData();
        mEcgData = new EcgData();
        mBodyData = new BodyData();
        mSpo2Data = new Spo2Data();
        mUrineData = new UrineData();
        mNibpData = new NibpData();
        mTempData = new TempData();
        // The first frame any new connection sends is the broadcast search. onDeviceConnected sets
        // this again for each connection.
        mStep = STEP_BOCAST_SEARCH;
        mBleAdapter = adapter;
        mBleDevicesList = new ArrayList<BluetoothIBridgeDevice>();

        // Sample buffers that getSpo2Data averages when the SpO2 FE frame arrives.
        mTmpSpo2List = new ArrayList<Integer>();
        mTmpPrList = new ArrayList<Integer>();
        mTmpHrList = new ArrayList<Integer>();

        if (Build.VERSION.SDK_INT > 17) {

            if (mBleAdapter != null) {
                if (!mBleAdapter.isEnabled()) {
                    mBleAdapter.setEnabled(true);
                }
                mBleAdapter.registerDataReceiver(this);
                mBleAdapter.registerEventReceiver(this);
                mBleAdapter.setPincode("1234");
                mBleAdapter.setAutoWritePincode(true);
            }
        }

    }

    /**
     * Returns the device currently being connected or used. It is null before discovery picks one
     * and after startScan resets it.
     */
    public BluetoothIBridgeDevice getBleDeviceObj() {
        return mBleReceiver;
    }

    // 一共4步

    public static final int STEP_BOCAST_SEARCH = 0;
    /**
     * Step order in PacketAnalyze: broadcast search, then working-mode query for ECG or user info
     * for the body scale, then GET_READY, where FE frames ask for the upload. The other types go
     * straight from broadcast to GET_READY.
     */
    public static final int STEP_WORKING_MODE_GET = 1;
    public static final int STEP_DATA_FIND = 2;
    public static final int STEP_SEND_USERINO = 3;
    public static final int STEP_GET_READY = 4;
    ArrayList<Integer> mTmpSpo2List;
    ArrayList<Integer> mTmpPrList;
    ArrayList<Integer> mTmpHrList;

    // 获取对应步骤的数据
    private ArrayList<Integer> getStepDatas(int step) {
        // 先获取握手数据
        ArrayList<Integer> datas = new ArrayList<Integer>();
        int check = 0;
        switch (step) {
            case STEP_BOCAST_SEARCH:
                // Type and address are unknown at this point, so every one of those positions is
                // 0xff. The five 0xff values XOR to 0xff, and 0x4f ^ 0x02 ^ 0xff gives a check
                // byte of 0xb2.
                check = (0x4f ^ 0xff ^ 0xff ^ 0xff ^ 0x2 ^ 0xff ^ 0xff);
                datas.add(0x4f);
                datas.add(0xff);
                datas.add(0xff);
                datas.add(0xff);
                datas.add(0x2);
                datas.add(0xff);
                datas.add(0xff);
                datas.add(check);
                break;
            case STEP_WORKING_MODE_GET:
                // Asks for the working mode. The reply is recognised in PacketAnalyze by 0xfc at
                // index 7 with length byte 4, and its byte 8 becomes mMeasureMode.
                check = (0x4f ^ mDevType ^ mAddr0 ^ mAddr1 ^ 0x3 ^ mAddr2
                        ^ mAddr3 ^ 0xfc);
                datas.add(0x4f);
                datas.add(mDevType);
                datas.add(mAddr0);
                datas.add(mAddr1);
                datas.add(0x3);
                datas.add(mAddr2);
                datas.add(mAddr3);
                datas.add(0xfc);
                datas.add(check);
                break;
            case STEP_DATA_FIND:
                // Length byte 4 gives a 10-byte frame with the two payload bytes 0 and 0x5. The
                // reply's byte 9 carries the number of stored records.
                check = (0x4f ^ mDevType ^ mAddr0 ^ mAddr1 ^ 0x4 ^ mAddr2
                        ^ mAddr3 ^ 0x5);
                datas.add(0x4f);
                datas.add(mDevType);
                datas.add(mAddr0);
                datas.add(mAddr1);
                datas.add(0x4);
                datas.add(mAddr2);
                datas.add(mAddr3);
                datas.add(0);
                datas.add(0x5);
                datas.add(check);
                break;
            case STEP_GET_READY:
                // The FE frame asks the device to upload its measurement. PacketAnalyze treats a
                // reply with length 3 and 0xFE at index 7 as the end of the upload.
                check = (0x4f ^ mDevType ^ mAddr0 ^ mAddr1 ^ 0x3 ^ mAddr2
                        ^ mAddr3 ^ 0xfe);
                datas.add(0x4f);
                datas.add(mDevType);
                datas.add(mAddr0);
                datas.add(mAddr1);
                datas.add(0x3);
                datas.add(mAddr2);
                datas.add(mAddr3);
                datas.add(0xfe);
                datas.add(check);
                break;
            default:
                break;
        }
        // For an unknown step the list is empty, and bleSendBtdata sends nothing for an empty
        // list.
        return datas;

    }

    // 发送数据包到蓝牙
    private void bleSendBtdata(List<Integer> datas) {
        // Converts the int list to bytes and writes it to mBleReceiver. That field must be set,
        // because it is dereferenced without a check.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        int sendlength = datas.size();
        byte[] sendMessage = new byte[sendlength];
        for (int i = 0; i < sendlength; i++) {
            // The cast keeps only the low 8 bits, so values from 128 to 255 go out as the same
            // bytes even though they are negative as Java bytes.
            sendMessage[i] = (byte) (datas.get(i).intValue());
        }
        // LE writes are used only when LE mode is on and the device reports itself as LE. Any
        // other case goes through the classic send.
        if (mUseBleBluetooth && mBleReceiver.isLeDevice()) {
            mBleAdapter.sendLe(mBleReceiver, sendMessage, sendlength);
        } else {
            mBleAdapter.send(mBleReceiver, sendMessage, sendlength);
        }
        // Builds a comma-separated decimal dump of the frame just for the log line below.
        String str = "";
        for (int i = 0; i < datas.size(); i++) {
            str = str + datas.get(i) + ",";
        }

        if (isLog) {
            Log.e("EcgController", "send" + str);
        }
    }

    /**
     * With no adapter it reports state 1 and stops. Otherwise it forgets the old candidates and
     * selection before scanning, so the next discovery round starts from index 0.
     */
    public void startScan() {
        if (mBleAdapter == null) {
            // 没有蓝牙连接
            mOnEcgHelperListener.onStateResponed(1,
                    null);
            return;
        }
        if (!mBleDevicesList.isEmpty()) {
            mBleDevicesList.clear();
        }
        // 如果没有配对的蓝牙,就搜索新的蓝牙
        mBtReceiverNo = 0;
        mBleReceiver = null;
        if (isLog) {
            Log.e("BluetoothIBridgeAdapter", "没有配对蓝牙，开启新的扫描");
        }
        // bleScan starts only a scan kind that has not run yet on this controller, so repeated
        // calls may report state 6 without starting a scan.
        bleScan();
    }

    /**
     * Stops the worker first so no more frames are sent, then disconnects every listed device that
     * is still connected, unregisters both receivers and clears the static adapter.
     */
    public void onDestroy() {
        this.devThreadStop();
        if (mBleDevicesList != null) {
            for (BluetoothIBridgeDevice device : mBleDevicesList) {
                if (device != null && device.isConnected()
                        && mBleAdapter != null) {
                    if (device.isLeDevice()) {
                        mBleAdapter.disconnectLeDevice(device);
                    } else {
                        mBleAdapter.disconnectDevice(device);
                    }
                }
            }
        }
        if (mBleAdapter != null) {
            mBleAdapter.unregisterDataReceiver(this);
            mBleAdapter.unregisterEventReceiver(this);
            // The adapter is static, so clearing it also affects any other controller instance.
            mBleAdapter = null;
        }
    }

    /**
     * Connects only if a receiver has been chosen, no connection is in progress and no device has
     * answered yet. Callers assign mBleReceiver before calling this and pass the same object.
     */
    public void connectBluetooth(BluetoothIBridgeDevice device) {
        if (mBleReceiver == null || mBleAdapter == null || isConnecting
                || isHadFinded) {
            return;
        }
        if (isLog) {
            Log.e("onDiscoveryFinished", "开始连接设备");
        }
        // Reports state 3 before the connect starts. isConnecting stays true until a disconnect or
        // failure callback, or devThreadStart, clears it.
        mOnEcgHelperListener.onStateResponed(3,
                null);
        isConnecting = true;
        if (mBleAdapter != null) {
            // LE devices use the LE connect when LE mode is on. Otherwise the classic connect is
            // used, with 30 passed through to the library.
            if (mUseBleBluetooth && device.isLeDevice()) {
                mBleAdapter.connectLeDevice(device);
            } else {
                mBleAdapter.connectDevice(device, 30);
            }
        }
    }

    // 接收数据相关变量
    private int check = 0;
    private int dataLength = 0;
    private int recNo = 0;
    /**
     * 512 entries is more than the largest frame, since the length byte is at most 255 and a frame
     * is length + 6, so 261 bytes.
     */
    private int recPacket[] = new int[512];

    // 接收数据相关变量初始化
    private void RecVariableInit() {
        check = 0;
        recNo = 0;
        dataLength = 0;
        for (int i = 0; i < 512; i++) {
            recPacket[i] = 0;
        }
    }

    /**
     * 所有设备的数据包解析
     *
     * @param packet 数据包
     * @param len    数据包长度
     */
    public void PacketAnalyze(int[] packet, int len) {
        if (isLog) {
            String str = "";
            for (int i = 0; i < len; i++) {
                str = str + packet[i] + ",";
            }
            Log.e("shoudao", str);
        }

        try {
            int tmpDev;
            switch (mStep) {
                case STEP_BOCAST_SEARCH:
                    // Only frames whose high nibble is 4 or 5 count as replies. AddRecDatas uses
                    // the same header test.
                    if ((packet[0] & 0xf0) != 0x40 && (packet[0] & 0xf0) != 0x50) {
                        break;
                    }

                    // 获取设备地址
                    if (!(packet[4] == 2 || packet[4] == 3 || packet[4] == 4)) {
                        break;
                    }
                    // Takes the address from the same positions getStepDatas writes it to, so
                    // later request frames address this device.
                    mAddr0 = packet[2];
                    mAddr1 = packet[3];
                    mAddr2 = packet[5];
                    mAddr3 = packet[6];
                    // Packs the four address bytes into one int id that every saved record
                    // carries. Example: addresses 1,2,3,4 give 0x01020304.
                    mDeviceId = mAddr0 << 24 | mAddr1 << 16 | mAddr2 << 8
                            | mAddr3;
                    // Stops further broadcast frames, because the worker sends one only while this
                    // is false.
                    isBroadcastResponed = true;

                    // 根据设备号，获取设备
                    tmpDev = packet[1];
                    switch (tmpDev) {
                        case DEV_TYPE_SPO2:
                            mDevType = DEV_TYPE_SPO2;
                            // A type that differs from the requested one, without the 4097
                            // wildcard, stops the worker and drops the link. Because isHadFinded
                            // is still false, onDeviceDisconnected then tries the next candidate.
                            if (mDevType == mMainUsingType
                                    || mMainUsingType == 4097) {
                                if (isLog) {
                                    Log.e("Broadcast", "收到广播搜索回包，为血氧检测仪");
                                }
                                // SpO2 devices need no further setup and go straight to requesting
                                // data.
                                mStep = STEP_GET_READY;
                            } else {
                                if (isLog) {
                                    Log.e("Broadcast",
                                            "不是血氧设备，需要断开蓝牙连接，并准备退出设备握手线程");
                                }
                                devThreadStop();
                                if (mBleReceiver.isLeDevice()) {
                                    mBleAdapter.disconnectLeDevice(mBleReceiver);
                                } else {
                                    mBleAdapter.disconnectDevice(mBleReceiver);
                                }
                            }

                            break;
                        case DEV_TYPE_ECG:
                            mDevType = DEV_TYPE_ECG;
                            if (mDevType == mMainUsingType
                                    || mMainUsingType == 4097) {
                                // Only ECG devices run the working-mode query before data is
                                // requested.
                                mStep = STEP_WORKING_MODE_GET;
                                if (isLog) {
                                    Log.e("Broadcast", "收到广播搜索回包，为心电设备");
                                }

                                // For a 4-byte payload, byte 8 tells the E150 and E101 models
                                // apart. Otherwise, packet[1] == DEV_TYPE_ECG means the plain E100,
                                // which is always true inside this case.
                                if (packet[4] == 4 && packet[8] == 3) {
                                    mDevModel = DEV_E150;
                                } else if (packet[4] == 4 && packet[8] == 2) {
                                    mDevModel = DEV_E101;
                                } else if (packet[1] == DEV_TYPE_ECG) {
                                    mDevModel = DEV_E100;
                                }

                            } else {
                                if (isLog) {
                                    Log.e("Broadcast",
                                            "不是心电设备，需要断开蓝牙连接，并准备退出设备握手线程");
                                }
                                devThreadStop();
                                if (mBleReceiver.isLeDevice()) {
                                    mBleAdapter.disconnectLeDevice(mBleReceiver);
                                } else {
                                    mBleAdapter.disconnectDevice(mBleReceiver);
                                }

                            }

                            break;
                        case DEV_TYPE_TEMP:
                            mDevType = DEV_TYPE_TEMP;
                            if (mDevType == mMainUsingType
                                    || mMainUsingType == 4097) {
                                mStep = STEP_GET_READY;
                                if (isLog) {
                                    Log.e("Broadcast", "收到广播搜索回包，温度检测类设备");
                                }
                            } else {
                                if (isLog) {
                                    Log.e("Broadcast",
                                            "不是温度设备，需要断开蓝牙连接，并准备退出设备握手线程");
                                }
                                devThreadStop();
                                if (mBleReceiver.isLeDevice()) {
                                    mBleAdapter.disconnectLeDevice(mBleReceiver);
                                } else {
                                    mBleAdapter.disconnectDevice(mBleReceiver);
                                }
                            }
                            break;
                        case DEV_TYPE_NIBP:
                            mDevType = DEV_TYPE_NIBP;
                            if (mDevType == mMainUsingType
                                    || mMainUsingType == 4097) {
                                mStep = STEP_GET_READY;
                                if (isLog) {
                                    Log.e("Broadcast", "收到广播搜索回包，为血压类设备");
                                }
                            } else {
                                if (isLog) {
                                    Log.e("Broadcast",
                                            "不是血压设备，需要断开蓝牙连接，并准备退出设备握手线程");
                                }
                                devThreadStop();
                                if (mBleReceiver.isLeDevice()) {
                                    mBleAdapter.disconnectLeDevice(mBleReceiver);
                                } else {
                                    mBleAdapter.disconnectDevice(mBleReceiver);
                                }
                            }
                            break;
                        // DEV_GLU has the same value 6 as DEV_TYPE_GLU, so this is the
                        // glucose-type reply.
                        case DEV_GLU:
                            mDevType = DEV_GLU;
                            if (mDevType == mMainUsingType
                                    || mMainUsingType == 4097) {
                                mStep = STEP_GET_READY;
                                if (isLog) {
                                    Log.e("Broadcast", "收到广播搜索回包，为血糖检测类设备");
                                }
                            } else {
                                if (isLog) {
                                    Log.e("Broadcast",
                                            "不是血糖设备，需要断开蓝牙连接，并准备退出设备握手线程");
                                }
                                devThreadStop();
                                if (mBleReceiver.isLeDevice()) {
                                    mBleAdapter.disconnectLeDevice(mBleReceiver);
                                } else {
                                    mBleAdapter.disconnectDevice(mBleReceiver);
                                }
                            }
                            break;
                        case DEV_TYPE_URINE:
                            mDevType = DEV_TYPE_URINE;
                            if (mDevType == mMainUsingType
                                    || mMainUsingType == 4097) {
                                mStep = STEP_GET_READY;
                                if (isLog) {
                                    Log.e("Broadcast", "收到广播搜索回包，为尿液分析仪");
                                }

                            } else {
                                if (isLog) {
                                    Log.e("Broadcast", "不是尿检仪，退出设备握手线程");
                                }
                                devThreadStop();
                                if (mBleReceiver.isLeDevice()) {
                                    mBleAdapter.disconnectLeDevice(mBleReceiver);
                                } else {
                                    mBleAdapter.disconnectDevice(mBleReceiver);
                                }
                            }
                            break;
                        case DEV_TYPE_BODY:

                            mDevType = DEV_TYPE_BODY;
                            if (mDevType == mMainUsingType
                                    || mMainUsingType == 4097) {
                                // The scale advances only when byte 7 is 0xfa. Without a profile
                                // from getUser, mStep stays at the broadcast step.
                                if (packet[7] == 0xfa) {
                                    if (isLog) {
                                        Log.e("Broadcast", "收到广播搜索回包，为蓝牙设备为体脂称");
                                    }
                                    // getUser may ask the listener for a profile, and it stops and
                                    // restarts the worker around that call. This runs on the
                                    // thread that delivered the data.
                                    mUserInfo = getUser();
                                    if (mUserInfo != null) {
                                        mStep = STEP_SEND_USERINO;
                                    }

                                }

                            } else {
                                if (isLog) {
                                    Log.e("Broadcast", "不是体脂称，退出设备握手线程");
                                }
                                devThreadStop();
                                if (mBleReceiver.isLeDevice()) {
                                    mBleAdapter.disconnectLeDevice(mBleReceiver);
                                } else {
                                    mBleAdapter.disconnectDevice(mBleReceiver);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case STEP_WORKING_MODE_GET:
                    // 获取工作模式
                    if (packet[7] == 0xfc && packet[4] == 4) {
                        isGetWorkingModeResponed = true;
                        mMeasureMode = packet[8];
                        mStep = STEP_GET_READY;
                    }
                    break;
                case STEP_DATA_FIND:
                    // 数据查询回包
                    if (packet[4] == 4) {
                        isDataFindResponed = true;
                        mOnEcgHelperListener.onStateResponed(
                                12, null);

                        // 数据个数为0
                        int datalen = packet[9];
                        if (datalen == 0) {
                            mOnEcgHelperListener.onStateResponed(
                                    15, null);
                        }
                    }
                    break;

                case STEP_SEND_USERINO:
                    // 如果设备是体脂称，那么发送用户信息
                    if (packet[7] == 0xfe) {
                        if (isLog) {
                            Log.e("DataHandle", "收到体脂称发送的用户信息回包");
                        }
                        mStep = STEP_GET_READY;
                        isSendedUserinfo = true;
                    }
                    break;
                case STEP_GET_READY:
                    // Any frame in this step marks the device as found. This blocks
                    // connectBluetooth and bleScan and makes onDeviceDisconnected return early
                    // instead of trying other candidates.
                    isHadFinded = true;
                    // 如果是FE数据回发
                    if (3 == (packet[4])) {
                        if (0xFE == packet[7]) {
                            if (isLog) {
                                Log.e("收到Fe指令，要存了", packet[7] + "");
                            }
                            mOnEcgHelperListener.onStateResponed(
                                    16, null);

                            switch (mDevType) {
                                case DEV_TYPE_SPO2:
                                    // The link is dropped before the averages are computed, so the
                                    // buffers hold exactly the samples received up to this frame.
                                    endOfHandlingDeviceData();
                                    // 获取序列类属性
                                    getSpo2Data();

                                    // 存
                                    saveSpo2Data(mSpo2Data);
                                    mOnEcgHelperListener
                                            .onSpo2Changed(mSpo2Data);

                                    // 清空波形list，准备接收新的波
                                    mSpo2Data.getWaveList().clear();
                                    break;
                                case DEV_TYPE_ECG:

                                    endOfHandlingDeviceData();
                                    // 出现这种情形的时候，暂停接收线程
                                    // 开始保存
                                    saveEcgData(mEcgData);
                                    // 成功结束接收,提示UI信息
                                    mOnEcgHelperListener.onEcgChanged(mEcgData);
                                    // In monitor mode the listener has already had every packet,
                                    // so the full recording is pushed only in the other modes.
                                    if (mMeasureMode != MODE_MONITOR) {
                                        mOnEcgHelperListener
                                                .onEcgWaveChanged(
                                                        mEcgData.getEcgList(),
                                                        mMeasureMode,
                                                        mEcgData.getHr(),
                                                        mEcgState);
                                        if (isLog) {
                                            Log.e("先执行2", mEcgData.getEcgList()
                                                    .size() + "");
                                        }

                                    }
                                    // 清空波形list，准备接收新的波
                                    mEcgData.getEcgList().clear();
                                    break;
                                case DEV_TYPE_NIBP:
                                    // Blood pressure is saved only if a data frame arrived first.
                                    // Without one the FE frame does nothing for this type.
                                    if (isRecNibpData) {
                                        if (isLog) {
                                            Log.e("STEP_DATA_HANDLE", "血压数据解析完毕");
                                        }
                                        endOfHandlingDeviceData();
                                        // 开始保存
                                        saveNibpData(mNibpData);
                                        // 成功结束接收,提示UI信息
                                        mOnEcgHelperListener
                                                .onNibpChanged(mNibpData);
                                    }
                                    break;
                                case DEV_TYPE_GLU:
                                    endOfHandlingDeviceData();
                                    // mDeviced reflects the last data frame parsed. With neither
                                    // value set, nothing is saved but the link is still dropped.
                                    if (mDeviced == DEV_GLU) {
                                        // 存
                                        saveGluData(mGluData);
                                        mOnEcgHelperListener
                                                .onGluChanged(mGluData);
                                    } else if (mDeviced == DEV_BFD) {
                                        saveBDFData(mBloodfatData);
                                        mOnEcgHelperListener
                                                .onBFChanged(mBloodfatData);
                                    }
                                    break;
                                case DEV_TYPE_TEMP:
                                    endOfHandlingDeviceData();
                                    // 存
                                    saveTempData(mTempData);

                                    // 成功结束接收,提示UI信息
                                    mOnEcgHelperListener
                                            .onTempChanged(mTempData);
                                    break;
                                case DEV_TYPE_BODY:
                                    // The scale result is saved only if a full body frame was
                                    // decoded earlier in this session.
                                    if (isRecBodyData) {
                                        if (isLog) {
                                            Log.e("STEP_DATA_HANDLE", "体脂数据解析完毕");
                                        }
                                        endOfHandlingDeviceData();
                                        // 开始保存
                                        saveBodyData(mBodyData);
                                        mOnEcgHelperListener
                                                .onBodyChanged(mBodyData);

                                    }

                                    break;
                                case DEV_TYPE_URINE:
                                    // The break sits inside the if, but in both cases the switch
                                    // ends here, since this is its last case.
                                    if (isRecUrineData) {
                                        if (isLog) {
                                            Log.e("DataHandle", "收到完整的尿检数据，开始保存");
                                        }
                                        endOfHandlingDeviceData();
                                        saveUrineData(mUrineData);
                                        mOnEcgHelperListener
                                                .onUrineChanged(mUrineData);
                                        break;
                                    }
                            }

                        }
                        // The FE frame has no measurement fields, so it is not passed on to the
                        // data parsing below.
                        break;

                    }
                    // Data frames: each branch copies fields by index into the holder for the
                    // current type and marks the FE request as answered, so the worker stops
                    // resending it.
                    switch (mDevType) {
                        case DEV_TYPE_SPO2:
                            // SPO2相关的数据
                            int sp02Data, hrData;

                            // 采用一个list存储数据，然后计算平均值

                            sp02Data = packet[9];
                            hrData = packet[10];

                            mTmpSpo2List.add(sp02Data);
                            mTmpPrList.add(hrData);

                            isRecFEResponed = true;

                            // 对数据包进行解析
                            if (1 == packet[8]) {

                                int realDatasLen = packet[4] - 6;// 所有包长度-（所有包长度，数据包类型，数据长度数据）的长度

                                // 后面的为波形数据。
                                for (int i = 0; i < realDatasLen; i++) {
                                    mSpo2Data.getWaveList().add(
                                            packet[11 + i]);

                                }
                                mSpo2Data.setSystemTime(System
                                        .currentTimeMillis());
                                mSpo2Data.setDeviceId(mDeviceId);
                                mSpo2Data.setIsup(-1);
                                break;
                            }

                            break;
                        // Once ECG data arrives, the device streams on its own, so the worker is
                        // stopped and no more requests are sent.
                        case DEV_TYPE_ECG:
                            // 心电需要解析心率，波形以及操作状态
                            // 如果收到了数据处理的回发，就不再继续进行数据处理回发。

                            isRecFEResponed = true;
                            int ecgdata = 0;
                            int hr = 0;
                            int state = 0;
                            devThreadStop();

                            // 如果没有返回不同心率包的标志位，则先判断为E100老心率包
                            int hr_pos = 9;
                            int state_pos = 8;
                            // E100老心率包
                            if (packet[8] == 0) {
                                mDevModel = DEV_E100_OLD;
                                hr_pos = 9;
                                state_pos = 8;
                            }
                            // E100新心率包
                            if (1 == packet[8]) {
                                hr_pos = 10;
                                state_pos = 9;
                            }
                            // E101新心率包
                            if (6 == packet[8]) {
                                hr_pos = 16;
                                state_pos = 15;
                            }

                            // The length byte together with byte 11 can override the model found
                            // at broadcast time. For example, length 0xcf with byte 11 equal to 1
                            // gives E100_NEW, and with byte 11 equal to 2 gives 5D8B.
                            if ((packet[4] == 0x6b || packet[4] == 0xcf)
                                    && packet[11] == 1) {

                                mDevModel = DEV_E100_NEW;

                            }
                            if ((packet[4] == 0x84 || packet[4] == 0xcf)
                                    && packet[11] == 2) {
                                mDevModel = DEV_5D8B;
                            }

                            // 获取心率和操作状态
                            state = packet[state_pos];
                            hr = packet[hr_pos];

                            // The stored heart rate and state are updated only when either of them
                            // changes.
                            if (state != mEcgState || hr != mEcgData.getHr()) {
                                mEcgState = state;
                                mEcgData.setHr(hr);

                            }
                            // 获取波形信息
                            if (mDevModel == DEV_E100) {

                                int ecgDatasLen = packet[4] - 6;
                                int[] ecgBuf = new int[ecgDatasLen];
                                for (int i = 0; i < ecgDatasLen; i++) {

                                    ecgdata = packet[11 + i];

                                    ecgBuf[i] = (128 - ecgdata);
                                }

                                // Monitor mode keeps only the current packet in the list before it
                                // is pushed to the listener.
                                if (mMeasureMode == MODE_MONITOR) {
                                    mEcgData.getEcgList().clear();
                                }
                                for (int i = 0; i < ecgDatasLen; i++) {
                                    mEcgData.getEcgList().add(ecgBuf[i]);
                                }
                                if (mMeasureMode == MODE_MONITOR) {
                                    mOnEcgHelperListener.onEcgWaveChanged(
                                            mEcgData.getEcgList(), mMeasureMode,
                                            mEcgData.getHr(), mEcgState);
                                }

                            } else if (mDevModel == DEV_E100_NEW) {

                                // E100_NEW has one more header byte, so its samples start at index
                                // 12 and number length byte - 7.
                                int ecgDatasLen = packet[4] - 7;
                                int[] ecgBuf = new int[ecgDatasLen];
                                for (int i = 0; i < ecgDatasLen; i++) {

                                    ecgdata = packet[12 + i];

                                    ecgBuf[i] = (128 - ecgdata);
                                }

                                if (mMeasureMode == MODE_MONITOR) {
                                    mEcgData.getEcgList().clear();
                                }
                                for (int i = 0; i < ecgDatasLen; i++) {
                                    mEcgData.getEcgList().add(ecgBuf[i]);
                                }
                                if (mMeasureMode == MODE_MONITOR) {
                                    mOnEcgHelperListener.onEcgWaveChanged(
                                            mEcgData.getEcgList(), mMeasureMode,
                                            mEcgData.getHr(), mEcgState);
                                }

                            } else if (mDevModel == DEV_E100_OLD) {

                                // Old E100 samples start at index 10 and number length byte - 5.
                                // They are centred by subtracting 128, not inverted.
                                int ecgDatasLen = packet[4] - 5;// 所有包长度-（所有包长度，数据包类型，数据长度数据）的长度
                                int[] ecgBuf = new int[ecgDatasLen];
                                for (int i = 0; i < ecgDatasLen; i++) {

                                    ecgdata = packet[10 + i];

                                    ecgBuf[i] = (ecgdata - 128);
                                }
                                if (mMeasureMode == MODE_MONITOR) {
                                    mEcgData.getEcgList().clear();
                                }
                                for (int i = 0; i < ecgDatasLen; i++) {
                                    mEcgData.getEcgList().add(ecgBuf[i]);
                                }
                                if (mMeasureMode == MODE_MONITOR) {
                                    mOnEcgHelperListener.onEcgWaveChanged(
                                            mEcgData.getEcgList(), mMeasureMode,
                                            mEcgData.getHr(), mEcgState);
                                }

                            } else if (mDevModel == DEV_5D8B) {

                                // 5D8B packs 10-bit samples five bytes at a time: one byte of high
                                // bits, then four low bytes. The loop runs from index 12 up to
                                // length byte + 4, the last byte before the check. This branch
                                // appends without clearing, so in monitor mode the pushed list
                                // grows.
                                int ecgDatasLen = packet[4] + 5;
                                int cn = 0;
                                int r = 0;
                                byte c = 0;
                                int[] ecgBuf = new int[ecgDatasLen];
                                // 每5个字节一组：首字节为4个采样的高2位，后4个字节为低8位
                                for (int i = 12; i < ecgDatasLen; i++) {
                                    if (cn % 5 == 0) {
                                        c = (byte) (packet[i] & 0xff);

                                    } else if (cn % 5 == 1) {
                                        // The mask and the shift keep r within 0..3.
                                        r = (c & 0xC0) >> 6;
                                        // Example: c = 0x93 has top bits 10, so r = 2; with a low
                                        // byte of 0x20 the sample is 2 * 256 + 32 = 544, and the
                                        // stored value is 512 - 544 = -32.
                                        ecgdata = ((r << 8) + packet[i]);
                                        int sen = 512;
                                        int data = sen - ecgdata;
                                        mEcgData.getEcgList().add(data);
                                    } else if (cn % 5 == 2) {
                                        r = (c & 0x30) >> 4;
                                        ecgdata = ((r << 8) + packet[i]);
                                        int sen = 512;
                                        int data = sen - ecgdata;
                                        mEcgData.getEcgList().add(data);
                                    } else if (cn % 5 == 3) {
                                        r = (c & 0xC) >> 2;
                                        ecgdata = ((r << 8) + packet[i]);
                                        int sen = 512;
                                        int data = sen - ecgdata;
                                        mEcgData.getEcgList().add(data);
                                    } else if (cn % 5 == 4) {
                                        r = c & 0x3;
                                        ecgdata = ((r << 8) + packet[i]);
                                        int sen = 512;
                                        int data = sen - ecgdata;
                                        mEcgData.getEcgList().add(data);
                                    }
                                    if (isLog) {
                                        Log.e("aaaa===",
                                                mEcgData.getEcgList() + "");
                                    }
                                    cn++;
                                }

                                if (mMeasureMode == MODE_MONITOR) {
                                    mOnEcgHelperListener.onEcgWaveChanged(
                                            mEcgData.getEcgList(), mMeasureMode,
                                            mEcgData.getHr(), mEcgState);
                                }

                                if (isLog) {
                                    Log.e("bbbbbbb先执行1",
                                            mEcgData.getEcgList().size() + "");
                                }

                            } else if (mDevModel == DEV_E101
                                    || mDevModel == DEV_E150) {
                                // E101 and E150 use the same 5-byte packing, starting just after
                                // the heart-rate byte. Each sample is (512 - raw) / 1.5 truncated
                                // toward zero; for example, raw 200 gives 312 / 1.5 = 208.
                                int ecgDatasLen = packet[4] + 5;
                                int cn = 0;
                                int t = 512;
                                int r = 0;
                                byte c = 0;

                                if (mMeasureMode == MODE_MONITOR) {
                                    mEcgData.getEcgList().clear();
                                }
                                // With hr_pos 16 the data starts at 17, and with hr_pos 9 at 10.
                                // The loop stops at length byte + 5, which is the index of the
                                // check byte.
                                for (int i = hr_pos + 1; i < ecgDatasLen; i++) {
                                    if (cn % 5 == 0) {
                                        c = (byte) (packet[i] & 0xff);

                                    } else if (cn % 5 == 1) {
                                        r = (c & 0xC0) >> 6;
                                        ecgdata = ((r << 8) + packet[i]);
                                        int data1 = (int) ((t - ecgdata) / 1.5);
                                        mEcgData.getEcgList().add(data1);
                                    } else if (cn % 5 == 2) {
                                        r = (c & 0x30) >> 4;
                                        ecgdata = ((r << 8) + packet[i]);
                                        int data2 = (int) ((t - ecgdata) / 1.5);
                                        mEcgData.getEcgList().add(data2);
                                    } else if (cn % 5 == 3) {
                                        r = (c & 0xC) >> 2;
                                        ecgdata = ((r << 8) + packet[i]);
                                        int data3 = (int) ((t - ecgdata) / 1.5);
                                        mEcgData.getEcgList().add(data3);
                                    } else if (cn % 5 == 4) {
                                        r = c & 0x3;
                                        ecgdata = ((r << 8) + packet[i]);
                                        int data4 = (int) ((t - ecgdata) / 1.5);
                                        mEcgData.getEcgList().add(data4);
                                    }
                                    if (isLog) {
                                        Log.e("aaaa", mEcgData.getEcgList()
                                                + "");
                                    }
                                    cn++;
                                }

                                if (mMeasureMode == MODE_MONITOR) {
                                    mOnEcgHelperListener.onEcgWaveChanged(
                                            mEcgData.getEcgList(), mMeasureMode,
                                            mEcgData.getHr(), mEcgState);
                                }

                                if (isLog) {
                                    Log.e("先执行1", "先执行1");
                                }

                            }

                            // 创建路径
                            long time = System.currentTimeMillis();
                            String file = time + ".avg";
                            String pos = "history" + File.separator + "e";
                            String filepath = pos + File.separator + file;
                            mEcgData.setPath(filepath);
                            mEcgData.setDeviceId(mDeviceId);
                            mEcgData.setSystemTime(time);
                            mEcgData.setIsup(-1);
                            break;
                        case DEV_TYPE_NIBP:
                            // 血压数据处理中
                            if (packet[7] == 0xff && packet[4] == 4) {
                                // 出错了
                                devThreadStop();
                                mOnEcgHelperListener
                                        .onBodyError(79);
                                if (mBleReceiver.isConnected()) {
                                    if (mBleReceiver.isLeDevice()) {
                                        mBleAdapter
                                                .disconnectLeDevice(mBleReceiver);
                                    } else {
                                        mBleAdapter.disconnectDevice(mBleReceiver);
                                    }
                                }

                                break;
                            }

                            // 血压数据开始接收
                            int sbp, dbp, abp, npr;
                            isRecFEResponed = true;
                            isRecNibpData = true;
                            // Systolic, diastolic, mean and pulse are bytes 16 to 19. A zero mean
                            // is estimated as (sbp + 2 * dbp) / 3 in integers; for example, 120
                            // and 80 give 280 / 3 = 93.
                            sbp = packet[16];
                            dbp = packet[17];
                            abp = packet[18] == 0 ? (sbp + 2 * dbp) / 3
                                    : packet[18];
                            npr = packet[19];
                            mNibpData.setSbp(sbp);
                            mNibpData.setDbp(dbp);
                            mNibpData.setAbp(abp);
                            mNibpData.setPr(npr);
                            mNibpData.setSystemTime(System.currentTimeMillis());
                            mNibpData.setDeviceId(mDeviceId);
                            mNibpData.setIsup(-1);
                            break;
                        case DEV_TYPE_TEMP:
                            // 体温数据的处理
                            isRecFEResponed = true;
                            int tempType;
                            int tempValue;

                            // Byte 8 is the style. Bits 5 and 6 of byte 9 give the type and bits 2
                            // to 4 the state; tempType is reused for the second field.
                            mTempData.setStyle(packet[8]);
                            tempType = (packet[9] >> 5) & 3;
                            mTempData.setType(tempType);
                            tempType = (packet[9] >> 2) & 7;
                            mTempData.setState(tempType);
                            // The value is big-endian in bytes 10 and 11. Its last decimal digit
                            // is dropped before dividing by 100, so 3658 becomes 3650 and then
                            // 36.5.
                            tempValue = (packet[10] << 8 | packet[11]);
                            float temp = (float) ((tempValue - tempValue % 10) / 100.0);
                            mTempData.setTemp(temp);
                            mTempData.setTime(System.currentTimeMillis());
                            mTempData.setDeviceId(mDeviceId);

                            if (isLog) {
                                Log.e("DataHandle", "收到体温数据,并且开始解析体温数据");
                                Log.e("DataHandle", "解析体温数据类型" + packet[8]);
                                Log.e("DataHandle",
                                        "体温数据为："
                                                + ((packet[10] << 8 | packet[11]) - (packet[10] << 8 | packet[11])
                                                % 10));
                            }

                            break;
                        case DEV_TYPE_GLU:
                            if (isLog) {
                                Log.e("DataHandle", "收到血糖数据,并且开始解析血糖数据");
                            }
                            // A glucose reading has length byte 0xC and 6 at index 7, with its
                            // value big-endian in bytes 9 and 10. For example, 0x01 and 0x2C give
                            // 300.
                            if (packet[4] == 0xC && packet[7] == 6) {
                                mDeviced = DEV_GLU;
                                // 血糖数据开始接收
                                isRecFEResponed = true;
                                int glu;
                                if (isLog) {
                                    Log.e("DataHandle", "血糖数据为：" + packet[10]);
                                }

                                glu = (packet[9] << 8) | packet[10];
                                mGluData.setGlu(glu);
                                mGluData.setDeviceId(mDeviceId);
                                mGluData.setSystemTime(System.currentTimeMillis());
                                mGluData.setIsup(-1);
                            } else if (packet[4] == 0xD && packet[7] == 6) {
                                mDeviced = DEV_BFD;
                                isRecFEResponed = true;
                                if (packet[8] == 7) {
                                    mBloodfatData.setCholSign(packet[15]);
                                    mBloodfatData.setChol(packet[16] * 100
                                            + packet[17]);
                                    if (isLog) {
                                        Log.e("DataHandle", "总胆固醇:"
                                                + (packet[16] * 100 + packet[17]));
                                    }
                                }
                                if (packet[8] == 8) {
                                    mBloodfatData.setHdlcSign(packet[15]);
                                    mBloodfatData.setHdlc(packet[16] * 100
                                            + packet[17]);
                                    if (isLog) {
                                        Log.e("DataHandle",
                                                "高密度脂蛋白胆固醇："
                                                        + (packet[16] * 100 + packet[17]));
                                    }
                                }
                                if (packet[8] == 9) {
                                    mBloodfatData.setTrigSign(packet[15]);
                                    mBloodfatData.setTrig(packet[16] * 100
                                            + packet[17]);
                                    if (isLog) {
                                        Log.e("DataHandle",
                                                "甘油三酯："
                                                        + (packet[16] * 100 + packet[17]));
                                    }
                                }
                                if (packet[8] == 10) {
                                    mBloodfatData.setLdlSign(packet[15]);
                                    mBloodfatData.setLdl(packet[16] * 100
                                            + packet[17]);
                                    if (isLog) {
                                        Log.e("DataHandle",
                                                "低密度脂蛋白胆固醇："
                                                        + (packet[16] * 100 + packet[17]));
                                    }

                                }
                                if (packet[8] == 11) {
                                    mBloodfatData.setRatioSign(packet[15]);
                                    mBloodfatData.setRatio(packet[16] * 100
                                            + packet[17]);
                                    if (isLog) {
                                        Log.e("DataHandle",
                                                "胆固醇高密度比："
                                                        + (packet[16] * 100 + packet[17]));
                                    }
                                }
                                mBloodfatData.setDeviceId(mDeviceId);
                                mBloodfatData.setSystemTime(System
                                        .currentTimeMillis());
                                mBloodfatData.setIsup(-1);

                            } else {
                                // Frames of any other shape are ignored without changing mDeviced
                                // or the FE flag.
                                break;
                            }

                            break;
                        case DEV_TYPE_BODY:
                            // A scale frame with 0xff at index 7 and length byte 4 is reported as
                            // error 78, and the link is dropped if still up.
                            if (packet[7] == 0xff && packet[4] == 4) {
                                // 出错了
                                devThreadStop();
                                mOnEcgHelperListener
                                        .onBodyError(78);
                                if (mBleReceiver.isConnected()) {
                                    if (mBleReceiver.isLeDevice()) {
                                        mBleAdapter
                                                .disconnectLeDevice(mBleReceiver);
                                    } else {
                                        mBleAdapter.disconnectDevice(mBleReceiver);
                                    }
                                }

                                break;
                            }
                            // Only a frame with 0x0a at index 7 is a body result. Its fields sit
                            // at fixed indices from 15 to 37, and mUserInfo must be set, because
                            // its height is read here.
                            if (packet[7] == 0x0a) {
                                double init;// 初始化数据
                                isRecFEResponed = true;
                                init = (packet[15] << 8) | packet[16];
                                double height = init / 100;
                                // 身高
                                mBodyData.setHeight(mUserInfo.getTall());
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "身高为："
                                            + height + "===" + mUserInfo.getTall());
                                    Log.e("DataHandle：DEV_TYPE_BODY", "身高为："
                                            + packet[15] + "--" + packet[16]);
                                }
                                // 体重
                                init = (packet[17] << 8) | packet[18];
                                double weight = init / 100;
                                mBodyData.setWeight(weight);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "体重为："
                                            + weight);
                                    Log.e("DataHandle：DEV_TYPE_BODY",
                                            "体重为" + packet[17] + "--" + packet[18]);
                                }

                                // 年龄
                                mBodyData.setAge(packet[19]);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "年龄为："
                                            + packet[19]);
                                }

                                // 性别
                                mBodyData.setSex(packet[20]);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "性别为："
                                            + packet[20]);
                                }

                                // 人群
                                mBodyData.setGro(packet[21]);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "人群为"
                                            + packet[21]);
                                }

                                // 阻抗

                                double impedance;
                                double impedance1;
                                double impedance2;
                                // Each of these values is an integer byte plus a hundredths byte.
                                // For example, 23 and 45 give 23.45.
                                impedance1 = packet[22];
                                impedance2 = packet[23] / 100.0;
                                impedance = impedance1 + impedance2;
                                mBodyData.setImp(impedance);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "阻抗："
                                            + packet[22] + "--" + packet[23]);
                                }

                                // 体脂
                                double fat;
                                double fat1;
                                double fat2;
                                fat1 = packet[24];
                                fat2 = packet[25] / 100.0;
                                fat = (fat1 + fat2);
                                mBodyData.setFat(fat);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "体脂为："
                                            + fat);
                                    Log.e("DataHandle：DEV_TYPE_BODY", "体脂为："
                                            + packet[24] + "--" + packet[25]);
                                }

                                // 肌肉含量
                                double muscle;
                                double muscle1;
                                double muscle2;
                                muscle1 = packet[26];
                                muscle2 = packet[27] / 100.0;
                                muscle = (muscle1 + muscle2);
                                mBodyData.setMuscle(muscle);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "肌肉含量为："
                                            + muscle);
                                    Log.e("DataHandle：DEV_TYPE_BODY", "肌肉含量为："
                                            + packet[26] + "--" + packet[27]);
                                }

                                // 水含量
                                double water;
                                double water1;
                                double water2;
                                water1 = packet[28];
                                water2 = packet[29] / 100.0;
                                water = water1 + water2;
                                mBodyData.setWater(water);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "水含量为："
                                            + water);
                                    Log.e("DataHandle：DEV_TYPE_BODY", "水含量为："
                                            + packet[28] + "--" + packet[29]);
                                }

                                // 骨骼
                                double bone;
                                // Bone is a single byte in tenths, so 25 gives 2.5. Byte 31 is
                                // only logged.
                                bone = packet[30] / 10.0;
                                mBodyData.setSkl(bone);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "骨骼为："
                                            + bone);
                                    Log.e("DataHandle：DEV_TYPE_BODY", "骨骼为："
                                            + packet[30] + "--" + packet[31]);
                                }
                                // 内脏脂肪含量
                                double ifat;
                                double ifat1;
                                double ifat2;
                                ifat1 = packet[32];
                                ifat2 = packet[33] / 100.0;
                                ifat = (ifat1 + ifat2);
                                mBodyData.setIfat(ifat);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY",
                                            "内脏脂肪含量为：" + ifat);
                                    Log.e("DataHandle：DEV_TYPE_BODY",
                                            "内脏脂肪含量为：" + packet[32] + "--"
                                                    + packet[33]);
                                }
                                // BMI

                                double bmi;
                                // The profile height is in centimetres, so it is converted to
                                // metres, as saveBodyData does.
                                bmi = mBodyData.getWeight()
                                        / ((mBodyData.getHeight() / 100.0) * (mBodyData.getHeight() / 100.0));
                                // Example: a weight of 67.0 and a profile height of 170 give 67 /
                                // (1.7 * 1.7), about 23.18.
                                mBodyData.setBmi(bmi);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "BMI含量为："
                                            + bmi);
                                }

                                // BMR

                                int bmr;
                                // BMR is big-endian in bytes 36 and 37 and is stored as an
                                // integer.
                                bmr = packet[36] << 8 | packet[37];
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "BMR含量为："
                                            + packet[36] + "--" + packet[37]);
                                }
                                mBodyData.setBmr(bmr);
                                mBodyData.setDeviceId(mDeviceId);
                                mBodyData.setSystemTime(System.currentTimeMillis());
                                mBodyData.setIsup(-1);
                                if (isLog) {
                                    Log.e("DataHandle：DEV_TYPE_BODY", "BMR含量为："
                                            + bmr);
                                }
                                // Lets the next FE frame save and report this body result.
                                isRecBodyData = true;

                                break;
                            }
                            break;

                        case DEV_TYPE_URINE:
                            if (isLog) {
                                Log.e("DataHandle", "开始解析尿检仪数据");
                            }
                            int sg, pro, glu2, ket, bil, nit, leu, bld;
                            double ph;
                            int vc, ubg;
                            // Every urine field except pH is a big-endian pair starting at byte
                            // 15. pH is an integer byte plus a tenths byte, so 6 and 5 give 6.5.
                            isRecUrineData = true;
                            isRecFEResponed = true;
                            mUrineData.setDeviceId(mDeviceId);
                            mUrineData.setSystemTime(System.currentTimeMillis());
                            mUrineData.setIsup(-1);
                            sg = (packet[15] << 8) | packet[16];
                            mUrineData.setSg(sg);

                            ph = packet[17] + packet[18] * 0.1;
                            mUrineData.setPh(ph);
                            pro = (packet[19] << 8) | packet[20];
                            mUrineData.setPro(pro);
                            glu2 = (packet[21] << 8) | packet[22];
                            mUrineData.setGlu(glu2);
                            ket = (packet[23] << 8) | packet[24];
                            mUrineData.setKet(ket);
                            bil = (packet[25] << 8) | packet[26];
                            mUrineData.setBil(bil);
                            ubg = (packet[27] << 8) | packet[28];
                            mUrineData.setUbg(ubg);
                            nit = (packet[29] << 8) | packet[30];
                            mUrineData.setNit(nit);
                            leu = (packet[31] << 8) | packet[32];
                            mUrineData.setLeu(leu);
                            bld = (packet[33] << 8) | packet[34];
                            mUrineData.setBld(bld);
                            vc = (packet[35] << 8) | packet[36];
                            mUrineData.setVc(vc);

                            break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Any exception, such as an index or size error from a malformed frame, is printed and
            // the frame is dropped. The receive state is reset afterwards by AddRecDatas.
            e.printStackTrace();
        }

    }

    /**
     * 获取用户的信息
     *
     * @return
     */
    private UserInfo getUser() {
        // 获取用户信息
        UserInfo user = getUserInfoBySql();
        // Uses the stored profile only if one exists and its iccardactived value is 1. Otherwise
        // it asks the listener, stopping the worker before the call and starting a new one
        // afterwards; devThreadStart also clears the broadcast, connecting and found flags. The
        // result may be null.
        if (user == null) {
            devThreadStop();
            user = mOnEcgHelperListener.getUserInfo();
            devThreadStart();
        } else {
            if (user.getIccardactived() != 1) {
                devThreadStop();
                // 首先设备结束线程
                // 重新别调用这个方法
                user = mOnEcgHelperListener.getUserInfo();
                devThreadStart();
            }

        }
        return user;

    }

    /**
     * Returns null unless the login preference is true. Otherwise it scans every row of table
     * iccard and builds a UserInfo from the last row whose card equals the stored icCard.
     */
    private UserInfo getUserInfoBySql() {
        // 读取信息
        SharedPreferences sharedPreferences;
        boolean islogin = false;
        String icCard = null;
        String pwd = null;
        String[] sqlcolumn;
        DatabaseHelper cardHelper;
        Cursor cursorICCard;
        SQLiteDatabase sqliteDatabase;
        UserInfo user = null;
        sharedPreferences = mContext.getSharedPreferences(
                "isLogin", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            islogin = sharedPreferences.getBoolean(
                    "islogin", false);
            icCard = sharedPreferences.getString(
                    "icCard", null);
            pwd = sharedPreferences.getString(
                    "pwd", null);
        }
        if (islogin) {
            cardHelper = new DatabaseHelper(mContext,
                    "telroniaW", DatabaseHelper.VERSION);
            sqliteDatabase = cardHelper.getReadableDatabase();
            sqlcolumn = new String[]{"id", "card",
                    "birthday", "weight",
                    "name", "gender",
                    "pswd", "crowd",
                    "tall", "iccardactived",
                    "imgpath"};
            cursorICCard = sqliteDatabase.query("iccard",
                    sqlcolumn, null, null, null, null, null);
            // An empty table returns null, and so does a table with no matching card.
            if (cursorICCard != null && cursorICCard.getCount() != 0) {
                cursorICCard.moveToFirst();
                while (!cursorICCard.isAfterLast()) {
                    if (icCard.equals(cursorICCard.getString(cursorICCard
                            .getColumnIndex("card")))) {

                        int id = cursorICCard.getInt(cursorICCard
                                .getColumnIndex("id"));
                        int isActive = cursorICCard
                                .getInt(cursorICCard
                                        .getColumnIndex("iccardactived"));
                        String icCardNo = cursorICCard
                                .getString(cursorICCard
                                        .getColumnIndex("card"));
                        String birthday = cursorICCard
                                .getString(cursorICCard
                                        .getColumnIndex("birthday"));
                        int weight = cursorICCard.getInt(cursorICCard
                                .getColumnIndex("weight"));
                        int heigh = cursorICCard.getInt(cursorICCard
                                .getColumnIndex("tall"));
                        int gender = cursorICCard.getInt(cursorICCard
                                .getColumnIndex("gender"));
                        String pswd = cursorICCard.getString(cursorICCard
                                .getColumnIndex("pswd"));
                        String name = cursorICCard.getString(cursorICCard
                                .getColumnIndex("name"));
                        int crowd = cursorICCard.getInt(cursorICCard
                                .getColumnIndex("crowd"));
                        // Age is the current calendar year minus the first four characters of
                        // birthday. birthday must therefore begin with a four-digit year, or
                        // substring or parseInt throws.
                        String age = birthday.substring(0, 4);
                        int year;
                        Calendar c = Calendar.getInstance();
                        year = c.get(Calendar.YEAR);
                        age = (year - Integer.parseInt(age)) + "";
                        String path = cursorICCard.getString(cursorICCard
                                .getColumnIndex("imgpath"));

                        user = new UserInfo(age, weight, heigh, isActive,
                                crowd, gender, name, icCardNo, pswd, path);

                    }
                    cursorICCard.moveToNext();
                }
                return user;
            }

        }
        return user;
    }

    /**
     * 业务结束之后，断开蓝牙
     */
    public void endOfHandlingDeviceData() {

        // Drops the link if it is still up, then stops the worker. The disconnect callback that
        // follows sees isHadFinded set and returns early, so no other candidate is tried.
        if (mBleReceiver.isConnected()) {
            if (mBleReceiver.isLeDevice()) {
                mBleAdapter.disconnectLeDevice(mBleReceiver);
            } else {
                mBleAdapter.disconnectDevice(mBleReceiver);
            }
        }
        devThreadStop();

    }

    /**
     * Averages the buffered SpO2 and pulse samples into mSpo2Data and empties the buffers. Only
     * SpO2 values above 85 and pulse rates from 30 to 250 count, and with no valid value the
     * average is 0.
     */
    public void getSpo2Data() {
        // 计算有效数据的平均值
        int size;
        int validCount = 0;
        int sum = 0;
        int i;
        int value;
        int avr;
        if (mTmpSpo2List != null) {
            size = mTmpSpo2List.size();
            if (size > 0) {
                for (i = 0; i < size; i++) {
                    value = mTmpSpo2List.get(i);
                    if (value > 85) {
                        sum = sum + value;
                        validCount++;
                    }
                }
                if (validCount != 0) {
                    // Integer average, so 97, 98 and 80 give (97 + 98) / 2 = 97, because 80 is
                    // left out.
                    avr = sum / validCount;
                } else {
                    avr = 0;
                }
                mSpo2Data.setVspo2(avr);
                // 清空这些list
                mTmpSpo2List.clear();
            }

            sum = 0;
            validCount = 0;

            // The pulse buffer is processed only inside the SpO2 null check. An empty pulse buffer
            // leaves the previous pulse rate in mSpo2Data.
            if (mTmpPrList != null) {
                size = mTmpPrList.size();
                if (size > 0) {
                    for (i = 0; i < size; i++) {
                        value = mTmpPrList.get(i);
                        if (value < 30 || value > 250) {
                            continue;
                        }
                        sum = sum + value;
                        validCount++;
                    }
                    if (validCount != 0) {
                        avr = sum / validCount;
                    } else {
                        avr = 0;
                    }

                    // 获取最终pr
                    mSpo2Data.setPr(avr);
                    // 清空这些list
                    mTmpPrList.clear();
                }
            }
        }

    }

    /**
     * 保存spo2数据
     */
    public void saveSpo2Data(Spo2Data spo2Data) {
        // Credentials come from the login preferences and are copied into the record. The row goes
        // into table spo2W, the waveform into a file under history/e/spo2, and an upload runs only
        // when logged in and the network check passes.
        boolean islogin = false;
        String cardNo = null;
        String pswd = null;
        SharedPreferences sharedPreferences;
        sharedPreferences = mContext.getSharedPreferences(
                "isLogin", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            islogin = sharedPreferences.getBoolean(
                    "islogin", false);
            cardNo = sharedPreferences.getString(
                    "icCard", null);
            pswd = sharedPreferences.getString(
                    "pwd", null);
            // When no card is stored, both card and password are replaced by the HttpRequestTool
            // defaults, even if a password was stored.
            if (cardNo == null && cardNo == null) {
                cardNo = HttpRequestTool.DEFAULT_CARD;
                pswd = HttpRequestTool.DEFAULT_PWD;
            }
        } else {
            cardNo = HttpRequestTool.DEFAULT_CARD;
            pswd = HttpRequestTool.DEFAULT_PWD;
        }
        spo2Data.setIccard(cardNo);
        spo2Data.setPwd(pswd);

        // 存到sql中
        // file存储
        String filename = spo2Data.getSystemTime() + ".avg";
        // The file name is the record's system time in milliseconds, so two measurements saved in
        // the same millisecond map to the same path.
        String pos = "history" + File.separator + "e" + File.separator
                + "spo2";
        String filepath = pos + File.separator + filename;

        ContentValues spo2Values = new ContentValues();
        spo2Values.put("time", spo2Data.getSystemTime());
        spo2Values.put("path", filepath);
        spo2Values.put("pr", spo2Data.getPr());
        spo2Values.put("spo2", spo2Data.getVspo2());
        spo2Values.put("deviceid", spo2Data.getDeviceId());
        spo2Values.put("isup", spo2Data.getIsup());
        spo2Values.put("card", cardNo);
        spo2Values.put("pswd", pswd);
        DatabaseHelper spo2dbHelper = new DatabaseHelper(mContext,
                "telroniaW", DatabaseHelper.VERSION);
        SQLiteDatabase spo2db = spo2dbHelper.getWritableDatabase();
        spo2db.insert("spo2W", null, spo2Values);
        // 存到file中
        FileTool file = new FileTool();
        file.createSpo2Datas(mContext, spo2Data, filepath);

        // 上传
        if (islogin && Tools.checkNet(mContext)) {
            // 开始上传
            HttpRequestTool.httpSpo2(spo2Data, mContext, mHandler);
        }
    }

    /**
     * Same credential rules as saveSpo2Data. One row goes into tempW, with isup written as the
     * literal -1 and the time taken from getTime rather than a system time.
     */
    public void saveTempData(TempData tempData) {
        boolean islogin = false;
        String cardNo = null;
        String pswd = null;
        SharedPreferences sharedPreferences;

        sharedPreferences = mContext.getSharedPreferences(
                "isLogin", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            islogin = sharedPreferences.getBoolean(
                    "islogin", false);
            cardNo = sharedPreferences.getString(
                    "icCard", null);
            pswd = sharedPreferences.getString(
                    "pwd", null);
            if (cardNo == null && cardNo == null) {
                cardNo = HttpRequestTool.DEFAULT_CARD;
                pswd = HttpRequestTool.DEFAULT_PWD;
            }
        } else {
            cardNo = HttpRequestTool.DEFAULT_CARD;
            pswd = HttpRequestTool.DEFAULT_PWD;
        }
        tempData.setIccard(cardNo);
        tempData.setPwd(pswd);

        // 存到sql中
        ContentValues tempValues = new ContentValues();
        tempValues.put("card", cardNo);
        tempValues.put("pswd", pswd);
        tempValues.put("time", tempData.getTime());
        tempValues.put("style", tempData.getStyle());
        tempValues.put("state", tempData.getState());
        tempValues.put("type", tempData.getType());
        tempValues.put("temp", tempData.getTemp());
        tempValues.put("deviceid", tempData.getDeviceId());
        tempValues.put("isup", -1);

        DatabaseHelper tempdbHelper = new DatabaseHelper(mContext,
                "telroniaW", DatabaseHelper.VERSION);
        SQLiteDatabase tempdb = tempdbHelper.getWritableDatabase();
        tempdb.insert("tempW", null, tempValues);
        if (islogin && Tools.checkNet(mContext)) {
            // 开始上传
            HttpRequestTool.httpTemp(tempData, mContext, mHandler);
        }
    }

    /**
     * Same credential rules as saveSpo2Data. One row goes into nibpW with the four pressure
     * values, and an upload runs when logged in with a network.
     */
    public void saveNibpData(NibpData nibpData) {
        // nibp表中
        boolean islogin = false;
        String cardNo = null;
        String pswd = null;
        SharedPreferences sharedPreferences;

        sharedPreferences = mContext.getSharedPreferences(
                "isLogin", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            islogin = sharedPreferences.getBoolean(
                    "islogin", false);
            cardNo = sharedPreferences.getString(
                    "icCard", null);
            pswd = sharedPreferences.getString(
                    "pwd", null);
            if (cardNo == null && cardNo == null) {
                cardNo = HttpRequestTool.DEFAULT_CARD;
                pswd = HttpRequestTool.DEFAULT_PWD;
            }
        } else {
            cardNo = HttpRequestTool.DEFAULT_CARD;
            pswd = HttpRequestTool.DEFAULT_PWD;
        }
        nibpData.setIccard(cardNo);
        nibpData.setPwd(pswd);
        // 存到sql中
        ContentValues nibpValues = new ContentValues();
        nibpValues.put("time", nibpData.getSystemTime());
        nibpValues.put("sbp", nibpData.getSbp());
        nibpValues.put("dbp", nibpData.getDbp());
        nibpValues.put("abp", nibpData.getAbp());
        nibpValues.put("pr", nibpData.getPr());
        nibpValues.put("deviceid", nibpData.getDeviceId());
        nibpValues.put("isup", nibpData.getIsup());
        nibpValues.put("card", cardNo);
        nibpValues.put("pswd", pswd);
        DatabaseHelper nibpdbHelper = new DatabaseHelper(mContext,
                "telroniaW", DatabaseHelper.VERSION);
        SQLiteDatabase nibpdb = nibpdbHelper.getWritableDatabase();
        nibpdb.insert("nibpW", null, nibpValues);

        if (islogin && Tools.checkNet(mContext)) {
            // 开始上传
            HttpRequestTool.httpNibp(nibpData, mContext, mHandler);
        }
    }

    /**
     * Same credential rules as saveSpo2Data. The card and password columns are read back from the
     * record after being set, so they equal the resolved values.
     */
    public void saveUrineData(UrineData urineData) {
        boolean islogin = false;
        String cardNo = null;
        String pswd = null;
        SharedPreferences sharedPreferences;

        sharedPreferences = mContext.getSharedPreferences(
                "isLogin", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            islogin = sharedPreferences.getBoolean(
                    "islogin", false);
            cardNo = sharedPreferences.getString(
                    "icCard", null);
            pswd = sharedPreferences.getString(
                    "pwd", null);
            if (cardNo == null && cardNo == null) {
                cardNo = HttpRequestTool.DEFAULT_CARD;
                pswd = HttpRequestTool.DEFAULT_PWD;
            }
        } else {
            cardNo = HttpRequestTool.DEFAULT_CARD;
            pswd = HttpRequestTool.DEFAULT_PWD;
        }
        urineData.setIccard(cardNo);
        urineData.setPwd(pswd);

        // 存到sql中
        ContentValues urineValues = new ContentValues();
        urineValues.put("time", urineData.getSystemTime());
        urineValues.put("sg", urineData.getSg());
        urineValues.put("ph", urineData.getPh());
        urineValues.put("pro", urineData.getPro());
        urineValues.put("glu", urineData.getGlu());
        urineValues.put("ket", urineData.getKet());
        urineValues.put("bil", urineData.getBil());
        urineValues.put("ubg", urineData.getUbg());
        urineValues.put("nit", urineData.getNit());
        urineValues.put("leu", urineData.getLeu());
        urineValues.put("bld", urineData.getBld());
        urineValues.put("vc", urineData.getVc());
        urineValues.put("deviceid", urineData.getDeviceId());
        urineValues.put("isup", urineData.getIsup());
        urineValues.put("card", urineData.getIccard());
        urineValues.put("pswd", urineData.getPwd());

        DatabaseHelper urinedbHelper = new DatabaseHelper(mContext,
                "telroniaW", DatabaseHelper.VERSION);
        SQLiteDatabase urinedb = urinedbHelper.getWritableDatabase();
        urinedb.insert("urineW", null, urineValues);

        // 上传
        if (islogin && Tools.checkNet(mContext)) {
            // 开始上传
            HttpRequestTool.httpUrine(urineData, mContext, mHandler);
        }
    }

    /**
     * 保存体脂数据
     *
     * @param bodyData
     */
    public void saveBodyData(BodyData bodyData) {
        // 存到sql中
        boolean islogin = false;
        String cardNo = null;
        String pswd = null;
        SharedPreferences sharedPreferences;

        sharedPreferences = mContext.getSharedPreferences(
                "isLogin", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            islogin = sharedPreferences.getBoolean(
                    "islogin", false);
            cardNo = sharedPreferences.getString(
                    "icCard", null);
            pswd = sharedPreferences.getString(
                    "pwd", null);
            if (cardNo == null && cardNo == null) {
                cardNo = HttpRequestTool.DEFAULT_CARD;
                pswd = HttpRequestTool.DEFAULT_PWD;
            }
        } else {
            cardNo = HttpRequestTool.DEFAULT_CARD;
            pswd = HttpRequestTool.DEFAULT_PWD;
        }
        bodyData.setIccard(cardNo);
        bodyData.setPwd(pswd);

        ContentValues bodyValues = new ContentValues();
        bodyValues.put("time", bodyData.getSystemTime());
        bodyValues.put("height", bodyData.getHeight());
        bodyValues.put("weight", bodyData.getWeight() * 100.0);
        bodyValues.put("age", bodyData.getAge());
        bodyValues.put("sex", bodyData.getSex());
        bodyValues.put("gro", bodyData.getGro());
        bodyValues.put("imp", bodyData.getImp() * 100.0);
        bodyValues.put("fat", bodyData.getFat() * 100.0);
        bodyValues.put("muscle", bodyData.getMuscle() * 100.0);
        bodyValues.put("water", bodyData.getWater() * 100.0);
        bodyValues.put("skl", bodyData.getSkl() * 100.0);
        bodyValues.put("ifat", bodyData.getIfat() * 100.0);
        // BMI is recomputed in float from the profile height in centimetres and stored as a
        // two-decimal string, formatted with the default locale.
        float h = (float) (bodyData.getHeight() / 100.0);
        float bmi = (float) bodyData.getWeight() / (h * h);

        bodyValues.put("bmi", String.format("%.2f", bmi));
        bodyValues.put("bmr", bodyData.getBmr());
        bodyValues.put("deviceid", bodyData.getDeviceId());
        bodyValues.put("isup", bodyData.getIsup());
        bodyValues.put("card", bodyData.getIccard());
        bodyValues.put("pswd", bodyData.getPwd());

        DatabaseHelper bodydbHelper = new DatabaseHelper(mContext,
                "telroniaW", DatabaseHelper.VERSION);
        SQLiteDatabase bodydb = bodydbHelper.getWritableDatabase();
        bodydb.insert("bodyW", null, bodyValues);

        // 上传
        // 将体脂数据保存
        if (islogin && Tools.checkNet(mContext)) {
            // 开始上传
            HttpRequestTool.httpBody(bodyData, mContext, mHandler);
        }

    }

    /**
     * 保存血糖数据
     *
     * @param gluData
     */
    public void saveGluData(GluData gluData) {
        // 存到sql中
        boolean islogin = false;
        // Same credential rules as saveSpo2Data. One row goes into gluW with the raw glucose
        // value.
        String cardNo = null;
        String pswd = null;
        SharedPreferences sharedPreferences;

        sharedPreferences = mContext.getSharedPreferences(
                "isLogin", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            islogin = sharedPreferences.getBoolean(
                    "islogin", false);
            cardNo = sharedPreferences.getString(
                    "icCard", null);
            pswd = sharedPreferences.getString(
                    "pwd", null);
            if (cardNo == null && cardNo == null) {
                cardNo = HttpRequestTool.DEFAULT_CARD;
                pswd = HttpRequestTool.DEFAULT_PWD;
            }
        } else {
            cardNo = HttpRequestTool.DEFAULT_CARD;
            pswd = HttpRequestTool.DEFAULT_PWD;
        }
        gluData.setPwd(pswd);
        gluData.setIccard(cardNo);
        ContentValues gluValues = new ContentValues();
        gluValues.put("time", gluData.getSystemTime());
        gluValues.put("glu", gluData.getGlu());
        gluValues.put("deviceid", gluData.getDeviceId());
        gluValues.put("isup", gluData.getIsup());
        gluValues.put("card", cardNo);
        gluValues.put("pswd", pswd);
        DatabaseHelper gludbHelper = new DatabaseHelper(mContext,
                "telroniaW", DatabaseHelper.VERSION);
        SQLiteDatabase gludb = gludbHelper.getWritableDatabase();
        gludb.insert("gluW", null, gluValues);

        // 上传
        if (islogin && Tools.checkNet(mContext)) {
            // 开始上传
            HttpRequestTool.httpGlu(gluData, mContext, mHandler);
        }

    }

    public void saveBDFData(BloodfatData bloodfatData) {
        // Saves at most once per controller: the flag is set before any work and nothing in this
        // class clears it.
        if (isBdfHasSaved) {
            return;
        }
        isBdfHasSaved = true;
        boolean islogin = false;
        String cardNo = null;
        String pswd = null;
        SharedPreferences sharedPreferences;

        sharedPreferences = mContext.getSharedPreferences(
                "isLogin", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            islogin = sharedPreferences.getBoolean(
                    "islogin", false);
            cardNo = sharedPreferences.getString(
                    "icCard", null);
            pswd = sharedPreferences.getString(
                    "pwd", null);
            if (cardNo == null && cardNo == null) {
                cardNo = HttpRequestTool.DEFAULT_CARD;
                pswd = HttpRequestTool.DEFAULT_PWD;
            }
        } else {
            cardNo = HttpRequestTool.DEFAULT_CARD;
            pswd = HttpRequestTool.DEFAULT_PWD;
        }
        bloodfatData.setIccard(cardNo);
        bloodfatData.setPwd(pswd);

        // All five lipid values and their sign bytes go into one bdfW row. Fields no frame filled
        // keep the values already in the holder.
        ContentValues bdfValues = new ContentValues();
        bdfValues.put("time", bloodfatData.getSystemTime());
        bdfValues.put("trig", bloodfatData.getTrig());
        bdfValues.put("chol", bloodfatData.getChol());
        bdfValues.put("hdlc", bloodfatData.getHdlc());
        bdfValues.put("ldl", bloodfatData.getLdl());
        bdfValues.put("ratio", bloodfatData.getRatio());
        bdfValues.put("deviceid", bloodfatData.getDeviceId());

        bdfValues.put("cholSign", bloodfatData.getCholSign());
        bdfValues.put("hdlcSign", bloodfatData.getHdlcSign());
        bdfValues.put("trigSign", bloodfatData.getTrigSign());
        bdfValues.put("ldlSign", bloodfatData.getLdlSign());
        bdfValues.put("ratioSign", bloodfatData.getRatioSign());

        bdfValues.put("isup", bloodfatData.getIsup());
        bdfValues.put("card", cardNo);
        bdfValues.put("pswd", pswd);

        DatabaseHelper bdfdbHelper = new DatabaseHelper(mContext,
                "telroniaW", DatabaseHelper.VERSION);
        SQLiteDatabase bdfdb = bdfdbHelper.getWritableDatabase();
        bdfdb.insert("bdfW", null, bdfValues);

        if (islogin && Tools.checkNet(mContext)) {
            // 开始上传
            HttpRequestTool.httpBDF(bloodfatData, mContext, mHandler);
        }

    }

    /**
     * 保存EcgData数据
     */
    public void saveEcgData(EcgData ecgData) {
        // Only working mode 1 is persisted. Monitor mode and any other mode return before anything
        // is stored or uploaded.
        if (mMeasureMode != 1) {
            return;
        }
        // 存到sql中
        boolean islogin = false;
        String cardNo = null;
        String pswd = null;
        SharedPreferences sharedPreferences;
        sharedPreferences = mContext.getSharedPreferences(
                "isLogin", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            islogin = sharedPreferences.getBoolean(
                    "islogin", false);
            cardNo = sharedPreferences.getString(
                    "icCard", null);
            pswd = sharedPreferences.getString(
                    "pwd", null);
            if (cardNo == null && cardNo == null) {
                cardNo = HttpRequestTool.DEFAULT_CARD;
                pswd = HttpRequestTool.DEFAULT_PWD;
            }
        } else {
            cardNo = HttpRequestTool.DEFAULT_CARD;
            pswd = HttpRequestTool.DEFAULT_PWD;
        }
        ecgData.setIccard(cardNo);
        ecgData.setPwd(pswd);

        // 存到sql中
        ContentValues ecgValues = new ContentValues();
        // The path was set by the last ECG data frame, and FileTool writes the waveform to that
        // path after the row is inserted.
        ecgValues.put("time", ecgData.getSystemTime());
        ecgValues.put("path", ecgData.getPath());
        ecgValues.put("hr", ecgData.getHr());
        ecgValues.put("deviceid", ecgData.getDeviceId());
        ecgValues.put("isup", ecgData.getIsup());
        ecgValues.put("card", cardNo);
        ecgValues.put("pswd", pswd);

        DatabaseHelper ecgdbHelper = new DatabaseHelper(mContext,
                "telroniaW", DatabaseHelper.VERSION);
        SQLiteDatabase ecgdb = ecgdbHelper.getWritableDatabase();
        ecgdb.insert("ecgW", null, ecgValues);
        // 存到file中
        FileTool file = new FileTool();
        file.createEcgDatas(mContext, ecgData, ecgData.getPath());

        // 上传
        if (islogin) {
            HttpRequestTool.httpEcg(ecgData, mContext, mHandler);
        }
    }

    /**
     * Stops whichever scan kind the current mode uses. With no adapter it does nothing.
     */
    public void stopScan() {
        if (mBleAdapter != null) {
            if (mUseBleBluetooth) {
                mBleAdapter.stopLeScan();
            } else {
                mBleAdapter.stopDiscovery();

            }
        }
    }

    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, byte[] data,
                               int len) {

        // Passes every byte to the framer. A frame may be split across calls or several frames may
        // arrive in one call, because AddRecDatas keeps its state between calls.
        for (int i = 0; i < len; i++) {
            AddRecDatas(data[i]);
        }

    }

    @Override
    public void onDeviceFound(BluetoothIBridgeDevice device) {

        // Drops repeats, since discovery can report the same device more than once.
        if (deviceExisted(device)) {
            return;
        }
        // 先将蓝牙设备添加到list中
        synchronized (mBleDevicesList) {
            // Everything in this block runs under the list's lock, so the adds below do not
            // overlap with another thread doing the same.
            String btName = device.getDeviceName();

            if (isLog) {
                Log.e("onDeviceFound",
                        "未配对的蓝牙设备：" + device.getDeviceName()
                                + device.getDeviceAddress());
            }
            // 判断是否可以连接,过滤掉不是蓝牙设备
            if (btName != null) {
                // Only devices whose name exactly matches one of the listed strings, case
                // included, go on to the address checks. Any other named device is ignored.
                if (!(btName.equals("telronia") || btName == "telronia"
                        || btName.equals("TELRONIA") || btName == "TELRONIA"
                        || btName.equals("Telronia") || btName == "Telronia"
                        || btName.equals("yicheng") || btName == "yicheng"
                        || btName.equals("YiCheng") || btName == "YiCheng"
                        || btName.equals("telronia_NIBP")
                        || btName == "telronia_NIBP"
                        || btName.equals("telronia_Spo2")
                        || btName == "telronia_Spo2"
                        || btName.equals("telronia_Scale")
                        || btName == "telronia_Scale"
                        || btName.equals("telronia_Ecg")
                        || btName == "telronia_Ecg" || btName == "telronia_URAN"
                        || btName.equals("telronia_URAN")
                        || btName.equals("telronia_Glu")
                        || btName == "telronia_Glu"
                        || btName.equals("BLUESOLEIL E")
                        || btName == "BLUESOLEIL E"
                        || btName.equals("telronia_Temp") || btName == "telronia_Temp")) {
                    return;

                }

                String mac = device.getDeviceAddress();
                if (isLog) {
                    Log.e("onDiscoveryFinished", "++++++++++++++++ " + btName
                            + ":" + mac);
                }
                // 如果当前是4.0未搜索完
                if (mac.substring(0, 8).compareTo("8C:DE:52") == 0
                        && isBleHadScanned && !isSPPHadScanned) {
                    return;
                }

                // 蓝牙创洁
                if (mac.substring(0, 8).compareTo("98:BE:84") == 0) {
                    return;
                }
                // 如果当前是4.0搜索完

                if (mac.substring(0, 8).compareTo("C0:15:83") == 0
                        && isSPPHadScanned && isBleHadScanned) {
                    mUseBleBluetooth = true;
                }
                // 如果当前是2.0搜索完
                if (mac.substring(0, 8).compareTo("00:15:83") == 0
                        && isBleHadScanned && !isSPPHadScanned) {
                    mUseBleBluetooth = false;
                }
                // 蓝牙创洁
                if (mac.substring(0, 8).compareTo("78:A5:04") == 0) {
                    if (btName.equals("telronia")) {
                        if (isSPPHadScanned) {
                            return;
                        }

                    }
                }

                // 蓝牙创洁
                if (mac.substring(0, 8).compareTo("88:1B:99") == 0) {
                    if (isBleHadScanned) {
                        if (!isSPPHadScanned) {
                            Log.e("", "创洁---》" + btName + "---》" + mac);
                            return;
                        }

                    }
                }

                // The first accepted device stops the scan, so normally one candidate is listed
                // per round.
                mBleDevicesList.add(device);
                isHadFindDevices = true;
                stopScan();
            } else {

                // An unnamed device is added only if its address string equals one of these exact
                // values. Other addresses are dropped.
                String mac = device.getDeviceAddress();
                if (mac != null
                        && (mac.equals("00:15:83") || mac.equals("8C:DE:52") || mac
                        .equals("C0:15:83") || mac.equals("D9:F5:BF"))) {
                    mBleDevicesList.add(device);
                } else if (mac.equals("00")) {
                    mBleDevicesList.add(device);
                }

            }

        }

    }

    // 所有蓝牙开始连接
    @Override
    public void onDiscoveryFinished() {
        // 判断是否都搜索完
        if ((isHadFindDevices && nScanfinished >= 1 && isBleHadScanned && !isSPPHadScanned)
                || (isHadFindDevices && nScanfinished >= 1 && isBleHadScanned && isSPPHadScanned)) {
            // Both conditions reduce to "candidates found, one round already handled and the LE
            // scan started", so later finish events in that state change nothing.
            return;
        }

        // 如果都搜索完，开始连接
        if (isLog) {
            if (isBleHadScanned && !isSPPHadScanned) {
                Log.e("onDiscoveryFinished", "++++++++++++++++++++4.0扫描结束");
            }

            if (isSPPHadScanned && isBleHadScanned) {
                Log.e("onDiscoveryFinished", "++++++++++++++++++++2.0扫描结束");
            }
        }

        // When the LE scan found nothing, the controller retries with a classic scan. When the
        // classic scan also found nothing, it reports state 9.
        if (mBleDevicesList.size() == 0 && mUseBleBluetooth == true) {
            mUseBleBluetooth = false;
            startScan();
        } else if (mBleDevicesList.size() == 0
                && mUseBleBluetooth == false) {
            mOnEcgHelperListener.onStateResponed(9,
                    null);
        } else {
            // Starts at the first candidate. The disconnect and failure callbacks move on to the
            // others in list order.
            nScanfinished++;
            mBtReceiverNo = 0;
            int deviceNo = mBleDevicesList.size();
            if (deviceNo > 0) {
                mBleReceiver = mBleDevicesList.get(mBtReceiverNo);
                // 开始连接
                connectBluetooth(mBleReceiver);
            }

        }

    }

    @Override
    public void onDeviceConnected(BluetoothIBridgeDevice device) {
        // Every new connection restarts the handshake from the broadcast step, reports state 4 and
        // starts the worker. Nothing happens on API levels of 17 and below.
        if (Build.VERSION.SDK_INT > 17) {
            try {
                mStep = STEP_BOCAST_SEARCH;

                if (isLog) {
                    Log.e("onDeviceConnected", "+++++++++++++++ connect success");
                }
                // 已连接
                mOnEcgHelperListener
                        .onStateResponed(4, null);

                // 如果连接成功，需要开启发送握手协议指令的线程
                devThreadStart();
                if (isLog) {
                    Log.e("onDeviceConnected", "开启设备搜索线程");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If starting the handshake throws, the link is dropped so the disconnect callback
                // can try the next candidate.
                if (mBleReceiver.isConnected()) {
                    if (mBleReceiver.isLeDevice()) {
                        mBleAdapter.disconnectLeDevice(mBleReceiver);
                    } else {
                        mBleAdapter.disconnectDevice(mBleReceiver);
                    }
                }

            }
        }

    }

    @Override
    public void onDeviceDisconnected(BluetoothIBridgeDevice device,
                                     String exceptionMsg) {
        if (isLog) {
            Log.e("onDeviceDisconnected", "+++++++++++++++设备已经断开");
        }
        // Clearing isConnecting lets connectBluetooth run again for the next candidate.
        isConnecting = false;
        // 连接断开，断开数据线程
        devThreadStop();
        // After data has been received, and on API levels below 18, nothing more happens here.
        if (isHadFinded || Build.VERSION.SDK_INT < 18) {
            return;
        }

        int deviceNo = mBleDevicesList.size();
        // 一个设备就结束扫描
        if (mBleDevicesList.size() > 1) {
            // 连接下一个未连接的蓝牙
            if (mBtReceiverNo < mBleDevicesList.size()) {
                if (isLog) {
                    Log.e("onDeviceDisconnected",
                            "+++++++++++++++断开之后，开始下一个设备的连接");
                }
                // The index moves forward before the bounds check, so a list of two tries the
                // second entry once and then falls through to the end handling.
                mBtReceiverNo = mBtReceiverNo + 1;
                if (mBtReceiverNo < deviceNo) {
                    mBleReceiver = null;
                    mBleReceiver = mBleDevicesList.get(mBtReceiverNo);
                    connectBluetooth(mBleReceiver);
                    return;
                }

            }

        }

        // 业务处理
        if (isBondConnect) {
            isBondConnect = false;
            // 如果连接错误，需要重新进行扫描,清空list,并且重新扫描
            if (!mBleDevicesList.isEmpty()) {
                mBleDevicesList.clear();
            }
            bleScan();
        } else {
            // 断开之后，处理业务
            mOnEcgHelperListener.onStateResponed(
                    5, null);
        }

    }

    @Override
    public void onDeviceConnectFailed(BluetoothIBridgeDevice device, String exceptionMsg) {

        // Stops the worker and, on API levels above 17, tries the next candidate the same way
        // onDeviceDisconnected does. If none is left it rescans or reports state 2.
        devThreadStop();
        if (Build.VERSION.SDK_INT > 17) {
            if (isLog) {
                Log.e("onDeviceConnectFailed", "设备连接失败");
            }

            isConnecting = false;

            int deviceNo = mBleDevicesList.size();
            // 一个设备就结束扫描

            if (mBleDevicesList.size() > 1) {
                // 连接下一个未连接的蓝牙

                if (mBtReceiverNo < mBleDevicesList.size()) {
                    mBtReceiverNo = mBtReceiverNo + 1;
                    if (mBtReceiverNo < deviceNo) {
                        mBleReceiver = null;
                        mBleReceiver = mBleDevicesList.get(mBtReceiverNo);

                        if (isLog) {
                            Log.e("onDeviceConnectFailed", "开始连接下一个设备");
                        }
                        connectBluetooth(mBleReceiver);
                        return;
                    }
                }
            }

            // 业务处理
            if (isBondConnect) {
                isBondConnect = false;
                // 如果连接错误，需要重新进行扫描,清空list,并且重新扫描
                if (!mBleDevicesList.isEmpty()) {
                    mBleDevicesList.clear();
                }
                bleScan();
                if (isLog) {
                    Log.e("onDeviceConnectFailed", "开始新的扫描");
                }
                return;
            } else {
                // 断开之后，处理业务
                mOnEcgHelperListener.onStateResponed(
                        2, null);
            }

        }

        if (isLog) {
            Log.v("BluetoothIBridgeAdapter", "+++++++++++++++连接失败");
        }

    }

    @Override
    public void onWriteFailed(BluetoothIBridgeDevice device, String exceptionMsg) {
        // A failed write is only logged. The worker resends on its next pass for most steps.
        Log.v("BluetoothIBridgeAdapter", "+++++++++++++++写失败");

    }

    /**
     * To observe whether a device has in device list
     *
     * @param dev
     * @return
     */
    private boolean deviceExisted(BluetoothIBridgeDevice dev) {
        // Membership is checked with the device class's equals. A null device is treated as not
        // present.
        boolean existed = false;
        if (dev != null) {
            for (BluetoothIBridgeDevice d : mBleDevicesList) {
                if (d != null && d.equals(dev)) {
                    existed = true;
                    break;
                }
            }
        }
        return existed;
    }

    /**
     * Keeps only the connected devices in the device list
     */
    public void clearDevices() {
        // Rebuilds the list with only connected, non-null entries and swaps the field to the new
        // list while holding the old list's lock.
        if (mBleDevicesList != null) {
            ArrayList<BluetoothIBridgeDevice> newList = new ArrayList<BluetoothIBridgeDevice>();
            for (BluetoothIBridgeDevice d : mBleDevicesList) {
                if (d != null && d.isConnected()) {
                    newList.add(d);
                }
            }
            if (newList != null) {
                synchronized (mBleDevicesList) {
                    mBleDevicesList = newList;
                }
            }
        }
    }

    public void bleScan() {

        // Once a device has answered, no new scan starts. Otherwise it reports state 6 and starts
        // the scan kind for the current mode if that kind has not run before.
        if (isHadFinded) {
            return;
        }
        mOnEcgHelperListener.onStateResponed(6,
                null);

        if (mUseBleBluetooth) {
            if (mBleAdapter != null && !isBleHadScanned) {
                isBleHadScanned = true;
                if (isLog) {
                    Log.e("onDiscoveryFinished", "+++++++4.0 开始扫描");
                }
                mBleAdapter.startLeScan();
            }
        } else {
            if (mBleAdapter != null && !isSPPHadScanned) {
                isSPPHadScanned = true;
                if (isLog) {
                    Log.e("onDiscoveryFinished", "++++++++2.0开始扫描");
                }
                mBleAdapter.startDisoveryClassic();
            }
        }
    }

    /**
     * 得到异或值
     *
     * @param dataarraylist
     * @return
     */
    public int getXor(ArrayList<Integer> dataarraylist) {
        // XOR of every element. For example, [0x4f, 0x02] gives 0x4d; the request and reply frames
        // use this kind of check byte.
        int len, xor = 0;
        len = dataarraylist.size();
        for (int i = 0; i < len; i++) {
            xor = xor ^ dataarraylist.get(i);
        }
        return xor;
    }

    /**
     * Builds the user-info frame for the body scale: header 0x5f, type 0xa, address, length byte
     * 0x43 and 0xfa at index 7, followed by the payload. Its 8 + 64 bytes plus the check make 73,
     * which is the length byte 67 + 6.
     */
    public ArrayList<Integer> sendUserInfo(UserInfo user) {
        // 先获取握手数据
        ArrayList<Integer> datas = new ArrayList<Integer>();

        datas.add(0x5f);
        datas.add(0xa);
        datas.add(mAddr0);
        datas.add(mAddr1);
        datas.add(0x43);
        datas.add(mAddr2);
        datas.add(mAddr3);
        datas.add(0xfa);

        // The fields filled with 0x30 characters take the places of two 12-byte text fields, here
        // the second one holding the card number.
        for (int j = 0; j < 12; j++) {
            datas.add(0x30);
        }

        // 卡号
        for (int j = 0; j < 12; j++) {
            datas.add(0x30);
        }

        // 同步标识，1没同步
        datas.add(user.getIccardactived() & 0xff);

        // 身高
        int tmp = (user.getTall() * 100);
        datas.add(tmp & 0xff);
        datas.add((tmp >> 8) & 0xff);

        // 体重
        datas.add((user.getWeight()) & 0xff);
        datas.add((user.getWeight() >> 8) & 0xff);

        // 年龄
        datas.add((Integer.parseInt(user.getAge())) & 0xff);
        // 性别
        datas.add(user.getGender() & 0xff);
        // 小孩类型
        datas.add(0);

        // 空12个字节
        for (int j = 0; j < 12; j++) {
            datas.add(0x30);
        }

        // 空20个字节
        for (int j = 0; j < 20; j++) {
            datas.add(0);
        }

        // 校验位
        int xor;
        // The check covers all 72 bytes, header included.
        xor = getXor(datas);

        datas.add(xor);

        return datas;

    }

    /**
     *
     * @param timeMs
     * 延时
     */
    private void threadDelayMs(int timeMs) {
        // An interrupt from devThreadStop ends the sleep early. The exception is swallowed, so the
        // caller re-checks its flags.
        try {
            Thread.sleep(timeMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the broadcast, connecting and found flags and sets the run flag. A new thread is
     * created only when none is recorded, so a call while a thread exists just re-arms the flag.
     */
    public void devThreadStart() {
        {
            isBroadcastResponed = false;
            isConnecting = false;
            isHadFinded = false;

            if (isLog) {
                Log.e("DeviceHandleThread", "启动线程");
            }
            isDeviceFindedThread = true;
            if (mDeviceThread == null) {
                mDeviceThread = new DeviceHandleThread();
                mDeviceThread.start();
                // 这里会进行搜索和接收回发处理,
                // 接收到所有数据后要进行断开蓝牙连接
            }

        }
    }

    public void devThreadStop() {

        // Clears the run flag, interrupts any sleep and forgets the thread. That thread then exits
        // at its next loop check, because mDeviceThread no longer points to it.
        if (mDeviceThread != null) {
            isDeviceFindedThread = false;
            mDeviceThread.interrupt();
            mDeviceThread = null;
        }

    }

    /**
     * Frames the incoming bytes. Byte 0 must have high nibble 4 or 5, byte 4 gives the total
     * length byte + 6, and every byte except the last is XORed into check. A frame whose last byte
     * matches the XOR goes to PacketAnalyze; a frame that does not match is dropped without
     * notice.
     */
    public void AddRecDatas(int data) {
        // The byte arrives sign-extended from a Java byte, so it is masked back to 0..255 before
        // any comparison.
        data = data & 0xff;
        if (recNo == 0) {
            // A byte that cannot start a frame is thrown away, so the framer resynchronises on the
            // next valid header.
            if ((data & 0xf0) != 0x40 && (data & 0xf0) != 0x50) {
                RecVariableInit();
                return;
            }
            recPacket[recNo++] = data;

        } else if (recNo == 4) {

            recPacket[recNo++] = data;
            // Example: a length byte of 2 gives an 8-byte frame, in which bytes 0 to 6 are XORed
            // and compared with byte 7.
            dataLength = data + 6;

        } else { // 收集有用的数据

            // For bytes 1 to 3, dataLength is still 0, so this test cannot match before the length
            // byte has been read.
            if (dataLength - 1 == recNo) {
                recPacket[recNo++] = data;
                if (check == data) // 校验一致，完整数据包
                {
                    PacketAnalyze(recPacket, dataLength);
                }
                RecVariableInit();
                return;
            }
            recPacket[recNo++] = data;

        }
        // The final byte never reaches this line because of the return above, so check covers
        // exactly the bytes before it.
        check = check ^ data;
    }

    class DeviceHandleThread extends Thread {
        /**
         * Each pass handles the current mStep: it waits about one second, re-checks the step and
         * the run flag, because a reply may have arrived during the wait, and resends the request
         * if it is still unanswered. PacketAnalyze on the data thread moves the step on.
         */
        @Override
        public void run() {
            // 8s后停止设备线程
            mHandler.sendEmptyMessageDelayed(1113, 8000);
            // A thread that devThreadStop has replaced leaves even when the flag is set again.
            while (isDeviceFindedThread && mDeviceThread == this) {
                switch (mStep) {
                    case STEP_BOCAST_SEARCH:
                        // Each broadcast pass clears the FE flag, so the data request later starts
                        // unanswered.
                        isRecFEResponed = false;
                        // 创建查找设备对象并回调告诉主界面
                        mOnEcgHelperListener
                                .onStateResponed(
                                        10,
                                        null);
                        // UI正在搜索设备

                        // 发送指令
                        if (isDeviceFindedThread) {
                            threadDelayMs(1000);
                            if (mStep == STEP_BOCAST_SEARCH
                                    && isDeviceFindedThread) {

                                if (!isBroadcastResponed) {
                                    timer++;
                                    bleSendBtdata(getStepDatas(mStep));
                                    if (isLog) {
                                        Log.e("devThread", "发送广播命令");
                                    }
                                    // The seventh unanswered broadcast ends the session: the link
                                    // is dropped, the thread stops and state 18 is reported.
                                    if (timer == 7) {

                                        // 发送完成之后，
                                        endOfHandlingDeviceData();
                                        // 回调告知UI
                                        mOnEcgHelperListener
                                                .onStateResponed(
                                                        18,
                                                        null);

                                    }

                                }

                            }
                        }

                        break;

                    // Reports state 11 on every pass while waiting for the working mode, and
                    // resends the query until the reply arrives or the step changes.
                    case STEP_WORKING_MODE_GET:
                        // 创建查找设备对象并回调告诉主界面
                        mOnEcgHelperListener
                                .onStateResponed(
                                        11,
                                        null);
                        if (isDeviceFindedThread) {
                            // 发送工作模式查询指令
                            threadDelayMs(1000);
                            if (!isGetWorkingModeResponed
                                    && mStep == STEP_WORKING_MODE_GET
                                    && isDeviceFindedThread) {

                                if (isLog) {
                                    Log.e("devThread", "发送工作模式查询命令");
                                }
                                bleSendBtdata(getStepDatas(mStep));
                            }
                        }

                        break;
                    // Reports state 12 on every pass and resends the query until the data-find
                    // reply sets isDataFindResponed.
                    case STEP_DATA_FIND:
                        if (isLog) {
                            Log.e("devThread", "发送数据查询命令");
                        }
                        if (isDeviceFindedThread) {

                            // 创建查找设备对象并回调告诉主界面
                            mOnEcgHelperListener
                                    .onStateResponed(
                                            12,
                                            null);
                            threadDelayMs(1000);
                            if (!isDataFindResponed && isDeviceFindedThread) {
                                bleSendBtdata(getStepDatas(mStep));
                            }
                        }

                        break;

                    case STEP_SEND_USERINO:
                        if (isDeviceFindedThread) {

                            // Once the user info has been acknowledged, the loop keeps spinning
                            // without delay until PacketAnalyze moves the step on.
                            if (isSendedUserinfo) {
                                continue;
                            }
                            // The profile is resent every second until the scale acknowledges it.
                            // Nothing is sent while mUserInfo is null.
                            threadDelayMs(1000);
                            if (!isSendedUserinfo) {
                                if (isLog) {
                                    Log.e("devThread", "向体脂称发送用户信息");
                                }
                                if (mUserInfo != null && isDeviceFindedThread) {
                                    bleSendBtdata(sendUserInfo(mUserInfo));
                                }
                            }

                        }
                        break;
                    // The FE request is resent every second until a data frame sets
                    // isRecFEResponed.
                    case STEP_GET_READY:
                        // 准备就绪之后，发送FE，等待设备上传数据
                        if (isLog) {
                            Log.e("devThread", "发送FE命令");
                        }
                        // 如果此时单击中断了测量，那么就不在进行FE的发送
                        if (isDeviceFindedThread) {
                            if (mStep == STEP_GET_READY) {
                                threadDelayMs(1000);
                                if (mStep == STEP_GET_READY) {
                                    if (!isDeviceFindedThread) {
                                        continue;
                                    }
                                    if (!isRecFEResponed) {

                                        bleSendBtdata(getStepDatas(mStep));
                                        // Blood pressure gets a single FE request: the flag is set
                                        // and the worker stops at once, so the result arrives only
                                        // through the data callbacks.
                                        if (mDevType == DEV_TYPE_NIBP) {
                                            isRecFEResponed = true;
                                            devThreadStop();
                                        }

                                    }
                                }

                            }

                            // 创建查找设备对象并回调告诉主界面
                            mOnEcgHelperListener
                                    .onStateResponed(
                                            13,
                                            null);
                        }

                        break;

                    default:
                        break;
                }

            }

        }
    }

}
