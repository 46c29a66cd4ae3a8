package com.telronia.android.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Lets Android's own TabHost and TabSpec run under Robolectric, whose stock shadows look for the
 * tab widget in the activity's window, and so find none for a page built before it is shown.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Declared with no methods, so the framework's own TabSpec code runs instead of the stock
	 * shadow.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
