/*
 * Clips the image's drawing to a circle centred in the view.
 */
package com.telronia.android.pic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the image is drawn inside the largest circle the view holds.
 */
public class CircleImg extends ImageView {
	private final Path mClip = new Path();

	public CircleImg(Context context) {
		super(context);
	}

	public CircleImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The path is reused between draws, so it is cleared before this frame's circle is added.
		mClip.reset();
		// The radius is half the shorter side: a 200 by 100 view gets a circle at (100, 50) with
		// radius 50.
		mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving and then restoring the canvas confines the clip to the image drawing.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
