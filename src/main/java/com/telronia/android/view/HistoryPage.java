/*
 * Runs a history screen with eight tabs (Ecg, Glu, Nibp, Spo2, Urine, BloodFat, Body, Temp) on a
 * ViewPager. Each page is inflated once in initView and handed to its own tab controller. Tab
 * buttons, their labels and pager positions share the indexes 0 to 7, so a tap moves the pager and
 * a swipe re-highlights the tab through onPageSelected. The back button and any key press return
 * to the previous screen. The test button, if Tools.checkNet passes, starts a worker thread. That
 * thread reads each of eight local tables for rows of the stored card whose isup is not 1, and
 * hands each list to HttpRequestTool together with mHandler.
 */
package com.telronia.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronia.android.MainActivity;
import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.devdata.BodyData;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.devdata.GluData;
import com.telronia.android.devdata.NibpData;
import com.telronia.android.devdata.Spo2Data;
import com.telronia.android.devdata.TempData;
import com.telronia.android.devdata.UrineData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.swipelist.SwipeListView;
import com.telronia.android.tools.Tools;
import com.telronia.android.viewtab.control.TabBloodFat;
import com.telronia.android.viewtab.control.TabBody;
import com.telronia.android.viewtab.control.TabEcg;
import com.telronia.android.viewtab.control.TabGlu;
import com.telronia.android.viewtab.control.TabNibp;
import com.telronia.android.viewtab.control.TabSpo2;
import com.telronia.android.viewtab.control.TabTemp;
import com.telronia.android.viewtab.control.TabUrine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryPage extends BasePage implements android.view.View.OnClickListener {

	/**
	 * Tab labels in tab order, filled by initView. Index i here must match page i in mViews and
	 * the tab button that moves the pager to i.
	 */
	private List<TextView> mTextViews;
	/**
	 * Last position reported by onPageSelected. It starts at 0, matching the Ecg tab that initView
	 * highlights.
	 */
	private int currentIndex;

	private View mEcgView;
	private View mGluView;
	private View mNibpView;
	private View mSpo2View;
	private View mUrineView;
	private View mBloodFatView;
	private View mBodyView;
	private View mTempView;

	private PagerAdapter mPagerAdapter;
	/**
	 * Page views in pager order. The adapter reads this list for its count and for each position,
	 * so its order fixes which layout shows at which tab index.
	 */
	private List<View> mViews;
	private View mHistroyview;
	private MainActivity mMainActivity;
	private Context mContext;
	private ActivityInterface mAif;
	private LayoutInflater mInflater;
	public SwipeListView mListView;
	/**
	 * When true, each reader logs the id and isup of every row it visits. It is false here and
	 * never set in this class, so nothing is logged.
	 */
	private boolean isLog = false;
	private TextView mbtnEcgText, mbtnGluText, mbtnNibpText, mbtnSpo2Text,
			mbtnUrineText, mbtnBloodFatText, mbtnBodyText, mbtnTempText;
	private View mbtnEcg, mbtnGlu, mbtnNibp, mbtnSpo2, mbtnUrine, mbtnBloodFat,
			mbtnBody, mbtnTemp;
	private ViewPager mViewPager;
	public static int mNumber;

	/**
	 * mMainActivity is assigned before initView because the tab controllers built there receive
	 * it. initView must also run before setAdapter, since mPagerAdapter stays null until initView
	 * creates it.
	 */
	public HistoryPage(final Context context, final View rootview,
			ActivityInterface aif, MainActivity activity) {
		super(context, rootview, aif);
		mContext = context;
		mAif = aif;
		mHistroyview = rootview;
		mMainActivity = activity;
		initView();
		ImageView btn_back = (ImageView) rootview
				.findViewById(R.id.titlebar_history_btn_back);
		btn_back.setOnClickListener(this);
		Button btn_check = (Button) rootview
				.findViewById(R.id.titlebar_history_btn_test);
		btn_check.setOnClickListener(this);
		mViewPager = (ViewPager) rootview.findViewById(R.id.vHistoryPager);
		mViewPager.setAdapter(mPagerAdapter);
		// Both swipes and setCurrentItem calls from the tab buttons end up here when the page
		// actually changes.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Clears and greys every tab first so only the new one ends up highlighted. For
				// example, swiping from 0 to 2 greys Ecg, then turns label 2 black and selects the
				// Nibp button.
				resetTabBtn();
				switch (position) {
				case 0:
					mTextViews.get(0).setSelected(true);
					mTextViews.get(0).setTextColor(Color.BLACK);
					mbtnEcg.setSelected(true);
					break;
				case 1:
					mTextViews.get(1).setSelected(true);
					mTextViews.get(1).setTextColor(Color.BLACK);
					mbtnGlu.setSelected(true);
					break;
				case 2:
					mTextViews.get(2).setSelected(true);
					mTextViews.get(2).setTextColor(Color.BLACK);
					mbtnNibp.setSelected(true);
					break;
				case 3:
					mTextViews.get(3).setSelected(true);
					mTextViews.get(3).setTextColor(Color.BLACK);
					mbtnSpo2.setSelected(true);
					break;
				case 4:
					mTextViews.get(4).setSelected(true);
					mTextViews.get(4).setTextColor(Color.BLACK);
					mbtnUrine.setSelected(true);
					break;
				case 5:
					mTextViews.get(5).setSelected(true);
					mTextViews.get(5).setTextColor(Color.BLACK);
					mbtnBloodFat.setSelected(true);
					break;
				case 6:
					mTextViews.get(6).setSelected(true);
					mTextViews.get(6).setTextColor(Color.BLACK);
					mbtnBody.setSelected(true);
					break;
				case 7:
					mTextViews.get(7).setSelected(true);
					mTextViews.get(7).setTextColor(Color.BLACK);
					mbtnTemp.setSelected(true);
					break;

				}
				// Recorded after the highlight, so it always holds the page the listener last
				// reported.
				currentIndex = position;
			}
		});
	}

	/**
	 * Sets only the context, callbacks and root view. It does not inflate the tabs, build the
	 * adapter or find the pager, so resetTabBtn, onClick and the other paths that touch mTextViews
	 * or mViewPager need the four-argument constructor.
	 */
	public HistoryPage(Context context, View rootview, ActivityInterface aif, String tag) {
		super(context, rootview, aif);
		mContext = context;
		mAif = aif;
		mHistroyview = rootview;

	}

	/**
	 * Puts all eight labels back to unselected grey #808080 and deselects all eight tab buttons.
	 * Callers then highlight exactly one tab. It assumes initView has filled mTextViews and the
	 * button fields.
	 */
	protected void resetTabBtn() {

		int size = mTextViews.size();
		for (int i = 0; i < size; i++) {
			mTextViews.get(i).setSelected(false);
			mTextViews.get(i).setTextColor(Color.parseColor("#808080"));
		}
		mbtnEcg.setSelected(false);
		mbtnGlu.setSelected(false);
		mbtnNibp.setSelected(false);
		mbtnSpo2.setSelected(false);
		mbtnUrine.setSelected(false);
		mbtnBloodFat.setSelected(false);
		mbtnBody.setSelected(false);
		mbtnTemp.setSelected(false);
	}

	/**
	 * Wires the tab strip, builds the eight pages with their controllers, and creates the adapter.
	 * The order of the mTextViews.add calls and the mViews.add calls defines the index mapping
	 * that the click handlers and onPageSelected rely on.
	 */
	public void initView() {
		mTextViews = new ArrayList<TextView>();
		mbtnEcgText = (TextView) mHistroyview.findViewById(R.id.tab_text_ecg);
		mTextViews.add(mbtnEcgText);
		mbtnGluText = (TextView) mHistroyview.findViewById(R.id.tab_text_glu);
		mTextViews.add(mbtnGluText);
		mbtnNibpText = (TextView) mHistroyview.findViewById(R.id.tab_text_nibp);
		mTextViews.add(mbtnNibpText);
		mbtnSpo2Text = (TextView) mHistroyview.findViewById(R.id.tab_text_spo2);
		mTextViews.add(mbtnSpo2Text);
		mbtnUrineText = (TextView) mHistroyview.findViewById(R.id.tab_text_urine);
		mTextViews.add(mbtnUrineText);
		mbtnBloodFatText = (TextView) mHistroyview.findViewById(R.id.tab_text_bloodfat);
		mTextViews.add(mbtnBloodFatText);
		mbtnBodyText = (TextView) mHistroyview.findViewById(R.id.tab_text_body);
		mTextViews.add(mbtnBodyText);
		mbtnTempText = (TextView) mHistroyview.findViewById(R.id.tab_text_temp);
		mTextViews.add(mbtnTempText);

		// Highlights label 0 and the Ecg button, then moves the pager to 0. If the page changes,
		// onPageSelected runs and repeats the highlight for position 0.
		mbtnEcg = mHistroyview.findViewById(R.id.tab_btn_ecg_click);
		mbtnEcg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetTabBtn();
				mTextViews.get(0).setSelected(false);
				mTextViews.get(0).setTextColor(Color.BLACK);
				mbtnEcg.setSelected(true);
				mViewPager.setCurrentItem(0);
			}
		});

		// Same pattern as the Ecg tab, for index 1.
		mbtnGlu = mHistroyview.findViewById(R.id.tab_btn_glu_click);
		mbtnGlu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetTabBtn();
				mTextViews.get(1).setSelected(false);
				mTextViews.get(1).setTextColor(Color.BLACK);
				mbtnGlu.setSelected(true);
				mViewPager.setCurrentItem(1);
			}
		});

		// Same pattern for index 2.
		mbtnNibp = mHistroyview.findViewById(R.id.tab_btn_nibp_click);
		mbtnNibp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetTabBtn();
				mTextViews.get(2).setSelected(false);
				mTextViews.get(2).setTextColor(Color.BLACK);
				mbtnNibp.setSelected(true);
				mViewPager.setCurrentItem(2);
			}
		});

		// Same pattern for index 3.
		mbtnSpo2 = mHistroyview.findViewById(R.id.tab_btn_spo2_click);
		mbtnSpo2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetTabBtn();
				mTextViews.get(3).setSelected(false);
				mTextViews.get(3).setTextColor(Color.BLACK);
				mbtnSpo2.setSelected(true);
				mViewPager.setCurrentItem(3);
			}
		});

		// Highlights label 4 and moves the pager to 4. When the page changes, onPageSelected
		// resets the other tabs and re-highlights this one.
		mbtnUrine = mHistroyview.findViewById(R.id.tab_btn_urine_click);
		mbtnUrine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextViews.get(4).setSelected(false);
				mTextViews.get(4).setTextColor(Color.BLACK);
				mbtnUrine.setSelected(true);
				mViewPager.setCurrentItem(4);
			}
		});

		// Same as the Urine tab, for index 5.
		mbtnBloodFat = mHistroyview.findViewById(R.id.tab_btn_bloodfat_click);
		mbtnBloodFat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextViews.get(5).setSelected(false);
				mTextViews.get(5).setTextColor(Color.BLACK);
				mbtnBloodFat.setSelected(true);
				mViewPager.setCurrentItem(5);
			}
		});

		// Same as the Urine tab, for index 6.
		mbtnBody = mHistroyview.findViewById(R.id.tab_btn_body_click);
		mbtnBody.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextViews.get(6).setSelected(false);
				mTextViews.get(6).setTextColor(Color.BLACK);
				mbtnBody.setSelected(true);
				mViewPager.setCurrentItem(6);
			}
		});

		// Same as the Urine tab, for index 7.
		mbtnTemp = mHistroyview.findViewById(R.id.tab_btn_temp_click);
		mbtnTemp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextViews.get(7).setSelected(false);
				mTextViews.get(7).setTextColor(Color.BLACK);
				mbtnTemp.setSelected(true);
				mViewPager.setCurrentItem(7);
			}
		});

		// 将要分页显示的View装入数组中
		mViews = new ArrayList<View>();
		// Inflated with no parent, because instantiateItem adds the view to the pager's container
		// itself.
		mEcgView = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_ecg, null);
		// TabEcg is the only controller built with the ActivityInterface as well. The others
		// receive just the context, activity and page view.
		mTabEcgCtrl = new TabEcg(mContext, mEcgView, mMainActivity, mAif);

		mGluView = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_glu, null);
		mTabGluCtrl = new TabGlu(mContext, mMainActivity, mGluView);

		mNibpView = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_nibp, null);
		mTabNibpCtrl = new TabNibp(mContext, mMainActivity, mNibpView);

		mSpo2View = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_spo2, null);
		mTabSpo2Ctrl = new TabSpo2(mContext, mMainActivity, mSpo2View);

		mUrineView = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_urine, null);
		mTabUrineCtrl = new TabUrine(mContext, mMainActivity, mUrineView);

		mBloodFatView = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_bloodfat, null);
		mTabBloodFatCtrl = new TabBloodFat(mContext, mMainActivity, mBloodFatView);

		mBodyView = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_body, null);
		mTabBodyCtrl = new TabBody(mContext, mMainActivity, mBodyView);

		mTempView = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_temp, null);
		mTabTempCtrl = new TabTemp(mContext, mMainActivity, mTempView);

		// This order, Ecg through Temp, must match the label order in mTextViews and the indexes
		// passed to setCurrentItem.
		mViews.add(mEcgView);
		mViews.add(mGluView);
		mViews.add(mNibpView);
		mViews.add(mSpo2View);
		mViews.add(mUrineView);
		mViews.add(mBloodFatView);
		mViews.add(mBodyView);
		mViews.add(mTempView);

		// 填充ViewPager的数据适配器
		mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity comparison works because instantiateItem returns the page view itself
				// as the key object.
				return view == object;
			}

			@Override
			public int getCount() {
				// Eight pages as built above.
				return mViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view is removed from the pager only and stays in mViews, so a later
				// instantiateItem re-adds the same instance with its controller state intact.
				container.removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are never re-inflated. The view cached for the position is attached and
				// returned as its own key.
				View v = mViews.get(position);
				container.addView(v);
				return v;
			}
		};
		// The pager starts at item 0, so the Ecg button and label are highlighted to match before
		// any swipe.
		mbtnEcg.setSelected(true);
		mTextViews.get(0).setTextColor(Color.BLACK);

	}

	@Override
	public void onAttachedToWindow(int flag, int position) {
	}

	@Override
	public void onAnimationEnd(Animation animation, int fromFlag) {

	}

	/**
	 * Forwards the ECG record to BasePage.SetClickEcgData without any other handling.
	 */
	public void TransmitEcgDataObj(EcgData ecgData) {
		super.SetClickEcgData(ecgData);
	}

	@Override
	public void onDetachedFromWindow(int flag) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public int getMyViewPosition() {
		return 4;
	}

	/**
	 * Asks the activity callbacks for the previous page with push-right in and out animations.
	 */
	private void goBack() {
		mAif.showPrevious(1,
				MAnimation.push_right_in, MAnimation.push_right_out);

	}

	/**
	 * Any key code, not only back, triggers goBack. Returning true marks the event as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		goBack();
		return true;
	}

	/**
	 * Per-tab controllers, created in initView alongside their page views and held for the life of
	 * this page.
	 */
	private TabNibp mTabNibpCtrl;
	private TabEcg mTabEcgCtrl;
	private TabBody mTabBodyCtrl;
	private TabSpo2 mTabSpo2Ctrl;
	private TabGlu mTabGluCtrl;
	private TabBloodFat mTabBloodFatCtrl;
	private TabUrine mTabUrineCtrl;
	private TabTemp mTabTempCtrl;
	/**
	 * This handler is created when the page is constructed, so it is tied to that thread's looper.
	 * It receives the UPLOAD_SUCCESS and UPLOAD_FAILED codes and shows the matching upload alert,
	 * so alerts stay off the worker thread. Other codes are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			case HttpRequestTool.UPLOAD_SUCCESS:
				mAif.showAlert(R.string.toast_upload);
				break;
			case HttpRequestTool.UPLOAD_FAILED:
				mAif.showAlert(R.string.toast_upload_err);
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Only the two title-bar buttons register this object as their listener in this class; the
		// tab buttons have their own anonymous listeners.
		int viewId = v.getId();
		switch (viewId) {
		case R.id.titlebar_history_btn_back:
			goBack();
			break;
		case R.id.titlebar_history_btn_test:
			// Without a network the upload is not attempted and only the failure alert is shown.
			if (Tools.checkNet(mContext)) {
				// Database reads and HTTP calls run on this background thread, off the UI thread.
				// Results come back through mHandler, which was created on the constructing
				// thread.
				new Thread() {

					public void run() {
						// The eight tables are read and sent one after another in tab order. Each
						// list is passed on even when empty, for example when the login flag is
						// false.
						List<EcgData> ecglist = checkEcgData();
						HttpRequestTool.httpEcgNew(ecglist, mContext, mHandler);

						List<GluData> glulist = checkGluData();
						HttpRequestTool.httpGluList(glulist, mContext, mHandler);

						List<NibpData> nibplist = checkNibpData();
						HttpRequestTool.httpNibpList(nibplist, mContext,
								mHandler);

						List<Spo2Data> spo2list = checkSpo2Data();
						HttpRequestTool.httpSpo2List(spo2list, mContext,
								mHandler);

						List<UrineData> urinelist = checkUrineData();
						HttpRequestTool.httpUrineList(urinelist, mContext,
								mHandler);

						List<BloodfatData> bfdlist = checkBdfData();
						HttpRequestTool.httpBDFList(bfdlist, mContext,
								mHandler);

						List<BodyData> bodylist = checkBodyData();
						HttpRequestTool.httpBodyList(bodylist, mContext,
								mHandler);

						List<TempData> templist = checkTempData();
						HttpRequestTool.httpTempList(templist, mContext,
								mHandler);
					}
				}.start();
			} else {
				mAif.showAlert(R.string.toast_net_failed_checkout_mobile);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the not-yet-uploaded body records for the stored card, in reverse of the order the
	 * cursor returned them.
	 */
	private List<BodyData> checkBodyData() {
		// The login state and card number come from the "isLogin" preferences file. The "pwd"
		// value read below is not used.
		SharedPreferences spSet = mContext.getSharedPreferences("isLogin",
				Context.MODE_PRIVATE);
		boolean islogin = false;
		String icCard = null;
		if (spSet != null) {
			islogin = spSet.getBoolean("islogin", false);
			icCard = spSet.getString("icCard", null);
			spSet.getString("pwd", null);
			// With no stored card, rows are matched against the fixed fallback card string
			// instead.
			if (icCard == null) {
				icCard = "130132";
			}
		}
		List<BodyData> bodyDatas = new ArrayList<BodyData>();
		// When not logged in, the database is never opened and an empty list is returned.
		if (!islogin) {
		} else {
			// Every reader opens the same "telroniaW" database at version 27. These two values must
			// match the other readers so they all reach the same tables.
			DatabaseHelper bodydbHelper = new DatabaseHelper(mContext,
					"telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase bodysqliteDatabase = bodydbHelper
					.getReadableDatabase();
			// No selection or ordering is passed to SQLite. All rows come back and are filtered in
			// the loop below.
			Cursor bodycursor = bodysqliteDatabase.query("bodyW",
					new String[] { "id", "time", "height", "weight", "age",
							"sex", "gro", "imp", "fat", "muscle", "water",
							"skl", "ifat", "bmi", "bmr", "deviceid", "isup",
							"card", "pswd" }, null, null, null, null, null);
			// A null or empty cursor skips the loop. The helper is still closed after this branch.
			if (bodycursor == null || bodycursor.getCount() == 0) {
			} else {
				bodycursor.moveToFirst();
				while (!bodycursor.isAfterLast()) {
					if (isLog) {
						Log.e("isup-------",
								bodycursor.getInt(bodycursor.getColumnIndex("id"))
										+ "==="
										+ bodycursor.getInt(bodycursor
												.getColumnIndex("isup")));
					}
					// Keeps a row only when isup is not 1 and its card equals icCard. Rows of
					// other cards or rows with isup 1 are skipped.
					if ((bodycursor.getInt(bodycursor.getColumnIndex("isup")) != 1)
							&& bodycursor.getString(
									bodycursor.getColumnIndex("card")).equals(
									icCard)) {
						BodyData nbody = new BodyData();
						nbody.setId(bodycursor.getInt(bodycursor
								.getColumnIndex("id")));
						nbody.setSystemTime(bodycursor.getLong(bodycursor
								.getColumnIndex("time")));
						nbody.setHeight(bodycursor.getInt(bodycursor
								.getColumnIndex("height")));
						// The weight column holds hundredths, so it is divided by 100.0. For
						// example, 6550 becomes 65.5.
						nbody.setWeight(bodycursor.getInt(bodycursor
								.getColumnIndex("weight")) / 100.0);
						nbody.setAge(bodycursor.getInt(bodycursor
								.getColumnIndex("age")));
						nbody.setSex(bodycursor.getInt(bodycursor
								.getColumnIndex("sex")));
						nbody.setGro(bodycursor.getInt(bodycursor
								.getColumnIndex("gro")));
						// The imp, fat, muscle, water, skl and ifat columns are scaled the same
						// way, for example 2315 becomes 23.15. Height, age, sex, gro and bmr are
						// kept as whole ints.
						nbody.setImp(bodycursor.getInt(bodycursor
								.getColumnIndex("imp")) / 100.0);
						nbody.setFat(bodycursor.getInt(bodycursor
								.getColumnIndex("fat")) / 100.0);
						nbody.setMuscle(bodycursor.getInt(bodycursor
								.getColumnIndex("muscle")) / 100.0);
						nbody.setWater(bodycursor.getInt(bodycursor
								.getColumnIndex("water")) / 100.0);
						nbody.setSkl(bodycursor.getInt(bodycursor
								.getColumnIndex("skl")) / 100.0);
						nbody.setIfat(bodycursor.getInt(bodycursor
								.getColumnIndex("ifat")) / 100.0);
						// bmi is read directly as a double, with no scaling.
						nbody.setBmi(bodycursor.getDouble(bodycursor
								.getColumnIndex("bmi")));
						nbody.setBmr(bodycursor.getInt(bodycursor
								.getColumnIndex("bmr")));
						nbody.setDeviceId(bodycursor.getInt(bodycursor
								.getColumnIndex("deviceid")));
						nbody.setIsup(bodycursor.getInt(bodycursor
								.getColumnIndex("isup")));
						nbody.setIccard(bodycursor.getString(bodycursor
								.getColumnIndex("card")));
						nbody.setPwd(bodycursor.getString(bodycursor
								.getColumnIndex("pswd")));
						bodyDatas.add(nbody);
					}
					bodycursor.moveToNext();
				}
			}
			// Closing the helper closes the database it opened.
			bodydbHelper.close();
		}

		// Reverses the cursor order. For example, rows read as ids 1, 2, 3 are returned as 3, 2,
		// 1.
		Collections.reverse(bodyDatas);
		return bodyDatas;
	}

	/**
	 * Reads urineW the same way as checkBodyData: login and card from preferences, a full table
	 * query, and a filter on isup and card. The matching rows are returned in reversed cursor
	 * order.
	 */
	private List<UrineData> checkUrineData() {
		SharedPreferences spSet = mContext.getSharedPreferences("isLogin",
				Context.MODE_PRIVATE);
		boolean islogin = false;
		String icCard = null;
		if (spSet != null) {
			islogin = spSet.getBoolean("islogin", false);
			icCard = spSet.getString("icCard", null);
			spSet.getString("pwd", null);
			if (icCard == null) {
				icCard = "130132";
			}
		}
		List<UrineData> urineDatas = new ArrayList<UrineData>();
		if (!islogin) {
		} else {
			DatabaseHelper urinedbHelper = new DatabaseHelper(mContext,
					"telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase liteDatabase = urinedbHelper.getReadableDatabase();
			Cursor urinecursor = liteDatabase.query("urineW", new String[] {
					"id", "time", "sg", "ph", "pro", "glu", "ket", "bil",
					"ubg", "nit", "leu", "bld", "vc", "deviceid", "isup",
					"card", "pswd" }, null, null, null, null, null);
			// An empty or null cursor leaves the list empty, which is still reversed and returned.
			if (urinecursor == null || urinecursor.getCount() == 0) {
			} else {
				urinecursor.moveToFirst();
				while (!urinecursor.isAfterLast()) {
					if (isLog) {
						Log.e("isup-------",
								urinecursor
										.getInt(urinecursor.getColumnIndex("id"))
										+ "==="
										+ urinecursor.getInt(urinecursor
												.getColumnIndex("isup")));
					}
					// Same filter as the other readers: isup not 1 and a matching card.
					if ((urinecursor.getInt(urinecursor.getColumnIndex("isup")) != 1)
							&& urinecursor.getString(
									urinecursor.getColumnIndex("card")).equals(
									icCard)) {
						UrineData nurine = new UrineData();
						nurine.setId(urinecursor.getInt(urinecursor
								.getColumnIndex("id")));
						nurine.setSystemTime(urinecursor.getLong(urinecursor
								.getColumnIndex("time")));
						nurine.setSg(urinecursor.getInt(urinecursor
								.getColumnIndex("sg")));
						// ph is the only urine value read as a double. The other measurement
						// columns are read as ints with no scaling.
						nurine.setPh(urinecursor.getDouble(urinecursor
								.getColumnIndex("ph")));
						nurine.setPro(urinecursor.getInt(urinecursor
								.getColumnIndex("pro")));
						nurine.setGlu(urinecursor.getInt(urinecursor
								.getColumnIndex("glu")));
						nurine.setKet(urinecursor.getInt(urinecursor
								.getColumnIndex("ket")));
						nurine.setBil(urinecursor.getInt(urinecursor
								.getColumnIndex("bil")));
						nurine.setUbg(urinecursor.getInt(urinecursor
								.getColumnIndex("ubg")));
						nurine.setNit(urinecursor.getInt(urinecursor
								.getColumnIndex("nit")));
						nurine.setLeu(urinecursor.getInt(urinecursor
								.getColumnIndex("leu")));
						nurine.setBld(urinecursor.getInt(urinecursor
								.getColumnIndex("bld")));
						nurine.setVc(urinecursor.getInt(urinecursor
								.getColumnIndex("vc")));
						nurine.setDeviceId(urinecursor.getInt(urinecursor
								.getColumnIndex("deviceid")));
						nurine.setIsup(urinecursor.getInt(urinecursor
								.getColumnIndex("isup")));
						nurine.setIccard(urinecursor.getString(urinecursor
								.getColumnIndex("card")));
						nurine.setPwd(urinecursor.getString(urinecursor
								.getColumnIndex("pswd")));
						urineDatas.add(nurine);
					}
					urinecursor.moveToNext();
				}
			}
			// The helper is closed only inside the logged-in branch, the only branch that created
			// one.
			urinedbHelper.close();
		}
		Collections.reverse(urineDatas);
		return urineDatas;
	}

	/**
	 * Reads bdfW for unsent rows of the stored card and returns them in reversed cursor order.
	 * Each value column has a companion Sign column.
	 */
	private List<BloodfatData> checkBdfData() {
		SharedPreferences spSet = mContext.getSharedPreferences("isLogin",
				Context.MODE_PRIVATE);
		boolean islogin = false;
		String icCard = null;
		if (spSet != null) {
			islogin = spSet.getBoolean("islogin", false);
			icCard = spSet.getString("icCard", null);
			spSet.getString("pwd", null);
			if (icCard == null) {
				icCard = "130132";
			}
		}
		List<BloodfatData> bdfDatas = new ArrayList<BloodfatData>();
		if (!islogin) {
		} else {
			DatabaseHelper bdfdbHelper = new DatabaseHelper(mContext,
					"telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase bdfsqliteDatabase = bdfdbHelper
					.getReadableDatabase();
			// The Sign columns are listed after the values, and each is fetched by name, so the
			// order here does not affect the mapping.
			Cursor bdfcursor = bdfsqliteDatabase.query("bdfW", new String[] {
					"id", "time", "chol", "hdlc", "trig", "ldl", "ratio",
					"deviceid", "isup", "card", "pswd", "cholSign",
					"hdlcSign", "trigSign", "ldlSign", "ratioSign" }, null,
					null, null, null, null);
			if (bdfcursor == null || bdfcursor.getCount() == 0) {
			} else {
				bdfcursor.moveToFirst();
				while (!bdfcursor.isAfterLast()) {
					if (isLog) {
						Log.e("isup-------",
								bdfcursor.getInt(bdfcursor.getColumnIndex("id"))
										+ "==="
										+ bdfcursor.getInt(bdfcursor
												.getColumnIndex("isup")));
					}
					// A row is kept when isup is not 1 and its card equals icCard.
					if ((bdfcursor.getInt(bdfcursor.getColumnIndex("isup")) != 1)
							&& bdfcursor.getString(
									bdfcursor.getColumnIndex("card")).equals(
									icCard)) {
						BloodfatData nBFd = new BloodfatData();
						nBFd.setId(bdfcursor.getInt(bdfcursor
								.getColumnIndex("id")));
						nBFd.setSystemTime(bdfcursor.getLong(bdfcursor
								.getColumnIndex("time")));
						// chol, hdlc, trig, ldl and ratio are read as ints with no scaling, unlike
						// several body columns.
						nBFd.setChol(bdfcursor.getInt(bdfcursor
								.getColumnIndex("chol")));
						nBFd.setHdlc(bdfcursor.getInt(bdfcursor
								.getColumnIndex("hdlc")));
						nBFd.setTrig(bdfcursor.getInt(bdfcursor
								.getColumnIndex("trig")));
						nBFd.setLdl(bdfcursor
								.getInt(bdfcursor.getColumnIndex("ldl")));
						nBFd.setRatio(bdfcursor.getInt(bdfcursor
								.getColumnIndex("ratio")));
						nBFd.setIsup(bdfcursor.getInt(bdfcursor
								.getColumnIndex("isup")));
						nBFd.setDeviceId(bdfcursor.getInt(bdfcursor
								.getColumnIndex("deviceid")));
						nBFd.setIccard(bdfcursor.getString(bdfcursor
								.getColumnIndex("card")));
						nBFd.setPwd(bdfcursor.getString(bdfcursor
								.getColumnIndex("pswd")));

						// Each of the five values gets its Sign column, read as an int, for
						// example cholSign with chol.
						nBFd.setCholSign(bdfcursor.getInt(bdfcursor
								.getColumnIndex("cholSign")));
						nBFd.setHdlcSign(bdfcursor.getInt(bdfcursor
								.getColumnIndex("hdlcSign")));
						nBFd.setTrigSign(bdfcursor.getInt(bdfcursor
								.getColumnIndex("trigSign")));
						nBFd.setLdlSign(bdfcursor.getInt(bdfcursor
								.getColumnIndex("ldlSign")));
						nBFd.setRatioSign(bdfcursor.getInt(bdfcursor
								.getColumnIndex("ratioSign")));
						bdfDatas.add(nBFd);
					}
					bdfcursor.moveToNext();
				}
			}
			bdfdbHelper.close();
		}
		// Reversal happens after the database is closed, on the in-memory list only.
		Collections.reverse(bdfDatas);
		return bdfDatas;
	}

	/**
	 * Reads spo2W for unsent rows of the stored card. Each row carries a path string along with pr
	 * and the spo2 value, and the list is returned in reversed cursor order.
	 */
	private List<Spo2Data> checkSpo2Data() {
		SharedPreferences spSet = mContext.getSharedPreferences("isLogin",
				Context.MODE_PRIVATE);
		boolean islogin = false;
		String icCard = null;
		// Unlike some readers, this one does not read "pwd" from preferences; only islogin and
		// icCard are used.
		if (spSet != null) {
			islogin = spSet.getBoolean("islogin", false);
			icCard = spSet.getString("icCard", null);
			if (icCard == null) {
				icCard = "130132";
			}
		}
		List<Spo2Data> spo2List = new ArrayList<Spo2Data>();
		if (!islogin) {
		} else {
			DatabaseHelper spo2dbHelper = new DatabaseHelper(mContext,
					"telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase liteDatabase = spo2dbHelper.getReadableDatabase();
			Cursor spo2cursor = liteDatabase.query("spo2W", new String[] {
					"id", "time", "pr", "spo2", "deviceid", "isup", "path",
					"card", "pswd" }, null, null, null, null, null);
			if (spo2cursor == null || spo2cursor.getCount() == 0) {
			} else {
				spo2cursor.moveToFirst();
				while (!spo2cursor.isAfterLast()) {
					if (isLog) {
						Log.e("isup-------",
								spo2cursor.getInt(spo2cursor.getColumnIndex("id"))
										+ "==="
										+ spo2cursor.getInt(spo2cursor
												.getColumnIndex("isup")));
					}
					// A row is kept when isup is not 1 and its card equals icCard.
					if ((spo2cursor.getInt(spo2cursor.getColumnIndex("isup")) != 1)
							&& spo2cursor.getString(
									spo2cursor.getColumnIndex("card")).equals(
									icCard)) {
						Spo2Data uspo2 = new Spo2Data();
						uspo2.setId(spo2cursor.getInt(spo2cursor
								.getColumnIndex("id")));
						uspo2.setSystemTime(spo2cursor.getLong(spo2cursor
								.getColumnIndex("time")));
						uspo2.setPr(spo2cursor.getInt(spo2cursor
								.getColumnIndex("pr")));
						// The column named "spo2" is stored through setVspo2.
						uspo2.setVspo2(spo2cursor.getInt(spo2cursor
								.getColumnIndex("spo2")));
						uspo2.setDeviceId(spo2cursor.getInt(spo2cursor
								.getColumnIndex("deviceid")));
						uspo2.setIsup(spo2cursor.getInt(spo2cursor
								.getColumnIndex("isup")));
						// The path column is copied as a string with no check on its content.
						uspo2.setPath(spo2cursor.getString(spo2cursor
								.getColumnIndex("path")));
						uspo2.setIccard(spo2cursor.getString(spo2cursor
								.getColumnIndex("card")));
						uspo2.setPwd(spo2cursor.getString(spo2cursor
								.getColumnIndex("pswd")));
						spo2List.add(uspo2);
					}
					spo2cursor.moveToNext();
				}
			}
			spo2dbHelper.close();
		}
		// For example, cursor rows 4, 7 become the list 7, 4.
		Collections.reverse(spo2List);
	
		return spo2List;
	}

	/**
	 * Reads tempW for unsent rows of the stored card. The temperature is kept as a float, and the
	 * list is returned in reversed cursor order.
	 */
	private List<TempData> checkTempData() {
		SharedPreferences spSet = mContext.getSharedPreferences("isLogin",
				Context.MODE_PRIVATE);
		boolean islogin = false;
		String icCard = null;
		if (spSet != null) {
			islogin = spSet.getBoolean("islogin", false);
			icCard = spSet.getString("icCard", null);
			if (icCard == null) {
				icCard = "130132";
			}
		}
		List<TempData> tempDatas = new ArrayList<TempData>();
		if (!islogin) {
		} else {
			DatabaseHelper tempdbHelper = new DatabaseHelper(mContext,
					"telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase tempsqliteDatabase = tempdbHelper
					.getReadableDatabase();
			Cursor tempCursor = tempsqliteDatabase.query("tempW", new String[] {
					"id", "time", "type", "state", "style", "isup", "temp",
					"deviceid", "card", "pswd" }, null, null, null, null, null);
			// A null or empty cursor yields an empty list.
			if (tempCursor == null || tempCursor.getCount() == 0) {
			} else {
				tempCursor.moveToFirst();
				while (!tempCursor.isAfterLast()) {
					if (isLog) {
						Log.e("isup-------",
								tempCursor.getInt(tempCursor.getColumnIndex("id"))
										+ "==="
										+ tempCursor.getInt(tempCursor
												.getColumnIndex("isup")));
					}
					// icCard is non-null whenever this line runs, so a row whose card is null just
					// fails the match.
					if ((tempCursor.getInt(tempCursor.getColumnIndex("isup")) != 1)
							&& icCard.equals(tempCursor.getString(tempCursor
									.getColumnIndex("card")))) {
						TempData temp = new TempData();
						temp.setId(tempCursor.getInt(tempCursor
								.getColumnIndex("id")));
						// Temperature records use setTime for the time column, where the other
						// readers use setSystemTime.
						temp.setTime(tempCursor.getLong(tempCursor
								.getColumnIndex("time")));
						// The temp column is read as a float with no scaling.
						temp.setTemp(tempCursor.getFloat(tempCursor
								.getColumnIndex("temp")));
						temp.setIsup(tempCursor.getInt(tempCursor
								.getColumnIndex("isup")));
						// type, state and style are copied as ints without interpretation here.
						temp.setType(tempCursor.getInt(tempCursor
								.getColumnIndex("type")));
						temp.setState(tempCursor.getInt(tempCursor
								.getColumnIndex("state")));
						temp.setStyle(tempCursor.getInt(tempCursor
								.getColumnIndex("style")));
						temp.setDeviceId(tempCursor.getInt(tempCursor
								.getColumnIndex("deviceid")));
						temp.setIccard(tempCursor.getString(tempCursor
								.getColumnIndex("card")));
						temp.setPwd(tempCursor.getString(tempCursor
								.getColumnIndex("pswd")));
						tempDatas.add(temp);
					}
					tempCursor.moveToNext();
				}
			}
			// Close after the loop, so every cursor read happens while the database is open.
			tempdbHelper.close();
		}
		Collections.reverse(tempDatas);
		return tempDatas;
	}

	/**
	 * Reads gluW for unsent rows of the stored card and returns them in reversed cursor order.
	 * Each row has a single glu value.
	 */
	private List<GluData> checkGluData() {
		SharedPreferences spSet = mContext.getSharedPreferences("isLogin",
				Context.MODE_PRIVATE);
		boolean islogin = false;
		String icCard = null;
		if (spSet != null) {
			islogin = spSet.getBoolean("islogin", false);
			icCard = spSet.getString("icCard", null);
			if (icCard == null) {
				icCard = "130132";
			}
		}
		List<GluData> gluDatas = new ArrayList<GluData>();
		if (!islogin) {
		} else {
			DatabaseHelper gludbHelper = new DatabaseHelper(mContext,
					"telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase glusqliteDatabase = gludbHelper
					.getReadableDatabase();
			Cursor glucursor = glusqliteDatabase.query("gluW", new String[] {
					"id", "time", "glu", "deviceid", "isup", "card", "pswd" },
					null, null, null, null, null);
			if (glucursor == null || glucursor.getCount() == 0) {
			} else {
				glucursor.moveToFirst();
				while (!glucursor.isAfterLast()) {
					if (isLog) {
						Log.e("isup-------",
								glucursor.getInt(glucursor.getColumnIndex("id"))
										+ "==="
										+ glucursor.getInt(glucursor
												.getColumnIndex("isup")));
					}
					// The card comparison is made on icCard, so a null card value in a row gives
					// false rather than a match.
					if ((glucursor.getInt(glucursor.getColumnIndex("isup")) != 1)
							&& icCard.equals(glucursor.getString(glucursor
									.getColumnIndex("card")))) {
						GluData nGlu = new GluData();
						nGlu.setId(glucursor.getInt(glucursor
								.getColumnIndex("id")));
						nGlu.setSystemTime(glucursor.getLong(glucursor
								.getColumnIndex("time")));
						// glu is read as an int with no scaling.
						nGlu.setGlu(glucursor.getInt(glucursor
								.getColumnIndex("glu")));
						nGlu.setIsup(glucursor.getInt(glucursor
								.getColumnIndex("isup")));
						nGlu.setDeviceId(glucursor.getInt(glucursor
								.getColumnIndex("deviceid")));
						nGlu.setIccard(glucursor.getString(glucursor
								.getColumnIndex("card")));
						nGlu.setPwd(glucursor.getString(glucursor
								.getColumnIndex("pswd")));
						gluDatas.add(nGlu);
					}
					glucursor.moveToNext();
				}
			}
			gludbHelper.close();
		}
		// For example, rows with ids 10, 11, 12 are returned as 12, 11, 10.
		Collections.reverse(gluDatas);
		return gluDatas;
	}

	/**
	 * Reads nibpW for unsent rows of the stored card and returns them in reversed cursor order.
	 * Each row carries sbp, dbp, abp and pr.
	 */
	private List<NibpData> checkNibpData() {
		SharedPreferences spSet = mContext.getSharedPreferences("isLogin",
				Context.MODE_PRIVATE);
		boolean islogin = false;
		String icCard = null;
		if (spSet != null) {
			islogin = spSet.getBoolean("islogin", false);
			icCard = spSet.getString("icCard", null);
			spSet.getString("pwd", null);
			if (icCard == null) {
				icCard = "130132";
			}
		}
		List<NibpData> nibpDatas = new ArrayList<NibpData>();
		if (!islogin) {
		} else {
			DatabaseHelper nibpdbHelper = new DatabaseHelper(mContext,
					"telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase liteDatabase = nibpdbHelper.getReadableDatabase();
			Cursor nibpcursor = liteDatabase.query("nibpW", new String[] {
					"id", "time", "sbp", "dbp", "abp", "pr", "deviceid",
					"isup", "card", "pswd" }, null, null, null, null, null);
			if (nibpcursor == null || nibpcursor.getCount() == 0) {
			} else {
				nibpcursor.moveToFirst();
				while (!nibpcursor.isAfterLast()) {
					if (isLog) {
						Log.e("isup-------",
								nibpcursor
										.getInt(nibpcursor.getColumnIndex("id"))
										+ "==="
										+ nibpcursor.getInt(nibpcursor
												.getColumnIndex("isup")));
					}
					// A row is kept when isup is not 1 and its card equals icCard.
					if ((nibpcursor.getInt(nibpcursor.getColumnIndex("isup")) != 1)
							&& nibpcursor.getString(
									nibpcursor.getColumnIndex("card")).equals(
									icCard)) {
						NibpData unibp = new NibpData();
						unibp.setId(nibpcursor.getInt(nibpcursor
								.getColumnIndex("id")));
						unibp.setSystemTime(nibpcursor.getLong(nibpcursor
								.getColumnIndex("time")));
						// sbp, dbp, abp and pr are each read as ints with no scaling.
						unibp.setSbp(nibpcursor.getInt(nibpcursor
								.getColumnIndex("sbp")));
						unibp.setDbp(nibpcursor.getInt(nibpcursor
								.getColumnIndex("dbp")));
						unibp.setAbp(nibpcursor.getInt(nibpcursor
								.getColumnIndex("abp")));
						unibp.setPr(nibpcursor.getInt(nibpcursor
								.getColumnIndex("pr")));
						unibp.setIsup(nibpcursor.getInt(nibpcursor
								.getColumnIndex("isup")));
						unibp.setDeviceId(nibpcursor.getInt(nibpcursor
								.getColumnIndex("deviceid")));
						unibp.setIccard(nibpcursor.getString(nibpcursor
								.getColumnIndex("card")));
						unibp.setPwd(nibpcursor.getString(nibpcursor
								.getColumnIndex("pswd")));

						nibpDatas.add(unibp);
					}
					nibpcursor.moveToNext();
				}
			}
			nibpdbHelper.close();
		}
		// The reversed list is what httpNibpList receives.
		Collections.reverse(nibpDatas);
		return nibpDatas;
	}

	/**
	 * Reads ecgW for unsent rows of the stored card. Each row carries hr and a path string, and
	 * the list is returned in reversed cursor order.
	 */
	private List<EcgData> checkEcgData() {
		SharedPreferences spSet = mContext.getSharedPreferences("isLogin",
				Context.MODE_PRIVATE);
		boolean islogin = false;
		String icCard = null;
		if (spSet != null) {
			islogin = spSet.getBoolean("islogin", false);
			icCard = spSet.getString("icCard", null);
			if (icCard == null) {
				icCard = "130132";
			}
		}

		List<EcgData> ecgList = new ArrayList<EcgData>();
		if (!islogin) {
		} else {
			DatabaseHelper ecgdbHelper = new DatabaseHelper(mContext,
					"telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase liteDatabase = ecgdbHelper.getReadableDatabase();
			Cursor ecgcursor = liteDatabase.query("ecgW", new String[] { "id",
					"time", "hr", "deviceid", "isup", "path", "card", "pswd" },
					null, null, null, null, null);
			// There is no count check here. The cursor starts before the first row, and moveToNext
			// returns false at once on an empty result, so the loop body never runs.
			if (ecgcursor != null) {
				while (ecgcursor.moveToNext()) {
					if (isLog) {
						Log.e("isup-------",
								ecgcursor
										.getInt(ecgcursor.getColumnIndex("id"))
										+ "==="
										+ ecgcursor.getInt(ecgcursor
												.getColumnIndex("isup")));
					}
					// Here the card is checked before isup; a row must pass both tests to be kept.
					if ((ecgcursor.getString(ecgcursor.getColumnIndex("card"))
							.equals(icCard))
							&& (ecgcursor.getInt(ecgcursor
									.getColumnIndex("isup")) != 1)) {
						EcgData uecg = new EcgData();
						uecg.setId(ecgcursor.getInt(ecgcursor
								.getColumnIndex("id")));
						uecg.setSystemTime(ecgcursor.getLong(ecgcursor
								.getColumnIndex("time")));
						uecg.setHr(ecgcursor.getInt(ecgcursor
								.getColumnIndex("hr")));
						uecg.setIsup(ecgcursor.getInt(ecgcursor
								.getColumnIndex("isup")));
						uecg.setDeviceId(ecgcursor.getInt(ecgcursor
								.getColumnIndex("deviceid")));
						// path is copied as a string alongside the heart rate.
						uecg.setPath(ecgcursor.getString(ecgcursor
								.getColumnIndex("path")));
						uecg.setIccard(ecgcursor.getString(ecgcursor
								.getColumnIndex("card")));
						uecg.setPwd(ecgcursor.getString(ecgcursor
								.getColumnIndex("pswd")));
						ecgList.add(uecg);
					}
				}
			}
			ecgdbHelper.close();
		}
		// For example, cursor rows 1, 2 end up as 2, 1 in the list sent by httpEcgNew.
		Collections.reverse(ecgList);
		return ecgList;
	}
}
