/*
 * Shows one card's stored SpO2 readings as a scrolling table with a chart of up to six readings
 * above it, and lets the user delete a reading. The three-argument constructor reads the spo2W
 * rows of the local database whose card matches HttpRequestTool.getCardNum, reverses them into
 * mSpo2List, and wires the views found in the passed layout. The adapter draws mSpo2List directly,
 * while mSpo2Clist holds a reversed window of up to six of those readings for Spo2ChartView.
 * Scrolling the table moves that window through chartUpdata. Each row's horizontal scroll view
 * follows the header's, and touches on the header are passed to the header's scroll view.
 */
package com.telronia.android.viewtab.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telronia.android.R;
import com.telronia.android.devdata.Spo2Data;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.scoller.MyHScrollView;
import com.telronia.android.view.chart.Spo2ChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TabSpo2 extends View {
	private Spo2Adapter mSpo2Adapter;
	/**
	 * All readings of the current card, in reversed query order. Table row n is element n, and
	 * delete indexes it by that same position.
	 */
	private List<Spo2Data> mSpo2List = new ArrayList<Spo2Data>();
	/**
	 * Chart window: up to six consecutive elements of mSpo2List, stored in reverse so the chart
	 * gets them in the opposite order to the table.
	 */
	private List<Spo2Data> mSpo2Clist = new ArrayList<Spo2Data>();
	private Spo2ChartView mSpo2ChartView;
	private ListView  mSpo2ListView;
	private RelativeLayout mSpo2Head;
	/**
	 * Starts at -1 so the first onScroll always counts as a change of the first visible row.
	 */
	private int mListViewFirstItem = -1;
	private int mScreenY = 0;
	private boolean mIsScrollToUp = false;
	private int mNewitem = 0;
	/**
	 * The last row chartUpdata acted on, so a repeated row returns early. Its start value of 0
	 * means a first call for row 0 does nothing, which matches the chart already built from rows 0
	 * to 5 in initSpo2View.
	 */
	private int mOlditem = 0;
	/**
	 * Index in mSpo2List of the chart window's first element, as passed to setDataList.
	 */
	private int mStarting = 0;
	private ActivityInterface mAif;
	private Context mContext ;
	private View mSpo2View;
	
	/**
	 * Leaves every field unset; only the other constructor loads data and finds the views.
	 */
	public TabSpo2(Context context) {
		super(context); 
	}
	/**
	 * The view must contain the chart, header and list ids looked up in initSpo2View. Readings are
	 * read from the database once, here.
	 */
	public TabSpo2(Context context,ActivityInterface aif,View view) {
		super(context);
		mAif=aif;
		mContext = context;
		mSpo2View=view;
		initSpo2View();
	}
	/**
	 * Reads every row and filters by card in Java rather than in the query, so rows of other cards
	 * are read and skipped. The list is cleared first and reversed only when the cursor had rows.
	 */
	private void getSpo2Data() {
		String card=HttpRequestTool.getCardNum(mContext);
		DatabaseHelper Spo2Helper = new DatabaseHelper(mContext,
				"telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase Spo2sqliteDatabase = Spo2Helper.getReadableDatabase();
		Cursor spo2Cursor = Spo2sqliteDatabase
				.query("spo2W", new String[] {
						"id", "time", "pr", "spo2",
						"deviceid", "isup", "card","pswd" }, null, null, null,
						null, null);
		mSpo2List.clear();
		if (spo2Cursor != null && spo2Cursor.getCount() != 0) {
			spo2Cursor.moveToFirst();
			while (!spo2Cursor.isAfterLast()) {
				if (card.equals(spo2Cursor.getString(spo2Cursor
						.getColumnIndex("card")))) {
					Spo2Data spo2 = new Spo2Data();
					spo2.setId(spo2Cursor.getInt(spo2Cursor
							.getColumnIndex("id")));
					spo2.setSystemTime(spo2Cursor.getLong(spo2Cursor
							.getColumnIndex("time")));
					spo2.setPr(spo2Cursor.getInt(spo2Cursor
							.getColumnIndex("pr")));
					spo2.setVspo2(spo2Cursor.getInt(spo2Cursor
							.getColumnIndex("spo2")));
					spo2.setDeviceId(spo2Cursor.getInt(spo2Cursor
							.getColumnIndex("deviceid")));
					spo2.setIsup(spo2Cursor.getInt(spo2Cursor
							.getColumnIndex("isup")));
					spo2.setIccard(spo2Cursor.getString(spo2Cursor
							.getColumnIndex("card")));
					spo2.setPwd(spo2Cursor.getString(spo2Cursor
							.getColumnIndex("pswd")));
					mSpo2List.add(spo2);
				}
				spo2Cursor.moveToNext();
			}
			Collections.reverse(mSpo2List);
		}
		spo2Cursor.close();
		Spo2Helper.close();
	}
	/**
	 * 图表更新
	 */
	public void chartUpdata(int item,boolean isup){
		// Called from onScroll with the first visible table row. isup only picks which guard runs;
		// the copy is the same in both branches.
		mNewitem=item;
		if(mNewitem!=mOlditem){
			mOlditem=mNewitem;
		}else{
			return;
		}
		int size=mSpo2List.size();
		// The window starts at the first visible row, kept so that six rows fit when there are
		// six: with 10 rows, the last start is 4, which takes rows 4 to 9.
		mStarting=Math.max(0,Math.min(item,size-6));
		// With an empty list, size-6 is -6 and mStarting is 0, so the first guard returns.
		if(isup){
			if(mStarting>=size){
				return;
			}
			mSpo2Clist.clear();
			// Example with 3 readings and item 2: min(2,-3) is -3, which is raised to 0, so rows 0
			// to 2 are copied and reach the chart as 2, 1, 0.
			for(int i = mStarting;i<mStarting+6&&i<size;i++){
			    mSpo2Clist.add(mSpo2List.get(i));
		       }
		}else{
			if(mStarting<0){
				return;
			}
			mSpo2Clist.clear();
			for(int i = mStarting;i<mStarting+6&&i<size;i++){
			   mSpo2Clist.add(mSpo2List.get(i));
		       }
		}
		Collections.reverse(mSpo2Clist);
		this.mSpo2ChartView.setDataList(mSpo2Clist, mStarting);
	}
	/**
	 * Needs mSpo2View and mContext already set. getSpo2Data runs first because the first chart
	 * window is taken from mSpo2List.
	 */
	private void initSpo2View() {
		getSpo2Data();
		mSpo2ChartView = (Spo2ChartView) mSpo2View.findViewById(R.id.chart_spo2);
		
		mSpo2Head = (RelativeLayout) mSpo2View.findViewById(R.id.spo2_item_head);
		mSpo2Head.setFocusable(true);
		mSpo2Head.setClickable(true);
		mSpo2Head.setBackgroundColor(Color.parseColor("#ffffff"));
		
		// Header touches drive the header's own horizontal scroll view, whose movement the
		// adapter's listeners copy to each row.
		mSpo2Head.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		
		mSpo2ListView = (ListView) mSpo2View.findViewById(R.id.spo2_item_listview);

		mSpo2Adapter = new Spo2Adapter(mContext, R.layout.layout_item_spo2);
		mSpo2ListView.setAdapter(mSpo2Adapter);
		// Asks before deleting. The dialog handlers use position, the row's index in mSpo2List at
		// the time of the long press.
		mSpo2ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(
							AdapterView<?> parent,
							View view, final int position, long id) {
						
                           	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("提示");
							builder.setMessage("确定要删除这条记录?");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The row is removed from the database by its time
											// value and the current card, not by its id, so rows
											// of other cards with the same time stay.
											String idStr = Long.toString(mSpo2List.get(position).getSystemTime());
											mSpo2List.remove(position);
											mSpo2Clist.clear();
											// After a delete the chart goes back to the first six
											// rows, or fewer.
											if(mSpo2List.size()<6){
												for(int i=0;i<mSpo2List.size();i++){
													mSpo2Clist.add(mSpo2List.get(i));
												}
											}else{
												for(int i = 0;i<=5;i++){
													mSpo2Clist.add(mSpo2List.get(i));
												}
											}
											Collections.reverse(mSpo2Clist);
											mSpo2ChartView.setDataList(mSpo2Clist, mStarting);
											mSpo2ChartView.invalidate();
											DatabaseHelper dbHelper = new DatabaseHelper(
													mContext,
													"telroniaW", DatabaseHelper.VERSION);
											SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
											sqliteDatabase.delete("spo2W", "time=? and card=?",
													new String[] {idStr, HttpRequestTool.getCardNum(mContext) });
											mSpo2Adapter.notifyDataSetChanged();
									 		mStarting = mOlditem = 0; // the list shows its top again, so does the chart
									 		mSpo2ListView.setAdapter(mSpo2Adapter);
											dbHelper.close();
											dialog.dismiss();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
							// Returning false leaves the long press unconsumed, so the list may go
							// on to its default long-press handling.
							return false;
						}
				});
		// The scroll listener is installed only here, so a tab opened with no readings never moves
		// the chart on scroll. The first window is rows 0 to 5, or all rows if there are fewer.
		if(mSpo2List!=null&&mSpo2List.size()!=0){
			if(mSpo2List.size()<6){
				for(int i=0;i<mSpo2List.size();i++){
					mSpo2Clist.add(mSpo2List.get(i));
				}
			}else{
				for(int i = 0;i<=5;i++){
					mSpo2Clist.add(mSpo2List.get(i));
				}
			}
			Collections.reverse(mSpo2Clist);
			// The first window goes through chartDataInit; later windows use setDataList.
			mSpo2ChartView.chartDataInit(mSpo2Clist);
			mSpo2ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {	
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					if (mSpo2ListView.getChildCount() > 0) {
	                    boolean isScrollToUp = false;
	                
						// Nothing writes into location, so location[1] is 0 and the else branch
						// below leaves isScrollToUp false. The direction therefore comes only from
						// firstVisibleItem rising.
						int location[] = new int[2];

						// 判断上滚还是下滚
						if (firstVisibleItem != mListViewFirstItem) {
							// Example: moving the first row from 3 to 4 gives true, and from 4 to
							// 3 gives false. The first call, with mListViewFirstItem at -1 and row
							// 0, gives true.
							isScrollToUp = firstVisibleItem > mListViewFirstItem;
	
							mListViewFirstItem = firstVisibleItem;
							mScreenY = location[1];
						} else {
							if (mScreenY > location[1]) {
								isScrollToUp = true; // 上滚
							} else if (mScreenY < location[1]) {
								isScrollToUp = false; // 下滚
							}
							mScreenY = location[1];
						}
	
						// mIsScrollToUp is never set, so it stays false: an upward move passes
						// true and any other call false.
						if (mIsScrollToUp != isScrollToUp) {
							chartUpdata(firstVisibleItem,true);
						} else {
							chartUpdata(firstVisibleItem,false);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Reads mSpo2List itself, so removals show at once in getCount. A redraw still needs
	 * notifyDataSetChanged or setAdapter.
	 */
	public class Spo2Adapter extends BaseAdapter {
		LayoutInflater mInflater;
		private int id_row_layout;
		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();
		public Spo2Adapter(Context context, int id_row_layout) {
			this.id_row_layout = id_row_layout;
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mSpo2List.size();
		}

		/**
		 * Returns the position, not the Spo2Data; the reading is taken from mSpo2List by that
		 * position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each newly inflated row adds a listener to the header's scroll view that moves that
			// row's scroll view to the header's offset. Recycled rows keep theirs, so listeners
			// grow with the number of row views created, not with the list size.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(id_row_layout, null);
				holder = new ViewHolder();
				MyHScrollView sScrollView = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollViewSpo2);
				holder.spo2ScrollView = sScrollView;
				holder.id = (TextView) convertView.findViewById(R.id.spo2_item_id);
				holder.time = (TextView) convertView.findViewById(R.id.spo2_item_time);
				holder.sPr = (TextView) convertView.findViewById(R.id.spo2_item_pr);
				holder.vspo2 = (TextView) convertView.findViewById(R.id.spo2_item_vspo2);
				
				MyHScrollView headSrcrollView = (MyHScrollView) mSpo2Head.findViewById(R.id.horizontalScrollViewSpo2);
				headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(sScrollView));
				convertView.setTag(holder);
				// Holds one entry per inflated row view.
				mHolderList.add(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Spo2Data msg = mSpo2List.get(position);
			// getSystemTime is taken as milliseconds since the epoch, as new Date expects, and is
			// formatted in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date date = new Date(msg.getSystemTime());
			// Shows the 1-based table position, not the stored id, so the numbers shift after a
			// delete.
			int id = position + 1;
			holder.id.setText(String.valueOf(id));
			holder.time.setText(formatter.format(date));
			holder.sPr.setText(String.valueOf(msg.getPr()));
			holder.vspo2.setText(String.valueOf(msg.getVspo2()));
			return convertView;
		}

		public class ViewHolder {
			HorizontalScrollView spo2ScrollView;
			TextView id;
			TextView time;
			TextView sPr;
			TextView vspo2;
		}
		/**
		 * Each header scroll change smoothly scrolls the held row scroll view to the same x and y.
		 */
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener   
        {   
			MyHScrollView mScrollViewArg;  
            public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {  
                mScrollViewArg = scrollViewar;  
            }  
            @Override  
            public void onScrollChanged(int l, int t, int oldl,  
                    int oldt) {  
                mScrollViewArg.smoothScrollTo(l, t);  
            }   
        }
	}
	
	/**
	 * Sits on the header layout. It hands each touch to the header's horizontal scroll view and
	 * returns false, so the header's own touch handling still runs.
	 */
	class ListViewAndHeadViewTouchLinstener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mSpo2Head.findViewById(R.id.horizontalScrollViewSpo2);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}
}
