/*
 * Compares ECG traces. On the first animation end after attach, it reads the current card's stored
 * records from a local SQLite table and draws one record's trace and heart rate in the main view.
 * It then fills two comparison slots from the FilterObj: either reference cases (asset images and
 * names) or two history records (traces and timestamps). setFilterObj decides beforehand which
 * slot layout is visible, from the tag and the number of objects. isFinishedInit makes the loading
 * run once until onDestroy clears it. Back navigation returns to the position given at attach.
 */
package com.telronia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telronia.android.R;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.ecghandle.EcgView;
import com.telronia.android.ecghandle.FileTool;
import com.telronia.android.json.obj.ECGDataObj;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.CaseInfo;
import com.telronia.android.model.FilterObj;
import com.telronia.android.tools.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/** 比对页面 **/
public class ContrastPage extends BasePage implements View.OnClickListener {

	/**
	 * Static, so all instances share the context of the most recently constructed one.
	 */
	public static Context mContext;

	FileTool fileTool = new FileTool();

	private FilterObj mFilter;

	public ArrayList<EcgData> mEcgs;

	/**
	 * Back target, 9 until onAttachedToWindow stores the caller's position.
	 */
	private int mFromViewFlag = 9;

	public ContrastPage(Context context, View view,
			final ActivityInterface activityInterface, BasePage parent) {
		super(context, view, activityInterface, parent);

		mContext = context;

		// The title view is looked up by this page's own position, 10, so the back and change
		// buttons come from that title bar.
		View title = getTitleView(getMyViewPosition());

		View titleButton = title.findViewById(R.id.contrast_btn_back);
		titleButton.setOnClickListener(this);
		titleButton = title.findViewById(R.id.contrast_btn_change);
		titleButton.setOnClickListener(this);

		ecg_view = (EcgView) view.findViewById(R.id.contrast_ecg_view);
		tv_ecg_hr = (TextView) view.findViewById(R.id.tv_ecg_hr);
		tv_ecg_state = (TextView) view.findViewById(R.id.tv_ecg_state);

		rl_ecg1 = (RelativeLayout) view.findViewById(R.id.rl_ecg_1);
		rl_ecg2 = (RelativeLayout) view.findViewById(R.id.rl_ecg_2);
		ecg_view1 = (EcgView) view.findViewById(R.id.ecg_view1);
		tv_ecg_hr1 = (TextView) view.findViewById(R.id.tv_ecg_hr1);
		ecg_view2 = (EcgView) view.findViewById(R.id.ecg_view2);
		tv_ecg_hr2 = (TextView) view.findViewById(R.id.tv_ecg_hr2);
		mContentLayout = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_about_visible);

		iv_ecg_case1 = (ImageView) view.findViewById(R.id.iv_ecg_case1);
		tv_ecg_case1 = (TextView) view.findViewById(R.id.tv_ecg_case1);
		iv_ecg_case2 = (ImageView) view.findViewById(R.id.iv_ecg_case2);
		tv_ecg_case2 = (TextView) view.findViewById(R.id.tv_ecg_case2);
		case_body1 = view.findViewById(R.id.case_body1);
		case_body2 = view.findViewById(R.id.case_body2);

		iv_ecg_case1.setOnClickListener(this);
		iv_ecg_case2.setOnClickListener(this);

	}

	// 控件
	private EcgView ecg_view;

	private TextView tv_ecg_hr;

	private TextView tv_ecg_state;

	private RelativeLayout rl_ecg1;

	private RelativeLayout rl_ecg2;

	private EcgView ecg_view1;

	private TextView tv_ecg_hr1;

	private EcgView ecg_view2;

	private TextView tv_ecg_hr2;

	private RelativeLayout mContentLayout;

	private ImageView iv_ecg_case1;

	private TextView tv_ecg_case1;

	private ImageView iv_ecg_case2;

	private TextView tv_ecg_case2;

	private View case_body1;

	private View case_body2;

	@Override
	public void setFilterObj(int fromWhichPageFalg, FilterObj filterObj) {
		mFilter = filterObj;
		if (mFilter != null) {
			// Tag "reference" shows the case bodies and hides the ECG slots; any other tag does
			// the reverse. In both layouts the second slot is hidden when the object list is null
			// or holds fewer than two items, so one object shows only slot 1.
			if (mFilter.getTag() == "reference") {
				rl_ecg1.setVisibility(View.GONE);
				rl_ecg2.setVisibility(View.GONE);
				case_body1.setVisibility(View.VISIBLE);
				case_body2.setVisibility(View.VISIBLE);
				ArrayList<Object> list = mFilter.getObjs();
				if (list == null || list.size() < 2) {
					case_body2.setVisibility(View.GONE);
				}
			} else {
				rl_ecg1.setVisibility(View.VISIBLE);
				rl_ecg2.setVisibility(View.VISIBLE);
				case_body1.setVisibility(View.GONE);
				case_body2.setVisibility(View.GONE);
				ArrayList<Object> list = mFilter.getObjs();
				if (list == null || list.size() < 2) {
					rl_ecg2.setVisibility(View.GONE);
				}
			}
		}
	}

	private boolean isFinishedInit = false;

	@Override
	public void onAttachedToWindow(int fromViewFlag, int whichAnimation) {
		mFromViewFlag = fromViewFlag;
	}

	@SuppressLint("NewApi")
	@Override
	public void onAnimationEnd(Animation animation, int attachedFlag) {
		if (!isFinishedInit) {
			isFinishedInit = true;
			// All three views are reset before any trace is drawn into them.
			ecg_view.EcgViewReset();
			ecg_view1.EcgViewReset();
			ecg_view2.EcgViewReset();
			// Opens database "telroniaW" at DatabaseHelper.VERSION; it is closed again once the
			// rows are copied into mEcgs.
			DatabaseHelper dbHelper = new DatabaseHelper(mContext, "telroniaW",
					DatabaseHelper.VERSION);
			SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();

			// The card's rows of table ecgW are read, as the history lists them; the list is
			// reversed afterwards so the latest insert comes first.
			Cursor cursor = sqliteDatabase.query("ecgW", new String[] { "id",
					"time", "path", "hr", "isup", "card", "pswd" }, "card=?",
					new String[] { HttpRequestTool.getCardNum(mContext) }, null, null, null);
			mEcgs = new ArrayList<EcgData>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				EcgData ecg = new EcgData();

				ecg.setSystemTime(cursor.getLong(cursor.getColumnIndex("time")));
				ecg.setPath(cursor.getString(cursor.getColumnIndex("path")));
				ecg.setHr(cursor.getInt(cursor.getColumnIndex("hr")));
				ecg.setIsup(cursor.getInt(cursor.getColumnIndex("isup")));
				ecg.setIccard(cursor.getString(cursor.getColumnIndex("card")));
				ecg.setPwd(cursor.getString(cursor.getColumnIndex("pswd")));
				mEcgs.add(ecg);
				cursor.moveToNext();

			}
			cursor.close();
			Collections.reverse(mEcgs);
			dbHelper.close();

			SharedPreferences sp = mContext.getSharedPreferences("ecgHistory",
					Context.MODE_PRIVATE);
			// Index into the reversed list, used only with flag 2. For example, with rows r1, r2,
			// r3 read, the list becomes r3, r2, r1: pos 0 picks r3, while the other branch picks
			// r1.
			int position = sp.getInt("pos", 0);
			if (mFilter != null) {
				mContentLayout.setVisibility(View.VISIBLE);
				// 点击历史数据
				String ecgFilePath = null;
				// Flag 2 shows the picked record; otherwise the last list item, which after
				// reversal is the first row read; with no record no trace is shown.
				if (mFilter.getFlag() == 2) {

					ecgFilePath = mContext.getFilesDir() + File.separator
							+ mEcgs.get(position).getPath();
					tv_ecg_hr.setText(mContext.getResources().getString(
							R.string.label_ecg_hr)
							+ mEcgs.get(position).getHr());
				} else if (!mEcgs.isEmpty()) {
					ecgFilePath = mContext.getFilesDir() + File.separator
							+ mEcgs.get(mEcgs.size() - 1).getPath();
					tv_ecg_hr.setText(mContext.getResources().getString(
							R.string.label_ecg_hr)
							+ mEcgs.get(mEcgs.size() - 1).getHr());
				}
				// A null path skips the file read and passes null to the view.
				ArrayList<Integer> ecgdatas = ecgFilePath == null ? null : fileTool
						.readEcgFromFile(ecgFilePath);
				ecg_view.showEcgFileDatas(ecgdatas);
				String strState = "心电图";
				tv_ecg_state.setText(strState);

				// 点击对比图库
				if (mFilter.getTag() == "reference") {
					ArrayList<Object> list = mFilter.getObjs();
					// An empty or null list returns early, leaving just the main trace shown.
					if (list == null || list.isEmpty()) {
						return;
					}
					// The objects are cast to CaseInfo; the first fills slot 1 and a second, if
					// present, fills slot 2.
					CaseInfo info1 = (CaseInfo) list.get(0);
					Bitmap b = Tools.getImageFromAssetsFile(mContext,
							info1.getAssetPath());
					// When the asset image cannot be loaded, the ImageView keeps what it showed
					// before, but the name is still set.
					if (b != null) {
						iv_ecg_case1.setImageBitmap(b);
					}
					tv_ecg_case1.setText(info1.getName());
					if (list.size() > 1) {
						CaseInfo info2 = (CaseInfo) list.get(1);
						Bitmap b2 = Tools.getImageFromAssetsFile(mContext,
								info2.getAssetPath());
						if (b2 != null) {
							iv_ecg_case2.setImageBitmap(b2);
						}
						tv_ecg_case2.setText(info2.getName());
					}
				} else if (mFilter.getTag() == "ecgHistory") {
					ArrayList<Object> list = mFilter.getObjs();
					if (list == null || list.isEmpty()) {
						return;
					}
					ECGDataObj ecg1 = (ECGDataObj) list.get(0);
					// Each file is read once to test for null and again for display. If the first
					// record cannot be read, the second record is not shown either.
					if (fileTool.readEcgFromFile(mContext.getFilesDir()
							+ File.separator + ecg1.getPath()) != null) {

						ArrayList<Integer> datas = fileTool
								.readEcgFromFile(mContext.getFilesDir()
										+ File.separator + ecg1.getPath());
						ecg_view1.showEcgFileDatas(datas);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");

						// The time is treated as milliseconds since the epoch. The formatted date
						// goes into tv_ecg_hr1, the label beside the slot's trace.
						Date date1 = new Date(ecg1.getTime());
						tv_ecg_hr1.setText(formatter.format(date1));

						if (list.size() > 1) {
							ECGDataObj ecg2 = (ECGDataObj) list.get(1);
							if (fileTool.readEcgFromFile(mContext.getFilesDir()
									+ File.separator + ecg2.getPath()) != null) {
								ArrayList<Integer> data2s = fileTool
										.readEcgFromFile(mContext.getFilesDir()
												+ File.separator
												+ ecg2.getPath());
								ecg_view2.showEcgFileDatas(data2s);
								SimpleDateFormat formatter2 = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");

								Date date2 = new Date(ecg2.getTime());
								tv_ecg_hr2.setText(formatter2.format(date2));
							}
						}
					}

				}
			}
		}
	}

	@Override
	public void onDetachedFromWindow(int whichAnimation) {
		// Marks loading as done, so a later animation end does not reload until onDestroy clears
		// the flag.
		isFinishedInit = true;
	}

	@Override
	public void onStart() {
	}

	@Override
	public int getMyViewPosition() {
		return 10;
	}

	private void goBack() {
		// A null filter is passed with the stored position, so the container switches back to that
		// page.
		showPrevious(mFromViewFlag, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open dialog and only navigates when none is shown.
		if (isDialogShow()) {
			hideDialog();
		} else {
			goBack();
		}

		return true;
	}

	@Override
	public void onDestroy() {
		System.out.println("[ContrastPage]onDestroy");
		// Clearing the flag lets the next animation end reload the data; the filter is destroyed
		// and dropped so a stale one is not reused.
		isFinishedInit = false;
		if (mFilter != null) {
			mFilter.destroy();
			mFilter = null;
		}
	}

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();

		switch (viewId) {
		case R.id.contrast_btn_back:
			goBack();
			break;
		// The change button leads back to the previous page, the same as the back button.
		case R.id.contrast_btn_change:
			goBack();
			break;
		case R.id.iv_ecg_case1:
			// A case image click shows that case's name and detail in a dialog with only an OK
			// button; -1 is passed for the negative button.
			CaseInfo info = (CaseInfo) mFilter.getObjs().get(0);
			showDialog(info.getName(), info.getDetail(), R.string.button_ok,
					-1, null);
			break;
		case R.id.iv_ecg_case2:
			CaseInfo info2 = (CaseInfo) mFilter.getObjs().get(1);
			showDialog(info2.getName(), info2.getDetail(), R.string.button_ok,
					-1, null);
			break;
		default:
			break;
		}
	}

}
