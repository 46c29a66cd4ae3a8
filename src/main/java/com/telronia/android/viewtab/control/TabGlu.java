/*
 * Shows the current card's glucose readings as a scrolling table, with a chart of six of them. The
 * constructor loads the readings from the gluW table into mGluList, binds them to the list through
 * GLUAdapter and seeds the chart with the first six entries. Scrolling the list then calls
 * chartUpdata to slide the chart window. A long press asks for confirmation, then removes the
 * entry from mGluList and its row from the database, and rebuilds the chart and list. Horizontal
 * scrolling of the header row is mirrored onto each inflated row, so the columns stay aligned.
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
import com.telronia.android.devdata.GluData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.scoller.MyHScrollView;
import com.telronia.android.view.chart.GluChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as a holder only: all output goes to the views found inside the layout passed to the
 * three-argument constructor.
 */
public class TabGlu extends View {
	private Context mContext;
	private GLUAdapter mGluAdapter;
	private GluChartView mGluChartView;
	private ListView mGluListView;
	/**
	 * Kept in reversed query order by getData; the adapter reads its size and entries live.
	 */
	public List<GluData> mGluList = new ArrayList<GluData>();
	/**
	 * One reused buffer: it is cleared and refilled on every chart change, then handed to the
	 * chart view.
	 */
	private List<GluData> chartList = new ArrayList<GluData>();
	/**
	 * Starts at -1 so the first onScroll callback always counts as a change of first visible item.
	 */
	private int mListViewFirstItem = -1;
	private int mScreenY = 0;
	private boolean mIsScrollToUp = false;
	private View mView;
	/**
	 * mOlditem starts at 0, so chartUpdata(0) does nothing at first, matching the chart already
	 * seeded with entries 0..5.
	 */
	private int mNewitem = 0;
	private int mOlditem = 0;
	/**
	 * Start index in mGluList of the window shown in the chart; it is passed to the chart together
	 * with the data.
	 */
	private int mStarting = 0;
	private RelativeLayout mHead;
	private ActivityInterface mAif;

	/**
	 * Leaves every view field unset; only the three-argument constructor wires the layout and
	 * loads data.
	 */
	public TabGlu(Context context) {
		super(context);
	}

	/**
	 * The given view must contain glu_item_head, item_listview and chart_glu, because
	 * initChartView casts and uses them at once.
	 */
	public TabGlu(Context context, ActivityInterface aif, View view) {
		super(context);
		mAif = aif;
		mContext = context;
		mView = view;
		initChartView();
	}

	/**
	 * Moves the six-entry chart window to the item, or to the last six entries near the end, per
	 * change of item; a repeat of the same item does nothing.
	 */
	public void chartUpdata(int item, boolean isup) {
		mNewitem = item;
		if (mNewitem != mOlditem) {
			mOlditem = mNewitem;
			int size = mGluList.size();
			// With 10 readings and item 3, entries 3..8 are charted; item 5 charts the last six,
			// 4..9.
			mStarting = Math.max(0, Math.min(item, size - 6));
			if (isup) {
				// With an empty list, min(item, -6) clamps to 0, so mStarting equals size 0 and
				// this returns before the chart is touched.
				if (mStarting >= size) {
					return;
				}
				chartList.clear();
				for (int i = mStarting; i < (mStarting + 6) && i < size; i++) {
					chartList.add(mGluList.get(i));
				}
			} else {
				if (mStarting < 0) {
					return;
				}
				chartList.clear();
				for (int i = mStarting; i < (mStarting + 6) && i < size; i++) {
					chartList.add(mGluList.get(i));
				}
			}
			// The chart receives the window backwards: entries 3..8 arrive as 8 down to 3.
			Collections.reverse(chartList);
			mGluChartView.setDataList(chartList, mStarting);
		}
	}

	/**
	 * Order matters here: mHead is found before getView can read it, getData fills mGluList before
	 * the adapter counts it, and the chart is looked up before the seeding and listeners that use
	 * it.
	 */
	private void initChartView() {
		mHead = (RelativeLayout) mView.findViewById(R.id.glu_item_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(Color.parseColor("#ffffff"));
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		getData();

		mGluListView = (ListView) mView.findViewById(R.id.item_listview);
		mGluAdapter = new GLUAdapter(mContext, R.layout.layout_item_glu);
		mGluListView.setAdapter(mGluAdapter);
		mGluChartView = (GluChartView) mView.findViewById(R.id.chart_glu);
		mGluListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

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
								// The row's time value is, with the card, the database key for the
								// delete, so it is read before the entry leaves the list.
								String idStr = Long
										.toString(mGluList.get(position)
												.getSystemTime());
								// Removing the entry shifts every later position down by one, so
								// the chart is refilled from the top.
								mGluList.remove(position);
								chartList.clear();
								// Same first-six rule as the initial seeding: with 4 entries left,
								// all four are charted; with 9 left, entries 0..5 are charted.
								if (mGluList.size() < 6) {
									for (int i = 0; i < mGluList.size(); i++) {
										chartList.add(mGluList.get(i));
									}
								} else {
									for (int i = 0; i <= 5; i++) {
										chartList.add(mGluList.get(i));
									}
								}
								Collections.reverse(chartList);
								mGluChartView.setDataList(chartList, mStarting);
								mGluChartView.invalidate();
								// This can still slide the window, but only if the last first
								// visible item differs from mOlditem.
								chartUpdata(mListViewFirstItem, mIsScrollToUp);
								// A fresh helper is opened for this one delete and closed right
								// after it.
								DatabaseHelper dbHelper = new DatabaseHelper(
										mContext, "telroniaW", DatabaseHelper.VERSION);
								SQLiteDatabase sqliteDatabase = dbHelper
										.getWritableDatabase();

								// Rows are deleted by time and card, so rows of other cards with
								// the same time stay.
								sqliteDatabase.delete("gluW", "time=? and card=?",
										new String[] { idStr, HttpRequestTool.getCardNum(mContext) });
								dbHelper.close();
								mGluAdapter.notifyDataSetChanged();
								mStarting = mOlditem = 0; // the list shows its top again, so does the chart
								mGluListView.setAdapter(mGluAdapter);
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
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		// With no readings, the chart is not seeded and no scroll listener is attached, so
		// scrolling never calls chartUpdata.
		if (mGluList == null || mGluList.size() == 0) {
		} else {
			if (mGluList.size() < 6) {
				for (int i = 0; i < mGluList.size(); i++) {
					chartList.add(mGluList.get(i));
				}
			} else {
				for (int i = 0; i <= 5; i++) {
					chartList.add(mGluList.get(i));
				}
			}
			Collections.reverse(chartList);
			// The first load uses chartDataInit; later changes go through setDataList together
			// with the window start.
			mGluChartView.chartDataInit(chartList);
			mGluListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch (scrollState) {
					case SCROLL_STATE_FLING:
						break;
					case SCROLL_STATE_IDLE:
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						// 手指按住准备滑动
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Callbacks that arrive before any row is laid out are ignored.
					if (mGluListView.getChildCount() > 0) {
						boolean isScrollToUp = false;
						int[] location = new int[2];
						if (firstVisibleItem != mListViewFirstItem) {
							// A larger first visible index means the content moved up: for
							// example, from 2 to 3 gives true.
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
						// A change in direction against the stored flag passes true, no change
						// passes false; mIsScrollToUp itself is never updated here.
						if (mIsScrollToUp != isScrollToUp) {
							chartUpdata(firstVisibleItem, true);
						} else {
							chartUpdata(firstVisibleItem, false);
						}
					}
				}
			});
		}
	}

	/**
	 * Clears the list first so that repeated calls do not duplicate entries. It then reads every
	 * row of gluW and keeps only rows whose card matches the current card.
	 */
	private void getData() {
		mGluList.clear();
		String card = HttpRequestTool.getCardNum(mContext);
		DatabaseHelper gluHelper = new DatabaseHelper(mContext,
				"telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase glusqliteDatabase = gluHelper.getReadableDatabase();
		Cursor gluCursor = glusqliteDatabase.query("gluW",
				new String[] { "id", "time", "glu", "deviceid", "isup",
						"card", "pswd" },
				null, null, null, null, null);
		if (gluCursor == null || gluCursor.getCount() == 0) {

		} else {
			gluCursor.moveToFirst();
			while (gluCursor.isAfterLast() == false) {
				// only keep records belonging to the current card
				if (card.equals(gluCursor.getString(gluCursor
						.getColumnIndex("card")))) {
					GluData gluData = new GluData();
					gluData.setId(gluCursor.getInt(gluCursor
							.getColumnIndex("id")));
					// The time column is also the key the long-press delete uses, together with
					// the card.
					gluData.setSystemTime(gluCursor.getLong(gluCursor
							.getColumnIndex("time")));
					gluData.setGlu(gluCursor.getInt(gluCursor
							.getColumnIndex("glu")));
					gluData.setDeviceId(gluCursor.getInt(gluCursor
							.getColumnIndex("deviceid")));
					gluData.setIsup(gluCursor.getInt(gluCursor
							.getColumnIndex("isup")));
					gluData.setIccard(gluCursor.getString(gluCursor
							.getColumnIndex("card")));
					gluData.setPwd(gluCursor.getString(gluCursor
							.getColumnIndex("pswd")));
					mGluList.add(gluData);
				}
				gluCursor.moveToNext();
			}
			// Reverses the cursor order, so the last row returned by the query becomes entry 0 and
			// appears at the top of the list.
			Collections.reverse(mGluList);
		}
		gluCursor.close();
		gluHelper.close();

	}

	/**
	 * Counts straight from mGluList, so after a removal notifyDataSetChanged is enough for the row
	 * count to follow.
	 */
	public class GLUAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		private int id_row_layout;
		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

		public GLUAdapter(Context context, int id_row_layout) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mGluList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the GluData; callers read mGluList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			HorizontalScrollView scrollView;
			TextView id;
			TextView time;
			TextView result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a newly inflated row gets a holder and a header scroll listener; a recycled row
			// reuses both through its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(id_row_layout, null);
				holder = new ViewHolder();
				MyHScrollView scrollView1 = (MyHScrollView) convertView
						.findViewById(R.id.horizontalScrollView2);
				holder.scrollView = scrollView1;
				holder.id = (TextView) convertView
						.findViewById(R.id.glu_item_id);
				holder.time = (TextView) convertView
						.findViewById(R.id.glu_item_time);
				holder.result = (TextView) convertView
						.findViewById(R.id.glu_item_glu);
				// Each inflated row adds one listener to the header's scroll view, so one header
				// scroll moves every inflated row.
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
			GluData msg = mGluList.get(position);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date date = new Date(msg.getSystemTime());
			// The row number is one-based and follows list position, not the stored id, so rows
			// renumber after a delete.
			int id = position + 1;
			holder.id.setText(String.valueOf(id));
			holder.time.setText(formatter.format(date));
			// The reading is stored in tenths: 56 gives 5.6, shown as "5.6". String.format uses
			// the default locale, so the decimal separator can vary.
			float tmp = (float) (msg.getGlu() * 0.1);
			holder.result.setText(String.format("%.1f", tmp));
			return convertView;
		}

		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Copies the header's scroll offset onto this row's scroll view.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * Forwards touches on the header to its horizontal scroll view and returns false, so the
	 * header's own handling continues.
	 */
	class ListViewAndHeadViewTouchLinstener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView2);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}
}
