package com.selravex.android.widget;

import android.widget.BaseAdapter;

/**
 * Base of the adapters that fill an MListView.
 */
public abstract class MListViewAdapter extends BaseAdapter {
}
