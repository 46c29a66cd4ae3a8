/*
 * Shows the current card's stored blood-pressure readings as a scrolling table and a chart of up
 * to six entries. getNibpList reads the nibpW table into mNibpList, the adapter renders that list
 * row by row, and the chart gets a reversed slice of it. Scrolling the table calls nibpChartUpdata
 * with the first visible index, which moves the chart window. A long press deletes one reading
 * from the list, the chart slice and the database. The list, the chart slice and the window start
 * are fields that all these paths read and change.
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
import com.telronia.android.devdata.NibpData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.scoller.MyHScrollView;
import com.telronia.android.view.chart.NibpChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TabNibp extends View {

	/**
	 * Readings of the current card, in reverse query order; the adapter, the chart window and the
	 * delete handler all index into it by position.
	 */
	private List<NibpData> mNibpList = new ArrayList<NibpData>();
	/**
	 * Up to six entries copied from mNibpList and reversed, so the chart receives them in the
	 * opposite order to the table.
	 */
	private List<NibpData> mNibpchartList = new ArrayList<NibpData>();
	private Context mContext;
	private View mNibpView;
	private BaseAdapter mNibpAdapter;
	private ListView mNibpListView;
	private RelativeLayout mNibpHead;
	/**
	 * First visible row seen in the previous scroll callback; starting at -1 makes the first
	 * callback count as a change of row.
	 */
	private int mListViewFirstItem = -1;
	private int mScreenY = 0;
	private ActivityInterface mAif;
	private NibpChartView mNibpChartView;
	private boolean mIsScrollToUp = false; // listview的滚动方向
	private int mNewitem = 0;
	/**
	 * First visible index of the last chart update; nibpChartUpdata returns early when the index
	 * repeats, and the delete handler resets it to 0.
	 */
	private int mOlditem = 0;
	/**
	 * Index in mNibpList of the first chart entry, passed to the chart along with the slice.
	 */
	private int mStarting = 0;

	public TabNibp(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets the context, the tab layout and the views; the single-argument
	 * one leaves them unset. Readings are loaded from the database during construction.
	 */
	public TabNibp(Context context, ActivityInterface aif, View view) {
		super(context);
		mAif = aif;
		mContext = context;
		mNibpView = view;
		initNibpChartView();
	}

	/**
	 * Reads every row of nibpW and filters by card number in Java rather than in the query; an
	 * empty cursor leaves mNibpList empty.
	 */
	public void getNibpList() {
		String card = HttpRequestTool.getCardNum(mContext);
		DatabaseHelper nibpHelper = new DatabaseHelper(mContext,
				"telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase nibpsqliteDatabase = nibpHelper.getReadableDatabase();
		Cursor nibpCursor = nibpsqliteDatabase.query(
				"nibpW", new String[] { "id", "time",
						"sbp", "dbp", "abp", "pr", "deviceid", "isup", "card",
						"pswd" }, null, null, null, null, null);
		// Cleared first, so a repeated call replaces the readings instead of appending to them.
		mNibpList.clear();
		if (nibpCursor == null || nibpCursor.getCount() == 0) {

		} else {
			for (nibpCursor.moveToFirst(); !nibpCursor.isAfterLast(); nibpCursor
					.moveToNext()) {
				if (card.equals(nibpCursor.getString(nibpCursor
						.getColumnIndex("card")))) {
					NibpData nibp = new NibpData();
					nibp.setId(nibpCursor.getInt(nibpCursor.getColumnIndex("id")));
					nibp.setSystemTime(nibpCursor.getLong(nibpCursor
							.getColumnIndex("time")));
					nibp.setSbp(nibpCursor.getInt(nibpCursor.getColumnIndex("sbp")));
					nibp.setDbp(nibpCursor.getInt(nibpCursor.getColumnIndex("dbp")));
					nibp.setAbp(nibpCursor.getInt(nibpCursor.getColumnIndex("abp")));
					nibp.setPr(nibpCursor.getInt(nibpCursor.getColumnIndex("pr")));
					nibp.setDeviceId(nibpCursor.getInt(nibpCursor
							.getColumnIndex("deviceid")));
					nibp.setIsup(nibpCursor.getInt(nibpCursor
							.getColumnIndex("isup")));
					nibp.setIccard(nibpCursor.getString(nibpCursor
							.getColumnIndex("card")));
					nibp.setPwd(nibpCursor.getString(nibpCursor
							.getColumnIndex("pswd")));
					mNibpList.add(nibp);
				}

			}
			// After the reverse, the last row the query returned sits at index 0, which the table
			// shows as row 1 and the first chart window starts from.
			Collections.reverse(mNibpList);
		}
		nibpCursor.close();
		nibpHelper.close();
	}

	/**
	 * Repeated callbacks for the same first visible row do nothing. With fewer than six readings
	 * the window clamps to 0: for size 4 and item 2, min(2, -2) is -2, max gives 0, and indexes
	 * 0..3 are taken. For an empty list the isup branch returns, because mStarting and size are
	 * both 0.
	 */
	public void nibpChartUpdata(int item, boolean isup) {
		mNewitem = item;
		if (mNewitem != mOlditem) {
			mOlditem = mNewitem;
		} else {
			return;
		}
		int size = mNibpList.size();
		// mStarting follows the first visible item whatever the distance scrolled. The chart shows
		// a window of six entries, mStarting to mStarting+5, kept inside the list: for example,
		// with size 10 the last start is 4, which takes indexes 4..9.
		mStarting = Math.max(0, Math.min(item, size - 6));
		if (isup) { // 上滑
			if (mStarting < size) {
				mNibpchartList.clear();
			} else {
				return;
			}
			// The i < size bound stops the copy early when fewer than six readings exist.
			for (int i = mStarting; i < mStarting + 6 && i < size; i++) {
				mNibpchartList.add(mNibpList.get(i));
			}

		} else {// 下滑

			if (mStarting >= 0) {
				mNibpchartList.clear();
			} else {
				return;
			}

			for (int i = mStarting; i < mStarting + 6 && i < size; i++) {
				mNibpchartList.add(mNibpList.get(i));
			}

		}
		// The reversal gives the chart the same ordering as the initial slice built in
		// initNibpChartView.
		Collections.reverse(mNibpchartList);
		mNibpChartView.setDataList(mNibpchartList, mStarting);

	}

	/**
	 * Loads the readings before the adapter is set, so the first layout already has rows. The
	 * scroll listener is attached only when readings exist, so an empty tab never drives chart
	 * updates.
	 */
	private void initNibpChartView() {
		getNibpList();
		mNibpHead = (RelativeLayout) mNibpView
				.findViewById(R.id.nibp_item_head);
		mNibpHead.setFocusable(true);
		mNibpHead.setClickable(true);
		mNibpHead.setBackgroundColor(Color.parseColor("#ffffff"));
		// The header feeds its touches to its own scroll view, and the adapter links every row's
		// scroll view to that header. Dragging the header therefore scrolls the rows with it.
		mNibpHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		mNibpListView = (ListView) mNibpView
				.findViewById(R.id.nibp_item_listview);
		mNibpAdapter = new NibpAdapter(mContext, R.layout.layout_item_nibp);
		mNibpListView.setAdapter(mNibpAdapter);
		// Asks for confirmation, then deletes the reading at the long-pressed position. Returning
		// false reports the long press as not consumed.
		mNibpListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定要删除这条记录?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The database row is found through the reading's time value,
								// which is written as a decimal string for the selection argument.
								String idStr = Long
										.toString(mNibpList.get(position)
												.getSystemTime());
								// The in-memory list is changed before the database, so the table
								// and chart update without reloading the readings.
								mNibpList.remove(position);
								mNibpchartList.clear();
								// After a delete the chart falls back to the first six entries, or
								// all of them when fewer than six remain.
								if (mNibpList.size() < 6) {
									for (int i = 0; i < mNibpList.size(); i++) {
										mNibpchartList.add(mNibpList.get(i));
									}
								} else {
									for (int i = 0; i <= 5; i++) {
										mNibpchartList.add(mNibpList.get(i));
									}
								}
								Collections.reverse(mNibpchartList);
								mNibpChartView.setDataList(mNibpchartList,
										mStarting);
								mNibpChartView.invalidate();
								DatabaseHelper dbHelper = new DatabaseHelper(
										mContext, "telroniaW", DatabaseHelper.VERSION);
								SQLiteDatabase sqliteDatabase = dbHelper
										.getWritableDatabase();
								// Rows are matched on the time and card columns, so rows of other
								// cards with that timestamp stay.
								sqliteDatabase.delete(
										"nibpW",
										"time=? and card=?", new String[] { idStr,
												HttpRequestTool.getCardNum(mContext) });
								mNibpAdapter.notifyDataSetChanged();
								mStarting = mOlditem = 0; // the list shows its top again, so does the chart
								mNibpListView.setAdapter(mNibpAdapter);
								dbHelper.close();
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
				return false;
			}
		});


		mNibpChartView = (NibpChartView) mNibpView.findViewById(R.id.chart_nibp);
		if (mNibpList == null || mNibpList.size() == 0) {
		} else {
			// Same first slice as the delete handler builds, which matches mStarting starting at
			// 0.
			if (mNibpList.size() < 6) {
				for (int i = 0; i < mNibpList.size(); i++) {
					mNibpchartList.add(mNibpList.get(i));
				}
			} else {
				for (int i = 0; i <= 5; i++) {
					mNibpchartList.add(mNibpList.get(i));
				}
			}
			Collections.reverse(mNibpchartList);
			// The first fill goes through chartDataInit; scroll updates and deletes use
			// setDataList instead.
			mNibpChartView.chartDataInit(mNibpchartList);

			mNibpListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					switch (scrollState) {
					default:

						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// Ignores callbacks that arrive before any row has been laid out.
					if (mNibpListView.getChildCount() > 0) {
						boolean isScrollToUp = false;
						int[] location = new int[2];
						// 判断滚动方向
						if (firstVisibleItem != mListViewFirstItem) {
							if (firstVisibleItem > mListViewFirstItem) { // 上滑
								isScrollToUp = true;
							} else { // 下滑
								isScrollToUp = false;
							}

							mListViewFirstItem = firstVisibleItem;
							mScreenY = location[1];
						} else {
							// 第一个item还是原来的item，所以要通过第一个item的y坐标值来判断是上滑还是下滑
							if (mScreenY > location[1]) {
								isScrollToUp = true; // 上滑
							} else if (mScreenY < location[1]) {
								isScrollToUp = false; // 下滑
							}
							mScreenY = location[1];
						}

						// mIsScrollToUp keeps its initial false in this class, so the flag passed
						// on equals isScrollToUp.
						if (mIsScrollToUp != isScrollToUp) {
							nibpChartUpdata(firstVisibleItem, true);
						} else {
							nibpChartUpdata(firstVisibleItem, false);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns false, so after the event has been fed to the header's scroll view the header still
	 * gets its normal touch handling.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mNibpHead
					.findViewById(R.id.horizontalScrollView4);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

	/**
	 * Reads mNibpList directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public class NibpAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		private int id_row_layout;
		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

		public NibpAdapter(Context context, int id_row_layout) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
		}

		public class ViewHolder {
			HorizontalScrollView scrollView;
			TextView id;
			TextView time;
			TextView sbp;
			TextView dbp;
			TextView pr;
		}

		@Override
		public int getCount() {
			return mNibpList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the NibpData at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Copies the header's scroll offsets onto one row's scroll view.
		 */
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		};

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Only newly inflated rows add a listener on the header and an entry in
				// mHolderList. Recycled rows reuse both, so the number of listeners grows with
				// inflated rows, not with calls to getView.
				convertView = mInflater.inflate(id_row_layout, null);
				holder = new ViewHolder();
				MyHScrollView NibpscrollView = (MyHScrollView) convertView
						.findViewById(R.id.horizontalScrollView4);
				holder.scrollView = NibpscrollView;
				holder.id = (TextView) convertView.findViewById(R.id.nibp_item_id);
				holder.time = (TextView) convertView
						.findViewById(R.id.nibp_item_time);
				holder.sbp = (TextView) convertView.findViewById(R.id.nibp_item_gy);
				holder.dbp = (TextView) convertView.findViewById(R.id.nibp_item_dy);
				holder.pr = (TextView) convertView.findViewById(R.id.nibp_item_ml);
				// horizontalScrollView和head同步滑动
				MyHScrollView headSrcrollView = (MyHScrollView) mNibpHead
						.findViewById(R.id.horizontalScrollView4);
				headSrcrollView
						.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
								NibpscrollView));
				convertView.setTag(holder);
				mHolderList.add(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NibpData msg = mNibpList.get(position);

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date date = new Date(msg.getSystemTime());
			// The row number is the 1-based position, so after a delete the numbers shift rather
			// than keep the id column's values.
			int id = position + 1;
			holder.id.setText(String.valueOf(id));
			// The stored time is read as epoch milliseconds and shown in the device's default time
			// zone.
			holder.time.setText(formatter.format(date));
			holder.sbp.setText(String.valueOf(msg.getSbp()));
			holder.dbp.setText(String.valueOf(msg.getDbp()));
			holder.pr.setText(String.valueOf(msg.getPr()));
			return convertView;
		}
	}
}
