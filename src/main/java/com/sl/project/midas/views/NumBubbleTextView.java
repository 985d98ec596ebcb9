/*
 * Draws a round badge holding a count: a shadowed border circle with a filled circle inside and
 * the number centred on it, capped as "99+" above the limit. The setters only store values. Every
 * onDraw calls preparePainter, which recomputes the circle geometry from the current view size and
 * picks a font size that fits the radius; onDraw then paints the ring, the fill and the text.
 */
package com.sl.project.midas.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.sl.project.midas.utils.Utils;

public class NumBubbleTextView extends View {
	private Context context;
	private String text = "";

	private int borderColor = Color.WHITE;
	private int backgroundColor = Color.RED;
	private int fontColor = Color.WHITE;

	private int maxNum = 99;
	private boolean isMaxNumState = false;

	private int fontSize;
	private int borderSize;
	private int shadowColor = Color.LTGRAY;
	private int shadowRadius;
	private float radius;
	private float cx, cy;

	private Paint backgroundPaint;
	private Paint borderPaint;
	private Paint fontPaint;

	/**
	 * Set on the canvas in onDraw, so each draw call gets anti-aliasing and bitmap filtering.
	 */
	private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private Rect targetRect = new Rect();

	public NumBubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPainter(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPainter(Context context) {
		// software layer so the border's shadow layer is drawn
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		backgroundPaint = new Paint();
		borderPaint = new Paint();
		fontPaint = new Paint();
		fontPaint.setTextAlign(Align.CENTER);

		fontSize = Utils.dipToPixel(11);
		borderSize = Utils.dipToPixel(2);
		shadowRadius = Utils.dipToPixel(1);
	}

	/**
	 * The radius is half the smaller side, less half the shadow radius, using integer halves. For
	 * a 40x30 view with a 2 px shadow: cx=20, cy=15, radius=15-1=14, and the centre moves to
	 * (19,14).
	 */
	private void preparePainter() {
		int h = getHeight();
		int w = getWidth();
		cx = w / 2;
		cy = h / 2;
		radius = cx > cy ? cy : cx;
		radius -= shadowRadius / 2;
		cx -= shadowRadius / 2;
		cy -= shadowRadius / 2;
		borderPaint.setShadowLayer(shadowRadius / 2, shadowRadius,
				shadowRadius, shadowColor);

		backgroundPaint.setColor(backgroundColor);
		borderPaint.setColor(borderColor);
		fontPaint.setColor(fontColor);

		// The font is limited to 1.2 times the radius minus the border, and the smaller of that
		// and fontSize is used: radius 14 with a 4 px border gives (int) 12.8 = 12.
		int tempFontSize = (int) (radius * 1.2f - borderSize);
		tempFontSize = fontSize > tempFontSize ? tempFontSize : fontSize;
		if (fontSize < tempFontSize) {
			tempFontSize = fontSize;
		} else {
			// shrink the font so "99+" fits inside the circle
			if (isMaxNumState) {
				// In the "99+" state a 12 px font becomes 12 - 3 = 9.
				tempFontSize -= tempFontSize / 4;
			}
		}
		fontPaint.setTextSize(tempFontSize);
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setNum(int num) {
		// Any count over maxNum, such as 150, shows as "99+". Zero and negative counts are shown
		// as written.
		if (num > maxNum) {
			text = String.valueOf(maxNum) + "+";
			isMaxNumState = true;
		} else {
			text = String.valueOf(num);
			isMaxNumState = false;
		}
		invalidate();
	}

	/**
	 * The size is given in dp and stored in pixels. Like the other setters, it takes effect only
	 * when the view next redraws.
	 */
	public void setTextSize(int size) {
		fontSize = Utils.dipToPixel(size);
	}

	public void setBorderSize(int size) {
		borderSize = Utils.dipToPixel(size);
	}

	public void setShadowColor(int color) {
		shadowColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		preparePainter();
		canvas.setDrawFilter(pfd);

		canvas.drawCircle(cx, cy, radius, borderPaint);
		// The inner fill is drawn over the shadowed border circle, which leaves a ring borderSize
		// wide.
		canvas.drawCircle(cx, cy, radius - borderSize, backgroundPaint);

		targetRect.set(borderSize - shadowRadius / 2,
				borderSize - shadowRadius / 2, this.getWidth() - borderSize
						- shadowRadius / 2, this.getHeight() - borderSize
						- shadowRadius / 2);
		FontMetricsInt fontMetrics = fontPaint.getFontMetricsInt();
		// Centres the font's top-to-bottom extent within targetRect. It adds half the spare height
		// to the top, then subtracts fontMetrics.top, which is negative because it lies above the
		// baseline.
		int baseline = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top)
				/ 2 - fontMetrics.top;
		canvas.drawText(text, targetRect.centerX(), baseline, fontPaint);
	}
}
