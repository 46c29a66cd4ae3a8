package com.telronia.android.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telronia.android.R;
import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.devdata.BodyData;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.devdata.GluData;
import com.telronia.android.devdata.NibpData;
import com.telronia.android.devdata.Spo2Data;
import com.telronia.android.devdata.UrineData;
import com.telronia.android.devdata.UserInfo;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.ecghandle.FileTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class BluetoothSPP {

	private boolean isScaning = false;
	private boolean isConnecting = false;
	private boolean isRecFEResponed = false;
	private boolean isBroadcastResponed = false;
	private boolean isGetWorkingModeResponed = false;
	private boolean isDataFindResponed = false;
	private boolean isSendedUserinfo = false;
	private boolean isRecBodyData =false;
	private boolean isRecUrineData = false;
	private boolean isRecNibpData = false;
	private boolean isGluHasSaved = false;
	private boolean isBdfHasSaved = false;
	public static final int STEP_BOCAST_SEARCH = 0;
	public static final int STEP_WORKING_MODE_GET = 1;
	public static final int STEP_DATA_FIND = 2;
	public static final int STEP_SEND_USERINO = 3;
	public static final int STEP_GET_READY = 4;
	private static final int DEV_E100_OLD = 1;
	private static final int DEV_E100 = 2;
	private static final int DEV_E150 = 3;
	private static final int DEV_E101 = 4;
	private static final int DEV_E100_NEW =6;
	public static final int DEV_TYPE_SPO2 = 1;
	public static final int DEV_TYPE_ECG = 2;
	public static final int DEV_TYPE_NIBP = 3;
	public static final int DEV_TYPE_GLU = 6;
	public static final int DEV_GLU =6;
	public static final int DEV_BFD = 7;
	public static final int DEV_TYPE_BLOODFAT = 9;
	public static final int DEV_TYPE_BODY = 10;
	public static final int DEV_TYPE_URINE = 12;
	static public int mDeviced = 0;
	public static final int MODE_SIMPLE = 1;
	public static final int MODE_MONITOR = 2;
	public static final int CONNECTION_FAIL = 6;
	public static final int DEVICE_SEARCHING = 0;
	public static final int DEVICE_NOTFOUND = 1;
	public static final int DEVICE_CANCEL = 2;
	public static final int CONNECTION_SUCCESS = 5;
	public static final int DATA_READ_FAIL = 7;
	public static final int BOND_BONDING = 3;
	public static final int BOND_BONDED = 4;
	public static final int DATA_HOVE_NOT = 8;
	public static final int DATA_READ_FINISH = 9;
	public static final int MEASURE_MODE_ERROR = 10;
		
	private boolean isDebug = true;
	private static final int HP_ORDER = 2;
	private static final double hpxparam[] = new double[HP_ORDER+1];
	private static final double hpyparam[] = new double[HP_ORDER];
	private static final double hpyvalue[] = new double[HP_ORDER];
	private static final double hpxvalue[] = new double[HP_ORDER];
	
	 /**
	  * Second-order IIR filter. Its coefficients are loaded in enable(), and until then they are
	  * all 0, so the output is 0. The history arrays are static, so every instance shares one
	  * filter state.
	  */
	 public int HighPassFilterFloat( int invalue ){
		 double tmp= invalue*hpxparam[0]+hpxvalue[0]*hpxparam[1]+hpxvalue[1]*hpxparam[2]+
					hpyvalue[0]*hpyparam[0]+hpyvalue[1]*hpyparam[1];
		 // Shifts the input and output history after the new output is computed, so the next call
		 // sees this sample as the newest one.
		 hpxvalue[1] = hpxvalue[0];
		 hpxvalue[0] = invalue;
		 hpyvalue[1] = hpyvalue[0];
		 hpyvalue[0]=tmp;
		 return (int)tmp;
	 }
	
	private int mDeviceId;
	private int mDevModel = 0;
	private boolean isDeviceFindedThread = false;
	private BluetoothDeviceFoundReceive mReceive;
	private DeviceHandleThread mDeviceThread = null;
	private int mAddr0 = 0xff;
	private int mAddr1 = 0xff;
	private int mAddr2 = 0xff;
	private int mAddr3 = 0xff;
	public static int mDevType = 0;
	private int mMeasureMode = 0;
	private UserInfo mUserInfo = null;
		
	public Handler mHandler = new Handler(){
		 
		@Override
		public void handleMessage(Message msg) {
		 
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_upload), Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_upload), Toast.LENGTH_LONG).show();
				break;
			}
			 
		}
	};
	private boolean isEnabled = false;
	private BluetoothAdapter mAdapter;
	private ArrayList<BluetoothDevice> mBleDevicesList;
	private ExchangeInterface mOnEcgHelperListener;
	private Context 	mContext;
	private String MYUUID = "00001101-0000-1000-8000-00805F9B34FB";
    UUID SPPUUID = UUID.fromString(MYUUID);  
    private BluetoothSocket mySocket;  
    private OutputStream  myOs = null;
    private DataOutputStream myDos = null;
    private DataInputStream myDis = null;
    private boolean isRunning = true;
    
    ArrayList<Integer>    mTmpSpo2List;
	ArrayList<Integer>    mTmpPrList;
	ArrayList<Integer>    mTmpHrList;
	
	private int mEcgState = -1;
	
	private EcgData    mEcgData;
	private Spo2Data   mSpo2Data;
	private BodyData   mBodyData;
	private UrineData  mUrineData; 
	private NibpData   mNibpData;
	private GluData   mGluData;
	private BloodfatData   mBloodfatData;
	private int		mMainUsingType;
	private int[] recPacket = new int[512];
	private int mStep;
	private int check = 0;
	private int dataLength = 0;
	private int recNo = 0;
	
	
	public BluetoothSPP(Context context,ExchangeInterface listener,int using){
		mOnEcgHelperListener = listener;
		mContext = context;
		mMainUsingType = using;
		mEcgData = new EcgData();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
        mAdapter.enable();
        mBleDevicesList =new ArrayList<BluetoothDevice>();
        mTmpSpo2List = new ArrayList<Integer>();
		mTmpPrList = new ArrayList<Integer>();
		mTmpHrList = new ArrayList<Integer>();
        mBloodfatData = new BloodfatData();
        mGluData = new GluData();
        mEcgData = new EcgData();
        mBodyData = new BodyData();
        mSpo2Data = new Spo2Data();
        mUrineData = new UrineData();
        mNibpData = new NibpData();
        mStep = STEP_BOCAST_SEARCH;
        enable();
	}
 	
    /**
     * Registers the receiver only once per enabled period. disable() must be the one to unregister
     * it, or the context keeps a receiver that has been removed.
     */
    private void enable(){
    	if(!isEnabled){
			  isEnabled = true;
			  Log.e("","BroadcastReceiver\u6ce8\u518c\u4e86");
			  IntentFilter filter = new IntentFilter();
			  filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			  filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			  filter.addAction(BluetoothDevice.ACTION_FOUND);
			  filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			  filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			  filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			  mReceive = new BluetoothDeviceFoundReceive();
			  mContext.registerReceiver(mReceive, filter);
			   // These are the filter coefficients that HighPassFilterFloat reads. They are
			   // written only on the first enable() of an instance.
			   hpxparam[0] = 0.9946827273808357;
		       hpxparam[1] = -1.9893654547616715;
		       hpxparam[2] =  0.9946827273808357;
		       hpyparam[0] =  1.9893371811737162;
		       hpyparam[1] =  -0.989393728349627;
    	}
    }
    
    /**
     * Stops discovery, closes the socket and streams, and then unregisters the receiver. It does
     * nothing if enable() has not run since the last disable().
     */
    public void disable(){
    	if(isEnabled){
    		isEnabled = false;
    		stopScan();
    		disconnect();
			mContext.unregisterReceiver(mReceive);
			Log.e("","BroadcastReceiver\u53d6\u6d88\u6ce8\u518c\u4e86");
    	}
    }

    public void startScan(){
    	if(!isScaning){
    		
    		if (isDebug ){
    			Log.e("","BluetoothSPP---startScan");
    		}
    		if(!mBleDevicesList.isEmpty()){
    			mBleDevicesList.clear();
    		}
    		isScaning = true;
    		if(mAdapter!=null){
    			mOnEcgHelperListener.onStateResponed(6, null);
    			 mAdapter.startDiscovery();
    	    	 Log.e("", "\u84dd\u72592.0\u5f00\u59cb\u626b\u63cf"); 
    		}
    	}
    }
    public void stopScan(){
    	if (isDebug){
    		System.out.println("[BluetoothSPP]stopScan");
    	}
    	// Clearing isRunning makes the read thread leave its loop after its current blocking read
    	// returns or throws.
    	isRunning = false;
    	isScaning = false;
    	if(mAdapter!=null)
    	{
    		if(mAdapter.isDiscovering()){
        		mAdapter.cancelDiscovery();
        	}
        	Log.e("", "\u53d6\u6d88\u84dd\u82722.0\u626b\u63cf");
    	}
    }
    
    public void onDestroy(){
    	disable();
        mAdapter=null;
    }
    public void onStart(){
    	boolean enable = mAdapter.isEnabled();
    	if(!enable){
    		mAdapter.enable();
    	}
    }
    
    /**
     * Opens an RFCOMM socket on the serial-port UUID through reflection. It does nothing while a
     * connection is marked active.
     */
    private void connectBluetooth(BluetoothDevice myDevice){
    	if(myDevice!=null&&!isConnecting){
             	try {  
            		Method m=myDevice.getClass().getMethod("createRfcommSocketToServiceRecord",
    						new Class[]{java.util.UUID.class});
    				mySocket = (BluetoothSocket)m.invoke(myDevice, new Object[]{SPPUUID});
            		
                      // Discovery is cancelled before connect(), because an ongoing Android
                      // discovery slows down or disturbs socket connects.
                      if (mAdapter.isDiscovering())  
                            mAdapter.cancelDiscovery();  
                      if(mOnEcgHelperListener!=null){
                    	  mOnEcgHelperListener.onStateResponed(BOND_BONDING, null);
                      }
                      // connect() blocks until the link is up or fails. Any failure reports
                      // DEVICE_CANCEL and tears down whatever was opened.
                      mySocket.connect(); 
                      Log.e("", "2.0\u84dd\u7259\u8fde\u63a5\u3002\u3002\u3002\u3002\u3002");
                 } catch (Exception e) {  
                	  e.printStackTrace();
                	  Log.e("\u8fde\u63a5\u5931\u8d25", e.toString());
                      if (isDebug ){
                    	  Log.e("","[BluetoothSPP]connect=>socket\u6253\u5f00\u9519\u8bef!");
                      }
                      if(mOnEcgHelperListener!=null){
                    	  mOnEcgHelperListener.onStateResponed(DEVICE_CANCEL, null);
                      }
                      disconnect(); 
                  }  
            }  
      
	}
    
    private void RecVariableInit(){
        check = 0;
        recNo = 0;
        dataLength = 0;
        for(int i=0;i<512;i++)
            recPacket[i] = 0;
    }
    
    // Collects one frame: header byte, length at index 4, trailing XOR checksum
    public void AddRecDatas( int data) {
        // Any byte that does not fit as a frame start resets the state, so the receiver
        // resynchronises on the next 0x4x or 0x5x byte.
        if(recNo==0){
            if(((data&0xf0)==0x40)||((data&0xf0)==0x50)){
                recPacket[recNo++] = data;
            }
            else{
                RecVariableInit();
                return;
            }
        }
        else{
            if(recNo==4){
                recPacket[recNo++] = data;
                // The frame length is fixed from here on, so the checksum branch below can only
                // match after index 4 has been stored.
                dataLength = data + 6;
            }else if(dataLength-1==recNo){
                recPacket[recNo++] = data;
                // The running check holds the XOR of every stored byte except this checksum byte,
                // because the method returns before the checksum is folded in at the bottom.
                if (check == data)
                    PacketAnalyze(recPacket, dataLength);
                // The state is reset whether or not the checksum matched, so a bad frame is simply
                // discarded.
                RecVariableInit();
                return;
            }else{
                recPacket[recNo++] = data;
            }
        }
        // Only bytes that were kept reach this line, because a rejected header byte resets check
        // to 0 and returns above.
        check ^= data;
    }

  
    /**
     * Resets the broadcast and connecting flags and starts one handshake thread. A second call
     * while the thread exists only sets the run flag again.
     */
    public void devThreadStart(){
    	isBroadcastResponed = false;
    	isConnecting = false;
    	Log.e("DeviceHandleThread", "\u542f\u52a8\u7ebf\u7a0b");
    	isDeviceFindedThread = true;
    	if(mDeviceThread==null){
    		mDeviceThread = new DeviceHandleThread();
    		mDeviceThread.start();
    	}
    }
    
    
    /**
     * Clears the loop flag and interrupts the thread so that a sleep in progress ends early.
     * threadDelayMs swallows the interrupt, and the loop then exits on its flag check.
     */
    public void devThreadStop(){
    	if(mDeviceThread!=null){
    		isDeviceFindedThread = false;
    		mDeviceThread.interrupt();
    		mDeviceThread = null;
    	}
    }

    private void threadDelayMs(int ms){
    	try {
    		Thread.sleep(ms);
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}
    }
  
    /**
     * Drives the handshake. Each pass waits about one second and resends the current step's
     * command until PacketAnalyze sets that step's response flag or moves mStep on.
     */
    class DeviceHandleThread extends Thread{
		@Override
		public void run() {
			
			// A thread that devThreadStop has replaced leaves even when the flag is set again.
			while(isDeviceFindedThread&&mDeviceThread==this){
				switch(mStep){
				case STEP_BOCAST_SEARCH:
					isRecFEResponed = false;
					mOnEcgHelperListener.onStateResponed(10, null);
					if(isDeviceFindedThread){
					threadDelayMs(1000);
					// mStep is checked again after the sleep, because the reader thread may have
					// moved to another step during the wait.
					if(mStep==STEP_BOCAST_SEARCH&&isDeviceFindedThread)
						if(!isBroadcastResponed){
							try {
								bleSendBtdata(getStepDatas(mStep));
								} catch (IOException e) {
								e.printStackTrace();
							}
							Log.e("devThread", "\u53d1\u9001\u5e7f\u64ad\u547d\u4ee4");
						}
					}
			
					break;
				case STEP_WORKING_MODE_GET:
					mOnEcgHelperListener.onStateResponed(11, null);
					if(isDeviceFindedThread){
					threadDelayMs(1000);
					if(!isGetWorkingModeResponed)
						if(mStep==STEP_WORKING_MODE_GET&&isDeviceFindedThread){
							Log.e("devThread", "\u53d1\u9001\u5de5\u4f5c\u6a21\u5f0f\u67e5\u8be2\u547d\u4ee4");
						try {
							bleSendBtdata(getStepDatas(mStep));
							} catch (IOException e) {
							e.printStackTrace();
						}
						}
					}
					break;
				case STEP_DATA_FIND:
					Log.e("devThread", "\u53d1\u9001\u6570\u636e\u67e5\u8be2\u547d\u4ee4");
					if(isDeviceFindedThread){
					
					mOnEcgHelperListener.onStateResponed(12, null);
					threadDelayMs(1000);
					if(!isDataFindResponed)
						if(isDeviceFindedThread)
						try {
							bleSendBtdata(getStepDatas(mStep));
							} catch (IOException e) {
							e.printStackTrace();
						}
				}
					break;
				case STEP_SEND_USERINO:
					if(isDeviceFindedThread){
					threadDelayMs(1000);
					if(!isSendedUserinfo){
						Log.e("devThread", "\u5411\u4f53\u8102\u79f0\u53d1\u9001\u7528\u6237\u4fe1\u606f");
						// While the user info is still null, nothing is sent and the step repeats
						// every second until mUserInfo is set.
						if(mUserInfo==null){
							try {
								if(mUserInfo!=null&&isDeviceFindedThread)
								bleSendBtdata(sendUserInfo(mUserInfo));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						else{
							try {
								bleSendBtdata(sendUserInfo(mUserInfo));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					}
					break;
				case STEP_GET_READY:
					Log.e("devThread", "\u53d1\u9001FE\u547d\u4ee4");
					// continue goes back to the while condition, which ends the loop once the
					// thread has been stopped.
					if(!isDeviceFindedThread)continue;
					if(mStep==STEP_GET_READY){
						threadDelayMs(1000);
						
						if(mStep==STEP_GET_READY){
							if(!isDeviceFindedThread)continue;
							if(!isRecFEResponed){
									try {
										
										bleSendBtdata(getStepDatas(mStep));
										
									} catch (IOException e) {
										e.printStackTrace();
									}
									// Blood pressure devices get the ready command only once. The
									// handshake thread then stops, and the results arrive as data
									// frames without further polling.
									if(mDevType==DEV_TYPE_NIBP)
									{
										isRecFEResponed = true;
										devThreadStop();
									}
								}
						}
				}
					mOnEcgHelperListener.onStateResponed(13, null);
					break;
				}
			}
		}
	
	} 
  
    /**
     * Builds the user-info frame for the body scale. Height is tall×100, sent low byte first, so
     * for example 170 becomes 17000 = 0x4268 and is sent as 0x68, 0x42. Weight is also sent low
     * byte first. The XOR of all bytes is appended last. Integer.parseInt throws on an age string
     * that is not numeric.
     */
    public ArrayList<Integer> sendUserInfo(UserInfo user){
    	ArrayList<Integer> datas = new ArrayList<Integer>();
		datas.add(0x5f);
		datas.add(0x0a);
		datas.add(mAddr0);
		datas.add(mAddr1);
		datas.add(0x43);
		datas.add(mAddr2);
		datas.add(mAddr3);
		datas.add(0xfa);
		for(int i=0;i<24;i++)
			datas.add(0x30);
		datas.add(user.getIccardactived()&0xff);
		int height = user.getTall()*100;
		datas.add(height&0xff);
		datas.add((height>>8)&0xff);
		datas.add(user.getWeight()&0xff);
		datas.add((user.getWeight()>>8)&0xff);
		datas.add(Integer.parseInt((user.getAge()))&0xff);
		datas.add((user.getGender())&0xff);
		datas.add(0x00);
		for(int i=0;i<12;i++)
			datas.add(0x30);
		for(int i=0;i<20;i++){
			datas.add(0x00);
		}
		datas.add(getXor(datas));
		return datas;
    	
    }
    
    /**
     * XOR of every element. It returns 0 for an empty list.
     */
    public int getXor(ArrayList<Integer> list){
    	int xor=0;
    	int size=list.size();
    	for(int i=0;i<size;i++){
    		xor^=list.get(i);
    	}
    	
    	return xor;
    }
    
    /**
     * Each command ends with the XOR of its bytes. For the broadcast command, 0x4f ^ 0x02 ^ five
     * 0xff bytes = 0xb2, which is why that value can be a constant. Any other step gives an empty
     * list, which bleSendBtdata ignores.
     */
    private ArrayList<Integer> getStepDatas(int step){
		ArrayList<Integer> datas = new ArrayList<Integer>();
    	int check;
		switch(step){
		case STEP_BOCAST_SEARCH:
			check = 0xb2;
			datas.add(0x4f);
			datas.add(0xff);
			datas.add(0xff);
			datas.add(0xff);
			datas.add(0x02);
			datas.add(0xff);
			datas.add(0xff);
			datas.add(check);
			break;
		case STEP_WORKING_MODE_GET:
			check = mDevType^0x4f^mAddr0^mAddr1^0x03^mAddr2^mAddr3^0xfc;
			datas.add(0x4f);
			datas.add(mDevType);
			datas.add(mAddr0);
			datas.add(mAddr1);
			datas.add(0x03);
			datas.add(mAddr2);
			datas.add(mAddr3);
			datas.add(0xfc);
			datas.add(check);
			break;
		case STEP_DATA_FIND:
			// The 0x00 byte is left out of this XOR because XOR with zero changes nothing.
			check = mDevType^0x4f^mAddr0^mAddr1^0x04^mAddr2^mAddr3^0x05;
			datas.add(0x4f);
			datas.add(mDevType);
			datas.add(mAddr0);
			datas.add(mAddr1);
			datas.add(0x04);
			datas.add(mAddr2);
			datas.add(mAddr3);
			datas.add(0x00);
			datas.add(0x05);
			datas.add(check);
			break;
		case STEP_GET_READY:
			check = mDevType^0x4f^mAddr0^mAddr1^0x03^mAddr2^mAddr3^0xfe;

			datas.add(0x4f);
			datas.add(mDevType);
			datas.add(mAddr0);
			datas.add(mAddr1);
			datas.add(0x03);
			datas.add(mAddr2);
			datas.add(mAddr3);
			datas.add(0xfe);
			datas.add(check);
			break;
		}
		return datas;
    }
    
    /**
     * Writes each value as one byte and flushes. It does nothing when the streams are closed
     * (myDos is null), so a send after disconnect is skipped silently.
     */
    private void bleSendBtdata(List<Integer> datas) throws IOException{
		int Len;
		if(datas == null || datas.isEmpty()) return;
		StringBuffer sb = new StringBuffer("send=>{");
		Len = datas.size();
		if(myDos != null){
			for(int i=0;i<Len;i++){
        		 myDos.writeByte(datas.get(i));
        		 if(i!=0){
        			 sb.append(",");
        		 }
        		 sb.append(datas.get(i));
        		 
        	}
			sb.append("}");
			if(isDebug)System.out.println(sb.toString());
			myOs.flush();
		}

	}

    /**
     * Interprets a verified frame according to the current handshake step. Any exception, such as
     * an index past the frame, is caught and logged, and the frame is dropped.
     */
    public void PacketAnalyze(int[] packet, int length){
        try {
        	
        	switch(mStep){
        	case STEP_BOCAST_SEARCH:
        		// The broadcast reply fixes the device address bytes that are used in every later
        		// command, and packet[1] gives the device type.
        		if((((packet[0]&0xf0)==0x40)||((packet[0]&0xf0)==0x50))&&
        				(packet[4]==0x02||packet[4]==0x03||packet[4]==0x04	)
        				){
    			mAddr0 = packet[2];
				mAddr1 = packet[3];
				mAddr2 = packet[5];
				mAddr3 = packet[6];
				mDeviceId = (mAddr0<<24)|(mAddr1<<16)|(mAddr2<<8)|mAddr3;
				isBroadcastResponed = true;
				switch(packet[1])
				{
					case DEV_TYPE_SPO2:
					{
						mDevType = DEV_TYPE_SPO2;
						// A device type that differs from the type this instance was created for
						// is refused unless the instance was created with 4097.
						if(mDevType != mMainUsingType&&mMainUsingType!=4097){							
							Log.e("Broadcast", "\u4e0d\u662f\u8840\u6c27\u8bbe\u5907\uff0c\u9700\u8981\u65ad\u5f00\u84dd\u7259\u8fde\u63a5\uff0c\u5e76\u51c6\u5907\u9000\u51fa\u8bbe\u5907\u63e1\u624b\u7ebf\u7a0b");
							devThreadStop();
							break;
						}
						Log.e("Broadcast", "\u6536\u5230\u5e7f\u64ad\u641c\u7d22\u56de\u5305\uff0c\u4e3a\u8840\u6c27\u68c0\u6d4b\u4eea");
						mStep = STEP_GET_READY;
						break;
					}
					case DEV_TYPE_ECG:
					{
						mDevType = DEV_TYPE_ECG;
						if((mDevType != mMainUsingType)&&(mMainUsingType != 4097)){
							Log.e("Broadcast", "\u4e0d\u662f\u5fc3\u7535\u8bbe\u5907\uff0c\u9700\u8981\u65ad\u5f00\u84dd\u7259\u8fde\u63a5\uff0c\u5e76\u51c6\u5907\u9000\u51fa\u8bbe\u5907\u63e1\u624b\u7ebf\u7a0b");
							devThreadStop();
							if(mAdapter!=null){
								disable();
							}
							break;
						}
						mStep = STEP_WORKING_MODE_GET;
						Log.e("Broadcast", "\u6536\u5230\u5e7f\u64ad\u641c\u7d22\u56de\u5305\uff0c\u4e3a\u5fc3\u7535\u8bbe\u5907");
						
						// A length byte of 4 carries a model byte at index 8. Other ECG replies
						// fall back to DEV_E100.
						if(packet[4]==0x04&&packet[8]==0x03){
							mDevModel = DEV_E150;
						}
						else if(packet[4]==0x04&&packet[8]==0x02){
							mDevModel = DEV_E101;
						}
						else if(packet[1] == DEV_TYPE_ECG){
							mDevModel = DEV_E100;
						}
						break;
				}
					case DEV_TYPE_NIBP:
					{
						mDevType = DEV_TYPE_NIBP;
						if(mDevType != mMainUsingType&&mMainUsingType!=4097){
							Log.e("Broadcast", "\u4e0d\u662f\u8840\u538b\u8bbe\u5907\uff0c\u9700\u8981\u65ad\u5f00\u84dd\u7259\u8fde\u63a5\uff0c\u5e76\u51c6\u5907\u9000\u51fa\u8bbe\u5907\u63e1\u624b\u7ebf\u7a0b");
							devThreadStop();
							if(mAdapter!=null){
								disable();
							}
							break;
						}
						mStep = STEP_GET_READY;
						Log.e("Broadcast", "\u6536\u5230\u5e7f\u64ad\u641c\u7d22\u56de\u5305\uff0c\u4e3a\u8840\u538b\u7c7b\u8bbe\u5907");
						break;
					}
					case DEV_GLU:
					{
						mDevType = DEV_GLU;
						if(mDevType != mMainUsingType&&mMainUsingType!=4097){
							Log.e("Broadcast", "\u4e0d\u662f\u8840\u7cd6\u8bbe\u5907\uff0c\u9700\u8981\u65ad\u5f00\u84dd\u7259\u8fde\u63a5\uff0c\u5e76\u51c6\u5907\u9000\u51fa\u8bbe\u5907\u63e1\u624b\u7ebf\u7a0b");
							devThreadStop();
							if(mAdapter!=null){
								disable();
							}
							break;
						}
						mStep = STEP_GET_READY;
						Log.e("Broadcast", "\u6536\u5230\u5e7f\u64ad\u641c\u7d22\u56de\u5305\uff0c\u4e3a\u8840\u7cd6\u68c0\u6d4b\u7c7b\u8bbe\u5907");
						break;
					}	
					case DEV_TYPE_BODY:
					{
						mDevType = DEV_TYPE_BODY;
						if(mDevType != mMainUsingType&&mMainUsingType!=4097){
							Log.e("Broadcast", "\u4e0d\u662f\u4f53\u8102\u79f0\uff0c\u9000\u51fa\u8bbe\u5907\u63e1\u624b\u7ebf\u7a0b");
							devThreadStop();
							if(mAdapter!=null){
								disable();
							}
							break;
						}
						// A scale reply needs user info first. The step moves on only when a user
						// could be obtained, and otherwise the broadcast step repeats.
						if(packet[7]==0xfa){
							Log.e("Broadcast", "\u6536\u5230\u5e7f\u64ad\u641c\u7d22\u56de\u5305\uff0c\u4e3a\u84dd\u7259\u8bbe\u5907\u4e3a\u4f53\u8102\u79f0");
							mUserInfo = getUser();
							if(mUserInfo!=null){
								mStep = STEP_SEND_USERINO;
							}
						}
						break;
					}
					case DEV_TYPE_URINE:
					{	
						mDevType = DEV_TYPE_URINE;
						if(mDevType != mMainUsingType&&mMainUsingType!=4097){
							Log.e("Broadcast", "\u4e0d\u662f\u5c3f\u68c0\u4eea\uff0c\u9000\u51fa\u8bbe\u5907\u63e1\u624b\u7ebf\u7a0b");
							devThreadStop();
							if(mAdapter!=null){
								disable();
							}
							break;
						}
						Log.e("Broadcast", "\u6536\u5230\u5e7f\u64ad\u641c\u7d22\u56de\u5305\uff0c\u4e3a\u5c3f\u6db2\u5206\u6790\u4eea");
						mStep = STEP_GET_READY;
						break;
					}
				}
			}
        		break;
        	case STEP_WORKING_MODE_GET:
        		// The working-mode reply stores the measure mode (MODE_SIMPLE or MODE_MONITOR),
        		// which later decides whether the ECG wave is streamed or stored.
        		if(packet[7]==0xfc&&packet[4]==0x04){
        			isGetWorkingModeResponed = true;
        			mMeasureMode = packet[8];
        			mStep = STEP_GET_READY;
        		}
			break;
        	case STEP_DATA_FIND:
        		if(packet[4]==0x04){
    				isDataFindResponed = true;
    				mOnEcgHelperListener.onStateResponed(12, null);
    				int count = packet[9];
    				if(count==0){
    					mOnEcgHelperListener.onStateResponed(15, null);
    				}
    			}
        		break;
        	case STEP_SEND_USERINO:
        		if(packet[7]==0xfe){
        			Log.e("DataHandle", "\u6536\u5230\u4f53\u8102\u79f0\u53d1\u9001\u7684\u7528\u6237\u4fe1\u606f\u56de\u5305");
        			mStep = STEP_GET_READY;
        			isSendedUserinfo = true;
        		}
        		break;
        		
        	case STEP_GET_READY:
        		Log.e("STEP_GET_READY", packet[4]+"");
        		if(0x03 == packet[4]){
        			Log.e("\u6536\u5230Fe\u6307\u4ee4\uff0c\u8981\u5b58\u4e86", packet[7]+"");
        			// 0xfe marks the end of the measurement: store and publish the result
        			if(0xfe == packet[7]){
        				mOnEcgHelperListener.onStateResponed(16, null);
              switch(mDevType)
              {
            	  case DEV_TYPE_ECG:
            		  endOfHandlingDeviceData();
            		  saveEcgData(mEcgData);
            		  mOnEcgHelperListener.onEcgChanged(mEcgData);
            		  if(mMeasureMode!=MODE_MONITOR){
            			  mOnEcgHelperListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(), mEcgState);
            			  Log.e("\u5148\u6267\u884c2", mEcgData.getEcgList().size()+"");
            		  }
            		  // The ECG list is cleared after it has been saved and sent to the listener,
            		  // so the next session starts empty.
            		  mEcgData.getEcgList().clear();
            		  break;
            	  case DEV_TYPE_SPO2:
            		  endOfHandlingDeviceData();
            		  getSpo2Data();
            		  saveSpo2Data(mSpo2Data);
            		  mOnEcgHelperListener.onSpo2Changed(mSpo2Data);
            		  Log.e("", "\u8840\u6c27\u6570\u636e\u4fdd\u5b58\u6210\u529f");
            		
            		  mSpo2Data.getWaveList().clear();
            		  break;
            	  case DEV_TYPE_URINE:
					
					if (isRecUrineData) {
						Log.e("DataHandle", "\u6536\u5230\u5b8c\u6574\u7684\u5c3f\u68c0\u6570\u636e\uff0c\u5f00\u59cb\u4fdd\u5b58");

						endOfHandlingDeviceData();
						saveUrineData(mUrineData);
						mOnEcgHelperListener.onUrineChanged(mUrineData);

					}
					break;
            	  case DEV_TYPE_BODY:
					if (isRecBodyData) {
						Log.e("STEP_DATA_HANDLE", "\u4f53\u8102\u6570\u636e\u89e3\u6790\u5b8c\u6bd5");
						
						endOfHandlingDeviceData();
						
						saveBodyData(mBodyData);
						mOnEcgHelperListener.onBodyChanged(mBodyData);
					}
					break;
            	  case DEV_TYPE_NIBP:
					if (isRecNibpData) {
						Log.e("STEP_DATA_HANDLE", "\u8840\u538b\u6570\u636e\u89e3\u6790\u5b8c\u6bd5");
						
						endOfHandlingDeviceData();
						
						saveNibpData(mNibpData);
						mOnEcgHelperListener.onNibpChanged(mNibpData);
					}
					break;
            	  case DEV_TYPE_GLU:
					
					endOfHandlingDeviceData();
					
					// Glucose and blood-fat meters share one device type. mDeviced, set by the
					// last data frame, picks which result to save.
					if(mDeviced==DEV_GLU)
					{
					saveGluData(mGluData);
					mOnEcgHelperListener.onGluChanged(mGluData);
					}else if(mDeviced==DEV_BFD)
					{
						saveBDFData(mBloodfatData);
						mOnEcgHelperListener.onBFChanged(mBloodfatData);
					}
					
					break;
              }
        			}
        		}else{
        			switch(mDevType){
        			case DEV_TYPE_SPO2:
					{
						// Each SpO2 frame adds one SpO2 value and one pulse value. getSpo2Data
						// averages them at the end. Frames with packet[8] = 1 also carry wave
						// samples from index 11 onward.
						int spo2 = packet[9];
						int pr = packet[10];
						mTmpSpo2List.add(spo2);
						mTmpPrList.add(pr);
						isRecFEResponed = true;
						if(1 == packet[8]){
							int len = packet[4]-6;
							for(int i=0;i<len;i++){
								mSpo2Data.getWaveList().add(packet[i+11]);
							}
							mSpo2Data.setSystemTime(System.currentTimeMillis());
							mSpo2Data.setDeviceId(mDeviceId);
							mSpo2Data.setIsup(-1);
						}
						break;
					}
        			case DEV_TYPE_NIBP:
					{
						isRecFEResponed = true;
						isRecNibpData = true;
						int sbp = packet[16];
						int dbp = packet[17];
						int abp = packet[18];
						Log.e("", "\u6536\u7f29\u538b\uff1a"+sbp);
						Log.e("", "\u8212\u5f20\u538b\uff1a"+dbp);
						Log.e("", "\u5e73\u5747\u538b\uff1a"+abp);
						// When the device reports a mean pressure of 0, it is estimated as (sbp +
						// 2·dbp) / 3 with integer division. For example, 120 and 80 give 93.
						if (abp==0) {
							abp=(sbp+2*dbp)/3;
						}
						
						int npr = packet[19];
						mNibpData.setSbp(sbp);
						mNibpData.setDbp(dbp);
						mNibpData.setAbp(abp);
						mNibpData.setPr(npr);
						mNibpData.setSystemTime(System.currentTimeMillis());
						mNibpData.setDeviceId(mDeviceId);
						mNibpData.setIsup(-1);
						break;
					}
        			case DEV_TYPE_ECG:{
        				isRecFEResponed = true;
        				int statepos = 8;
						int hrpos = 9;
						// The handshake thread is stopped on the first ECG data frame, and later
						// frames arrive without polling.
						devThreadStop();
        				if (packet[8] == 0) {
        					mDevModel = DEV_E100_OLD;
							 statepos = 8;
							 hrpos = 9;
						}
						// The mode byte at packet[8] moves the state and heart-rate bytes. Mode 0
						// uses indices 8 and 9, mode 1 uses 9 and 10, and mode 6 uses 15 and 16.
						if(1 == packet[8]){
							statepos = 9;
							hrpos = 10;
						}
						if(6 == packet[8]){
							statepos = 15;
							hrpos = 16;
							Log.e("aaaaaaa", "DEV_E101"+packet[hrpos]);
						}
						if((packet[4]==0x6b||packet[4]==0xcf)&&packet[11]==0x01){
							
							mDevModel = DEV_E100_NEW;
							Log.e("mDevModel = DEV_E100_NEW", "mDevModel = DEV_E100_NEW");
							}
						
							int state = packet[statepos];
							int hr = packet[hrpos];
							if(state!=mEcgState||hr!=mEcgData.getHr()){
								mEcgState = state;
								mEcgData.setHr(hr);
							}
							if(mDevModel==DEV_E100)
							{
								// E100 samples start at index 11, and there are length−6 of them.
								// Each sample is mirrored around 128, so 100 becomes 28.
								int num = packet[4]-6;
								int index = 11;
								int[] ecgBuf = new int[num];
								for(int i = 0;i < num;i++){
									int ecg = packet[index++];
									ecgBuf[i] = 128 - ecg;
								}
								// In monitor mode the list holds only the current frame's samples.
								// In the other modes samples build up until the end frame.
								if(mMeasureMode==MODE_MONITOR){
									mEcgData.getEcgList().clear();
								}
								for(int i=0; i<num;i++){
									mEcgData.getEcgList().add(ecgBuf[i]);
								}
								if(mMeasureMode==MODE_MONITOR){
									mOnEcgHelperListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(), mEcgState);
								}
							}
							else if(mDevModel==DEV_E100_NEW)
							{
								// E100_NEW samples start one byte later, at index 12, and there is
								// one fewer of them than for E100.
								int num = packet[4]-7;
								int index = 12;
								int[] ecgBuf = new int[num];
								for(int i = 0;i < num;i++){
									int ecg = packet[index++];
									ecgBuf[i] = 128 - ecg;
								}
								if(mMeasureMode==MODE_MONITOR){
									mEcgData.getEcgList().clear();
								}
								for(int i=0; i<num;i++){
									mEcgData.getEcgList().add(ecgBuf[i]);
								}
								if(mMeasureMode==MODE_MONITOR){
									mOnEcgHelperListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(), mEcgState);
								}
							}else if(mDevModel==DEV_E100_OLD)
							{
								
								int num = packet[4]-5;
								int index = 10;
								int[] ecgBuf = new int[num];
								for(int i = 0;i < num;i++){
									int ecg = packet[index++];
									// E100_OLD uses the opposite sign to the other models, ecg −
									// 128, so 100 becomes −28.
									ecgBuf[i] = ecg - 128;
								}
								if(mMeasureMode==MODE_MONITOR){
									mEcgData.getEcgList().clear();
								}
								for(int i=0; i<num;i++){
									mEcgData.getEcgList().add(ecgBuf[i]);
								}
								if(mMeasureMode==MODE_MONITOR){
									mOnEcgHelperListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(), mEcgState);
								}
							}
							else if(mDevModel==DEV_E101||mDevModel==DEV_E150)
							{
								int cnt=0,ecgdata=0;
								byte al=0;
								// The samples run from just after the heart-rate byte up to index
								// length+4, which excludes the checksum at length+5.
								int dataLen  = packet[4]+5;
								if(mMeasureMode==MODE_MONITOR){
									mEcgData.getEcgList().clear();
								}
								// Groups of five bytes: one byte with the high bits, then four 10-bit samples
								for(int s=hrpos + 1;s<dataLen;s++)
								{
									if((cnt%5) == 0)
									al = (byte) (packet[s]&0xff);
									else
									{
										if((cnt%5)==1) 
										{	
											ecgdata = ((al&0xC0)>>6<<8)+packet[s];
										}
										else if((cnt%5)==2)
										{
											ecgdata = ((al&0x30)>>4<<8)+packet[s];
										}
										else if((cnt%5)==3) 
										{
											ecgdata = ((al&0x0C)>>2<<8)+packet[s];
										}
										else if((cnt%5)==4)
										{
											ecgdata = ((al&0x03)<<8)+packet[s];
										}
										// Centres the sample on 512, inverts it and scales it
										// down. For example, 212 gives (512−212)/1.5 = 200, and
										// 1023 gives −340.
										int data = (int) ((512-ecgdata)/1.5);
										mEcgData.getEcgList().add(data);
									}
									cnt++;
								}	
								
								if(mMeasureMode==MODE_MONITOR){
									mOnEcgHelperListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(), mEcgState);
								}
								Log.e("\u5148\u6267\u884c1", "\u5148\u6267\u884c1");
							}
						
						long time = System.currentTimeMillis();
						
						String file = time + ".avg";
						String path = "history" + File.separator + "e";
						String filepath = path + File.separator + file;
						mEcgData.setPath(filepath);
						mEcgData.setDeviceId(mDeviceId);
						mEcgData.setSystemTime(time);
						mEcgData.setIsup(-1);
        				break;}
        			case DEV_TYPE_GLU:
					{
						Log.e("DataHandle", "\u6536\u5230\u8840\u7cd6\u6570\u636e,\u5e76\u4e14\u5f00\u59cb\u89e3\u6790\u8840\u7cd6\u6570\u636e");
						// Length 12 with byte 7 equal to 6 is a glucose frame. The value is
						// big-endian, so 0x01, 0x2c gives 300.
						if(packet[4]==12&&packet[7]==6){
							mDeviced = DEV_GLU;
							isRecFEResponed = true;
							Log.e("DataHandle", "\u89e3\u6790\u8840\u7cd6\u6570\u636e"+(packet[9]<<8));
							Log.e("DataHandle", "\u8840\u7cd6\u6570\u636e\u4e3a\uff1a"+packet[10]);
							mGluData.setGlu((packet[9]<<8)|packet[10]);
							mGluData.setDeviceId(mDeviceId);
							mGluData.setSystemTime(System.currentTimeMillis());
							mGluData.setIsup(-1);
							break;
						}
						if(packet[4]==13&&packet[7]==6){
							mDeviced = DEV_BFD;
							isRecFEResponed = true;
							// packet[8] picks the blood-fat item (7 to 11), and each item arrives
							// in its own frame. The value is packet[16]×100 + packet[17], so 4 and
							// 52 give 452. The sign keeps the device's code 60 '<', 61 '=', 62 '>',
							// which the pages read.
							if(packet[8]==7){
								if(packet[15]==60){
									mBloodfatData.setCholSign(60);
								}else if(packet[15]==61){
									mBloodfatData.setCholSign(61);
								}else if(packet[15]==62){
									mBloodfatData.setCholSign(62);
								}
								mBloodfatData.setChol(packet[16]*100+packet[17]);
								Log.e("DataHandle", "\u603b\u80c6\u56fa\u9187:"+(packet[16]*100+packet[17]));
							}
							if(packet[8]==8){
								if(packet[15]==60){
									mBloodfatData.setHdlcSign(60);
								}else if(packet[15]==61){
									mBloodfatData.setHdlcSign(61);
								}else if(packet[15]==62){
									mBloodfatData.setHdlcSign(62);
								}
								mBloodfatData.setHdlc(packet[16]*100+packet[17]);
								Log.e("DataHandle", "\u9ad8\u5bc6\u5ea6\u8102\u86cb\u767d\u80c6\u56fa\u9187\uff1a"+(packet[16]*100+packet[17]));
							}
							if(packet[8]==9){
								if(packet[15]==60){
									mBloodfatData.setTrigSign(60);
								}else if(packet[15]==61){
									mBloodfatData.setTrigSign(61);
								}else if(packet[15]==62){
									mBloodfatData.setTrigSign(62);
								}
								mBloodfatData.setTrig(packet[16]*100+packet[17]);
								Log.e("DataHandle", "\u7518\u6cb9\u4e09\u916f\uff1a"+(packet[16]*100+packet[17]));
							}
							if(packet[8]==10){
								if(packet[15]==60){
									mBloodfatData.setLdlSign(60);
								}else if(packet[15]==61){
									mBloodfatData.setLdlSign(61);
								}else if(packet[15]==62){
									mBloodfatData.setLdlSign(62);
								}
								mBloodfatData.setLdl(packet[16]*100+packet[17]);
								Log.e("DataHandle", "\u4f4e\u5bc6\u5ea6\u8102\u86cb\u767d\u80c6\u56fa\u9187\uff1a"+(packet[16]*100+packet[17]));
							}
							if(packet[8]==11){
								if(packet[15]==60){
									mBloodfatData.setRatioSign(60);
								}else if(packet[15]==61){
									mBloodfatData.setRatioSign(61);
								}else if(packet[15]==62){
									mBloodfatData.setRatioSign(62);
								}
								mBloodfatData.setRatio(packet[16]*100+packet[17]);
								Log.e("DataHandle", "\u80c6\u56fa\u9187\u9ad8\u5bc6\u5ea6\u6bd4\uff1a"+(packet[16]*100+packet[17]));
							}
							mBloodfatData.setDeviceId(mDeviceId);
							mBloodfatData.setSystemTime(System.currentTimeMillis());
							mBloodfatData.setIsup(-1);
						}
						break;
					}
        			case DEV_TYPE_URINE:
						Log.e("DataHandle", "\u5f00\u59cb\u89e3\u6790\u5c3f\u68c0\u4eea\u6570\u636e");
						isRecUrineData = true;
						isRecFEResponed = true;
						mUrineData.setSystemTime(System.currentTimeMillis());
						mUrineData.setDeviceId(mDeviceId);
						mUrineData.setIsup(-1);
						// Urine fields are big-endian pairs. pH is a whole part plus tenths, so 6
						// and 5 give 6.5.
						int sg = ((packet[15] << 8) | packet[16]);
						mUrineData.setSg(sg);
						double ph = packet[17] + (packet[18] * 0.1);
						mUrineData.setPh(ph);
						int pro = (packet[19] << 8) | packet[20];
						mUrineData.setPro(pro);
						int glu = (packet[21] << 8) | packet[22];
						mUrineData.setGlu(glu);
						int ket = (packet[23] << 8) | packet[24];
						mUrineData.setKet(ket);
						int bil = (packet[25] << 8) | packet[26];
						mUrineData.setBil(bil);
						int ubg = (packet[27] << 8) | packet[28];
						mUrineData.setUbg(ubg);
						int nit = (packet[29] << 8) | packet[30];
						mUrineData.setNit(nit);
						int leu = (packet[31] << 8) | packet[32];
						mUrineData.setLeu(leu);
						int bld = (packet[33] << 8) | packet[34];
						mUrineData.setBld(bld);
						int vc = (packet[35] << 8) | packet[36];
						mUrineData.setVc(vc);
						break;
					case DEV_TYPE_BODY:
						// A scale frame with byte 7 equal to 0xff and length 4 reports an error
						// and ends the session.
						if(packet[7]==0xff&&packet[4]==0x04)
						{
							mOnEcgHelperListener.onBodyError(78);
							devThreadStop();
							if(mAdapter!=null){
								disable();
							}
							break;
						}
						if (packet[7] == 0x0a) {

							isRecFEResponed = true;
							// Weight and similar fields are big-endian hundredths, so 0x1B, 0x58 =
							// 7000 gives 70.00. The stored height comes from the user info and not
							// from the frame.
							double height = ((packet[15] << 8) | (packet[16])) / 100.0;
							mBodyData.setHeight(mUserInfo.getTall());
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u8eab\u9ad8\u4e3a\uff1a" + height+"==="+mUserInfo.getTall());
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u8eab\u9ad8\u4e3a\uff1a"+packet[15]+"--"+packet[16]);
							double weight = ((packet[17] << 8) |(packet[18])) / 100.0;
							mBodyData.setWeight(weight);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u4f53\u91cd\u4e3a\uff1a" + weight);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u4f53\u91cd\u4e3a"+packet[17]+"--"+packet[18]);
							mBodyData.setAge(packet[19]);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u5e74\u9f84\u4e3a\uff1a" + packet[19]);
							mBodyData.setSex(packet[20]);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u6027\u522b\u4e3a\uff1a" + packet[20]);
							mBodyData.setGro(packet[21]);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u4eba\u7fa4\u4e3a" + packet[21]);
							double imp=packet[22]+(packet[23]/100.0);
							mBodyData.setImp(imp);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u963b\u6297\uff1a" + packet[22]+"--"+packet[23]);
							double fat = packet[24] +(packet[25] / 100.0);
							mBodyData.setFat(fat);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u4f53\u8102\u4e3a\uff1a" + fat);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u4f53\u8102\u4e3a\uff1a"+packet[24]+"--"+packet[25]);
							double muscle = packet[26] + (packet[27]/ 100.0);
							mBodyData.setMuscle(muscle);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u808c\u8089\u542b\u91cf\u4e3a\uff1a" + muscle);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u808c\u8089\u542b\u91cf\u4e3a\uff1a"+packet[26]+"--"+packet[27]);
							double water = packet[28] + (packet[29] / 100.0);
							mBodyData.setWater(water);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u6c34\u542b\u91cf\u4e3a\uff1a" + water);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u6c34\u542b\u91cf\u4e3a\uff1a"+packet[28]+"--"+packet[29]);
							// Bone is sent in tenths in a single byte, so 25 gives 2.5.
							double bone = packet[30] / 10.0;
							mBodyData.setSkl(bone);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u9aa8\u9abc\u4e3a\uff1a" + bone);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u9aa8\u9abc\u4e3a\uff1a"+packet[30]+"--"+packet[31]);
							double visceral = packet[32] + (packet[33] / 100.0);
							mBodyData.setIfat(visceral);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u5185\u810f\u8102\u80aa\u542b\u91cf\u4e3a\uff1a" + visceral);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "\u5185\u810f\u8102\u80aa\u542b\u91cf\u4e3a\uff1a"+packet[32]+"--"+packet[33]);

							double w = mBodyData.getWeight();
							// The profile height is in centimetres; BMI takes metres.
							double h = mBodyData.getHeight() / 100.0;

							double bmi = w / (h * h) ;
							mBodyData.setBmi(bmi);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "BMI\u542b\u91cf\u4e3a\uff1a" + bmi);
							
							int bmr= (packet[36] << 8) |(packet[37]);
							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "BMR\u542b\u91cf\u4e3a\uff1a"+packet[36]+"--"+packet[37]);
							mBodyData.setBmr(bmr);
							mBodyData.setDeviceId(mDeviceId);
					        mBodyData.setSystemTime(System.currentTimeMillis());
					        mBodyData.setIsup(-1);

							Log.e("DataHandle\uff1aDEV_TYPE_BODY", "BMR\u542b\u91cf\u4e3a\uff1a" + bmr);
							isRecBodyData = true;
						}

						break;

        			}
        		}
        		break;
        	}
  
        }catch (Exception e){
              e.printStackTrace();
        }
    }

		/**
		 * Gets the user from the local database. When there is none, or the card is not active, it
		 * asks the listener instead. The handshake thread is stopped during that call and started
		 * again afterwards.
		 */
		private UserInfo getUser() {
			UserInfo user=getUserInfoBySql();
			if (user == null) {
				 devThreadStop();
                   user = mOnEcgHelperListener.getUserInfo();
                   devThreadStart();
                  
             } else {
                     if (user.getIccardactived() != 1) {
                    	 devThreadStop();
                          user = mOnEcgHelperListener.getUserInfo();
                          devThreadStart();
                          
                    }

               }
                return user;
            }

	/**
	 * Handles discovery and link events. Found devices are filtered by name, the first one kept is
	 * connected once discovery ends, and the link state drives the streams and the handshake
	 * thread.
	 */
	private class BluetoothDeviceFoundReceive extends BroadcastReceiver{

	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	String action = intent.getAction();  
	    	if(isDebug)Log.e("", "[BluetoothSPP]onReceive=>action="+action);
	    	if (BluetoothDevice.ACTION_FOUND.equals(action)) {  
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  
	            Log.e("", "\u53d1\u73b0\u84dd\u7259::"+device.getName()+"::"+device.getAddress());
	            
	            if(device.getName()!=null){
	        		
	            	if((device.getName().equals("telronia")||device.getName()=="telronia")||
	            		(device.getName().equals("TELRONIA")||device.getName()=="TELRONIA")||
	            		(device.getName().equals("Telronia")||device.getName()=="Telronia")||
	            		(device.getName().equals("yicheng")||device.getName()=="yicheng")||
	            		(device.getName().equals("YiCheng")||device.getName()=="YiCheng")||
	            		(device.getName().equals("telronia_NIBP")||device.getName()=="telronia_NIBP")||
	            		(device.getName().equals("telronia_Spo2")||device.getName()=="telronia_Spo2")||
	            		(device.getName().equals("telronia_Scale")||device.getName()=="telronia_Scale")||
	            		(device.getName().equals("telronia_Ecg")||device.getName()=="telronia_Ecg")||
	            		(device.getName()=="telronia_URAN"||device.getName().equals("telronia_URAN"))||
	            		(device.getName().equals("telronia_Glu")||device.getName()=="telronia_Glu")||
	            		(device.getName().equals("BLUESOLEIL E")||device.getName()=="BLUESOLEIL E")
	            		)
	            	{
	            		
		            	String myDeviceAddr = device.getAddress();
		            	// Devices with these address prefixes are skipped
		            	if(myDeviceAddr.substring(0, 8).compareTo("D9:F5:BF")!=0&&
		            			myDeviceAddr.substring(0, 8).compareTo("C0:15:83")!=0&&
		            			(myDeviceAddr.substring(0, 8).compareTo("78:A5:04")!=0||!device.getName().equals("telronia"))
		            			){
		            	
		            		 // Discovery is cancelled as soon as one matching device is found,
		            		 // which fires DISCOVERY_FINISHED and leads to the connection.
		            		 if(mAdapter.isDiscovering()) 
		    						mAdapter.cancelDiscovery(); 
						mBleDevicesList.add(device);					
	
						Log.e("AAAAA", device.getAddress());
	            	}
	            	}	
	        	}
		        else
		        {
               		String addr=device.getAddress();     
               		if (addr != null&&(addr.equals("00:15:83"))|| addr.equals("8C:DE:52") )
               		{   
               			Log.e("addr", addr);
               			mBleDevicesList.add(device);
                   	    String name = device.getName();
                   	    Log.e("name", name);
               		}
		        }
	            
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	        	// Only the first collected device is connected, on its own thread because connect()
	        	// blocks. An empty list is reported to the listener.
	        	if(mBleDevicesList.size()!=0){
	        		final BluetoothDevice device = mBleDevicesList.get(0);
	        		new Thread() {
	        			public void run() {
	        				connectBluetooth(device);
	        			}
	        		}.start();
	        	}else{
	        		mOnEcgHelperListener.onStateResponed(9, null);
	        	}
	        	Log.e("listDAXIAO", mBleDevicesList.size()+"");
	        	stopScan();
	          } else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
	        	  // Streams are opened only for the socket this class created. ACL events for
	        	  // other devices find mySocket null and are ignored.
	        	  if(mySocket!=null){
	        		  try {  
	        			  Log.e("BluetoothDevice.ACTION_ACL_CONNECTED", "2.0\u84dd\u7259\u8fde\u63a5\u6210\u529f");  
	                      myOs = mySocket.getOutputStream();  
	                      myDos = new DataOutputStream(myOs);  
	                      myDis = new DataInputStream(mySocket.getInputStream());  
	                      if(mOnEcgHelperListener!=null){
	                    	  mOnEcgHelperListener.onStateResponed(BOND_BONDED, null);
	                      }
	                      isRunning = true;
	         			  isConnecting = true;
	         			  
	         			  // The reader is started before the handshake thread, so replies to the
	         			  // first command are not missed.
	         			  new ProcessReadThread().start();
	                  	  devThreadStart();

	                 } catch (IOException e) {  
	                	 e.printStackTrace();
	                }  		
	        	  }
	     	
	          }
	          else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
	        	  
	        	  Log.e("BluetoothDevice.ACTION_ACL_CONNECTED", "\u84dd\u7259\u65ad\u5f00");
	        	  Log.e("onDeviceDisconnected", "+++++++++++++++\u8bbe\u5907\u5df2\u7ecf\u65ad\u5f00");
	        	  // A lost link closes the streams, which also makes the reader's blocking read
	        	  // throw and end.
	        	  isConnecting = false;
		      	  disconnect();
		      	  devThreadStop();
		      	  mOnEcgHelperListener.onStateResponed(5, null);
	        	  
	          }

	        }

	    }

	/**
	 * Reads one unsigned byte at a time into the frame assembler. Any read error, including a
	 * stream closed by disconnect(), ends the thread.
	 */
	private class ProcessReadThread  extends Thread {  
        public ProcessReadThread ()  
        {  
        }  
  
   @Override
   public void run() {  
        while (isRunning){  
           try {  
            int value=myDis.readUnsignedByte();
            AddRecDatas(value);    
           } catch (Exception e) {
                    break;    
               }  
           }  
        }  
    }  

	/**
	 * Averages the collected SpO2 and pulse values with integer division, so 97 and 98 give 97,
	 * and then clears the lists. If a list is empty, the earlier value is left in place.
	 */
	public void getSpo2Data(){
		int sum = 0;
    	int data;
    	int size;
    	int avrage=0;
    	int count = 0;
    	if(mTmpSpo2List!=null){
    		size = mTmpSpo2List.size();
    		if(size>0){
    			for(int i=0;i<size;i++){
    				data = mTmpSpo2List.get(i);
    				sum += data;
    				count++;
    			}
    			if(count!=0)
    			avrage  = sum/count;
    			else
    			avrage = 0;
    			mSpo2Data.setVspo2(avrage);
    			mTmpSpo2List.clear();
    		}
    		
    		sum = 0;
    		count = 0;
    		if(mTmpPrList!=null){
    			size = mTmpPrList.size();
        		if(size>0){
        			for(int i=0;i<size;i++){
        				data = mTmpPrList.get(i);
        				sum += data;
        				count++;
        			}
        			if(count!=0)
        			avrage = sum/count;
        			else
        			avrage = 0;
        			mSpo2Data.setPr(avrage);
        			mTmpPrList.clear();
        		}
    		}
    	}
	}
	
	/**
	 * Closes the wrapping streams before the socket and sets each one to null, so that
	 * bleSendBtdata and a second disconnect() skip them. Close errors are ignored.
	 */
	private void disconnect() {
		isConnecting = false;
		if (this.myDos != null) {
			try {
				this.myDos.close();
			} catch (IOException e) {
			}

			this.myDos = null;
		}
		if (this.myDis != null) {
			try {
				this.myDis.close();
			} catch (IOException e) {
			}

			this.myDis = null;
		}
		if (this.myOs != null) {
			try {
				this.myOs.close();
			} catch (IOException e) {
			}

			this.myOs = null;
		}
		if (this.mySocket != null) {
			try {
				this.mySocket.close();
			} catch (IOException e) {
			}

			this.mySocket = null;
		}
	}

	/**
	 * Stores the blood-fat result at most once for each instance, because of isBdfHasSaved. It is
	 * uploaded only when the login flag is set.
	 */
	public void saveBDFData(BloodfatData bfd) {
		
		Log.e("DataHandle", "\u4fdd\u5b58\u8840\u8102\u6570\u636e");
		// This flag is never reset, so later results on the same instance are not stored.
		if(!isBdfHasSaved){
		isBdfHasSaved = true;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean islogin=false;
		 String  card=HttpRequestTool.DEFAULT_CARD;
         String pwd=HttpRequestTool.DEFAULT_PWD;
        if(sharedPreferences != null){
	        islogin = sharedPreferences.getBoolean("islogin", false);
	        card = sharedPreferences.getString("icCard", null);
	        pwd = sharedPreferences.getString("pwd", null);   
	        if(card==null){
	        	 card=HttpRequestTool.DEFAULT_CARD;
	             pwd=HttpRequestTool.DEFAULT_PWD;
	        }
        }
        
			bfd.setIccard(card);
			bfd.setPwd(pwd);
			
			ContentValues bdfvalues = new ContentValues();
			bdfvalues.put("time", bfd.getSystemTime());
			bdfvalues.put("trig",bfd.getTrig() );
			bdfvalues.put("chol",bfd.getChol() );
			bdfvalues.put("hdlc",bfd.getHdlc() );
			bdfvalues.put("ldl",bfd.getLdl() );
			bdfvalues.put("ratio",bfd.getRatio() );
			
			bdfvalues.put("deviceid", bfd.getDeviceId());
			bdfvalues.put("cholSign", bfd.getCholSign());			
			bdfvalues.put("hdlcSign", bfd.getHdlcSign());
			bdfvalues.put("trigSign", bfd.getTrigSign());
			bdfvalues.put("ldlSign", bfd.getLdlSign());
			bdfvalues.put("ratioSign", bfd.getRatioSign());
			
			bdfvalues.put("isup", 1);
			
			bdfvalues.put("card", card);
			bdfvalues.put("pswd", pwd);

			DatabaseHelper bdfdbHelper = new DatabaseHelper(mContext,
					"telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase bdfsqliteDatabase = bdfdbHelper
					.getWritableDatabase();

			bdfsqliteDatabase.insert("bdfW", null,
					bdfvalues);
			
		if(islogin){
			HttpRequestTool.httpBDF(bfd,mContext,mHandler);
			}
			}
	}
	
	 /**
	  * ECG results are stored only in MODE_SIMPLE (1). When logged in, every row still marked −1
	  * for this card is uploaded.
	  */
	 public void saveEcgData(EcgData ecg){
		 
		    if(mMeasureMode==MODE_SIMPLE){
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		        boolean islogin=false;
				 String  card=HttpRequestTool.DEFAULT_CARD;
		         String pwd=HttpRequestTool.DEFAULT_PWD;
		        if(sharedPreferences != null){
			        islogin = sharedPreferences.getBoolean("islogin", false);
			        card = sharedPreferences.getString("icCard", null);
			        pwd = sharedPreferences.getString("pwd", null);   
			        if(card==null){
			        	 card=HttpRequestTool.DEFAULT_CARD;
			             pwd=HttpRequestTool.DEFAULT_PWD;
			        }
		        }
		        
		          ContentValues values1 = new ContentValues();
		          values1.put("time", ecg.getSystemTime());
				  values1.put("path", ecg.getPath());
				  values1.put("hr", ecg.getHr());
				  values1.put("deviceid", ecg.getDeviceId());
				  values1.put("isup", -1);
				  values1.put("card", card);
				  values1.put("pswd", pwd);
				  DatabaseHelper ecgdbHelper = new DatabaseHelper(
							mContext, "telroniaW", DatabaseHelper.VERSION);
					SQLiteDatabase ecgsqliteDatabase = ecgdbHelper.getWritableDatabase();
					ecgsqliteDatabase.insert("ecgW", null, values1);
					
					FileTool file1 = new FileTool();
		            file1.createEcgDatas(mContext,ecg,ecg.getPath()); 
					
					 if(islogin){
						     List<EcgData> ecgList=new ArrayList<EcgData>();
						     SQLiteDatabase liteDatabase=ecgdbHelper.getReadableDatabase();
							
							Cursor ecgcursor = liteDatabase.query("ecgW"
									, new String[] { "id","time", "hr", "deviceid", "isup", "path", "card", "pswd" },
								null, null, null,
								null, null);
					          
							if((ecgcursor != null)&&(ecgcursor.getCount()!=0)){
								
								ecgcursor.moveToFirst();
								while(!ecgcursor.isAfterLast()){
										if(ecgcursor.getInt(ecgcursor.getColumnIndex("isup"))==-1
										    &&ecgcursor.getString(ecgcursor.getColumnIndex("card")).equals(card)
										){
										EcgData uecg=new EcgData();
										uecg.setId(ecgcursor.getInt(ecgcursor.getColumnIndex("id")));  
										uecg.setSystemTime(ecgcursor.getLong(ecgcursor.getColumnIndex("time")));								
										uecg.setHr(ecgcursor.getInt(ecgcursor.getColumnIndex("hr")));
			 
										uecg.setIsup(ecgcursor.getInt(ecgcursor.getColumnIndex("isup")));
										uecg.setDeviceId(ecgcursor.getInt(ecgcursor.getColumnIndex("deviceid")));
										uecg.setPath(ecgcursor.getString(ecgcursor.getColumnIndex("path")));
										uecg.setIccard(ecgcursor.getString(ecgcursor.getColumnIndex("card")));
										uecg.setPwd(ecgcursor.getString(ecgcursor.getColumnIndex("pswd")));
										ecgList.add(uecg);
									}	
									ecgcursor.moveToNext();
								}
							}

							// The helper and database are closed only on the logged-in path.
							ecgdbHelper.close();
							ecgsqliteDatabase.close();	
							HttpRequestTool.httpEcgNew(ecgList,mContext,mHandler);
							
					}
	          }
	}
	public void saveSpo2Data(Spo2Data spo2){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean islogin=false;
		 String  card=HttpRequestTool.DEFAULT_CARD;
         String pwd=HttpRequestTool.DEFAULT_PWD;
        if(sharedPreferences != null){
	        islogin = sharedPreferences.getBoolean("islogin", false);
	        card = sharedPreferences.getString("icCard", null);
	        pwd = sharedPreferences.getString("pwd", null);   
	        if(card==null){
	        	 card=HttpRequestTool.DEFAULT_CARD;
	             pwd=HttpRequestTool.DEFAULT_PWD;
	        }
        }
        
        spo2.setIccard(card);
        spo2.setPwd(pwd);
        
        String file =  spo2.getSystemTime() + ".avg";
		String path = "history" + File.separator + "e" + File.separator + "spo2";
		String filepath = path + File.separator + file;
		
		ContentValues spovalues = new ContentValues();
        spovalues.put("time", spo2.getSystemTime());
        spovalues.put("path", filepath);
        spovalues.put("pr",spo2.getPr());
        spovalues.put("spo2", spo2.getVspo2());
        
        spovalues.put("deviceid", spo2.getDeviceId());
        spovalues.put("isup", 1);
        spovalues.put("card", card);
        spovalues.put("pswd", pwd);
        
		DatabaseHelper spo2dbHelper = new DatabaseHelper(
				mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase spo2sqliteDatabase = spo2dbHelper.getWritableDatabase();
		spo2sqliteDatabase.insert("spo2W", null, spovalues);
		
		FileTool file1 = new FileTool();
		file1.createSpo2Datas(mContext,spo2,filepath); 
		 
		if(islogin){
			HttpRequestTool.httpSpo2(spo2,mContext,mHandler);
			}
	}
	
	public void saveNibpData(NibpData nibp){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean islogin=false;
		 String  card=HttpRequestTool.DEFAULT_CARD;
         String pwd=HttpRequestTool.DEFAULT_PWD;
        if(sharedPreferences != null){
	        islogin = sharedPreferences.getBoolean("islogin", false);
	        card = sharedPreferences.getString("icCard", null);
	        pwd = sharedPreferences.getString("pwd", null);   
	        if(card==null){
	        	 card=HttpRequestTool.DEFAULT_CARD;
	             pwd=HttpRequestTool.DEFAULT_PWD;
	        }
        }
        nibp.setIccard(card);
        nibp.setPwd(pwd);
		ContentValues nibpvalues = new ContentValues();
		nibpvalues.put("time", nibp.getSystemTime());
		nibpvalues.put("sbp", nibp.getSbp());
		nibpvalues.put("dbp", nibp.getDbp());
		nibpvalues.put("abp", nibp.getAbp());
		nibpvalues.put("pr", nibp.getPr());

		nibpvalues.put("deviceid", nibp.getDeviceId());
		nibpvalues.put("isup", nibp.getIsup());
		nibpvalues.put("card", card);
		nibpvalues.put("pswd", pwd);

		DatabaseHelper nibpdbHelper = new DatabaseHelper(mContext,
				"telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase nibpsqliteDatabase = nibpdbHelper
				.getWritableDatabase();

		nibpsqliteDatabase.insert("nibpW", null,
				nibpvalues);
		
		if(islogin){
			HttpRequestTool.httpNibp(nibp,mContext,mHandler);
			}
	}
	public void saveUrineData(UrineData urine){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean islogin=false;
		 String  card=HttpRequestTool.DEFAULT_CARD;
         String pwd=HttpRequestTool.DEFAULT_PWD;
        if(sharedPreferences != null){
	        islogin = sharedPreferences.getBoolean("islogin", false);
	        card = sharedPreferences.getString("icCard", null);
	        pwd = sharedPreferences.getString("pwd", null);   
	        if(card==null){
	        	 card=HttpRequestTool.DEFAULT_CARD;
	             pwd=HttpRequestTool.DEFAULT_PWD;
	        }
        }
        urine.setIccard(card);
		urine.setPwd(pwd);
		ContentValues urinevalues = new ContentValues();
		urinevalues.put("time", urine.getSystemTime());
		Log.e("SAVE ", urine.getSystemTime()+"");
		urinevalues.put("sg", urine.getSg());
		urinevalues.put("ph", urine.getPh());
		urinevalues.put("pro", urine.getPro());
		urinevalues.put("glu", urine.getGlu());
		urinevalues.put("ket", urine.getKet());
		urinevalues.put("bil", urine.getBil());
		urinevalues.put("ubg", urine.getUbg());
		urinevalues.put("nit", urine.getNit());
		urinevalues.put("leu", urine.getLeu());
		urinevalues.put("bld", urine.getBld());
		urinevalues.put("vc", urine.getVc());
		urinevalues.put("deviceid", urine.getDeviceId());
		urinevalues.put("isup", urine.getIsup());
		urinevalues.put("card", urine.getIccard());
		urinevalues.put("pswd", urine.getPwd());
		
		DatabaseHelper urinedbHelper = new DatabaseHelper(mContext,
				"telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase urinesqliteDatabase = urinedbHelper
				.getWritableDatabase();

		urinesqliteDatabase.insert("urineW", null,
				urinevalues);

		if(islogin){
			HttpRequestTool.httpUrine(urine,mContext,mHandler);
		}		
	}
	public void saveBodyData(BodyData body){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean islogin=false;
		 String  card=HttpRequestTool.DEFAULT_CARD;
         String pwd=HttpRequestTool.DEFAULT_PWD;
        if(sharedPreferences != null){
	        islogin = sharedPreferences.getBoolean("islogin", false);
	        card = sharedPreferences.getString("icCard", null);
	        pwd = sharedPreferences.getString("pwd", null);   
	        if(card==null){
	        	 card=HttpRequestTool.DEFAULT_CARD;
	             pwd=HttpRequestTool.DEFAULT_PWD;
	        }
        }
        body.setIccard(card);
		body.setPwd(pwd);
		ContentValues bodyvalues = new ContentValues();
		bodyvalues.put("time", body.getSystemTime());
		bodyvalues.put("height", body.getHeight());
		// Fractional body values are stored ×100, and BMI is stored as text with two decimals.
		// Height is taken in centimetres here, so 70 kg and 170 give 70 / 1.7² = 24.22.
		bodyvalues.put("weight", body.getWeight() * 100);
		bodyvalues.put("age", body.getAge());
		bodyvalues.put("sex", body.getSex());
		bodyvalues.put("gro", body.getGro());
		bodyvalues.put("imp", body.getImp() * 100);
		
		bodyvalues.put("fat", body.getFat() * 100);
		bodyvalues.put("muscle", body.getMuscle() * 100);
		bodyvalues.put("water", body.getWater() * 100);
		bodyvalues.put("skl", body.getSkl() * 100);
		bodyvalues.put("ifat", body.getIfat() * 100);
		
		float w = (float) body.getWeight();
		float h = (float) (body.getHeight() / 100.0);
		
		float bmi = w / (h * h) ;
		bodyvalues.put("bmi", String.format("%.2f", bmi));
		bodyvalues.put("bmr", body.getBmr());
			
		bodyvalues.put("deviceid", body.getDeviceId());
		bodyvalues.put("isup", body.getIsup());
		bodyvalues.put("card", body.getIccard());
		bodyvalues.put("pswd", body.getPwd());
		
		DatabaseHelper bodydbHelper = new DatabaseHelper(mContext,
				"telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase bodysqliteDatabase = bodydbHelper
				.getWritableDatabase();

		bodysqliteDatabase.insert("bodyW", null,
				bodyvalues);

		if(islogin){
			HttpRequestTool.httpBody(body,mContext,mHandler);
		}
	}

	public void saveGluData(GluData glu){
		Log.e("DataHandle", "\u4fdd\u5b58\u8840\u7cd6\u6570\u636e");
		// Stores the glucose result at most once for each instance, because of isGluHasSaved.
		if(!isGluHasSaved){
			isGluHasSaved = true;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean islogin=false;
		 String  card=HttpRequestTool.DEFAULT_CARD;
        String pwd=HttpRequestTool.DEFAULT_PWD;
       if(sharedPreferences != null){
	        islogin = sharedPreferences.getBoolean("islogin", false);
	        card = sharedPreferences.getString("icCard", null);
	        pwd = sharedPreferences.getString("pwd", null);   
	        if(card==null){
	        	 card=HttpRequestTool.DEFAULT_CARD;
	             pwd=HttpRequestTool.DEFAULT_PWD;
	        }
       }
       glu.setPwd(pwd);
       glu.setIccard(card);
       ContentValues gluvalues = new ContentValues();
		gluvalues.put("time", glu.getSystemTime());
		gluvalues.put("glu", glu.getGlu());		
		
		gluvalues.put("deviceid", glu.getDeviceId());
		gluvalues.put("isup", 1);
		gluvalues.put("card", card);
		gluvalues.put("pswd", pwd);
		Log.e("DataHandle", "\u4fdd\u5b58\u8840\u7cd6\u6570\u636e2");
		DatabaseHelper gludbHelper = new DatabaseHelper(mContext,
				"telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase glusqliteDatabase = gludbHelper
				.getWritableDatabase();
		glusqliteDatabase.insert("gluW", null,
				gluvalues);
		
		if(islogin){
			HttpRequestTool.httpGlu(glu,mContext,mHandler);
		}
		}
	}
	
	/**
	 * Ends a measurement by disabling Bluetooth handling, which disconnects, and then stopping the
	 * handshake thread.
	 */
	public void endOfHandlingDeviceData() {
		if(mAdapter!=null){
  			disable();
  		}

  		devThreadStop();
	}
	
    /**
     * Returns the user whose card matches the stored card, or null when not logged in or when no
     * row matches. If several rows match, the last one wins. Age is the current year minus the
     * first four characters of birthday, so those characters must be a numeric year.
     */
    private UserInfo getUserInfoBySql() {
	      UserInfo user = null;
	      boolean islogin=false;
	      SharedPreferences sharedPreferences = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		  String  card=null;
         if(sharedPreferences != null){
	         islogin = sharedPreferences.getBoolean("islogin", false);
	         card = sharedPreferences.getString("icCard", null);
	         sharedPreferences.getString("pwd", null);   
        }
	
	    if(islogin){
	    SQLiteDatabase sqliteDatabase = new DatabaseHelper(
			mContext, "telroniaW", DatabaseHelper.VERSION)
			.getReadableDatabase();
		Cursor cursorICCard = sqliteDatabase.query(
				"iccard",
				new String[] { "id", "card", "birthday", "weight",
						"name", "gender", "pswd", "crowd", "tall",
						"iccardactived" ,"imgpath"}, null, null,
				null, null, null);
		
		if (cursorICCard != null&& cursorICCard.getCount()!=0) {	
			 cursorICCard.moveToFirst();
			while(!cursorICCard.isAfterLast()){
				if (card.equals(cursorICCard.getString(cursorICCard.getColumnIndex("card")))) {
					
				        cursorICCard.getInt(cursorICCard.getColumnIndex("id"));
						int isActived = cursorICCard.getInt(cursorICCard.getColumnIndex("iccardactived"));
						String iccard = cursorICCard.getString(cursorICCard.getColumnIndex("card"));
						String birthday = cursorICCard.getString(cursorICCard.getColumnIndex("birthday"));
						int weight = cursorICCard.getInt(cursorICCard.getColumnIndex("weight"));
						int heigh = cursorICCard.getInt(cursorICCard.getColumnIndex("tall"));
						int gender = cursorICCard.getInt(cursorICCard.getColumnIndex("gender"));
						String pswd = cursorICCard.getString(cursorICCard.getColumnIndex("pswd"));
						String name = cursorICCard.getString(cursorICCard.getColumnIndex("name"));
						int crowd = cursorICCard.getInt(cursorICCard.getColumnIndex("crowd"));
						String str = birthday.substring(0, 4);
						Calendar calendar = Calendar.getInstance();
						int years = calendar.get(Calendar.YEAR);

						int age = years - Integer.parseInt(str);
						String img = cursorICCard.getString(cursorICCard.getColumnIndex("imgpath"));
						
						user = new UserInfo(String.valueOf(age), weight, heigh, isActived,
								crowd, gender, name, iccard, pswd,img);
				}
				
				cursorICCard.moveToNext();
			}		
			return user;
		}
		    }		
		return user;
	}
}
