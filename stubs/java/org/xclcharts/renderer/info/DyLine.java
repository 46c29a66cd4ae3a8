package org.xclcharts.renderer.info;

/**
 * Stand-in for XCL-Charts' cross-hair line that follows a touch (the chart library is served by no
 * registry). It keeps the touched point; isInvalidate tells whether that point moved since it was
 * last asked.
 */
public class DyLine {
	private float mX = -1, mY = -1;
	private boolean mMoved;

	public void setCurrentXY(float x, float y) {
		if (x != mX || y != mY) {
			mMoved = true;
		}
		mX = x;
		mY = y;
	}

	public boolean isInvalidate() {
		boolean moved = mMoved;
		mMoved = false;
		return moved;
	}
}
