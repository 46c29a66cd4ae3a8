/*
 * Shows the current card's temperature records from the tempW table as a list, and up to six of
 * them at a time as a chart. The three-argument constructor loads the rows into mTempList, binds
 * the list adapter and seeds the chart from the first six entries. Scroll events then move that
 * six-entry window through chartUpdata. A confirmed long press removes a record from the list, the
 * chart and the database. Horizontal scrolling of the header is mirrored onto every inflated row.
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
import com.telronia.android.devdata.TempData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.scoller.MyHScrollView;
import com.telronia.android.view.chart.TempChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TabTemp {

	private Context mContext;
	private View mView;

	/**
	 * Records of the current card, in reverse of the order the query returned them; the adapter,
	 * the chart windows and the delete all index into this list.
	 */
	public List<TempData> mTempList = new ArrayList<TempData>();
	private TEMPAdapter mTempAdapter;
	private ListView mTempListView;
	private ActivityInterface mAif;
	private TempChartView mTempChartView;
	private RelativeLayout mHead;

	/**
	 * Window of at most six records handed to the chart, in reverse of their list order.
	 */
	private List<TempData> chartList = new ArrayList<TempData>();
	/**
	 * Starts at -1 so the first onScroll call treats any first visible index as a change of row.
	 */
	private int mListViewFirstItem = -1;
	private int mScreenY = 0;
	private boolean mIsScrollToUp = false;
	private int mNewitem = 0;
	/**
	 * Last window start requested; it starts at 0, so a first chartUpdata call for item 0 returns
	 * without redrawing, and the initial chart comes from chartDataInit instead.
	 */
	private int mOlditem = 0;
	private int mStarting = 0;

	/**
	 * Sets no fields and builds no views, so this instance has no list, adapter or chart wired up.
	 */
	public TabTemp(Context context) {
		super();
	}

	public TabTemp(Context c, ActivityInterface aif, View view) {
		this.mAif = aif;
		this.mContext = c;
		mView = view;
		initChartView();
	}

	/**
	 * Moves the chart to the six records starting near item, and does nothing when item equals the
	 * last one handled.
	 */
	public void chartUpdata(int item, boolean isup) {

		mNewitem = item;
		if (mNewitem == mOlditem) {

			return;
		} else {
			mOlditem = mNewitem;
		}

		int size = mTempList.size();
		// Clamps the start so a full window fits: with 20 records and item 17, min(17, 14) gives
		// 14 and the window is 14..19; with 4 records and item 2, min(2, -2) is -2 and max lifts
		// it to 0.
		mStarting = Math.max(0, Math.min(item, size - 6));
		if (isup) {
			if (mStarting >= size) {

				return;
			}
			chartList.clear();
			// The i < size bound cuts the window short when fewer than six records exist.
			for (int i = mStarting; i < (mStarting + 6) && i < size; i++) {
				chartList.add(mTempList.get(i));
			}
		} else {
			if (mStarting < 0) {
				return;
			}
			chartList.clear();
			for (int i = mStarting; i < (mStarting + 6) && i < size; i++) {
				chartList.add(mTempList.get(i));
			}

		}
		// The chart receives the window reversed, last list entry first, together with its start
		// index.
		Collections.reverse(chartList);
		mTempChartView.setDataList(chartList, mStarting);
	}

	private void initChartView() {
		// The header must be found before the adapter runs, since getView looks up mHead's scroll
		// view for each new row.
		mHead = (RelativeLayout) mView.findViewById(R.id.temp_item_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(Color.parseColor("#ffffff"));
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		// Loads the rows before the adapter is attached, so the first layout already sees them.
		getData();
		mTempListView = (ListView) mView.findViewById(R.id.item_listview_temp);
		mTempAdapter = new TEMPAdapter(mContext, R.layout.layout_item_temp);
		mTempListView.setAdapter(mTempAdapter);
		mTempChartView = (TempChartView) mView.findViewById(R.id.chart_temp);

		mTempListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定要删除这条记录?");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {


								// The record's time is read before removal because position refers
								// to the list as it was; time and card together select the
								// database row to delete.
								String idStr = Long.toString(mTempList.get(
										position).getTime());

								mTempList.remove(position);
								chartList.clear();
								// Rebuilds the chart from the first six records, or all of them if
								// fewer remain, as at startup.
								if (mTempList.size() < 6) {
									for (int i = 0; i < mTempList.size(); i++) {
										chartList.add(mTempList.get(i));
									}
								} else {
									for (int i = 0; i <= 5; i++) {
										chartList.add(mTempList.get(i));
									}
								}
								Collections.reverse(chartList);
								mTempChartView.setDataList(chartList, mStarting);
								mTempChartView.invalidate();
								// Then re-applies the window for the last first visible row; this
								// returns early when that row equals mOlditem.
								chartUpdata(mListViewFirstItem, mIsScrollToUp);

								// The row is removed from the database after the in-memory list,
								// and the helper is closed right after.
								DatabaseHelper dbHelper = new DatabaseHelper(
										mContext, "telroniaW", DatabaseHelper.VERSION);
								SQLiteDatabase sqliteDatabase = dbHelper
										.getWritableDatabase();
								sqliteDatabase.delete("tempW",
										"time=? and card=?",
										new String[] { idStr, HttpRequestTool.getCardNum(mContext) });

								dbHelper.close();

								mTempAdapter.notifyDataSetChanged();
								mStarting = mOlditem = 0; // the list shows its top again, so does the chart
								// Re-setting the adapter makes the ListView rebind its rows from
								// the shortened list.
								mTempListView.setAdapter(mTempAdapter);

								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();

				// Returns false, reporting the long press as not consumed.
				return false;
			}
		});

		// With no records the chart is never initialised and no scroll listener is added, so
		// scrolling leaves the chart untouched.
		if (mTempList == null || mTempList.size() == 0) {
			return;
		}
		if (mTempList.size() < 6) {
			for (int i = 0; i < mTempList.size(); i++) {
				chartList.add(mTempList.get(i));
			}
		} else {
			for (int i = 0; i <= 5; i++) {
				chartList.add(mTempList.get(i));
			}
		}
		Collections.reverse(chartList);
		mTempChartView.chartDataInit(chartList);
		mTempListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					break;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs only once rows exist; comparing firstVisibleItem with the previous value
				// decides the direction, with a larger index counting as upward.
				if (mTempListView.getChildCount() > 0) {
					boolean isScrollToUp = false;
					int[] location = new int[2];
					if (firstVisibleItem != mListViewFirstItem) {
						if (firstVisibleItem > mListViewFirstItem) {
							isScrollToUp = true;
						} else {
							isScrollToUp = false;
						}
						mListViewFirstItem = firstVisibleItem;
						mScreenY = location[1];
					} else {
						if (mScreenY > location[1]) {
							isScrollToUp = true;
						} else if (mScreenY < location[1]) {
							isScrollToUp = false;
						}
						mScreenY = location[1];
					}

					// Either way chartUpdata gets firstVisibleItem, so the chart window follows
					// the top visible row.
					if (mIsScrollToUp != isScrollToUp) {
						chartUpdata(firstVisibleItem, true);
					} else {
						chartUpdata(firstVisibleItem, false);
					}

				}
			}
		});
	}

	/**
	 * Rebuilds mTempList from every row of tempW whose card column equals the card number from
	 * HttpRequestTool; rows of other cards are skipped in the loop rather than filtered in the
	 * query.
	 */
	private void getData() {
		mTempList.clear();
		String card = HttpRequestTool.getCardNum(mContext);
		DatabaseHelper tempHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase tempsqliteDatabase = tempHelper.getReadableDatabase();
		String[] columns = { "id", "time", "type", "state", "style", "isup",
				"temp", "deviceid", "card", "pswd" };
		Cursor tempCursor = tempsqliteDatabase.query("tempW", columns,

				null, null, null, null, null);
		// An empty result leaves the list empty, with nothing to reverse.
		if (tempCursor == null || tempCursor.getCount() == 0)
			;
		else {
			tempCursor.moveToFirst();
			while (!tempCursor.isAfterLast()) {

				if (card.equals(tempCursor.getString(tempCursor
						.getColumnIndex("card")))) {
					TempData tempdata = new TempData();

					tempdata.setId(tempCursor.getInt(tempCursor
							.getColumnIndex("id")));

					tempdata.setTime(tempCursor.getLong(tempCursor
							.getColumnIndex("time")));

					tempdata.setTemp(tempCursor.getFloat(tempCursor
							.getColumnIndex("temp")));

					tempdata.setType(tempCursor.getInt(tempCursor
							.getColumnIndex("type")));

					tempdata.setState(tempCursor.getInt(tempCursor
							.getColumnIndex("state")));

					tempdata.setStyle(tempCursor.getInt(tempCursor
							.getColumnIndex("style")));

					tempdata.setDeviceId(tempCursor.getInt(tempCursor
							.getColumnIndex("deviceid")));
					tempdata.setIsup(tempCursor.getInt(tempCursor
							.getColumnIndex("isup")));

					tempdata.setIccard(tempCursor.getString(tempCursor
							.getColumnIndex("card")));

					tempdata.setPwd(tempCursor.getString(tempCursor
							.getColumnIndex("pswd")));

					mTempList.add(tempdata);
				}
				tempCursor.moveToNext();
			}
			// Reversal puts the last-returned row first in the list, and so at the top of the
			// ListView.
			Collections.reverse(mTempList);
		}
		tempCursor.close();
		tempHelper.close();
	}

	/**
	 * Adapts mTempList directly, so any change to that list must be followed by
	 * notifyDataSetChanged or a new setAdapter.
	 */
	public class TEMPAdapter extends BaseAdapter {
		/**
		 * Holds one holder per inflated row; entries are only ever added.
		 */
		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();
		LayoutInflater mInflater;
		private int id_row_layout;

		/**
		 * Registered on the header's scroll view, it scrolls one row's scroll view to the header's
		 * new offset.
		 */
		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}

		public TEMPAdapter(Context context, int LayoutId) {
			this.id_row_layout = LayoutId;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTempList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the record.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				// Only a newly inflated row registers a listener with the header, so each row view
				// is linked once and recycled rows stay linked.
				convertView = mInflater.inflate(this.id_row_layout, null);

				holder = new ViewHolder();
				MyHScrollView scrollView1 = (MyHScrollView) convertView
						.findViewById(R.id.horizontalScrollView2);
				holder.scrollView = scrollView1;
				holder.id = (TextView) convertView.findViewById(R.id.temp_item_id);
				holder.time = (TextView) convertView.findViewById(R.id.temp_item_time);
				holder.result = (TextView) convertView.findViewById(R.id.temp_item_temp);
				MyHScrollView headSrcrollView = (MyHScrollView) mHead
						.findViewById(R.id.horizontalScrollView2);
				headSrcrollView
						.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
								scrollView1));
				convertView.setTag(holder);
				mHolderList.add(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			TempData msg = mTempList.get(position);

			// A new formatter is made per call; times are epoch milliseconds, shown in the default
			// time zone.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm");
			Date date = new Date(msg.getTime());

			// The shown number is the 1-based list position, not the stored id, so rows renumber
			// after a delete.
			int id = position + 1;
			holder.id.setText(String.valueOf(id));
			holder.time.setText(formatter.format(date));
			holder.result.setText(String.valueOf(msg.getTemp()));


			return convertView;
		}

		public class ViewHolder {
			TextView id;
			TextView time;
			TextView result;
			HorizontalScrollView scrollView;

		}
	}

	/**
	 * Forwards every touch on the header to its horizontal scroll view; returning false leaves the
	 * touch unconsumed for other handling.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView2);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

}
