package com.telronia.android.view.chart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import com.telronia.android.R;

import com.telronia.android.devdata.NibpData;
import com.telronia.android.devdata.TempData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history charts draw the readings they are given, where each reading belongs. */
@RunWith(RobolectricTestRunner.class)
public class ChartViewsTest {
	private static final int W = 600, H = 400;
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void tempChartDrawsItsReadingsAndRedrawsThemWhenTheListIsRefilled() {
		TempChartView view = (TempChartView) inflate(R.layout.layout_tab_temp, R.id.chart_temp);
		RectF plot = layOut(view);

		Bitmap empty = draw(view);
		assertFalse(hasColour(empty, slotX(plot, 0), valueY(plot, 38, 35, 42), Color.GREEN));
		assertFalse(hasColour(empty, slotX(plot, 1), valueY(plot, 40, 35, 42), Color.GREEN));

		List<TempData> readings = new ArrayList<TempData>();
		readings.add(temp(38f));
		readings.add(temp(40f));
		view.chartDataInit(readings);
		Bitmap drawn = draw(view);
		assertTrue(hasColour(drawn, slotX(plot, 0), valueY(plot, 38, 35, 42), Color.GREEN));
		assertTrue(hasColour(drawn, slotX(plot, 1), valueY(plot, 40, 35, 42), Color.GREEN));
		assertFalse(hasColour(drawn, slotX(plot, 2), valueY(plot, 40, 35, 42), Color.GREEN));

		// the tab refills the same lists in place; the chart must draw their new contents
		List<TempData> next = new ArrayList<TempData>();
		next.add(temp(39f));
		next.add(temp(41f));
		next.add(temp(37.5f));
		view.setDataList(next, 0);
		Bitmap redrawn = draw(view);
		assertTrue(hasColour(redrawn, slotX(plot, 1), valueY(plot, 41, 35, 42), Color.GREEN));
		assertTrue(hasColour(redrawn, slotX(plot, 2), valueY(plot, 37.5, 35, 42), Color.GREEN));
		assertFalse(hasColour(redrawn, slotX(plot, 1), valueY(plot, 40, 35, 42), Color.GREEN));
	}

	@Test
	public void nibpChartDrawsSystolicAndDiastolicInTheirOwnColours() {
		NibpChartView view = (NibpChartView) inflate(R.layout.layout_tab_nibp, R.id.chart_nibp);
		RectF plot = layOut(view);
		assertFalse(hasColour(draw(view), slotX(plot, 3), valueY(plot, 150, 30, 180), Color.GREEN));

		List<NibpData> readings = new ArrayList<NibpData>();
		for (int i = 0; i < 4; i++) {
			NibpData d = new NibpData();
			d.setSbp(120 + 10 * i);
			d.setDbp(80 + 5 * i);
			readings.add(d);
		}
		view.chartDataInit(readings);
		Bitmap drawn = draw(view);
		assertTrue(hasColour(drawn, slotX(plot, 3), valueY(plot, 150, 30, 180), Color.GREEN));
		assertTrue(hasColour(drawn, slotX(plot, 3), valueY(plot, 95, 30, 180), Color.BLUE));
		assertFalse(hasColour(drawn, slotX(plot, 3), valueY(plot, 95, 30, 180), Color.GREEN));
	}

	/** The chart as the history tab has it: from the tab's layout. */
	private View inflate(int layout, int id) {
		return LayoutInflater.from(context).inflate(layout, null).findViewById(id);
	}

	private static TempData temp(float t) {
		TempData d = new TempData();
		d.setTemp(t);
		return d;
	}

	/** Lays the view out at W x H and gives its plot area (the charts pad it left, 25 on top, bottom). */
	private static RectF layOut(BaseChartView view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, W, H);
		int[] ltrb = view.getBarLnDefaultSpadding();
		return new RectF(ltrb[0], 25, W, H - ltrb[3]);
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The charts have six category slots, from the left to the right end of the plot. */
	private static float slotX(RectF plot, int slot) {
		return plot.left + slot * plot.width() / 5;
	}

	private static float valueY(RectF plot, double value, double min, double max) {
		return (float) (plot.bottom - (value - min) / (max - min) * plot.height());
	}

	private static boolean hasColour(Bitmap bitmap, float x, float y, int colour) {
		return bitmap.getPixel(Math.round(x), Math.round(y)) == colour;
	}
}
