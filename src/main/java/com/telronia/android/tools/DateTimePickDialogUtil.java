/*
 * Shows a date picker dialog that opens on a date given as text and, on OK, writes the picked date
 * back into an EditText. dateTimePickDialog parses the initial text, sets up the picker with this
 * object as its listener, and shows the dialog. onDateChanged then keeps mDateTime and the dialog
 * title in step with the picker, and the OK button copies mDateTime into the field. Cancel leaves
 * the field as it was.
 */
package com.telronia.android.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.telronia.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog (layout common_datetime) that writes the chosen date into an EditText as
 * "yyyy年M月d日". It opens on the date given to the constructor.
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener {
	private static final String FORMAT = "yyyy\u5e74M\u6708d\u65e5";
	private final Context mContext;
	private final String mInitDateTime;
	private String mDateTime;
	private AlertDialog mDialog;

	public DateTimePickDialogUtil(Context context, String initDateTime) {
		mContext = context;
		mInitDateTime = initDateTime;
	}

	public AlertDialog dateTimePickDialog(final EditText inputDate) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.common_datetime, null);
		DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		Calendar calendar = Calendar.getInstance();
		try {
			// When mInitDateTime does not parse, the calendar keeps the current date, so the
			// picker opens on today while the title still shows the unparsed text.
			calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(mInitDateTime));
		} catch (ParseException e) {
		}
		// Reset on every call so that OK pressed without touching the picker writes the initial
		// text back unchanged.
		mDateTime = mInitDateTime;
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		mDialog = new AlertDialog.Builder(mContext)
				.setTitle(mDateTime)
				.setView(layout)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(mDateTime);
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.show();
		return mDialog;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		mDateTime = new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
		if (mDialog != null) {
			mDialog.setTitle(mDateTime);
		}
	}
}
