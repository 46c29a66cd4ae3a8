/*
 * Shows the ECG history tab. Records for the current card are read from the local SQLite table
 * ecgW into a list, and up to six of them are fed in reversed order to a chart view. Scrolling the
 * list calls chartUpdata so the chart window follows the first visible row. A long press deletes a
 * record from the list, the chart and the database once confirmed, and a tap stores the record in
 * shared preferences and asks the activity interface for another page. The header's horizontal
 * scroller drives every row's scroller, and the handlers share the record list, chart window and
 * start index.
 */
package com.telronia.android.viewtab.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import com.telronia.android.MainActivity;
import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.scoller.MyHScrollView;
import com.telronia.android.view.chart.EcgChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TabEcg {

	private Context mContext;

	private View mView;

	private RelativeLayout mHead;

	private ListView mEcgListView;

	/**
	 * All records of the current card in reverse cursor order; the adapter, chart window, click
	 * handlers and deletion all index into it by list position.
	 */
	private List<EcgData> mEcgList = new ArrayList<EcgData>();

	private EcgChartView mEcgChartView;

	private BaseAdapter mEcgAdapter;
	/**
	 * Last first-visible position seen by the scroll listener; it starts at -1 so the first
	 * onScroll call counts as a change.
	 */
	private int mListViewFirstItem = -1;
	/**
	 * Stored vertical coordinate, compared with the new one when the first visible item has not
	 * changed.
	 */
	private int mScreenY = 0;
	private boolean mIsScrollToUp = false;

	private MainActivity mMainActivity;

	private ActivityInterface mAif;

	/** 需要显示到图表上的数据 */
	private List<EcgData> mEcgChartList = new ArrayList<EcgData>();

	/**
	 * Item passed to the latest chartUpdata call.
	 */
	private int mNewitem = 0;

	/**
	 * Item of the last window change; a call with the same item leaves the chart alone.
	 */
	private int mOlditem = 0;

	/**
	 * Index in mEcgList of the first record in the chart window, passed to the chart together with
	 * the data.
	 */
	private int mStarting = 0;

	public TabEcg(Context context, View view, MainActivity activity, ActivityInterface Aif) {
		mContext = context;
		mView = view;
		mMainActivity = activity;
		mAif = Aif;
		// Everything is wired here, so the given view must already contain the header, list and
		// chart.
		initChartView();
	}

	/**
	 * 构建图表
	 * */
	private void initChartView() {
		mHead = (RelativeLayout) mView.findViewById(R.id.ecg_item_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(Color.parseColor("#ffffff"));
		// Touches on the header are forwarded to its horizontal scroller, whose scrolling then
		// reaches the rows.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		// The records are loaded before the adapter is set, so the first layout already has its
		// rows.
		getEcgList();
		mEcgListView = (ListView) mView.findViewById(R.id.ecg_item_listview);

		mEcgAdapter = new EcgAdapter(mContext,
				R.layout.layout_item_ecg);
		mEcgListView.setAdapter(mEcgAdapter);

		mEcgChartView = (EcgChartView) mView.findViewById(R.id.chart_ecg);

		mEcgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定要删除这条记录?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The time value is read before removal because it is, with the card,
						// the key for the database delete below.
						String idStr = Long.toString(mEcgList.get(position).getSystemTime());
						mEcgList.remove(position);
						mEcgChartList.clear();

						// Rebuilds the chart from the first six remaining records: with 8 left it
						// takes items 0 to 5, and with 3 left it takes all three.
						if (mEcgList.size() < 6) {
							for (int i = 0; i < mEcgList.size(); i++) {
								mEcgChartList.add(mEcgList.get(i));
							}
						} else {
							for (int i = 0; i <= 5; i++) {
								mEcgChartList.add(mEcgList.get(i));
							}
						}
						// Reversal makes the chart draw the window in the opposite order of the
						// list.
						Collections.reverse(mEcgChartList);
						mEcgChartView.setDataList(mEcgChartList, mStarting);
						mEcgChartView.invalidate();
						DatabaseHelper dbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
						SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
						// The delete matches both time and card, so a record with the same time
						// under another card is kept.
						sqliteDatabase.delete("ecgW", "time=? and card=?",
								new String[] { idStr, HttpRequestTool.getCardNum(mContext) });
						mEcgAdapter.notifyDataSetChanged();
						mStarting = mOlditem = 0; // the list shows its top again, so does the chart
						// Setting the adapter again puts the list back at its top, matching the
						// reset start index.
						mEcgListView.setAdapter(mEcgAdapter);
						dbHelper.close();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

				return true;
			}
		});

		// With no records the chart is not initialised and the tap and scroll listeners are never
		// attached; the long-press listener above is already set.
		if (mEcgList == null || mEcgList.size() == 0) {
			return;
		}

		if (mEcgList.size() < 6) {
			for (int i = 0; i < mEcgList.size(); i++) {
				mEcgChartList.add(mEcgList.get(i));
			}
		} else {
			for (int i = 0; i <= 5; i++) {
				mEcgChartList.add(mEcgList.get(i));
			}
		}
		Collections.reverse(mEcgChartList);
		// chartDataInit handles the first fill, while later updates go through setDataList with a
		// start index.
		mEcgChartView.chartDataInit(mEcgChartList);

		mEcgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Heart rate, path, time and position are written to the ecgHistory preferences
				// file before the page change.
				String strFilePath = mEcgList.get(position).getPath();
				int hr = mEcgList.get(position).getHr();
				SharedPreferences sp = mContext.getSharedPreferences("ecgHistory", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("hr", hr);
				editor.putString("path", strFilePath);
				editor.putLong("time", mEcgList.get(position).getSystemTime());
				editor.putInt("pos", position);

				// commit writes synchronously, so the values are stored before showPage runs.
				editor.commit();
				// Requests page 20, starting from this tab's position, with push-left animations.
				mAif.showPage(getMyViewPosition(), 20, -1, null, -1,
						MAnimation.push_left_in, MAnimation.push_left_out);
			}
		});

		mEcgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// onScroll can fire while the list has no child views; those calls are skipped.
				if (mEcgListView.getChildCount() > 0) {
					boolean isScrollToUp = false;
					int[] location = new int[2];
					if (firstVisibleItem != mListViewFirstItem) {

						// A higher first visible index means the list moved toward later records.
						if (firstVisibleItem > mListViewFirstItem)
							isScrollToUp = true;
						else
							isScrollToUp = false;
						mListViewFirstItem = firstVisibleItem;
						mScreenY = location[1];
					} else {

						if (mScreenY > location[1])// 位移一个像素就有可能在一滑即使滑动多个item的情况下误判
							isScrollToUp = true; // 这里处理上滑
						else if (mScreenY < location[1])
							isScrollToUp = false; // 这里处理下滑
						/** 刷新滑动后的mScreenY的值 */
						mScreenY = location[1];
					}

					// A change of direction against the stored flag passes true, and no change
					// passes false.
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
	 * Fixed index of this tab, passed to showPage as the page the switch starts from.
	 */
	public int getMyViewPosition() {
		return 4;
	}

	/**
	 * Moves the six-entry chart window to the first visible list item when it changes, or to the
	 * last six records near the end of the list.
	 */
	private void chartUpdata(int item, boolean isup) {
		mNewitem = item;
		// Only a change of the first visible item moves the window, so scrolling within one row
		// does no work.
		if (mNewitem != mOlditem) {
			mOlditem = mNewitem;
			int size = mEcgList.size();
			// With 10 records the last start is 4, so the window holds items 4 to 9.
			mStarting = Math.max(0, Math.min(item, size - 6));

			// Both branches fill the window the same way, with up to six records from mStarting;
			// with 4 records size - 6 is -2, the start clamps to 0 and all four are taken.
			if (isup) {
				if (mStarting > size) {
					return;
				}
				mEcgChartList.clear();
				for (int i = mStarting; i < (mStarting + 6) && i < size; i++) {
					mEcgChartList.add(mEcgList.get(i));
				}

			} else {

				if (mStarting < 0) {
					return;
				}
				mEcgChartList.clear();
				for (int i = mStarting; i < (mStarting + 6) && i < size; i++) {
					mEcgChartList.add(mEcgList.get(i));
				}
			}
			Collections.reverse(mEcgChartList);
			// The chart receives the new window along with its start index.
			mEcgChartView.setDataList(mEcgChartList, mStarting);
		}
	}

	/**
	 * Reads every ecgW row and keeps only those whose card column equals the current card number,
	 * building an EcgData from id, time, hr, path, deviceid and isup.
	 */
	private void getEcgList() {
		mEcgList.clear();
		String icCard = HttpRequestTool.getCardNum(mContext);
		DatabaseHelper ecgHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase ecgsqliteDatabase = ecgHelper.getReadableDatabase();
		Cursor ecgCursor = ecgsqliteDatabase.query("ecgW", new String[] { "id", "time", "path", "hr", "deviceid",
				"isup", "card", "pswd" }, null, null, null, null, null);
		if (ecgCursor != null && ecgCursor.getCount() != 0) {
			ecgCursor.moveToFirst();
			while (!ecgCursor.isAfterLast()) {
				// Card filtering happens here in Java rather than in the query, so every row of
				// the table is read.
				if (ecgCursor.getString(ecgCursor.getColumnIndex("card")).equals(icCard)) {
					EcgData ecg = new EcgData();
					ecg.setId(ecgCursor.getInt(ecgCursor.getColumnIndex("id")));
					ecg.setSystemTime(ecgCursor.getLong(ecgCursor.getColumnIndex("time")));
					ecg.setHr(ecgCursor.getInt(ecgCursor.getColumnIndex("hr")));
					ecg.setPath(ecgCursor.getString(ecgCursor.getColumnIndex("path")));
					ecg.setDeviceId(ecgCursor.getInt(ecgCursor.getColumnIndex("deviceid")));
					ecg.setIsup(ecgCursor.getInt(ecgCursor.getColumnIndex("isup")));
					mEcgList.add(ecg);
				}
				ecgCursor.moveToNext();
			}
			// The list is reversed once after loading, so rows appear in reverse cursor order and
			// the shown numbers count from the start of that reversed list.
			Collections.reverse(mEcgList);
		}
		ecgCursor.close();
		ecgHelper.close();
	}

	public class EcgAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		private int id_row_layout;

		/**
		 * Collects every holder created, one per newly inflated row view.
		 */
		public List<ViewHolder> mHolderList = new ArrayList<TabEcg.EcgAdapter.ViewHolder>();

		public EcgAdapter(Context context, int id_row_layout) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return mEcgList.size();
		}

		/**
		 * Returns the position itself rather than the record; getView reads mEcgList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView id;
			TextView time;
			TextView result;
			HorizontalScrollView scrollView;
		}

		/**
		 * Mirrors the header's horizontal scroll offset onto one row's scroller.
		 */
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {

			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {

				// Scrolling the row to the header's new offsets keeps the row columns aligned with
				// the header.
				mScrollViewArg.smoothScrollTo(l, t);
			}

		}

		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(id_row_layout, null);
				holder = new ViewHolder();
				MyHScrollView scrollView1 = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollViewecg);
				holder.scrollView = scrollView1;
				holder.id = (TextView) convertView.findViewById(R.id.ecg_item_id);
				holder.time = (TextView) convertView.findViewById(R.id.ecg_item_time);
				holder.result = (TextView) convertView.findViewById(R.id.ecg_item_ecg);

				MyHScrollView headSrcrollView = (MyHScrollView) mHead
						.findViewById(R.id.horizontalScrollViewecg);
				// Registration happens only when a row view is inflated, so a recycled view keeps
				// its single listener on the header scroller.
				headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
				convertView.setTag(holder);
				mHolderList.add(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EcgData msg = mEcgList.get(position);

			// The stored millisecond time is shown as year/month/day hour:minute in the device's
			// time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date date = new Date(msg.getSystemTime());
			// Row numbers are 1-based: position 0 shows 1.
			int id = position + 1;
			holder.id.setText(String.valueOf(id));
			holder.time.setText(formatter.format(date));
			holder.result.setText(String.valueOf(msg.getHr()));
			return convertView;
		}

	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		/**
		 * Returns false after passing the event to the scroller, so the header still gets its own
		 * touch handling.
		 */
		public boolean onTouch(View view, MotionEvent event) {

			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollViewecg);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}
}
