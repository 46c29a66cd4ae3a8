/*
 * Builds the screen for a numeric menu id. Each case inflates its layout with no parent,
 * constructs the matching page class and hands it the context, the view and the current activity
 * interface; the id, view and page are then wrapped in a PageObject. The Bluetooth adapter and
 * event handler stored by setBluetooth reach only the device-management page (id 2), so they must
 * be set before that page is built. Several cases put mActivityInterface back to the interface
 * given at construction, which also holds for every later page. An id with no case throws
 * IllegalArgumentException.
 */
package com.telronia.android.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telronia.android.MainActivity;
import com.telronia.android.R;
import com.telronia.android.bluetooth.BleMessage;
import com.telronia.android.bluetooth.BtEventHandler;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.PageObject;
import com.telronia.android.view.CollegePage;
import com.telronia.android.view.ContainerPage;
import com.telronia.android.view.ECGServicesPage;
import com.telronia.android.view.ExplanationPage;
import com.telronia.android.view.HistoryPage;
import com.telronia.android.view.KnowledgePage;
import com.telronia.android.view.LoginPage;
import com.telronia.android.view.MainPage;
import com.telronia.android.view.MorePage;
import com.telronia.android.view.QuoteFourPage;
import com.telronia.android.view.QuoteOnePage;
import com.telronia.android.view.QuoteThreePage;
import com.telronia.android.view.QuoteTwoPage;
import com.telronia.android.view.RegisterPage;
import com.telronia.android.view.ReportPage;
import com.telronia.android.view.UserCenterPage;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;

/**
 * Holds shared state across createPage calls, mainly mActivityInterface, which
 * setActivityInterfaceObj and several cases overwrite.
 */
public class PageManager implements BleMessage {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ActivityInterface mActivityInterface;
	private BluetoothIBridgeAdapter mAdapter = null ;
    private BtEventHandler   mBtEvent = null;
    /**
     * Keeps the interface passed to the constructor, so the cases that need it can put it back
     * after setActivityInterfaceObj has replaced mActivityInterface.
     */
    private ActivityInterface mMainActivity = null;
    private MainActivity mActivity = null;
    /**
     * These three values are copied from MainActivity's static fields once, when the manager is
     * constructed, so later changes to those statics do not reach createPage.
     */
    private int screenWidth=MainActivity.mWidth;//屏幕宽(像素，如：480px)
    private int screenHeight=MainActivity.mHeight;//屏幕高(像素，如：800p)
    private float screenDensity=MainActivity.mDensity;//屏幕密度
	
	/**
	 * mActivityInterface and mMainActivity start as the same object; only setActivityInterfaceObj
	 * makes them differ.
	 */
	public PageManager(Context context, ActivityInterface activityInterface, MainActivity activity) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mActivityInterface = activityInterface;
		mMainActivity = activityInterface;
		mActivity = activity;
	}
	
	/**
	 * Only stores the pair; nothing else reads them apart from case 2, which gets null for both if
	 * this was not called first.
	 */
	@Override
	public void setBluetooth(BluetoothIBridgeAdapter adapter, BtEventHandler btevent) 
	{
		mAdapter = adapter;
		mBtEvent = btevent;
	}
	
	
	/**
	 * Affects the pages built after this call, but ids 4, 5, 11, 19, 20 and 21 switch back to the
	 * constructor's interface when mMainActivity is not null.
	 */
	public void setActivityInterfaceObj(ActivityInterface activityInterface) {
		mActivityInterface = activityInterface;
	}
	
	/**
	 * For example, createPage(3) inflates layout_more, builds a MorePage on it and returns
	 * PageObject(3, view, page); each call creates a new view and page.
	 */
	public PageObject createPage(int menu_id) {
		
		PageObject pageObject = null;
		BasePage page = null;
		// Stays -1 only on the default path, and nothing reads it after the switch.
		int layoutid = -1;
		View view = null;
		switch(menu_id) {
		
		case 1: { //首頁
			layoutid = R.layout.layout_main;
			// A null root means the inflated view is not attached to any parent here, so the
			// caller must add it to a container itself.
			view = mInflater.inflate(layoutid, null);
			// Only the main page also gets this manager and the MainActivity, so it can call back
			// into the manager.
			page = new MainPage(mContext,view,mActivityInterface,this,mActivity);
		} break;
		
		case 2: { //裝置管理
			layoutid = R.layout.layout_container;
			view = mInflater.inflate(layoutid, null);
			// Receives whatever setBluetooth stored, which is null if it has not been called.
			page = new ContainerPage(mContext,view,mActivityInterface,mAdapter,mBtEvent);
		} break;
		
		case 3: { //更多功能
			layoutid = R.layout.layout_more;
			view = mInflater.inflate(layoutid, null);
			page = new MorePage(mContext,view,mActivityInterface);
		} break;
		
		// The three branches build the same page; only the screen test differs. A 480x800 screen
		// meets the first test; the width ranges run on without a gap, so every screen meets one.
		case 4: { //數據瀏覽
			// 判断分辨率
			if ((screenWidth<=600)//480x800
					||(screenHeight>=320&&screenHeight<=1000)
					||(screenDensity>1&&screenDensity<2)) {
				layoutid = R.layout.layout_multihistory;
				if (mMainActivity != null){
					// Puts the constructor's interface back before the page is built; the change
					// stays in the field for later calls.
					mActivityInterface = mMainActivity;
				}
				view = mInflater.inflate(layoutid, null);
				page = new HistoryPage(mContext,view,mActivityInterface,mActivity);
			}else if ((screenWidth>600&&screenWidth<=800)//720*1280
					||(screenHeight>1000&&screenHeight<=1300)
					||(screenDensity>1&&screenDensity<2)) {
				layoutid = R.layout.layout_multihistory;
				if (mMainActivity != null){
					mActivityInterface = mMainActivity;
				}
				view = mInflater.inflate(layoutid, null);
				page = new HistoryPage(mContext,view,mActivityInterface,mActivity);
			}else if ((screenWidth>800)//1080*1920
					||(screenHeight>1300&&screenHeight<=3000)
					||(screenDensity>1&&screenDensity<2)) {
				layoutid = R.layout.layout_multihistory;
				if (mMainActivity != null){
					mActivityInterface = mMainActivity;
				}
				view = mInflater.inflate(layoutid, null);
				page = new HistoryPage(mContext,view,mActivityInterface,mActivity);
			}
			
		} break;
		
		
		case 5: { //自由模式
			if (mMainActivity != null){
				mActivityInterface = mMainActivity;
			}
			layoutid = R.layout.layout_login;
			view = mInflater.inflate(layoutid, null);
			page = new LoginPage(mContext,view,mActivityInterface);
		} break;
		
		case 6: { //註冊
			layoutid = R.layout.layout_register;
			view = mInflater.inflate(layoutid, null);
			page = new RegisterPage(mContext,view,mActivityInterface);
		} break;
		
		case 20: { //報表
			if (mMainActivity != null){
				mActivityInterface = mMainActivity;
			}
			layoutid = R.layout.layout_report;
			view = mInflater.inflate(layoutid, null);
			page = new ReportPage(mContext,view,mActivityInterface);
		} break;
		
		case 21: { //會員中心
			if (mMainActivity != null){
				mActivityInterface = mMainActivity;
			}
			layoutid = R.layout.layout_usercenter;
			view = mInflater.inflate(layoutid, null);
			page = new UserCenterPage(mContext,view,mActivityInterface);
		} break;
		
		case 22: { //血脂檢測
			layoutid = R.layout.layout_quote_one;
			view = mInflater.inflate(layoutid, null);
			page = new QuoteOnePage(mContext,view,mActivityInterface);
		} break;
		
		case 23: { //UA檢測
			layoutid = R.layout.layout_quote_two;
			view = mInflater.inflate(layoutid, null);
			page = new QuoteTwoPage(mContext,view,mActivityInterface);
		} break;
		
		case 24: { //血糖檢測
			layoutid = R.layout.layout_quote_three;
			view = mInflater.inflate(layoutid, null);
			page = new QuoteThreePage(mContext,view,mActivityInterface); 
		} break;
		
		case 25: { //血壓檢測
			layoutid = R.layout.layout_quote_four;
			view = mInflater.inflate(layoutid, null);
			page = new QuoteFourPage(mContext,view,mActivityInterface);
		} break; 
		
		case 19: { //名詞解釋
			if (mMainActivity != null){
				mActivityInterface = mMainActivity;
			}
			layoutid = R.layout.layout_explanation;
			view = mInflater.inflate(layoutid, null);
			page = new ExplanationPage(mContext,view,mActivityInterface);
		} break; 
		
		case 11:{//健康學院
			if (mMainActivity != null){
				mActivityInterface = mMainActivity;
			}
			layoutid = R.layout.layout_college;
			view = mInflater.inflate(layoutid, null);
			page = new CollegePage(mContext, view, mActivityInterface);
		};break;
		
		case 12:{//醫学知识
			layoutid = R.layout.layout_knowledge;
			view = mInflater.inflate(layoutid, null);
			// The fourth argument is passed as null for this page.
			page = new KnowledgePage(mContext, view, mActivityInterface, null);
		};break;
		
		case 14:{//心电服务
			layoutid = R.layout.layout_ecg_services;
			view = mInflater.inflate(layoutid, null);
			page = new ECGServicesPage(mContext, view, mActivityInterface);
		};break;
		
		// Leaves page and view null, so the check below throws for this id.
		default : break;
		
		}
		
		// This is the only place that rejects an id, so a PageObject is never returned null.
		if(page != null && view != null)
			pageObject = new PageObject(menu_id,view,page);
		else
			throw new IllegalArgumentException("the Page is null or the View is null.");
		
		return pageObject;
	}

}
