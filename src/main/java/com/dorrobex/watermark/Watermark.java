/*
 * Holds one shared set of watermark settings that callers fill in through chained setters, then
 * turns them into an overlay view. Each show call copies the current settings into a new
 * WatermarkDrawable. That drawable becomes the background of a full-size FrameLayout added on top
 * of the activity's content view. The drawable either tiles the text diagonally over the whole
 * view or draws it once, rotated around an anchor point. Settings persist on the single instance
 * between calls until a setter changes them.
 */
package com.dorrobex.watermark;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorrobex.watermark.Utils.LogUtil;

/**
 * Displays watermark on UI
 *
 */

public class Watermark {

	/**
	 * These are the defaults until a setter runs, and they are shared by every later show call.
	 */
	private float mRotation = -25;
	private String mText = "";
	private int mTextColor = 0xaeaeaeae;
	private float mTextSize = 18;
	private int alpha = 255;
	private int x = 0;
	private int y =0;

	private static Watermark sInstance;

	private Watermark() { }

	/**
	 * Setters return sInstance, which is this same object because the constructor is private and
	 * only getInstance creates it.
	 */
	public Watermark setAlpha(int alpha) {
		this.alpha = alpha;
		return sInstance;
	}

	public Watermark setPrintX(int x) {
		this.x = x;
		return sInstance;
	}

	public Watermark setPrintY(int y) {
		this.y = y;
		return sInstance;
	}

	/**
	 * The instance is created lazily on first use and reused afterwards.
	 */
	public static Watermark getInstance() {
		if (sInstance == null) {
			synchronized (Watermark.class) {
				sInstance = new Watermark();
			}
		}
		return sInstance;
	}

	public Watermark setText(String text) {
		this.mText = text;
		return sInstance;
	}

	public Watermark setTextColor(int textColor) {
		this.mTextColor = textColor;
		return sInstance;
	}

	public Watermark setTextSize(float textSize) {
		this.mTextSize = textSize;
		return sInstance;
	}

	public Watermark setRotation(float rotation) {
		this.mRotation = rotation;
		return sInstance;
	}

	/**
	 * Keeps its own copy of the settings, so later setter calls do not change watermarks already
	 * on screen.
	 */
	private class WatermarkDrawable extends Drawable {
		boolean allScreen = false;//default one view
		private int x = 0;
		private int y = 0;
		private float mRotation;
		private String mText;
		private int mTextColor;
		private float mTextSize;
		private int alpha;
		private Paint mPaint = new Paint();

		/**
		 * Only the anchor is copied here; show assigns the remaining fields right after
		 * construction.
		 */
		private WatermarkDrawable() {
			//非全屏时使用，默认在左上角
			x = Watermark.this.x;
			y = Watermark.this.y;
		}

		@Override
		public void draw(Canvas canvas) {
			// Right and bottom of the bounds serve as width and height.
			int screenWidth = getBounds().right;
			int screenHeight = getBounds().bottom;
			// Example: a 1080x1920 view gives a diagonal of about 2202, so rows are 220 apart and
			// ten rows are drawn.
			int diagonal = (int) Math.sqrt((screenWidth * screenWidth) + (screenHeight * screenHeight));
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(alpha);
			float textLength = mPaint.measureText(mText);
			canvas.drawColor(Color.TRANSPARENT);
			int leftRight = diagonal / 10;
			canvas.save();
			if(allScreen){
				// Rows start at minus the width, so the rotated pattern still reaches the corners.
				canvas.rotate(mRotation, screenWidth / 2, screenHeight / 2);
				int row = 0;
				for (int diagY = leftRight; diagY <= diagonal; diagY += leftRight) {
					// odd rows are shifted by one text length
					float width = -screenWidth + row % 2 * textLength;
					// The length check stops an endless loop when the text is empty.
					while (textLength > 0 && width < screenWidth) {
						canvas.drawText(mText, width, diagY, mPaint);
						width += 2 * textLength;
					}
					row++;
				}
			}else{
				// Rotates around the anchor point, so the text baseline starts at x,y whatever the
				// angle.
				canvas.rotate(mRotation, x , y);
				LogUtil.logd("[WatermarkDrawable draw] x=="+x +"; y = "+y);
				canvas.drawText(mText, x , y, mPaint);
			}
			canvas.restore();
		}

		/**
		 * Transparency comes from the alpha field copied in show, so this override has no effect.
		 */
		@Override
		public void setAlpha(int alpha) {
		}

		public void setFullScreen(boolean s){
			allScreen = s ;
		}
		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			// Translucent, so the views underneath stay visible.
			return PixelFormat.TRANSLUCENT;
		}

	}

	public View show(Activity activity, boolean allScreen) {
		return show(activity, mText, allScreen);
	}

	/**
	 * Each call adds a new overlay while earlier ones stay in place; the returned view is the
	 * handle needed to remove it.
	 */
	public View show(Activity activity, String customText, boolean allScreen) {
		WatermarkDrawable watermarkDrawable = new WatermarkDrawable();
		watermarkDrawable.setFullScreen(allScreen);
		watermarkDrawable.mText = customText;
		watermarkDrawable.mTextColor = mTextColor;
		watermarkDrawable.mTextSize = mTextSize;
		watermarkDrawable.mRotation = mRotation;
		watermarkDrawable.alpha = alpha;

		ViewGroup content = activity.findViewById(android.R.id.content);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		FrameLayout childView = new FrameLayout(activity);
		childView.setLayoutParams(params);
		childView.setBackground(watermarkDrawable);
		// Added as the last child, so it is drawn above the existing content.
		content.addView(childView);
		return  childView;
	}
}
