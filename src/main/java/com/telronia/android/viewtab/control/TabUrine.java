/*
 * Shows the current card's urine test records from the local SQLite table urineW as a scrolling
 * list plus a chart of up to six records, and lets the user delete a record by long-pressing its
 * row. The three-argument constructor stores the context and host view and calls initUrineView,
 * which loads mUrineList through getUrineList, wires the header, adapter and delete dialog, fills
 * the chart, then attaches a scroll listener. mUrineList is shared by the adapter rows, the chart
 * window and the delete handler, so a change to it has to be followed by refreshing both the
 * adapter and mChartList. As the list scrolls, chartUpdata moves the chart window to the first
 * visible row, while horizontal scrolls of the header are mirrored into every inflated row.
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
import com.telronia.android.devdata.UrineData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.scoller.MyHScrollView;
import com.telronia.android.view.chart.UrineChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Draws nothing itself; it finds the header, chart and list inside the view passed to the
 * three-argument constructor and drives them.
 */
public class TabUrine extends View {
	private View mUrineView;
	/**
	 * Holds the current card's records in reversed cursor order; list row i and index i here are
	 * the same record, which the adapter, the chart window and the delete handler all rely on.
	 */
	public List<UrineData> mUrineList = new ArrayList<UrineData>();
	private Context mContext;
	private UrineChartView mUrineChartView;
	private UrineAdapter mUrineAdapter;
	private RelativeLayout mUrineHead;
	private ListView mUrineListView;
	/**
	 * Holds up to six records taken from mUrineList, stored reversed; the same list instance is
	 * cleared, refilled and handed to the chart on every change.
	 */
	private List<UrineData> mChartList = new ArrayList<UrineData>();
	/**
	 * Holds the first visible row seen by the last onScroll; starting at -1 makes the first
	 * callback count as a change.
	 */
	private int mListViewFirstItem = -1;
	private int mScreenY = 0;
	/**
	 * Stays false in the shown code, so the comparison in onScroll reduces to the value of
	 * scrollUp itself.
	 */
	private boolean mIsScrollToUp = false;
	/**
	 * These hold the item from the latest chartUpdata call and the one it is compared with; both
	 * start at 0, so a call for item 0 is ignored until some other item has been seen, which
	 * matches the chart already showing the first six records.
	 */
	private int mNewitem = 0;
	private int mOlditem = 0;
	/**
	 * Holds the index in mUrineList of the first chart record, passed to the chart together with
	 * the window.
	 */
	private int mStarting = 0;

	/**
	 * Forwards touches on the header row to its horizontal scroll view so dragging the header
	 * scrolls it; returning false leaves the event unconsumed.
	 */
	class ListViewAndHeadViewTouchLinstener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mUrineHead.findViewById(R.id.horizontalScrollViewurine);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

	/**
	 * Binds mUrineList to rows of the given layout and ties each inflated row's horizontal
	 * scroller to the header's, so all columns scroll sideways together.
	 */
	public class UrineAdapter extends BaseAdapter {
		/**
		 * Gets one holder per newly inflated row, never one for a reused view.
		 */
		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();
		private int id_row_layout;
		LayoutInflater mInflater;

		/**
		 * Registered on the header scroller; on each header scroll it moves one row's scroller to
		 * the same offset.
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

		public class ViewHolder {
			TextView time;
			TextView sg;
			TextView id;
			TextView ph;
			TextView pro;
			TextView glu;
			TextView ket;
			TextView nit;
			TextView bld;
			TextView vc;
			TextView bil;
			TextView ubg;
			TextView leu;
			HorizontalScrollView urineScrollView;

		}

		public UrineAdapter(Context context, int id_row_layout) {
			super();
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return mUrineList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the UrineData record; code that needs the record
			// reads mUrineList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		/**
		 * Splits the hex form of a code into its first digit and the rest, giving the two-digit
		 * forms 2d and 2b a leading zero first. For example 301 is 0x12d and gives {"1", "2d"}, 43
		 * is 0x2b and gives {"0", "2b"}, and 811 is 0x32b and gives {"3", "2b"}. A value whose hex
		 * form is a single digit, such as 0, yields that digit and an empty string.
		 */
		private String[] subStr(int i) {
			String str = Integer.toHexString(i);
			if (str.equals("2d")) {
				str = "02d";
			} else if (str.equals("2b")) {
				str = "02b";
			}
			String s = str.substring(0, 1);
			String ss = str.substring(1);
			String[] sarry = { s, ss };
			return sarry;
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			// A row is inflated and its scroller registered with the header only when no recycled
			// view is given; a recycled row keeps its holder and the header listener it already
			// has.
			if (convertView == null) {
				convertView = mInflater.inflate(id_row_layout, null);
				holder = new ViewHolder();
				MyHScrollView uScrollView = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollViewurine);
				holder.urineScrollView = uScrollView;
				holder.id = (TextView) convertView.findViewById(R.id.urine_item_id);
				holder.sg = (TextView) convertView.findViewById(R.id.urine_item_sg);
				holder.ph = (TextView) convertView.findViewById(R.id.urine_item_ph);
				holder.pro = (TextView) convertView.findViewById(R.id.urine_item_pro);
				holder.glu = (TextView) convertView.findViewById(R.id.urine_item_glu);
				holder.ket = (TextView) convertView.findViewById(R.id.urine_item_ket);
				holder.nit = (TextView) convertView.findViewById(R.id.urine_item_nit);
				holder.bld = (TextView) convertView.findViewById(R.id.urine_item_bld);
				holder.vc = (TextView) convertView.findViewById(R.id.urine_item_vc);
				holder.time = (TextView) convertView.findViewById(R.id.urine_item_time);
				holder.bil = (TextView) convertView.findViewById(R.id.urine_item_bil);
				holder.ubg = (TextView) convertView.findViewById(R.id.urine_item_ubg);
				holder.leu = (TextView) convertView.findViewById(R.id.urine_item_leu);
				// mUrineHead must already be set, which initUrineView does before this adapter is
				// attached.
				MyHScrollView headSrcrollView = (MyHScrollView) mUrineHead.findViewById(R.id.horizontalScrollViewurine);
				headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(uScrollView));
				convertView.setTag(holder);
				mHolderList.add(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UrineData msg = mUrineList.get(position);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			// getSystemTime is taken as epoch milliseconds and formatted in the device's time
			// zone.
			Date date = new Date(msg.getSystemTime());
			// The shown number is the 1-based row position, not a stored id, so rows renumber
			// after a delete.
			int id = position+1;
			holder.id.setText(String.valueOf(id));
			holder.time.setText(formatter.format(date));
			// sg is stored multiplied by 1000: a stored 1025 displays as 1.025.
			holder.sg.setText(String.valueOf(msg.getSg() / 1000.0));
			holder.ph.setText(String.valueOf(msg.getPh()));
			// Each coded field below maps the same way: first digit 1 with 2d shows a dash, first
			// digit 0 with 2b shows +-, and first digits 1 to 4 with 2b show +1 to +4. A code
			// matching none of these leaves the TextView's earlier text, which on a recycled row
			// came from another record.
			String[] arr = subStr(msg.getPro());

			if (arr[0].equals("1") && arr[1].equals("2d")) {
				holder.pro.setText("—");
			} else if (arr[0].equals("0") && arr[1].equals("2b")) {
				holder.pro.setText("+-");
			} else if (arr[0].equals("1") && arr[1].equals("2b")) {
				holder.pro.setText("+1");
			} else if (arr[0].equals("2") && arr[1].equals("2b")) {
				holder.pro.setText("+2");
			} else if (arr[0].equals("3") && arr[1].equals("2b")) {
				holder.pro.setText("+3");
			} else if (arr[0].equals("4") && arr[1].equals("2b")) {
				holder.pro.setText("+4");
			}
			String[] arrg = subStr(msg.getGlu());
			if (arrg[0].equals("1") && arrg[1].equals("2d")) {
				holder.glu.setText("—");
			} else if (arrg[0].equals("0") && arrg[1].equals("2b")) {
				holder.glu.setText("+-");
			} else if (arrg[0].equals("1") && arrg[1].equals("2b")) {
				holder.glu.setText("+1");
			} else if (arrg[0].equals("2") && arrg[1].equals("2b")) {
				holder.glu.setText("+2");
			} else if (arrg[0].equals("3") && arrg[1].equals("2b")) {
				holder.glu.setText("+3");
			} else if (arrg[0].equals("4") && arrg[1].equals("2b")) {
				holder.glu.setText("+4");
			}
			String[] arrk = subStr(msg.getKet());
			if (arrk[0].equals("1") && arrk[1].equals("2d")) {
				holder.ket.setText("—");
			} else if (arrk[0].equals("0") && arrk[1].equals("2b")) {
				holder.ket.setText("+-");
			} else if (arrk[0].equals("1") && arrk[1].equals("2b")) {
				holder.ket.setText("+1");
			} else if (arrk[0].equals("2") && arrk[1].equals("2b")) {
				holder.ket.setText("+2");
			} else if (arrk[0].equals("3") && arrk[1].equals("2b")) {
				holder.ket.setText("+3");
			} else if (arrk[0].equals("4") && arrk[1].equals("2b")) {
				holder.ket.setText("+4");
			}
			String[] arrb = subStr(msg.getBil());
			if (arrb[0].equals("1") && arrb[1].equals("2d")) {
				holder.bil.setText("—");
			} else if (arrb[0].equals("0") && arrb[1].equals("2b")) {
				holder.bil.setText("+-");
			} else if (arrb[0].equals("1") && arrb[1].equals("2b")) {
				holder.bil.setText("+1");
			} else if (arrb[0].equals("2") && arrb[1].equals("2b")) {
				holder.bil.setText("+2");
			} else if (arrb[0].equals("3") && arrb[1].equals("2b")) {
				holder.bil.setText("+3");
			} else if (arrb[0].equals("4") && arrb[1].equals("2b")) {
				holder.bil.setText("+4");
			}
			String[] arru = subStr(msg.getUbg());
			if (arru[0].equals("1") && arru[1].equals("2d")) {
				holder.ubg.setText("—");
			} else if (arru[0].equals("0") && arru[1].equals("2b")) {
				holder.ubg.setText("+-");
			} else if (arru[0].equals("1") && arru[1].equals("2b")) {
				holder.ubg.setText("+1");
			} else if (arru[0].equals("2") && arru[1].equals("2b")) {
				holder.ubg.setText("+2");
			} else if (arru[0].equals("3") && arru[1].equals("2b")) {
				holder.ubg.setText("+3");
			} else if (arru[0].equals("4") && arru[1].equals("2b")) {
				holder.ubg.setText("+4");
			}
			String[] arrn = subStr(msg.getNit());
			if (arrn[0].equals("1") && arrn[1].equals("2d")) {
				holder.nit.setText("—");
			} else if (arrn[0].equals("0") && arrn[1].equals("2b")) {
				holder.nit.setText("+-");
			} else if (arrn[0].equals("1") && arrn[1].equals("2b")) {
				// Unlike the other fields, this one shows + rather than +1 for the code 0x12b,
				// which is 299.
				holder.nit.setText("+");
			} else if (arrn[0].equals("2") && arrn[1].equals("2b")) {
				holder.nit.setText("+2");
			} else if (arrn[0].equals("3") && arrn[1].equals("2b")) {
				holder.nit.setText("+3");
			} else if (arrn[0].equals("4") && arrn[1].equals("2b")) {
				holder.nit.setText("+4");
			}
			String[] arrl = subStr(msg.getLeu());
			if (arrl[0].equals("1") && arrl[1].equals("2d")) {
				holder.leu.setText("—");
			} else if (arrl[0].equals("0") && arrl[1].equals("2b")) {
				holder.leu.setText("+-");
			} else if (arrl[0].equals("1") && arrl[1].equals("2b")) {
				holder.leu.setText("+1");
			} else if (arrl[0].equals("2") && arrl[1].equals("2b")) {
				holder.leu.setText("+2");
			} else if (arrl[0].equals("3") && arrl[1].equals("2b")) {
				holder.leu.setText("+3");
			} else if (arrl[0].equals("4") && arrl[1].equals("2b")) {
				holder.leu.setText("+4");
			}
			String[] arrbl = subStr(msg.getBld());
			if (arrbl[0].equals("1") && arrbl[1].equals("2d")) {
				holder.bld.setText("—");
			} else if (arrbl[0].equals("0") && arrbl[1].equals("2b")) {
				holder.bld.setText("+-");
			} else if (arrbl[0].equals("1") && arrbl[1].equals("2b")) {
				holder.bld.setText("+1");
			} else if (arrbl[0].equals("2") && arrbl[1].equals("2b")) {
				holder.bld.setText("+2");
			} else if (arrbl[0].equals("3") && arrbl[1].equals("2b")) {
				holder.bld.setText("+3");
			} else if (arrbl[0].equals("4") && arrbl[1].equals("2b")) {
				holder.bld.setText("+4");
			}
			String[] arrv = subStr(msg.getVc());
			if (arrv[0].equals("1") && arrv[1].equals("2d")) {
				holder.vc.setText("—");
			} else if (arrv[0].equals("0") && arrv[1].equals("2b")) {
				holder.vc.setText("+-");
			} else if (arrv[0].equals("1") && arrv[1].equals("2b")) {
				holder.vc.setText("+1");
			} else if (arrv[0].equals("2") && arrv[1].equals("2b")) {
				holder.vc.setText("+2");
			} else if (arrv[0].equals("3") && arrv[1].equals("2b")) {
				holder.vc.setText("+3");
			} else if (arrv[0].equals("4") && arrv[1].equals("2b")) {
				holder.vc.setText("+4");
			}
			return convertView;
		}

	}

	/**
	 * Moves the six-record chart window to the first visible list item after it changes, or to the
	 * last six records near the end of the list. A repeat call with the same item is ignored.
	 */
	public void chartUpdata(int item, boolean isup) {
		mNewitem = item;
		// Only the most recent item is remembered, so returning to an earlier item still redraws
		// the chart.
		if (mNewitem != mOlditem) {
			mOlditem = mNewitem;
		} else {
			return;
		}
		int size = mUrineList.size();
		// For example, with 10 records, starts 0 to 4 fill the window, and later items start it at
		// 4.
		mStarting = Math.max(0, Math.min(item, size - 6));
		// Both branches fill the same window and differ only in their guard. With isup true an
		// empty list returns here, since the start is then 0 and the size 0; the start is never
		// negative, so the else guard never returns.
		if (isup) {
			if (mStarting >= size) {
				return;
			}
			mChartList.clear();
			// The loop also stops at size, so a list shorter than six fills only that many
			// entries.
			for (int i = mStarting; i < mStarting + 6 && i < size; i++) {
				mChartList.add(mUrineList.get(i));
			}
		} else {
			if (mStarting < 0) {
				return;
			}
			mChartList.clear();
			for (int i = mStarting; i < mStarting + 6 && i < size; i++) {
				mChartList.add(mUrineList.get(i));
			}
		}
		// Reversed so the chart receives the window in the opposite order to the list, the same as
		// in initUrineView and the delete handler.
		Collections.reverse(mChartList);
		mUrineChartView.setDataList(mChartList, mStarting);
	}

	/**
	 * Leaves the context, views and lists unbound; only the three-argument constructor calls
	 * initUrineView.
	 */
	public TabUrine(Context context) {
		super(context);
	}

	/**
	 * view must contain the header, chart and list ids that initUrineView looks up.
	 */
	public TabUrine(Context context, ActivityInterface aif, View view) {
		super(context);
		mContext = context;
		mUrineView = view;
		initUrineView();
	}

	/**
	 * Reads every row of urineW, keeps those whose card column equals the card from
	 * HttpRequestTool, then reverses mUrineList. The query has no ORDER BY, so the starting order
	 * is whatever SQLite returns.
	 */
	private void getUrineList() {
		String card = HttpRequestTool.getCardNum(mContext);
		DatabaseHelper urineHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase urinesqliteDatabase = urineHelper.getReadableDatabase();
		Cursor urinecursor = urinesqliteDatabase.query("urineW",
				new String[] { "id", "time", "sg", "ph", "pro", "glu", "ket", "bil", "ubg", "nit", "leu", "bld", "vc", "deviceid", "isup", "card", "pswd" }, null, null, null, null, null);
		// Cleared first so a reload does not append copies of the same records.
		mUrineList.clear();
		if (urinecursor != null && urinecursor.getCount() != 0) {
			urinecursor.moveToFirst();
			UrineData urine = null;
			while (!urinecursor.isAfterLast()) {
				// equals is called on the current card, so a row with a null card column is
				// skipped rather than matched.
				if (card.equals(urinecursor.getString(urinecursor.getColumnIndex("card")))) {
					urine = new UrineData();
					urine.setDeviceId(urinecursor.getInt(urinecursor.getColumnIndex("id")));
					urine.setSystemTime(urinecursor.getLong(urinecursor.getColumnIndex("time")));
					urine.setSg(urinecursor.getInt(urinecursor.getColumnIndex("sg")));
					urine.setPh(urinecursor.getDouble(urinecursor.getColumnIndex("ph")));
					urine.setPro(urinecursor.getInt(urinecursor.getColumnIndex("pro")));
					urine.setGlu(urinecursor.getInt(urinecursor.getColumnIndex("glu")));
					urine.setKet(urinecursor.getInt(urinecursor.getColumnIndex("ket")));
					urine.setBil(urinecursor.getInt(urinecursor.getColumnIndex("bil")));
					urine.setUbg(urinecursor.getInt(urinecursor.getColumnIndex("ubg")));
					urine.setNit(urinecursor.getInt(urinecursor.getColumnIndex("nit")));
					urine.setLeu(urinecursor.getInt(urinecursor.getColumnIndex("leu")));
					urine.setBld(urinecursor.getInt(urinecursor.getColumnIndex("bld")));
					urine.setVc(urinecursor.getInt(urinecursor.getColumnIndex("vc")));
					// This replaces the id value set above, so deviceId ends up holding the
					// deviceid column.
					urine.setDeviceId(urinecursor.getInt(urinecursor.getColumnIndex("deviceid")));
					urine.setIsup(urinecursor.getInt(urinecursor.getColumnIndex("isup")));
					urine.setIccard(urinecursor.getString(urinecursor.getColumnIndex("card")));
					urine.setPwd(urinecursor.getString(urinecursor.getColumnIndex("pswd")));
					mUrineList.add(urine);
				}
				urinecursor.moveToNext();
			}
			Collections.reverse(mUrineList);
		}

		urinecursor.close();
		urineHelper.close();
	}

	/**
	 * Order matters: records are loaded before the adapter is attached because getCount reads
	 * mUrineList, and mUrineHead is found before any row is built because getView looks up its
	 * scroller.
	 */
	private void initUrineView() {
		getUrineList();
		mUrineHead = (RelativeLayout) mUrineView.findViewById(R.id.urine_item_head);
		mUrineChartView = (UrineChartView) mUrineView.findViewById(R.id.chart_urine);
		mUrineHead.setFocusable(true);
		mUrineHead.setClickable(true);
		mUrineHead.setBackgroundColor(Color.parseColor("#ffffff"));
		mUrineHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mUrineListView = (ListView) mUrineView.findViewById(R.id.urine_item_listview);
		mUrineAdapter = new UrineAdapter(mContext, R.layout.layout_item_urine);
		mUrineListView.setAdapter(mUrineAdapter);
		// A long press opens a confirm dialog; its positive button removes the record from memory,
		// the chart and the database, and its negative button only closes the dialog.
		mUrineListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定要删除这条记录?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The record is deleted by its time value and the current card, so rows
						// of other cards with the same time stay.
						String id = Long.toString(mUrineList.get(position).getSystemTime());
						// position was captured at long-press time and indexes mUrineList
						// directly, since rows map one to one onto it.
						mUrineList.remove(position);

						mChartList.clear();
						// Rebuilds the chart from the first six records, or from all of them if
						// fewer remain.
						if (mUrineList.size() < 6) {
							for (int i = 0; i < mUrineList.size(); i++) {
								mChartList.add(mUrineList.get(i));
							}
						} else {
							for (int i = 0; i <= 5; i++) {
								mChartList.add(mUrineList.get(i));
							}
						}
						Collections.reverse(mChartList);
						mUrineChartView.setDataList(mChartList, mStarting);
						mUrineChartView.invalidate();
						DatabaseHelper dbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
						SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
						// Every row with this time and card is removed, so two records of one card
						// that share a time both go.
						sqliteDatabase.delete("urineW", "time=? and card=?",
								new String[] { id, HttpRequestTool.getCardNum(mContext) });
						mUrineAdapter.notifyDataSetChanged();
						mStarting = mOlditem = 0; // the list shows its top again, so does the chart
						mUrineListView.setAdapter(mUrineAdapter);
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
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		// With no records at start-up the chart is never filled and no scroll listener is
		// attached, so scrolling never moves the chart.
		if (mUrineList != null && mUrineList.size() != 0) {

			// Takes the first six records, or all of them when fewer exist; with 8 records that is
			// indices 0 to 5.
			if (mUrineList.size() < 6) {
				for (int i = 0; i < mUrineList.size(); i++) {
					mChartList.add(mUrineList.get(i));
				}
			} else {
				for (int i = 0; i <= 5; i++) {
					mChartList.add(mUrineList.get(i));
				}
			}
			Collections.reverse(mChartList);
			// chartDataInit does the first fill; later moves go through setDataList with a start
			// index.
			mUrineChartView.chartDataInit(mChartList);

			mUrineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// No children means no rows are laid out yet, so there is nothing to line the
					// chart up with.
					if (mUrineListView.getChildCount() > 0) {
						boolean scrollUp = false;
						int[] location = new int[2];
						// 第一个可见条目发生变化
						if (firstVisibleItem != mListViewFirstItem) {
							// A larger first index means the list moved toward later records and
							// sets scrollUp; the flag only picks the chartUpdata branch, and both
							// branches load the window at firstVisibleItem.
							if (firstVisibleItem > mListViewFirstItem) {
								scrollUp = true;
							} else if (firstVisibleItem < mListViewFirstItem) {
								scrollUp = false;
							}

							mListViewFirstItem = firstVisibleItem;

							mScreenY = location[1];
						} else {
							if (mScreenY > location[1]) {
								scrollUp = true;
							} else if (mScreenY < location[1]) {
								scrollUp = false;
							}

							mScreenY = location[1];
						}

						// Because mIsScrollToUp stays false, this passes true exactly when
						// scrollUp is true. For example, moving from row 3 to row 4 with 10
						// records calls chartUpdata(4, true), and the window becomes rows 4 to 9.
						if (mIsScrollToUp != scrollUp) {
							chartUpdata(firstVisibleItem, true);
						} else {
							chartUpdata(firstVisibleItem, false);
						}
					}
				}
			});
		}
	}
}
