/*
 * Custom view that draws a grey ring with a green arc over it, sweeping clockwise from the top in
 * proportion to progress over max, and a text label in the middle. setProgress stores the value
 * and invalidates the view, so the next onDraw shows it.
 */
package com.telronia.android.ecghandle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBarView extends View{
	 
	private Paint paint = new Paint();

	private RectF oval = new RectF();
	private int max;
	private int progress;

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}


	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
	}

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(Color.GRAY);//画笔设置为灰色
		paint.setStrokeWidth(10); // 设置线宽
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(100, 100, 55, paint); // 绘制灰色的圆

		paint.setColor(Color.GREEN);
		// The bounding box is the grey circle's centre of 100 plus or minus its radius of 55, so
		// the arc lies exactly on the ring. With progress 25 of max 100, the sweep is 360 × 0.25 =
		// 90 degrees.
		oval.set(45, 45, 155, 155);
		// 绘制绿色圆环，从顶部开始顺时针方向
		// startAngle:相当于x轴正方向夹角数
		// sweepAngle:旋转的角度，负数逆时针转动，正数顺时针转动
		// useCenter 是否绘制到中心
		canvas.drawArc(oval, -90, 360 * ((float) progress / max), false, paint);

		// reset returns the paint to its default fill style and clears anti-aliasing, so the text
		// below is drawn filled rather than as a 10-pixel stroke outline.
		paint.reset();
		paint.setStrokeWidth(3);
		paint.setTextSize(35);
		paint.setColor(Color.BLACK);

		// Only an exact match with max replaces the percentage with the fixed label. Values above
		// max still show as a number.
		if (progress == max) {
			canvas.drawText("\ufffd\ufffd\ufffd", 70, 110, paint);
		} else {
			canvas.drawText(progress + "%", 70, 110, paint);
		}
	}

}
