/*
 * Shows seven tabs of stored health measurements in a ViewPager and uploads the selected tab's
 * records that are not yet marked as uploaded. The second constructor calls initView to find the
 * tab headers, inflate one page per tab with its Tab* controller and build the adapter, then
 * attaches the pager. Page changes and tab taps keep the header highlight in step with the pager,
 * and onPageSelected records the position in currentIndex. When the network is up, the upload
 * button starts a thread that calls the check*Data method for currentIndex and passes its list to
 * HttpRequestTool with mHandler, which shows the result alert. Each check*Data method reads the
 * login flag and card from preferences, keeps only that card's rows whose isup is not 1, and
 * returns them in reverse read order.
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
import com.telronia.android.viewtab.control.TabUrine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A BasePage whose tab order is a fixed contract: index 0 to 6 is ECG, Glu, Nibp, Spo2, Urine,
 * BloodFat, Body in mTextViews, mViews, the page-change switch and the upload switch alike.
 */
public class HistoryPagecopy extends BasePage implements View.OnClickListener {

    public SwipeListView mListView;
    private View mHistroyview;
    private ActivityInterface mAif;
    private Context mContext;// 上下文

    public static int mNumber;

    /**
     * Passed to every Tab* controller built in initView; it stays null when the four-argument
     * constructor with devType is used.
     */
    private MainActivity mMainActivity;

    // ---------------------View
    private View mEcgView,mGluView,mNibpView,mSpo2View,mUrineView,mBloodFatView,mBodyView;
    private LayoutInflater mInflater;

    /**
     * Header labels for the seven tabs, also kept in mTextViews so they can be looped over and
     * indexed by pager position.
     */
    private TextView mbtnEcgText,mbtnGluText,mbtnNibpText,mbtnSpo2Text,mbtnUrineText,mbtnBloodFatText,mbtnBodyText;
    /**
     * Clickable header areas; their selected state marks the active tab, and each one's click
     * handler moves the pager.
     */
    private View mbtnEcg,mbtnGlu,mbtnNibp,mbtnSpo2,mbtnUrine,mbtnBloodFat,mbtnBody;

    /**
     * Header labels in pager order, so index i here belongs to page i in mViews.
     */
    private List<TextView> mTextViews;

    /**
     * Page views in the same order as mTextViews; the adapter serves these same instances rather
     * than creating new ones.
     */
    private List<View> mViews;
    private PagerAdapter mPagerAdapter;

    /**
     * Controllers for the seven pages, each given its inflated page view in initView and held here
     * for the life of the page.
     */
    private TabEcg mTabEcgCtrl;
    private TabGlu mTabGluCtrl;
    private TabNibp mTabNibpCtrl;
    private TabSpo2 mTabSpo2Ctrl;
    private TabUrine mTabUrineCtrl;
    private TabBloodFat mTabBloodFatCtrl;
    private TabBody mTabBodyCtrl;

    private ViewPager mViewPager;

    /**
     * Starts at 0, which matches the ECG page shown first, because ViewPager does not call
     * onPageSelected for the initial item; onClick reads it to choose which table to upload.
     */
    private int currentIndex;

    /**
     * Stores the context, view and interface only; devType is not used, and initView is not
     * called, so the tab lists, pager and controllers stay unset with this constructor.
     */
    public HistoryPagecopy(Context context, View v, ActivityInterface aif, String devType) {
        super(context, v, aif);
        this.mContext = context;
        this.mAif = aif;
        mHistroyview = v;
    }

    /**
     * initView must run before setAdapter because it creates mPagerAdapter, and before any page
     * change because the listener indexes into mTextViews.
     */
    public HistoryPagecopy(Context context, View v, ActivityInterface aif, MainActivity mainActivity) {
        super(context, v, aif);
        this.mContext = context;
        this.mAif = aif;
        mHistroyview = v;
        this.mMainActivity = mainActivity;
        initView();

        // Both title-bar buttons send their clicks to this class's onClick, which tells them apart
        // by view id.
        ImageView btn_back = (ImageView) v.findViewById(R.id.titlebar_history_btn_back);
        btn_back.setOnClickListener(this);

        Button btn_check = (Button) v.findViewById(R.id.titlebar_history_btn_test);
        btn_check.setOnClickListener(this);

        mViewPager = (ViewPager) v.findViewById(R.id.vHistoryPager);
        mViewPager.setAdapter(mPagerAdapter);
        // Each page change clears every header and then highlights the one for the new position; a
        // position outside 0 to 6 would only clear them.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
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
                }
                // This is the only place currentIndex changes, so swiping, or a tab tap that moves
                // the pager to another page, decides what the upload button sends.
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Greys every header label with #808080 and deselects every tab area, so callers can highlight
     * exactly one tab afterwards.
     */
    protected void resetTabBtn() {
        int length = mTextViews.size();
        for (int i = 0; i < length; i++) {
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
    }

    /**
     * Adds the views to both lists in the fixed tab order; adding, removing or reordering a tab
     * means changing that order here and in both switches together.
     */
    public void initView(){
        mTextViews = new ArrayList<TextView>();
        mbtnEcgText = (TextView)mHistroyview.findViewById(R.id.tab_text_ecg);
        mTextViews.add(mbtnEcgText);
        mbtnGluText = (TextView)mHistroyview.findViewById(R.id.tab_text_glu);
        mTextViews.add(mbtnGluText);
        mbtnNibpText = (TextView)mHistroyview.findViewById(R.id.tab_text_nibp);
        mTextViews.add(mbtnNibpText);
        mbtnSpo2Text = (TextView)mHistroyview.findViewById(R.id.tab_text_spo2);
        mTextViews.add(mbtnSpo2Text);
        mbtnUrineText = (TextView)mHistroyview.findViewById(R.id.tab_text_urine);
        mTextViews.add(mbtnUrineText);
        mbtnBloodFatText = (TextView)mHistroyview.findViewById(R.id.tab_text_bloodfat);
        mTextViews.add(mbtnBloodFatText);
        mbtnBodyText = (TextView)mHistroyview.findViewById(R.id.tab_text_body);
        mTextViews.add(mbtnBodyText);
        mbtnEcg = mHistroyview.findViewById(R.id.tab_btn_ecg_click);
        // Clears the headers, highlights ECG and moves the pager to page 0; if the page actually
        // changes, onPageSelected then reapplies the highlight and sets currentIndex.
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
        mbtnGlu = mHistroyview.findViewById(R.id.tab_btn_glu_click);
        // Same as the ECG handler but for page 1; the selected and text state set here is replaced
        // by onPageSelected when the pager moves.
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
        mbtnNibp = mHistroyview.findViewById(R.id.tab_btn_nibp_click);
        // Moves to page 2 after highlighting the Nibp tab; currentIndex changes only through the
        // resulting onPageSelected call.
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
        mbtnSpo2 = mHistroyview.findViewById(R.id.tab_btn_spo2_click);
        // Moves to page 3 after highlighting the Spo2 tab.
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
        mbtnUrine = mHistroyview.findViewById(R.id.tab_btn_urine_click);
        // Moves the pager to page 4; when the page changes, onPageSelected clears all headers and
        // highlights the urine tab.
        mbtnUrine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextViews.get(4).setSelected(false);
                mTextViews.get(4).setTextColor(Color.BLACK);
                mbtnSpo2.setSelected(true);
                mViewPager.setCurrentItem(4);
            }
        });
        mbtnBloodFat = mHistroyview.findViewById(R.id.tab_btn_bloodfat_click);
        // Moves the pager to page 5; the highlight from onPageSelected applies once the page
        // changes.
        mbtnBloodFat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextViews.get(5).setSelected(false);
                mTextViews.get(5).setTextColor(Color.BLACK);
                mbtnBloodFat.setSelected(true);
                mViewPager.setCurrentItem(5);
            }
        });
        mbtnBody = mHistroyview.findViewById(R.id.tab_btn_body_click);
        // Moves the pager to page 6, the last tab; onPageSelected then highlights the Body header.
        mbtnBody.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextViews.get(6).setSelected(false);
                mTextViews.get(6).setTextColor(Color.BLACK);
                mbtnBody.setSelected(true);
                mViewPager.setCurrentItem(6);
            }
        });

        // Each layout is inflated with no parent so the adapter can add it to the pager later; a
        // view may have only one parent at a time.
        mViews = new ArrayList<View>();
        mEcgView = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_ecg, null);
        // The ECG controller alone also receives the activity interface, and its argument order
        // differs from the other six controllers.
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
        mViews.add(mEcgView);
        mViews.add(mGluView);
        mViews.add(mNibpView);
        mViews.add(mSpo2View);
        mViews.add(mUrineView);
        mViews.add(mBloodFatView);
        mViews.add(mBodyView);

        // All seven page views stay alive in mViews: instantiateItem adds the stored view to the
        // pager and returns it as the page key, and destroyItem detaches it, so the same instance
        // can be added again later.
        mPagerAdapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = mViews.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison works because instantiateItem returns the view itself as the
                // key object.
                return view == object;
            }

            @Override
            public int getCount() {
                // The page count comes from mViews, so the pager has exactly the seven views added
                // above.
                return mViews.size();
            }
        };
        // Sets the first tab's highlight by hand, since no page-selected event fires for the page
        // shown at start.
        mbtnEcg.setSelected(true);
        mTextViews.get(0).setTextColor(Color.BLACK);
    }

    /**
     * Lifecycle hooks from BasePage that this page leaves empty.
     */
    @Override
    public void onAttachedToWindow(int currIndex, int lastIndex) {

    }

    @Override
    public void onAnimationEnd(Animation animation, int fromFlag) {
    }

    /**
     * Hands the ECG record unchanged to SetClickEcgData; nothing else in this class reads it.
     */
    public void TransmitEcgDataObj(EcgData ecgData) {
        SetClickEcgData(ecgData);
    }

    @Override
    public void onDetachedFromWindow(int nextIndex) {
    }

    /**
     * A constant page slot, unrelated to currentIndex or the tab order.
     */
    @Override
    public int getMyViewPosition() {
        return 4;
    }

    /**
     * Asks the activity interface to return to the previous page, passing 1 as-is, with the
     * push-right enter and exit animations.
     */
    private void goBack() {
        mAif.showPrevious(1, MAnimation.push_right_in, MAnimation.push_right_out);
    }

    /**
     * Every key, not only Back, triggers goBack, and returning true marks the event as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        goBack();
        return true;
    }

    @Override
    public void onStart() {

    }

    /**
     * Handles only the back and upload buttons; any other view id falls through to default and
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_history_btn_back:
                goBack();
                break;
            case R.id.titlebar_history_btn_test:
                Log.e("========","点击上传！！！！！！");
                // The network is checked once on the UI thread before any thread is started; when
                // offline, only an alert is shown and no database read happens.
                if (Tools.checkNet(mContext)) {

                    // The database read and the HTTP call run on a new thread so the UI thread is
                    // not blocked, and a new thread is started on every tap; currentIndex is read
                    // when the button is tapped.
                    if(currentIndex == 0){
                        Thread mEcgthread = new Thread() {
                            @Override
                            public void run() {
                                List<EcgData> ecglist = checkEcgData();
                                // The list may be empty when the user is not logged in or has
                                // nothing pending, and it is passed on as it is; results come back
                                // to mHandler.
                                HttpRequestTool.httpEcgNew(ecglist, mContext, mHandler);
                                // Thread.run on a thread made without a Runnable does nothing, so
                                // this call has no effect after the upload.
                                super.run();
                            }
                        };
                        mEcgthread.start();

                    }else if(currentIndex == 1){
                        Thread mGluthread = new Thread() {
                            @Override
                            public void run() {
                                List<GluData> glulist = checkGluData();
                                // Same flow as ECG for page 1: glucose rows from the local table
                                // go to the glucose list upload.
                                HttpRequestTool.httpGluList(glulist, mContext, mHandler);
                                super.run();
                            }
                        };
                        mGluthread.start();

                    }else if(currentIndex == 2){
                        Thread mNibpthread = new Thread() {
                            @Override
                            public void run() {
                                List<NibpData> nibplist = checkNibpData();
                                // Page 2 sends blood pressure rows to the Nibp list upload.
                                HttpRequestTool.httpNibpList(nibplist, mContext, mHandler);
                                super.run();
                            }
                        };
                        mNibpthread.start();

                    }else if(currentIndex == 3){
                        Thread mSpo2thread = new Thread() {
                            @Override
                            public void run() {
                                List<Spo2Data> spo2list = checkSpo2Data();
                                // Page 3 sends Spo2 rows; each record also carries the stored path
                                // value.
                                HttpRequestTool.httpSpo2List(spo2list, mContext, mHandler);
                                super.run();
                            }
                        };
                        mSpo2thread.start();

                    }else if(currentIndex == 4){
                        Thread mUrinethread = new Thread() {
                            @Override
                            public void run() {
                                List<UrineData> urinelist = checkUrineData();
                                // Page 4 sends urine rows to the urine list upload.
                                HttpRequestTool.httpUrineList(urinelist, mContext, mHandler);
                                super.run();
                            }
                        };
                        mUrinethread.start();

                    }else if(currentIndex == 5){
                        Thread mBDFthread = new Thread() {
                            @Override
                            public void run() {
                                List<BloodfatData> bfdlist = checkBdfData();
                                // Page 5 sends blood fat rows, including their Sign columns.
                                HttpRequestTool.httpBDFList(bfdlist, mContext, mHandler);
                                super.run();
                            }
                        };
                        mBDFthread.start();

                    }else if(currentIndex == 6){
                        Thread mBodthread = new Thread() {
                            @Override
                            public void run() {
                                List<BodyData> bodylist = checkBodyData();
                                // Page 6 sends body rows to the body list upload.
                                HttpRequestTool.httpBodyList(bodylist, mContext, mHandler);
                                super.run();
                            }
                        };
                        mBodthread.start();

                    }
                } else {
                    mAif.showAlert(R.string.toast_net_failed_checkout_mobile);
                }

                break;

            default:
                break;
        }
    }

    /**
     * The handler is created on the thread that builds this page, so upload results arrive there.
     * UPLOAD_SUCCESS shows the upload alert and UPLOAD_FAILED shows the upload error alert; any
     * other code is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what codes are HttpRequestTool's constants, sent by the upload calls that were
            // given this handler.
            switch (msg.what) {
                case HttpRequestTool.UPLOAD_SUCCESS:
                    mAif.showAlert(R.string.toast_upload);
                    break;

                case HttpRequestTool.UPLOAD_FAILED:
                    mAif.showAlert(R.string.toast_upload_err);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * @return 身体数据list
     */
    private List<BodyData> checkBodyData() {
        // Assigned only on the logged-in path, where a query result is read.
        Cursor bodycursor = null;
        // Login state and card come from the private preferences file named isLogin; if the
        // preferences object is null, the defaults below stay in force.
        SharedPreferences sp = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean mIslogin = false;
        // Fallback card used when no icCard is stored; rows are matched against whichever card
        // ends up here.
        String icCard = "130132";
        if (sp != null) {
            mIslogin = sp.getBoolean("islogin", false);
            String card = sp.getString("icCard", null);
            sp.getString("pwd", null);
            if (card != null) {
                icCard = card;
            } else {
                icCard = "130132";// 一个有效卡号
            }
        }
        // Returned empty without opening the database when the user is not logged in.
        List<BodyData> bodyDatas = new ArrayList<BodyData>();
        if (mIslogin) {
            // Opens the "telroniaW" database at version 27. Every check*Data method passes the same
            // name and version to DatabaseHelper.
            DatabaseHelper bodydbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
            // A read-only handle is enough because this method only queries.
            SQLiteDatabase bodysqliteDatabase = bodydbHelper.getReadableDatabase();
            // No selection or ORDER BY: every row is fetched and filtering happens in Java, so the
            // order is whatever SQLite returns.
            bodycursor = bodysqliteDatabase.query("bodyW", new String[] { "id", "time", "height", "weight", "age", "sex", "gro", "imp", "fat",
                    "muscle", "water", "skl", "ifat", "bmi", "bmr", "deviceid", "isup", "card", "pswd" }, null, null, null, null, null);
            // A null or empty cursor skips the loop, leaving the list empty.
            if (bodycursor != null && bodycursor.getCount() != 0) {
                for (bodycursor.moveToFirst(); !bodycursor.isAfterLast(); bodycursor.moveToNext()) {
                    int isup = bodycursor.getInt(bodycursor.getColumnIndex("isup"));
                    String card = bodycursor.getString(bodycursor.getColumnIndex("card"));
                    // Skips rows already uploaded (isup 1) and rows for another card; for a stored
                    // card A, rows (isup 0, A), (1, A) and (0, B) keep only the first.
                    if (isup == 1 || !card.equals(icCard)) {
                        continue;
                    } else {
                        // Copies every queried column into the record, with the measurement
                        // columns read as int and time read as long.
                        BodyData nbody = new BodyData();
                        nbody.setId(bodycursor.getInt(bodycursor.getColumnIndex("id")));
                        nbody.setSystemTime(bodycursor.getLong(bodycursor.getColumnIndex("time")));
                        nbody.setHeight(bodycursor.getInt(bodycursor.getColumnIndex("height")));
                        nbody.setWeight(bodycursor.getInt(bodycursor.getColumnIndex("weight")));
                        nbody.setAge(bodycursor.getInt(bodycursor.getColumnIndex("age")));
                        nbody.setSex(bodycursor.getInt(bodycursor.getColumnIndex("sex")));
                        nbody.setGro(bodycursor.getInt(bodycursor.getColumnIndex("gro")));
                        nbody.setImp(bodycursor.getInt(bodycursor.getColumnIndex("imp")));
                        nbody.setFat(bodycursor.getInt(bodycursor.getColumnIndex("fat")));
                        nbody.setMuscle(bodycursor.getInt(bodycursor.getColumnIndex("muscle")));
                        nbody.setWater(bodycursor.getInt(bodycursor.getColumnIndex("water")));
                        nbody.setSkl(bodycursor.getInt(bodycursor.getColumnIndex("skl")));
                        nbody.setIfat(bodycursor.getInt(bodycursor.getColumnIndex("ifat")));
                        nbody.setBmi(bodycursor.getInt(bodycursor.getColumnIndex("bmi")));
                        nbody.setBmr(bodycursor.getInt(bodycursor.getColumnIndex("bmr")));
                        nbody.setDeviceId(bodycursor.getInt(bodycursor.getColumnIndex("deviceid")));
                        nbody.setIsup(bodycursor.getInt(bodycursor.getColumnIndex("isup")));
                        nbody.setIccard(bodycursor.getString(bodycursor.getColumnIndex("card")));
                        nbody.setPwd(bodycursor.getString(bodycursor.getColumnIndex("pswd")));
                        bodyDatas.add(nbody);
                    }
                }
            }
            // Closes the cursor, then the helper, which closes the database it opened.
            bodycursor.close();
            bodydbHelper.close();
        }
        // Reverses the read order, so reading ids 1, 2, 3 returns them as 3, 2, 1.
        Collections.reverse(bodyDatas);// 首尾调换后都变成尾部在上，顶部在下
        return bodyDatas;
    }

    /**
     * @return 尿液数据list
     */
    private List<UrineData> checkUrineData() {
        // Follows the same login check, filter and reverse steps as checkBodyData, over the urine
        // table.
        Cursor urinecursor = null;
        SharedPreferences sp = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean mIslogin = false;
        String icCard = "130132";
        if (sp != null) {
            mIslogin = sp.getBoolean("islogin", false);
            String card = sp.getString("icCard", null);
            sp.getString("pwd", null);
            if (card != null) {
                icCard = card;
            } else {
                icCard = "130132";// 一个有效卡号
            }
        }
        // Empty when not logged in, as with the other check methods.
        List<UrineData> urineDatas = new ArrayList<UrineData>();
        if (mIslogin) {
            DatabaseHelper urinedbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
            SQLiteDatabase urinedb = urinedbHelper.getReadableDatabase();
            // Fetches all urine rows; the eleven test columns from sg to vc are copied as int
            // values.
            urinecursor = urinedb.query("urineW", new String[] { "id", "time", "sg", "ph", "pro", "glu", "ket", "bil", "ubg", "nit", "leu",
                    "bld", "vc", "deviceid", "isup", "card", "pswd" }, null, null, null, null, null);
            if (urinecursor != null && urinecursor.getCount() != 0) {
                for (urinecursor.moveToFirst(); !urinecursor.isAfterLast(); urinecursor.moveToNext()) {
                    // Logs each row's id and isup before filtering, including rows that are
                    // skipped.
                    Log.e("isup-------", urinecursor.getInt(urinecursor.getColumnIndex("id")) + "===" + urinecursor.getInt(urinecursor.getColumnIndex("isup")));
                    int isup = urinecursor.getInt(urinecursor.getColumnIndex("isup"));
                    String card = urinecursor.getString(urinecursor.getColumnIndex("card"));
                    // Keeps only rows with isup other than 1 whose card equals the stored card.
                    if (isup == 1 || !card.equals(icCard)) {
                        continue;
                    } else {
                        UrineData nurine = new UrineData();
                        nurine.setId(urinecursor.getInt(urinecursor.getColumnIndex("id")));
                        nurine.setSystemTime(urinecursor.getLong(urinecursor.getColumnIndex("time")));
                        nurine.setSg(urinecursor.getInt(urinecursor.getColumnIndex("sg")));
                        nurine.setPh(urinecursor.getInt(urinecursor.getColumnIndex("ph")));
                        nurine.setPro(urinecursor.getInt(urinecursor.getColumnIndex("pro")));
                        nurine.setGlu(urinecursor.getInt(urinecursor.getColumnIndex("glu")));
                        nurine.setKet(urinecursor.getInt(urinecursor.getColumnIndex("ket")));
                        nurine.setBil(urinecursor.getInt(urinecursor.getColumnIndex("bil")));
                        nurine.setUbg(urinecursor.getInt(urinecursor.getColumnIndex("ubg")));
                        nurine.setNit(urinecursor.getInt(urinecursor.getColumnIndex("nit")));
                        nurine.setLeu(urinecursor.getInt(urinecursor.getColumnIndex("leu")));
                        nurine.setBld(urinecursor.getInt(urinecursor.getColumnIndex("bld")));
                        nurine.setVc(urinecursor.getInt(urinecursor.getColumnIndex("vc")));
                        nurine.setDeviceId(urinecursor.getInt(urinecursor.getColumnIndex("deviceid")));
                        nurine.setIsup(urinecursor.getInt(urinecursor.getColumnIndex("isup")));
                        nurine.setIccard(urinecursor.getString(urinecursor.getColumnIndex("card")));
                        nurine.setPwd(urinecursor.getString(urinecursor.getColumnIndex("pswd")));
                        urineDatas.add(nurine);
                    }
                }
            }
            // Closes the helper and its database once all rows have been copied.
            urinedbHelper.close();
        }
        // Puts the last row read first, matching the other check methods.
        Collections.reverse(urineDatas);// 首尾调换后都变成尾部在上，顶部在下
        return urineDatas;
    }

    /**
     * @return 血脂数据list
     */
    private List<BloodfatData> checkBdfData() {
        // Same login check, card filter and reverse steps as the other check methods, over the
        // blood fat table.
        Cursor bdfcursor = null;
        SharedPreferences sp = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean mIslogin = false;
        String icCard = "130132";
        if (sp != null) {
            mIslogin = sp.getBoolean("islogin", false);
            String card = sp.getString("icCard", null);
            sp.getString("pwd", null);
            if (card != null) {
                icCard = card;
            } else {
                icCard = "130132";// 一个有效卡号
            }
        }
        List<BloodfatData> bdfDatas = new ArrayList<BloodfatData>();
        if (mIslogin) {
            DatabaseHelper bdfdbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
            SQLiteDatabase bdfsqliteDatabase = bdfdbHelper.getReadableDatabase();
            // Besides the five values, the query reads five matching Sign columns, which are
            // copied as int into the record.
            bdfcursor = bdfsqliteDatabase.query("bdfW", new String[] { "id", "time", "chol", "hdlc", "trig", "ldl", "ratio", "deviceid", "isup",
                    "card", "pswd", "cholSign", "hdlcSign", "trigSign", "ldlSign", "ratioSign" }, null, null, null, null, null);
            if (bdfcursor != null && bdfcursor.getCount() != 0) {
                for (bdfcursor.moveToFirst(); !bdfcursor.isAfterLast(); bdfcursor.moveToNext()) {
                    Log.e("isup-------", bdfcursor.getInt(bdfcursor.getColumnIndex("id")) + "===" + bdfcursor.getInt(bdfcursor.getColumnIndex("isup")));
                    int isup = bdfcursor.getInt(bdfcursor.getColumnIndex("isup"));
                    String card = bdfcursor.getString(bdfcursor.getColumnIndex("card"));
                    // The same filter: a pending row (isup not 1) for the current card is kept,
                    // and any other row is skipped.
                    if (isup == 1 || !card.equals(icCard)) {
                        continue;
                    } else {
                        BloodfatData nBFd = new BloodfatData();
                        nBFd.setId(bdfcursor.getInt(bdfcursor.getColumnIndex("id")));
                        nBFd.setSystemTime(bdfcursor.getLong(bdfcursor.getColumnIndex("time")));
                        nBFd.setChol(bdfcursor.getInt(bdfcursor.getColumnIndex("chol")));
                        nBFd.setHdlc(bdfcursor.getInt(bdfcursor.getColumnIndex("hdlc")));
                        nBFd.setTrig(bdfcursor.getInt(bdfcursor.getColumnIndex("trig")));
                        nBFd.setLdl(bdfcursor.getInt(bdfcursor.getColumnIndex("ldl")));
                        nBFd.setRatio(bdfcursor.getInt(bdfcursor.getColumnIndex("ratio")));
                        nBFd.setIsup(bdfcursor.getInt(bdfcursor.getColumnIndex("isup")));
                        nBFd.setDeviceId(bdfcursor.getInt(bdfcursor.getColumnIndex("deviceid")));
                        nBFd.setIccard(bdfcursor.getString(bdfcursor.getColumnIndex("card")));
                        nBFd.setPwd(bdfcursor.getString(bdfcursor.getColumnIndex("pswd")));
                        nBFd.setCholSign(bdfcursor.getInt(bdfcursor.getColumnIndex("cholSign")));
                        nBFd.setHdlcSign(bdfcursor.getInt(bdfcursor.getColumnIndex("hdlcSign")));
                        nBFd.setTrigSign(bdfcursor.getInt(bdfcursor.getColumnIndex("trigSign")));
                        nBFd.setLdlSign(bdfcursor.getInt(bdfcursor.getColumnIndex("ldlSign")));
                        nBFd.setRatioSign(bdfcursor.getInt(bdfcursor.getColumnIndex("ratioSign")));
                        bdfDatas.add(nBFd);
                    }
                }
            }
            // The helper is closed after the loop, and the rows copied into the list remain usable
            // afterwards.
            bdfdbHelper.close();
        }
        // Reversed so the last row read comes first.
        Collections.reverse(bdfDatas);// 首尾调换后都变成尾部在上，顶部在下
        return bdfDatas;
    }

    /**
     * @return 血氧数据list
     */
    private List<Spo2Data> checkSpo2Data() {
        // Unlike the body, urine and blood fat methods, this one does not read the stored pwd.
        Cursor spo2cursor = null;
        SharedPreferences sp = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean mIslogin = false;
        String icCard = "130132";
        if (sp != null) {
            mIslogin = sp.getBoolean("islogin", false);
            String card = sp.getString("icCard", null);
            if (card != null) {
                icCard = card;
            } else {
                icCard = "130132";// 一个有效卡号
            }
        }
        List<Spo2Data> spo2List = new ArrayList<Spo2Data>();
        if (mIslogin) {
            DatabaseHelper spo2dbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
            SQLiteDatabase spo2sqliteDatabase = spo2dbHelper.getReadableDatabase();
            // Reads pulse, Spo2 value and the stored path for each row; the spo2 column goes into
            // setVspo2.
            spo2cursor = spo2sqliteDatabase.query("spo2W", new String[] { "id", "time", "pr", "spo2", "deviceid", "isup", "path", "card", "pswd",
                     }, null, null, null, null, null);
            if (spo2cursor != null && spo2cursor.getCount() != 0) {
                for (spo2cursor.moveToFirst(); !spo2cursor.isAfterLast(); spo2cursor.moveToNext()) {
                    Log.e("isup-------", spo2cursor.getInt(spo2cursor.getColumnIndex("id")) + "===" + spo2cursor.getInt(spo2cursor.getColumnIndex("isup")));
                    int isup = spo2cursor.getInt(spo2cursor.getColumnIndex("isup"));
                    String card = spo2cursor.getString(spo2cursor.getColumnIndex("card"));
                    // Skips uploaded rows and rows for another card, so the records built after
                    // this guard are all pending ones for the current card.
                    if (isup == 1 || !card.equals(icCard)) {
                        continue;
                    }
                    Spo2Data uspo2 = new Spo2Data();
                    uspo2.setId(spo2cursor.getInt(spo2cursor.getColumnIndex("id")));
                    uspo2.setSystemTime(spo2cursor.getLong(spo2cursor.getColumnIndex("time")));
                    uspo2.setPr(spo2cursor.getInt(spo2cursor.getColumnIndex("pr")));
                    uspo2.setVspo2(spo2cursor.getInt(spo2cursor.getColumnIndex("spo2")));
                    uspo2.setDeviceId(spo2cursor.getInt(spo2cursor.getColumnIndex("deviceid")));
                    uspo2.setIsup(spo2cursor.getInt(spo2cursor.getColumnIndex("isup")));
                    uspo2.setPath(spo2cursor.getString(spo2cursor.getColumnIndex("path")));
                    uspo2.setIccard(spo2cursor.getString(spo2cursor.getColumnIndex("card")));
                    uspo2.setPwd(spo2cursor.getString(spo2cursor.getColumnIndex("pswd")));
                    spo2List.add(uspo2);
                }
            }
            // Closes the helper after copying; the list is then reversed like the others.
            spo2dbHelper.close();
        }
        Collections.reverse(spo2List);// 首尾调换后都变成尾部在上，顶部在下
        return spo2List;
    }

    /**
     * @return 血糖数据list
     */
    private List<GluData> checkGluData() {
        // Same flow as the Spo2 method, over the glucose table with a single glu value per row.
        Cursor glucursor = null;
        SharedPreferences sp = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean mIslogin = false;
        String icCard = "130132";
        if (sp != null) {
            mIslogin = sp.getBoolean("islogin", false);
            String card = sp.getString("icCard", null);
            if (card != null) {
                icCard = card;
            } else {
                icCard = "130132";// 一个有效卡号
            }
        }
        List<GluData> gluDatas = new ArrayList<GluData>();
        if (mIslogin) {
            DatabaseHelper gludbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
            SQLiteDatabase glusqliteDatabase = gludbHelper.getReadableDatabase();
            // Fetches every glucose row; card filtering happens in the loop below.
            glucursor = glusqliteDatabase.query("gluW", new String[] { "id", "time", "glu", "deviceid", "isup", "card", "pswd" }, null, null,
                    null, null, null);
            if (glucursor != null && glucursor.getCount() != 0) {
                for (glucursor.moveToFirst(); !glucursor.isAfterLast(); glucursor.moveToNext()) {
                    Log.e("isup-------", glucursor.getInt(glucursor.getColumnIndex("id")) + "===" + glucursor.getInt(glucursor.getColumnIndex("isup")));
                    int isup = glucursor.getInt(glucursor.getColumnIndex("isup"));
                    String card = glucursor.getString(glucursor.getColumnIndex("card"));
                    // Comparing from icCard means a row whose card column is NULL is skipped
                    // instead of being dereferenced.
                    if (isup == 1 || !icCard.equals(card)) {
                        continue;
                    }
                    GluData nGlu = new GluData();
                    nGlu.setId(glucursor.getInt(glucursor.getColumnIndex("id")));
                    nGlu.setSystemTime(glucursor.getLong(glucursor.getColumnIndex("time")));
                    nGlu.setGlu(glucursor.getInt(glucursor.getColumnIndex("glu")));
                    nGlu.setIsup(glucursor.getInt(glucursor.getColumnIndex("isup")));
                    nGlu.setDeviceId(glucursor.getInt(glucursor.getColumnIndex("deviceid")));
                    nGlu.setIccard(glucursor.getString(glucursor.getColumnIndex("card")));
                    nGlu.setPwd(glucursor.getString(glucursor.getColumnIndex("pswd")));
                    gluDatas.add(nGlu);
                }
            }
            // Closes the helper and its database after the loop.
            gludbHelper.close();
        }
        Collections.reverse(gluDatas);// 首尾调换后都变成尾部在上，顶部在下
        return gluDatas;
    }

    /**
     * @return 无创血压list
     */
    private List<NibpData> checkNibpData() {
        // Same login check and fallback card as the other check methods; the pwd read here does
        // not change the result.
        Cursor nibpcursor = null;
        SharedPreferences sp = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean mIslogin = false;
        String icCard = "130132";
        if (sp != null) {
            mIslogin = sp.getBoolean("islogin", false);
            String card = sp.getString("icCard", null);
            sp.getString("pwd", null);
            if (card != null) {
                icCard = card;
            } else {
                icCard = "130132";// 一个有效卡号
            }
        }
        List<NibpData> nibpDatas = new ArrayList<NibpData>();
        if (mIslogin) {
            DatabaseHelper nibpdbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
            SQLiteDatabase nibpsqliteDatabase = nibpdbHelper.getReadableDatabase();
            // Fetches systolic, diastolic, mean pressure and pulse for every row.
            nibpcursor = nibpsqliteDatabase.query("nibpW", new String[] { "id", "time", "sbp", "dbp", "abp", "pr", "deviceid", "isup", "card",
                    "pswd" }, null, null, null, null, null);
            if (nibpcursor != null && nibpcursor.getCount() != 0) {
                for (nibpcursor.moveToFirst(); !nibpcursor.isAfterLast(); nibpcursor.moveToNext()) {
                    Log.e("isup-------", nibpcursor.getInt(nibpcursor.getColumnIndex("id")) + "===" + nibpcursor.getInt(nibpcursor.getColumnIndex("isup")));
                    int isup = nibpcursor.getInt(nibpcursor.getColumnIndex("isup"));
                    String card = nibpcursor.getString(nibpcursor.getColumnIndex("card"));
                    // Keeps only pending rows (isup not 1) for the current card.
                    if (isup == 1 || !card.equals(icCard)) {
                        continue;
                    } else {
                        NibpData unibp = new NibpData();
                        unibp.setId(nibpcursor.getInt(nibpcursor.getColumnIndex("id")));
                        unibp.setSystemTime(nibpcursor.getLong(nibpcursor.getColumnIndex("time")));
                        unibp.setSbp(nibpcursor.getInt(nibpcursor.getColumnIndex("sbp")));
                        unibp.setDbp(nibpcursor.getInt(nibpcursor.getColumnIndex("dbp")));
                        unibp.setAbp(nibpcursor.getInt(nibpcursor.getColumnIndex("abp")));
                        unibp.setPr(nibpcursor.getInt(nibpcursor.getColumnIndex("pr")));
                        unibp.setIsup(nibpcursor.getInt(nibpcursor.getColumnIndex("isup")));
                        unibp.setDeviceId(nibpcursor.getInt(nibpcursor.getColumnIndex("deviceid")));
                        unibp.setIccard(nibpcursor.getString(nibpcursor.getColumnIndex("card")));
                        unibp.setPwd(nibpcursor.getString(nibpcursor.getColumnIndex("pswd")));
                        nibpDatas.add(unibp);
                    }
                }
            }
            // Closes the helper and its database before the list is reversed and returned.
            nibpdbHelper.close();
        }
        Collections.reverse(nibpDatas);// 首尾调换后都变成尾部在上，顶部在下
        return nibpDatas;
    }

    /**
     * @return 心电数据list
     */
    private List<EcgData> checkEcgData() {
        // Reads login state and card like the other check methods, but walks the cursor with
        // moveToNext instead of a count check.
        Cursor ecgcursor = null;
        SharedPreferences sp = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean mIslogin = false;
        String icCard = "130132";
        if (sp != null) {
            mIslogin = sp.getBoolean("islogin", false);
            String card = sp.getString("icCard", null);
            if (card != null) {
                icCard = card;
            } else {
                icCard = "130132";// 一个有效卡号
            }
        }
        List<EcgData> ecgList = new ArrayList<EcgData>();
        if (mIslogin) {
            DatabaseHelper ecgdbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
            SQLiteDatabase ecgsqliteDatabase = ecgdbHelper.getReadableDatabase();
            // The path column is copied into each ECG record together with heart rate and device
            // id.
            ecgcursor = ecgsqliteDatabase.query("ecgW", new String[] { "id", "time", "hr", "deviceid", "isup", "path", "card",
                    "pswd" }, null, null, null, null, null);
            if (ecgcursor != null) {
                // A new cursor starts before the first row, so moveToNext visits every row, and an
                // empty cursor simply ends the loop.
                while (ecgcursor.moveToNext()) {
                    Log.e("isup-------", ecgcursor.getInt(ecgcursor.getColumnIndex("id")) + "===" + ecgcursor.getInt(ecgcursor.getColumnIndex("isup")));
                    String card = ecgcursor.getString(ecgcursor.getColumnIndex("card"));
                    // The same rule as the other methods, written as a positive test: the card
                    // matches and isup is not 1.
                    if (card.equals(icCard) && ecgcursor.getInt(ecgcursor.getColumnIndex("isup")) != 1) {
                        EcgData uecg = new EcgData();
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
                }
            }
            // Closes the helper once all matching rows have been copied.
            ecgdbHelper.close();
        }
        // Reversed so the last row read is first in the list passed to the upload.
        Collections.reverse(ecgList);// 首尾调换后都变成尾部在上，顶部在下
        return ecgList;
    }

}
