/*
 * Shows the blood-fat records of the current card as a table and as a line chart of at most six
 * rows, and keeps the two in step. The constructor loads the card's rows from the local database
 * into mBfdList and binds the list, the chart and the header. Scrolling the list moves the chart
 * window through chartUpdata. A confirmed long press removes a row from memory and from the
 * database and resets both views to the top. The header's horizontal scroll view drives each row's
 * own horizontal scroll view.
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
import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.scoller.MyHScrollView;
import com.telronia.android.view.chart.BloodfatChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TabBloodFat extends View {
	private View mBloodFatView;
	private Context mContext;
	private ActivityInterface mAif;
	/**
	 * Rows of the current card, reversed from query order. A list position, an index into this
	 * list and a chart window index all mean the same row.
	 */
	private List<BloodfatData> mBfdList = new ArrayList<BloodfatData>();
	private ListView mBfdListView;
	private BaseAdapter mBfdAdapter;
	private BloodfatChartView mBloodfatChartView;// 折线图控件
	/**
	 * The rows the chart draws: a window of up to six entries of mBfdList, stored in reverse so
	 * the highest index comes first.
	 */
	private List<BloodfatData> chartList = new ArrayList<BloodfatData>();
	private RelativeLayout mBfdHead;
	/**
	 * Starts at -1 so the first onScroll always counts as a change of the first visible item.
	 */
	private int mListViewFirstItem = -1;
	private int mScreenY = 0;
	private boolean mIsScrollToUp = false;
	/**
	 * mNewitem and mOlditem let chartUpdata skip work while the first visible item stays the same.
	 */
	private int mNewitem = 0;
	private int mOlditem = 0;
	/**
	 * Index in mBfdList of the first row of the chart window; it is passed to the chart along with
	 * the window.
	 */
	private int mStarting = 0;

	/**
	 * Sets no fields, so none of the loading or view binding runs.
	 */
	public TabBloodFat(Context context) {
		super(context);
	}

	/**
	 * tabInitView must contain the header, chart and list views that initBfdChartView looks up;
	 * the whole setup runs here.
	 */
	public TabBloodFat(Context context, ActivityInterface aif, View tabInitView) {
		super(context);
		this.mAif = aif;
		this.mContext = context;
		this.mBloodFatView = tabInitView;
		initBfdChartView();
	}

	/**
	 * Reads every row of bdfW and keeps only those whose card column equals the current card
	 * number.
	 */
	private void getData() {
		String card = HttpRequestTool.getCardNum(mContext);
		DatabaseHelper bfdHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase bfdsqliteDatabase = bfdHelper.getReadableDatabase();
		Cursor bfdCursor = bfdsqliteDatabase.query("bdfW", new String[] {
				"id", "time", "chol", "hdlc", "trig", "ldl", "ratio",
				"deviceid", "isup", "card", "pswd", "cholSign", "hdlcSign",
				"trigSign", "ldlSign", "ratioSign" }, null, null, null, null,
				null);
		// Cleared first so a repeated call does not add the rows twice.
		mBfdList.clear();
		if (bfdCursor != null) {
			if (bfdCursor.getCount() != 0) {
				bfdCursor.moveToFirst();
				while (!bfdCursor.isAfterLast()) {
					if (card.equals(bfdCursor.getString(bfdCursor
							.getColumnIndex("card")))) {
						BloodfatData bfd = new BloodfatData();
						bfd.setDeviceId(bfdCursor.getInt(bfdCursor
								.getColumnIndex("id")));
						bfd.setSystemTime(bfdCursor.getLong(bfdCursor
								.getColumnIndex("time")));
						bfd.setChol(bfdCursor.getInt(bfdCursor
								.getColumnIndex("chol")));
						bfd.setHdlc(bfdCursor.getInt(bfdCursor
								.getColumnIndex("hdlc")));
						bfd.setTrig(bfdCursor.getInt(bfdCursor
								.getColumnIndex("trig")));
						bfd.setLdl(bfdCursor.getInt(bfdCursor
								.getColumnIndex("ldl")));
						bfd.setRatio(bfdCursor.getInt(bfdCursor
								.getColumnIndex("ratio")));
						bfd.setDeviceId(bfdCursor.getInt(bfdCursor
								.getColumnIndex("deviceid")));
						bfd.setIsup(bfdCursor.getInt(bfdCursor
								.getColumnIndex("isup")));
						bfd.setIccard(bfdCursor.getString(bfdCursor
								.getColumnIndex("card")));
						bfd.setPwd(bfdCursor.getString(bfdCursor
								.getColumnIndex("pswd")));
						bfd.setCholSign(bfdCursor.getInt(bfdCursor
								.getColumnIndex("cholSign")));
						bfd.setHdlcSign(bfdCursor.getInt(bfdCursor
								.getColumnIndex("hdlcSign")));
						bfd.setTrigSign(bfdCursor.getInt(bfdCursor
								.getColumnIndex("trigSign")));
						bfd.setLdlSign(bfdCursor.getInt(bfdCursor
								.getColumnIndex("ldlSign")));
						bfd.setRatioSign(bfdCursor.getInt(bfdCursor
								.getColumnIndex("ratioSign")));
						mBfdList.add(bfd);
					}
					bfdCursor.moveToNext();
				}
				// After this, index 0 holds the last matching row the cursor returned.
				Collections.reverse(mBfdList);
			}
		}
		bfdCursor.close();
		bfdHelper.close();
	}

	/**
	 * The header listener and the data load come before the views are bound. The adapter and the
	 * long-press handler are attached even when there is no data; the chart setup and the scroll
	 * listener are not.
	 */
	private void initBfdChartView() {
		mBfdHead = (RelativeLayout) mBloodFatView
				.findViewById(R.id.bfd_item_head);
		mBfdHead.setFocusable(true);
		mBfdHead.setClickable(true);
		// Opaque header so list rows do not show through it.
		mBfdHead.setBackgroundColor(Color.parseColor("#ffffff"));
		mBfdHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		getData();
		mBloodfatChartView = (BloodfatChartView) mBloodFatView
				.findViewById(R.id.chart_bfd);
		mBfdListView = (ListView) mBloodFatView
				.findViewById(R.id.bfd_item_listview);
		// 绘制表格
		mBfdAdapter = new BfdAdapter(mContext, R.layout.layout_item_bft);
		mBfdListView.setAdapter(mBfdAdapter);
		mBfdListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定要删除这条记录?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The row is deleted by its time value and the current card, not
								// by id, so rows of other cards with the same timestamp stay.
								String idStr = Long.toString(mBfdList.get(
										position).getSystemTime());
								// The timestamp was read first because the row is gone from the
								// list after this call.
								mBfdList.remove(position);
								chartList.clear();
								// The chart is rebuilt from the newest six rows, or from all rows
								// when there are fewer than six.
								if (mBfdList.size() < 6) {
									for (int i = 0; i < mBfdList.size(); i++) {
										chartList.add(mBfdList.get(i));
									}
								} else {
									// Indices 0 to 5, six rows.
									for (int i = 0; i <= 5; i++) {
										chartList.add(mBfdList.get(i));
									}
								}
								// Turns the window of rows 0..5 into 5..0 before it goes to the
								// chart.
								Collections.reverse(chartList);
								mBloodfatChartView
										.setData(chartList, mStarting);
								mBloodfatChartView.invalidate();
								DatabaseHelper dbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
								SQLiteDatabase sqliteDatabase = dbHelper
										.getWritableDatabase();
								// Same table and database name as getData, so the row removed here
								// does not come back on the next load.
								sqliteDatabase.delete("bdfW", "time=? and card=?",
										new String[] { idStr, HttpRequestTool.getCardNum(mContext) });
								mBfdAdapter.notifyDataSetChanged();
								mStarting = mOlditem = 0; // the list shows its top again, so does the chart
								// Setting the adapter again puts the list back at its top,
								// matching the reset of mStarting and mOlditem.
								mBfdListView.setAdapter(mBfdAdapter);
								dbHelper.close();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Returns false, so the long click is reported as not consumed.
				return false;
			}

		});
		// With no rows there is nothing to chart, so chartDataInit and the scroll listener are
		// skipped.
		if (mBfdList == null || mBfdList.size() == 0) {
			return;
		}
		if (mBfdList.size() < 6) {
			for (int i = 0; i < mBfdList.size(); i++) {
				chartList.add(mBfdList.get(i));
			}
		} else {
			for (int i = 0; i <= 5; i++) {
				chartList.add(mBfdList.get(i));
			}
		}
		Collections.reverse(chartList);
		// The first drawing uses chartDataInit; later updates go through setData with mStarting.
		mBloodfatChartView.chartDataInit(chartList);
		mBfdListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// listview滚动
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs only after the list has child views, so layout passes with no rows do
				// nothing.
				if (mBfdListView.getChildCount() > 0) {
					// 主要是获取滚动方向
					boolean isScrollToUp = false;
					// No call here fills location, so location[1] is always 0 and mScreenY always
					// ends as 0.
					int[] location = new int[2];
					// 第一个item是否改变
					if (firstVisibleItem != mListViewFirstItem) {
						// 滚动方向
						isScrollToUp = (firstVisibleItem > mListViewFirstItem) ? true
								: false;
						mListViewFirstItem = firstVisibleItem;
						mScreenY = location[1];
					} else {
						if (mScreenY > location[1])
							isScrollToUp = true;
						else if (mScreenY < location[1])
							isScrollToUp = false;
						// Since both values are 0, this branch leaves isScrollToUp false when the
						// first item is unchanged.
						mScreenY = location[1];
					}
					// chartUpdata is passed true only when this direction differs from
					// mIsScrollToUp. mIsScrollToUp is never assigned, so it stays false.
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
	 * 刷新折线图与表格滚动方向相反
	 * 
	 * @param item 表格第一个可见子项
	 * @param isup 表格滚动上下方向
	 */
	public void chartUpdata(int item, boolean isup) {
		// Rebuilds the window only when the first visible item differs from the last one handled.
		// Both branches fill the window the same way; isup only picks which guard runs first.
		mNewitem = item;
		if (mNewitem != mOlditem) {
			mOlditem = mNewitem;
			// Examples: with 10 rows and item 2, the window is rows 2..7. With 3 rows and item 1,
			// min gives -3 and max gives 0, so the window is rows 0..2.
			int size = mBfdList.size();
			// mStarting is the index of the newest row shown in the chart window: the first
			// visible row, or the start of the last six rows near the end. For example, with 10
			// rows, the last start is 4, covering rows 4..9.
			mStarting = Math.max(0, Math.min(item, size - 6));
			if (isup) {
				// Only true when the list is empty: size 0 makes min give -6 and max give 0, and 0
				// >= 0.
				if (mStarting >= size)
					return;
				chartList.clear();
				for (int i = mStarting; i < mStarting + 6 && i < size; i++) {
					chartList.add(mBfdList.get(i));
				}
			} else {
				// The max(0, …) clamp keeps mStarting at 0 or above, so this guard does not
				// return; with no rows the chart gets an empty list.
				if (mStarting < 0) {
					return;
				}
				chartList.clear();
				for (int i = mStarting; i < mStarting + 6 && i < size; i++) {
					chartList.add(mBfdList.get(i));
				}
			}
			// Reversed so the chart receives the window from its highest index down to mStarting.
			Collections.reverse(chartList);
			mBloodfatChartView.setData(chartList, mStarting);
		}
	}

	/**
	 * Adapter over the shared mBfdList; each row shows its 1-based position, the time and five
	 * formatted values.
	 */
	public class BfdAdapter extends BaseAdapter {
		public class ViewHolder {
			TextView id;
			TextView time;
			TextView tc;
			TextView tg;
			TextView hdl_c;
			TextView ldl_c;
			TextView ratio;
			HorizontalScrollView bfdScrollView;
		}

		/**
		 * One holder is added each time a row view is inflated; reused views add nothing.
		 */
		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

		LayoutInflater mInflater;
		private int id_row_layout;

		public BfdAdapter(Context context, int id_row_layout) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mBfdList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the BloodfatData at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(id_row_layout, null);
				holder = new ViewHolder();
				@SuppressWarnings("deprecation")
				MyHScrollView scrollViewbfd = (MyHScrollView) convertView
						.findViewById(R.id.horizontalScrollViewbfd);
				holder.bfdScrollView = scrollViewbfd;
				holder.id = (TextView) convertView
						.findViewById(R.id.bfd_item_id);
				holder.time = (TextView) convertView
						.findViewById(R.id.bfd_item_time);
				holder.tc = (TextView) convertView
						.findViewById(R.id.bfd_item_tc);
				holder.tg = (TextView) convertView
						.findViewById(R.id.bfd_item_tg);
				holder.hdl_c = (TextView) convertView
						.findViewById(R.id.bfd_item_hdl_c);
				holder.ldl_c = (TextView) convertView
						.findViewById(R.id.bfd_item_ldl_c);
				holder.ratio = (TextView) convertView
						.findViewById(R.id.bfd_item_ratio);
				// 添加滚动联动监听
				@SuppressWarnings("deprecation")
				MyHScrollView headSrcrollView = (MyHScrollView) mBfdHead
						.findViewById(R.id.horizontalScrollViewbfd);
				// Each new row view adds one listener to the header's scroll view, so scrolling
				// the header moves every inflated row.
				headSrcrollView
						.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
								scrollViewbfd));
				convertView.setTag(holder);
				mHolderList.add(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BloodfatData msg = mBfdList.get(position);

			// A new formatter on each call; minutes are the finest unit shown.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date date = new Date(msg.getSystemTime());
			// The number shown is the list position plus one, not a database id.
			holder.id.setText(String.valueOf(position + 1));
			holder.time.setText(formatter.format(date));
			String Chol = null, Trig = null, Hdlc = null, Ldl = null, Ratio = null;
			// Values are stored in hundredths: 523 shows as "5.23". With sign 60 it shows "<5.23",
			// with 62 ">5.23", and 0 shows "--". Any other sign leaves the string null. The other
			// four values follow the same rule.
			if (msg.getChol() != 0) {
				// 临界符号：60：小于，61：等于，62：大于
				if (msg.getCholSign() == 60) {
					Chol = "<"
							+ String.format("%.2f", msg.getChol() / 100.00);// 总胆固醇
				} else if (msg.getCholSign() == 61) {
					Chol = String.format("%.2f", msg.getChol() / 100.00);
				} else if (msg.getCholSign() == 62) {
					Chol = ">"
							+ String.format("%.2f", msg.getChol() / 100.00);
				}
			} else {
				Chol = "--";
			}
			holder.tc.setText(Chol);
			if (msg.getTrig() != 0) {
				if (msg.getTrigSign() == 60) {
					Trig = "<"
							+ String.format("%.2f", msg.getTrig() / 100.00);// 三甘油酯
				} else if (msg.getTrigSign() == 61) {
					Trig = String.format("%.2f", msg.getTrig() / 100.00);
				} else if (msg.getTrigSign() == 62) {
					Trig = ">"
							+ String.format("%.2f", msg.getTrig() / 100.00);
				}
			} else {
				Trig = "--";
			}
			holder.tg.setText(Trig);
			if (msg.getHdlc() != 0) {
				if (msg.getHdlcSign() == 60) {
					Hdlc = "<"
							+ String.format("%.2f", msg.getHdlc() / 100.00);// 高密度脂蛋白
				} else if (msg.getHdlcSign() == 61) {
					Hdlc = String.format("%.2f", msg.getHdlc() / 100.00);
				} else if (msg.getHdlcSign() == 62) {
					Hdlc = ">"
							+ String.format("%.2f", msg.getHdlc() / 100.00);
				}
			} else {
				Hdlc = "--";
			}
			holder.hdl_c.setText(Hdlc);
			if (msg.getLdl() != 0) {
				if (msg.getLdlSign() == 60) {
					Ldl = "<"
							+ String.format("%.2f", msg.getLdl() / 100.00);// 低密度脂蛋白
				} else if (msg.getLdlSign() == 61) {
					Ldl = String.format("%.2f", msg.getLdl() / 100.00);
				} else if (msg.getLdlSign() == 62) {
					Ldl = ">" + String.format("%.2f", msg.getLdl() / 100.00);
				}
			} else {
				Ldl = "--";
			}
			holder.ldl_c.setText(Ldl);
			if (msg.getRatio() != 0) {
				if (msg.getRatioSign() == 60) {
					Ratio = "<"
							+ String.format("%.2f", msg.getRatio() / 100.00);
				} else if (msg.getRatioSign() == 61) {
					Ratio = String.format("%.2f", msg.getRatio() / 100.00);
				} else if (msg.getRatioSign() == 62) {
					Ratio = ">"
							+ String.format("%.2f", msg.getRatio() / 100.00);
				}
			} else {
				Ratio = "--";
			}
			holder.ratio.setText(Ratio);
			return convertView;
		}

		/**
		 * Copies the header's scroll offset onto one row's scroll view, using the same x and y.
		 */
		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		};
	}

	/**
	 * Passes every touch on the header to its horizontal scroll view. It returns false, so the
	 * header's own touch handling still runs.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			@SuppressWarnings("deprecation")
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mBfdHead
					.findViewById(R.id.horizontalScrollViewbfd);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

}
