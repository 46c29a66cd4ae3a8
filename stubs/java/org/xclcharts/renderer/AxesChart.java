package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;

import java.util.List;

/**
 * Stand-in for XCL-Charts' chart with axes (the chart library is served by no registry): the value
 * axis on the left of the plot area, the category axis along its bottom and, while the axes are
 * closed, a line along its top and right. It keeps the category list it is handed and reads its
 * current contents on each render. Click listening is only recorded: this stand-in has no touch
 * handling.
 */
public abstract class AxesChart extends XChart {
	private final DataAxis mDataAxis = new DataAxis();
	private final CategoryAxis mCategoryAxis = new CategoryAxis();
	private List<String> mCategories;
	private boolean mAxesClosed = true;
	private float mXTickMarksOffsetMargin = 5, mYTickMarksOffsetMargin = 5;
	private final ClipExt mClipExt = new ClipExt();
	private boolean mListenItemClick, mShowClickedFocus;
	private int mPointClickRange;

	/** How far drawing of the series may reach beyond the plot area. */
	public class ClipExt {
		private float mLeft = 10, mTop = 10, mRight = 10, mBottom = 10;

		public void setExtRight(float right) {
			mRight = right;
		}

		public RectF clip(RectF plot) {
			return new RectF(plot.left - mLeft, plot.top - mTop, plot.right + mRight, plot.bottom + mBottom);
		}
	}

	public DataAxis getDataAxis() {
		return mDataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return mCategoryAxis;
	}

	public void setCategories(List<String> categories) {
		mCategories = categories;
	}

	protected int getCategoryCount() {
		return mCategories == null ? 0 : mCategories.size();
	}

	public void setAxesClosed(boolean closed) {
		mAxesClosed = closed;
	}

	/** Space between the category axis and its labels. */
	public void setXTickMarksOffsetMargin(float margin) {
		mXTickMarksOffsetMargin = margin;
	}

	/** Space between the value axis' tick marks and their labels. */
	public void setYTickMarksOffsetMargin(float margin) {
		mYTickMarksOffsetMargin = margin;
	}

	public ClipExt getClipExt() {
		return mClipExt;
	}

	public void ActiveListenItemClick() {
		mListenItemClick = true;
	}

	public void extPointClickRange(int range) {
		mPointClickRange = range;
	}

	public void showClikedFocus() {
		mShowClickedFocus = true;
	}

	@Override
	protected void renderPlot(Canvas canvas) {
		RectF plot = plotArea.getRect();
		if (mAxesClosed) {
			Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
			frame.setColor(Color.LTGRAY);
			canvas.drawLine(plot.left, plot.top, plot.right, plot.top, frame);
			canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, frame);
		}
		mDataAxis.draw(canvas, plot, mYTickMarksOffsetMargin);
		mCategoryAxis.draw(canvas, plot, mCategories, mXTickMarksOffsetMargin);
		renderData(canvas, plot);
	}

	/** Draws the chart's data over its axes. */
	protected abstract void renderData(Canvas canvas, RectF plot);
}
