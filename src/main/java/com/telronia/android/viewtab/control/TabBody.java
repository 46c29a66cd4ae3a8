/*
 * Loads the current card's body-composition records from a local SQLite table and shows them two
 * ways: as rows in a ListView and as a window of up to six rows in a BodyChartView. The
 * constructor calls initChartView, which reads the data through getData, binds BodyAdapter and
 * seeds the chart with the first rows. List scroll events pass the first visible item to
 * chartUpdata, which moves the chart window. A confirmed long press removes a record from the
 * list, the chart and the table. Row scroll views follow the header's horizontal scroll, and
 * mBodyList is the state the adapter, the chart and the delete handler all index into.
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
import com.telronia.android.devdata.BodyData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.scoller.MyHScrollView;
import com.telronia.android.view.chart.BodyChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TabBody extends View {
	private BodyChartView mBodyChartView;
	private Context mContext;
	private ActivityInterface mAif;
	private ListView mBodyListView;
	private BaseAdapter mBodyAdapter;
	private RelativeLayout mBodyHead;
	private View mBodyView;
	/**
	 * The card's records in the reverse of cursor order; the adapter, the chart window and the
	 * delete handler all address it by list position.
	 */
	private List<BodyData> mBodyList = new ArrayList<BodyData>();
	/**
	 * The rows handed to the chart, at most six, in the reverse of their order in mBodyList.
	 */
	private List<BodyData> chartList = new ArrayList<BodyData>();
	/**
	 * Last first-visible item seen by onScroll; starting at -1 makes the first callback always
	 * count as a change.
	 */
	private int mListViewFirstItem = -1;
	private int mScreenY = 0;
	private boolean mIsScrollToUp = false;
	private int mNewitem = 0;
	/**
	 * Last item that moved the chart window, compared in chartUpdata to drop repeated callbacks
	 * for the same item.
	 */
	private int mOlditem = 0;
	/**
	 * List index of the chart window's first row, passed to the chart with the data.
	 */
	private int mStarting = 0;

	public TabBody(Context context) {
		super(context);
	}

	/**
	 * The given view must contain the header, list and chart ids; data is loaded at once because
	 * initChartView runs here.
	 */
	public TabBody(Context context, ActivityInterface aif, View view) {
		super(context);
		mAif = aif;
		mContext = context;
		mBodyView = view;
		initChartView();
	}

	/**
	 * Reads every row of bodyW and keeps those whose card column equals the current card number,
	 * building one BodyData each. Most values are stored as integer hundredths and divided here,
	 * so a stored weight of 6550 becomes 65.5.
	 */
	private void getData() {
		String card = HttpRequestTool.getCardNum(mContext);
		DatabaseHelper bodyHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase bodysqliteDatabase = bodyHelper.getReadableDatabase();
		Cursor bodycursor = bodysqliteDatabase.query("bodyW", new String[] { "id", "time", "height", "weight", "age",
				"sex", "imp", "fat", "muscle", "water", "skl", "ifat", "bmi", "bmr", "deviceid", "isup", "card",
				"pswd" }, null, null, null, null, null);
		mBodyList.clear();
		if (bodycursor != null && bodycursor.getCount() != 0) {

			// 循环遍历结果
			bodycursor.moveToFirst();
			while (!bodycursor.isAfterLast()) {
				// Rows of other cards are skipped, so mBodyList holds only this card's records.
				if (card.equals(bodycursor.getString(bodycursor.getColumnIndex("card")))) {
					BodyData body = new BodyData();
					body.setDeviceId(bodycursor.getInt(bodycursor.getColumnIndex("id")));
					body.setSystemTime(bodycursor.getLong(bodycursor.getColumnIndex("time")));
					body.setHeight(bodycursor.getInt(bodycursor.getColumnIndex("height")));
					body.setWeight(bodycursor.getInt(bodycursor.getColumnIndex("weight")) / 100.0);
					body.setAge(bodycursor.getInt(bodycursor.getColumnIndex("age")));
					body.setSex(bodycursor.getInt(bodycursor.getColumnIndex("sex")));
					body.setImp(bodycursor.getInt(bodycursor.getColumnIndex("imp")) / 100.0);
					body.setFat(bodycursor.getInt(bodycursor.getColumnIndex("fat")) / 100.0);
					body.setMuscle(bodycursor.getInt(bodycursor.getColumnIndex("muscle")) / 100.0);
					body.setWater(bodycursor.getInt(bodycursor.getColumnIndex("water")) / 100.0);
					body.setSkl(bodycursor.getInt(bodycursor.getColumnIndex("skl")) / 100.0);
					body.setIfat(bodycursor.getInt(bodycursor.getColumnIndex("ifat")) / 100.0);
					body.setBmr(bodycursor.getInt(bodycursor.getColumnIndex("bmi")));
					body.setBmr(bodycursor.getInt(bodycursor.getColumnIndex("bmr")));
					body.setDeviceId(bodycursor.getInt(bodycursor.getColumnIndex("deviceid")));
					body.setIsup(bodycursor.getInt(bodycursor.getColumnIndex("isup")));
					mBodyList.add(body);
				}
				bodycursor.moveToNext();
			}
			// 翻转结果，按时间顺序
			Collections.reverse(mBodyList);
		}

		bodycursor.close();
		bodyHelper.close();
	}

	/**
	 * item is the list's first visible item; in either branch the window is six rows from
	 * mStarting, clipped to the list's end.
	 */
	public void chartUpdata(int item, boolean isup) {
		mNewitem = item;
		// Repeated scroll callbacks for the same first visible item are ignored, so the window
		// moves only on a change of item.
		if (mNewitem != mOlditem) {
			mOlditem = mNewitem;
			int size = mBodyList.size();
			// The window holds six rows from mStarting, the first visible row kept inside the
			// list. With 10 rows, starts 0 to 4 fill it and later items start it at 4.
			mStarting = Math.max(0, Math.min(item, size - 6));
			if (isup) {
				// An empty list gives size 0 and mStarting 0, so this returns and the chart keeps
				// its data.
				if (mStarting >= size) {
					return;
				}
				chartList.clear();
				for (int i = mStarting; i < mStarting + 6 && i < size; i++) {
					chartList.add(mBodyList.get(i));
				}

			} else {
				if (mStarting < 0) {
					return;
				}
				chartList.clear();
				for (int i = mStarting; i < mStarting + 6 && i < size; i++) {
					chartList.add(mBodyList.get(i));
				}
			}
			// The chart gets the window backwards: list rows 4 to 9 arrive as 9 down to 4.
			Collections.reverse(chartList);
			mBodyChartView.setData(chartList, mStarting);
		}

	}

	/**
	 * Order matters: getData must fill mBodyList before the adapter is set, since getCount reads
	 * it, and mBodyHead must be found first because getView hooks each row's scroll view to the
	 * header's.
	 */
	private void initChartView() {
		mBodyHead = (RelativeLayout) mBodyView.findViewById(R.id.body_item_head);
		mBodyHead.setFocusable(true);
		mBodyHead.setClickable(true);
		mBodyHead.setBackgroundColor(Color.parseColor("#ffffff"));
		// Touches on the header are passed on to its horizontal scroll view, which the rows
		// follow.
		mBodyHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		getData();
		mBodyListView = (ListView) mBodyView.findViewById(R.id.body_item_listview);
		mBodyAdapter = new BodyAdapter(mContext, R.layout.layout_item_body);
		mBodyListView.setAdapter(mBodyAdapter);
        mBodyChartView  = (BodyChartView)mBodyView.findViewById(R.id.chart_body);

		mBodyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定要删除这条记录?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The record's time and the current card are the key for the delete below,
						// so rows of other cards with that same time stay.
						String idStr = Long.toString(mBodyList.get(position).getSystemTime());
						// The record leaves the list before the chart is rebuilt, so the chart
						// shows the first up to six remaining rows, as at start.
						mBodyList.remove(position);
						chartList.clear();
						if (mBodyList.size() < 6) {
							for (int i = 0; i < mBodyList.size(); i++) {
								chartList.add(mBodyList.get(i));
							}
						} else {
							for (int i = 0; i <= 5; i++) {
								chartList.add(mBodyList.get(i));
							}
						}
						Collections.reverse(chartList);
						mBodyChartView.setData(chartList, mStarting);
						mBodyChartView.invalidate();
						DatabaseHelper dbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
						SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
						// Only the table row is removed here; mBodyList was already updated above,
						// so the list and database stay in step without reloading.
						sqliteDatabase.delete("bodyW", "time=? and card=?",
								new String[] { idStr, HttpRequestTool.getCardNum(mContext) });
						mBodyAdapter.notifyDataSetChanged();
						mStarting = mOlditem = 0; // the list shows its top again, so does the chart
						// Setting the adapter again brings the list back to its top, matching the
						// reset window.
						mBodyListView.setAdapter(mBodyAdapter);
						dbHelper.close();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
		// With no records the chart gets no data and the list no scroll listener.
		if (mBodyList == null || mBodyList.size() == 0) {

		} else {
			if (mBodyList.size() < 6) {
				for (int i = 0; i < mBodyList.size(); i++) {
					chartList.add(mBodyList.get(i));
				}
			} else {
				for (int i = 0; i <= 5; i++) {
					chartList.add(mBodyList.get(i));
				}
			}
			Collections.reverse(chartList);

			// The first display goes through chartDataInit; later changes use setData with the
			// window start.
			mBodyChartView.chartDataInit(chartList);
			mBodyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Scroll callbacks with no laid-out rows are ignored.
					if (mBodyListView.getChildCount() > 0) {
						boolean isScrollToUp = false;

						int[] location = new int[2];
						// A change of first visible item sets the direction by comparing it with
						// the last one; from -1 the first call counts as upward.
						if (firstVisibleItem != mListViewFirstItem) {
							if (firstVisibleItem > mListViewFirstItem) {
								isScrollToUp = true;
							} else {
								isScrollToUp = false;
							}

							// list scroll and flinging event.
							mListViewFirstItem = firstVisibleItem;
							mScreenY = location[1];
						} else {// scroll stop

							if (mScreenY > location[1]) {
								isScrollToUp = true;
							} else if (mScreenY < location[1]) {
								isScrollToUp = false;
							}

							mScreenY = location[1];
						}

						// isup is true when the direction differs from mIsScrollToUp; either way
						// the first visible item moves the window.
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
	 * Forwards each header touch to the header's horizontal scroll view and returns false, so the
	 * header's own touch handling still runs.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mBodyHead
					.findViewById(R.id.horizontalScrollViewbody);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

	/**
	 * 自定义适配器
	 * 
	 */
	public class BodyAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		/**
		 * One holder per inflated row view, added when the view is first created.
		 */
		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();
		private int id_row_layout;

		public BodyAdapter(Context context, int id_row_layout) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows mBodyList, so notifyDataSetChanged after a delete shows one row
			// fewer.
			return mBodyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the record.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(id_row_layout, null);
				holder = new ViewHolder();
				MyHScrollView scrollView1 = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollViewbody);
				holder.scrollView = scrollView1;
				// 初始化布局
				holder.id = (TextView) convertView.findViewById(R.id.body_item_id);
				holder.time = (TextView) convertView.findViewById(R.id.body_item_time);
				holder.weight = (TextView) convertView.findViewById(R.id.body_item_weight);
				holder.fat = (TextView) convertView.findViewById(R.id.body_item_fat);
				holder.muscle = (TextView) convertView.findViewById(R.id.body_item_muscle);
				holder.water = (TextView) convertView.findViewById(R.id.body_item_water);
				holder.skl = (TextView) convertView.findViewById(R.id.body_item_skl);
				holder.ifat = (TextView) convertView.findViewById(R.id.body_item_ifat);
				holder.bmi = (TextView) convertView.findViewById(R.id.body_item_bmi);
				holder.bmr = (TextView) convertView.findViewById(R.id.body_item_bmr);

				MyHScrollView headSrcrollView = (MyHScrollView) mBodyHead
						.findViewById(R.id.horizontalScrollViewbody);
				// Each new row adds one listener to the header, so scrolling the header moves
				// every created row's scroll view with it.
				headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
				convertView.setTag(holder);
				mHolderList.add(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置数据
			BodyData msg = mBodyList.get(position);

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date date = new Date(msg.getSystemTime());

			// The shown number is the one-based list position, not the stored id.
			String id = String.valueOf(position + 1);
			holder.id.setText(id);
			holder.time.setText(formatter.format(date));
			float w = (float) msg.getWeight();
			float h = (float) (msg.getHeight() / 100.0);
			// BMI from weight in kilograms and height in centimetres: 65.5 and 170 give 65.5 /
			// (1.7 × 1.7), shown as 22.66.
			float bmi = w / (h * h);
			holder.bmi.setText(String.format("%.2f", bmi));

			String bmr = String.valueOf(msg.getBmr());
			holder.bmr.setText(bmr);

			String ifat = String.valueOf(msg.getIfat());
			holder.ifat.setText(ifat);

			String skl = String.valueOf(msg.getSkl());
			holder.skl.setText(skl);

			String water = String.valueOf(msg.getWater());
			holder.water.setText(water);

			// Muscle is taken as a percentage of weight and shown as a mass: 40.0 and 65.5 give
			// 26.20.
			String muscle = String.format("%.2f", msg.getMuscle() / 100.0 * msg.getWeight());
			holder.muscle.setText(muscle);

			String fat = String.valueOf(msg.getFat());
			holder.fat.setText(fat);

			String weight = String.valueOf(msg.getWeight());
			holder.weight.setText(weight);

			return convertView;
		}

		/**
		 * Copies the header's scroll offset to one row's scroll view through smoothScrollTo.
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
		}

		/**
		 * Caches a row's views so a reused row skips the findViewById lookups.
		 */
		public class ViewHolder {
			TextView id;
			TextView time;
			TextView weight;
			TextView bmi;
			TextView bmr;
			TextView muscle;
			TextView fat;
			TextView skl;
			TextView ifat;
			TextView water;
			HorizontalScrollView scrollView;
		}

	}

}
