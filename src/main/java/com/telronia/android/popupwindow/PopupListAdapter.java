/*
 * Adapts a list of PopupMessage items to list rows, each showing the item's text and icon
 * resource. The list stays the caller's and is held by reference.
 */
package com.telronia.android.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronia.android.R;

import java.util.List;

/**
 * Rows of the home menu: each PopupMessage's icon and text.
 */
public class PopupListAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final List<PopupMessage> mList;

	public PopupListAdapter(Context context, List<PopupMessage> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and only its text and icon are reset. A new row is inflated
		// without being attached, so the parent's layout params apply.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_popup_list, parent, false);
		}
		PopupMessage msg = mList.get(position);
		((TextView) convertView.findViewById(R.id.popup_text)).setText(msg.getPopup_text());
		((ImageView) convertView.findViewById(R.id.popup_icon)).setImageResource(msg.getPopup_icon());
		return convertView;
	}
}
