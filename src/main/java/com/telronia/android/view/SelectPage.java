/*
 * Lets the user pick up to two items on either of two tabs, cases from CaseManager or ECG records
 * read from the local database, and passes them to page 10 for comparison. The constructor builds
 * the tabs and wires the listeners. The lists are filled once, on the first onAnimationEnd, and
 * the path set earlier through setFilterObj keeps that record out of the history list. onItemClick
 * stores picks as list positions in four slots (1 and 2 for the reference tab, 3 and 4 for
 * history), and onClick turns the active tab's slots into a FilterObj. Tab changes and going back
 * clear every slot.
 */
package com.telronia.android.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selravex.android.widget.MListView;
import com.selravex.android.widget.MListViewAdapter;
import com.telronia.android.R;
import com.telronia.android.control.CaseManager;
import com.telronia.android.control.FileManager;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.json.obj.ECGDataObj;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.CaseInfo;
import com.telronia.android.model.FilterObj;
import com.telronia.android.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectPage extends BasePage implements android.view.View.OnClickListener,
		AdapterView.OnItemClickListener, TabHost.OnTabChangeListener {
	private Context mContext;
	/**
	 * Page number that goBack returns to; onAttachedToWindow replaces it with the flag it
	 * receives.
	 */
	private int mFromViewFlag = 7;
	/**
	 * Makes onAnimationEnd load the lists only the first time; nothing here sets it back to false.
	 */
	private boolean isFinishedInit = false;
	private ActivityInterface mAif;
	private TabHost tabHost;
	private MListView case_list,history_list;
	private ArrayList<CaseInfo> vCases;//病例数据列表
	private ArrayList<ECGDataObj> listFile = new ArrayList<ECGDataObj>();
	/**
	 * Path of the record to leave out of the history list, taken from the tag of the FilterObj
	 * given to setFilterObj; while it is null, equals in onAnimationEnd is false for every row, so
	 * no row is dropped by path.
	 */
	private String mPath=null;
	public SelectPage(Context context, View view, ActivityInterface aif,BasePage pagebase) {
		super(context, view, aif,pagebase);
		mContext = context;
		mAif = aif;
		
		tabHost=(TabHost)view.findViewById(R.id.tabhost);
		tabHost.setup();
		
		TabHost.TabSpec tabSpec=tabHost.newTabSpec("reference");
		tabSpec.setContent(R.id.ll_reference_ecg);
		tabSpec.setIndicator(mContext.getResources().getString(R.string.label_reference_ecg));
		tabHost.addTab(tabSpec);
		
		tabSpec=tabHost.newTabSpec("history");
		tabSpec.setContent(R.id.ll_history_ecg);
		tabSpec.setIndicator(mContext.getResources().getString(R.string.label_history_ecg));
		tabHost.addTab(tabSpec);
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		TabWidget tw = tabHost.getTabWidget();
		for(int i=0;i<tw.getChildCount();i++){
			// Bottom padding shrinks by 5 on each pass, so with two tabs it ends 10 pixels lower
			// than it started.
			tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(), tabHost.getPaddingRight(), tabHost.getPaddingBottom() -5);
			View v;
			v = tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			// Integer one ninth of the display height, e.g. 1920 / 9 = 213 pixels per tab.
			tw.getChildAt(i).getLayoutParams().height = height / 9;//设置选项卡的高度
			tv.setTextSize(18);
			if (i == 0) {
				v.setBackgroundResource(R.drawable.btn_blue_background);//设置选项卡的背景
				// The first tab starts out current and the change listener is attached only below,
				// so tabHostID is set here by hand.
				tabHostID="reference";	
			} else {
				v.setBackgroundResource(R.drawable.btn_gray_background);
			}
		}
		
		
		tabHost.setOnTabChangedListener(this);
		
		// 初始化顶部
		View titleView = getTitleView(getMyViewPosition());
		View btn_back = titleView
				.findViewById(R.id.titlebar_selected_btn_back);
		btn_back.setOnClickListener(this);
		View btn_contrast=titleView.findViewById(R.id.titlebar_selected_btn_contrast);
		btn_contrast.setOnClickListener(this);
		case_list=(MListView)view.findViewById(R.id.selected_case_list);
		case_list.setAllowFirstAnimate(false);
		case_list.setOnItemClickListener(this);
		
		history_list=(MListView)view.findViewById(R.id.selected_history_list);
		history_list.setAllowFirstAnimate(false);
		history_list.setOnItemClickListener(this);
	}

	@Override
	public int getMyViewPosition() {
		return 9;
	}

	/**
	 * Passed on unchanged as the FilterObj flag when the contrast button is pressed.
	 */
	private int type;
	@Override
	public void setDataType(int flag) {
		type = flag;
	}

	@Override
	public void setFilterObj(int flag, FilterObj obj) {
		if (obj != null) {
			mPath = (String) obj.getTag();
		}
	}

	@Override
	public void onAttachedToWindow(int applyfromFlag, int imode) {
		mFromViewFlag = applyfromFlag;
		
		
	}
	
	
	@Override
	public void onAnimationEnd(Animation animation, int imode) {
		if(!isFinishedInit){
			isFinishedInit=true;
			vCases=CaseManager.getCaseLists(mContext);
			case_list.setAdapter(new MyAdapter(mContext,vCases));
		
			String card= HttpRequestTool.getCardNum(mContext);
			DatabaseHelper dataHelper=new DatabaseHelper(mContext,"telroniaW",DatabaseHelper.VERSION);
			SQLiteDatabase db=dataHelper.getReadableDatabase();
			// Every row of table ecgW is read with no selection or ordering; the loop below does
			// the filtering.
			Cursor cursor=db.query("ecgW", new String[] {"id","time","path","hr","isup","card","pswd"},null, null, null, null, null);
			listFile.clear();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				// A row is kept only if its path differs from mPath and its card equals the
				// current card number.
				if(!cursor.getString(cursor.getColumnIndex("path")).equals(mPath)){
					if(card.equals(cursor.getString(cursor.getColumnIndex("card")))){
						ECGDataObj ecgObj=new ECGDataObj();
						ecgObj.setId(cursor.getString(cursor.getColumnIndex("id")));
						ecgObj.setTime(cursor.getLong(cursor.getColumnIndex("time")));
						ecgObj.setPath(cursor.getString(cursor.getColumnIndex("path")));
						listFile.add(ecgObj);
						
					}
				}
				cursor.moveToNext();
			}
		
			// Shows the rows in the reverse of the order the cursor returned them.
			Collections.reverse(listFile);
			cursor.close();
			dataHelper.close();
			// With no matching rows the history list gets no adapter, so it keeps whatever it
			// showed before.
			if(listFile.size()!=0){
				history_list.setAdapter(new MyHistoryAdapter(mContext,listFile));
			}
						
		
		}
	}

	@Override
	public void onDetachedFromWindow(int imode) {

	}
	
	private void goBack() {
		
		showPrevious(mFromViewFlag, null);
		// Runs after showPrevious so the page comes back with no ticked rows.
		initSelectedPos();
	}
	
	/**
	 * Empties all four slots and unticks any checkbox remembered from a click; the null checks
	 * cover slots whose row was never clicked.
	 */
	private void initSelectedPos(){
		mSelectedPos1 = -1;
		mSelectedPos2 = -1;
		mSelectedPos3 = -1;
		mSelectedPos4 = -1;
		if(null!=iv_case1){
			iv_case1.setImageResource(R.drawable.checkbox_unchecked);
		}
		if(null!=iv_case2){
			iv_case2.setImageResource(R.drawable.checkbox_unchecked);
		}
		if(null!=iv_case3){
			iv_case3.setImageResource(R.drawable.checkbox_unchecked);
		}
		if(null!=iv_case4){
			iv_case4.setImageResource(R.drawable.checkbox_unchecked);
		}
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity hands only the back key to the page; returning true stops further handling.
		goBack();
		return true;
	}

	@Override
	public void onDestroy() {
		// 删除临时文件
		boolean b = FileManager.deleteTempAppFile(mContext);
		System.out.println("[SelectPage]onDestroy=>delete=" + b);

	}

	
	/****************************** Control **********************************/
	private ArrayList<Object> selectedCases = new ArrayList<Object>();
	private ArrayList<Object> selectedRecords = new ArrayList<Object>();

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.titlebar_selected_btn_back:
			goBack();
			break;
			
		case R.id.titlebar_selected_btn_contrast:
			FilterObj filter;
			// getMyViewPosition returns 9 here, so the tab id alone picks the branch.
			if (getMyViewPosition() == 9&&tabHostID=="reference"){
				filter = new FilterObj();
				if (-1 == mSelectedPos1 && -1 == mSelectedPos2){
					mAif.showAlert(R.string.toast_plselect_ecg);
					break;
				}
				selectedCases.clear();
				if(mSelectedPos1 != -1){
					// Slots hold list positions and position 0 is the header row, so the data
					// index is position minus one; row 3 picks vCases element 2.
					selectedCases.add(vCases.get(mSelectedPos1-1));
				}
				if(mSelectedPos2 != -1){
					selectedCases.add(vCases.get(mSelectedPos2-1));
				}
				
				filter.setFlag(type);
				filter.setTag(tabHostID);
				filter.setObjs(selectedCases);
				// Both branches open page 10; its FilterObj tag is "reference" for cases or
				// "ecgHistory" for ECG records.
				showPage(10, filter);
			}else {
				filter=new FilterObj();
				if(-1==mSelectedPos3&&-1==mSelectedPos4){
					mAif.showAlert(R.string.toast_plselect_ecg);
					break;
				}
				selectedRecords.clear();
				if(mSelectedPos3 != -1){
					selectedRecords.add(listFile.get(mSelectedPos3-1));
				}
				if(mSelectedPos4 != -1){
					selectedRecords.add(listFile.get(mSelectedPos4-1));
				}
				
				filter.setFlag(type);
				// This tag marks the objects as ECGDataObj records rather than CaseInfo entries.
				filter.setTag("ecgHistory");
				filter.setObjs(selectedRecords);
				showPage(10, filter);
			}		
		}
	}
	
	/**
	 * Row images from the clicks that last set or cleared each slot, kept so initSelectedPos and
	 * onTabChanged can untick them later.
	 */
	private ImageView iv_case1,iv_case2,iv_case3,iv_case4;
	/**
	 * Each slot holds a clicked list position, or -1 when empty.
	 */
	public int mSelectedPos1=-1,mSelectedPos2=-1,mSelectedPos3=-1,mSelectedPos4=-1;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(tabHostID=="reference"){
				// Position 0 is the header row and size + 1 lies past the data rows, so neither
				// can be picked.
				if((0!=position)&&((vCases.size()+1)!=position)){
					if (position == mSelectedPos1) {
						mSelectedPos1=-1;
						iv_case1 = (ImageView) view.findViewById(R.id.iv_case);		
						iv_case1.setImageResource(R.drawable.checkbox_unchecked);						
					} else if (position == mSelectedPos2) {
						mSelectedPos2=-1;
						iv_case2 = (ImageView) view.findViewById(R.id.iv_case);
						iv_case2.setImageResource(R.drawable.checkbox_unchecked);
					} else {
						// Trace: click 2 fills slot 1, click 4 fills slot 2, click 5 raises the
						// alert, click 2 again empties slot 1, and a click on 5 then fills slot 1.
						if (-1 !=mSelectedPos1 && -1 !=mSelectedPos2){
							mAif.showAlert(R.string.toast_select_error);
						} else if(-1==mSelectedPos1){
							mSelectedPos1 = position;
							iv_case1 = (ImageView) view.findViewById(R.id.iv_case);
							iv_case1.setImageResource(R.drawable.checkbox_checked);
						} else if (-1 == mSelectedPos2) {
							mSelectedPos2 = position;
							iv_case2 = (ImageView) view.findViewById(R.id.iv_case);
							iv_case2.setImageResource(R.drawable.checkbox_checked);
						}
					}
				}
			}else{
				// Same toggle rules as the reference branch, applied to slots 3 and 4 and checked
				// against the size of listFile.
				if((0!=position)&&((listFile.size()+1)!=position)){
					if (position == mSelectedPos3) {
						mSelectedPos3=-1;
						iv_case3 = (ImageView) view.findViewById(R.id.iv_case);					
						iv_case3.setImageResource(R.drawable.checkbox_unchecked);
					} else if (position == mSelectedPos4) {
						mSelectedPos4=-1;
						iv_case4 = (ImageView) view.findViewById(R.id.iv_case);						
						iv_case4.setImageResource(R.drawable.checkbox_unchecked);						
					} else {
						if (-1 !=mSelectedPos3 && -1 !=mSelectedPos4){
							mAif.showAlert(R.string.toast_select_error);
						} else if(-1==mSelectedPos3){
							mSelectedPos3= position;
							iv_case3 = (ImageView) view.findViewById(R.id.iv_case);														
							iv_case3.setImageResource(R.drawable.checkbox_checked);
						} else if (-1 == mSelectedPos4) {
							mSelectedPos4 = position;
							iv_case4 = (ImageView) view.findViewById(R.id.iv_case);																				
							iv_case4.setImageResource(R.drawable.checkbox_checked);
						}
					}
				}
				
			}

	}
	/****************************** Adapter **********************************/
	public static String tabHostID;

	private class MyAdapter extends MListViewAdapter {

		/**
		 * The adapter keeps its own list filled with addAll, so later changes to the caller's list
		 * do not change its row count.
		 */
		private ArrayList<CaseInfo> vLists = new ArrayList<CaseInfo>();
		private LayoutInflater mInflater;

		public MyAdapter(Context context, ArrayList<CaseInfo> dataList) {
			mInflater = LayoutInflater.from(context);

			// init data list
			vLists.clear();
			if (dataList != null) {
				vLists.addAll(dataList);
			}
		}

		public int getCount() {
			// One extra row for the header at position 0; data row n is list element n - 1.
			return vLists.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the CaseInfo; callers index vCases themselves.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Giving the header its own view type means a recycled header view is never bound as a
			// data row, where holder.text1 would be null.
			if (position == 0) {
				return 1;
			} else if (position == getCount() - 1) {
				// The last row gets its own type, but getView inflates the ordinary item layout
				// for it.
				return 2;
			} else {
				return 0;
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// ---------获取控件---------
			if (convertView == null) {
				holder = new ViewHolder();

				if (position == 0) {
					convertView = mInflater.inflate(
							R.layout.layout_select_item_top, null);

				} else {
					convertView = mInflater.inflate(
							R.layout.layout_select_item, null);
					holder.text1 = (TextView) convertView
							.findViewById(R.id.tv_case);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// True for every position except the header, whose holder has no text view.
			if (0 < position && position < getCount()) {
				
				CaseInfo cInfo = vLists.get(position - 1);
				holder.text1.setText(cInfo.getName());
				
			}

			// The row view's id is set to its list position.
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			TextView text1;
		}
	}
	
	private class MyHistoryAdapter extends MListViewAdapter{
		private ArrayList<ECGDataObj> vLists = new ArrayList<ECGDataObj>();
		private LayoutInflater mInflater;
		public MyHistoryAdapter(Context context, List<ECGDataObj> dataList) {
			// Data rows show the record time through Tools.formatTime; the header row uses the
			// same top layout as the case list.
			mInflater = LayoutInflater.from(context);

			// init data list
			vLists.clear();
			if (dataList != null) {
				vLists.addAll(dataList);
			}
		}

		public int getCount() {
			// Header row plus one row per record; onAnimationEnd leaves the list without an
			// adapter when there are no records.
			return vLists.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Header at position 0 has type 1, and every record row has type 0.
			return position == 0 ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				holder = new ViewHolder();

				if (position == 0) {
					convertView = mInflater.inflate(
							R.layout.layout_select_item_top, null);

				} else {
					convertView = mInflater.inflate(
							R.layout.layout_select_item, null);
					holder.text1 = (TextView) convertView
							.findViewById(R.id.tv_case);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (0 < position && position < getCount()) {
				
				ECGDataObj  hisObj = vLists.get(position - 1);
				String  time=Tools.formatTime(hisObj.getTime());
				holder.text1.setText(time);
				
			}
			
			convertView.setId(position);

			return convertView;

		}
		
		class ViewHolder {
			TextView text1;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
			// tabId is the tag given to newTabSpec, "reference" or "history", which onClick and
			// onItemClick test.
			tabHostID=tabId;
			TabWidget tw = tabHost.getTabWidget();
			for(int i=0;i<tw.getChildCount();i++){
				View v;
				v = tabHost.getTabWidget().getChildAt(i);
				if (tabHost.getCurrentTab() == i) {
					v.setBackgroundResource(R.drawable.btn_blue_background);					
				} else {
					v.setBackgroundResource(R.drawable.btn_gray_background);
				}
			}
			// All four slots are emptied whichever tab is left, so a comparison never mixes picks
			// from both lists.
			if(-1!=mSelectedPos4){
				mSelectedPos4=-1;
				if(null!=iv_case4){
					iv_case4.setImageResource(R.drawable.checkbox_unchecked);
				}
			}
			if(-1!=mSelectedPos1){
				mSelectedPos1=-1;
				if(null!=iv_case1){
					iv_case1.setImageResource(R.drawable.checkbox_unchecked);
				}
			}
			if(-1!=mSelectedPos2){
				mSelectedPos2=-1;
				if(null!=iv_case2){
					iv_case2.setImageResource(R.drawable.checkbox_unchecked);
				}
			}
			if(-1!=mSelectedPos3){
				mSelectedPos3=-1;
				if(null!=iv_case3){
					iv_case3.setImageResource(R.drawable.checkbox_unchecked);
				}
			}
			// Dropping the row references keeps later resets from touching views of the tab just
			// left.
			iv_case1=null;
			iv_case2=null;
			iv_case3=null;
			iv_case4=null;
	}

	@Override
	public void onStart() {
		
	}
	
}
