/*
 * A toggle switch drawn by hand. Releasing a touch goes through performClick, which flips
 * mChecked, redraws and notifies the listener; setChecked on its own only redraws. onMeasure asks
 * for a default size of 50×28 dp.
 */
package com.brivelin.jyyclient.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：点击切换开/关（开为绿色，关为灰色，白色圆钮在开时居右），并通知监听器。
 * setChecked只改状态，不通知监听器。初始为关。
 */
public class CustomButton extends View {

	private boolean mChecked;
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnChangedListener {
		void OnChanged(CustomButton button, boolean checkState);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default unless the parent's spec is exact or smaller; for example,
		// at density 2 the default is 100×56 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track ends are semicircles and the knob, 3 px smaller, is
		// centred at r when off and at w - r when on.
		float w = getWidth(), h = getHeight(), r = h / 2;
		mPaint.setColor(mChecked ? 0xFF4CAF50 : 0xFFBDBDBD);
		canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mChecked ? w - r : r, r, r - 3, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true for every action, DOWN included, claims the gesture so that the UP event
		// is delivered here.
		return true;
	}

	@Override
	public boolean performClick() {
		setChecked(!mChecked);
		if (mListener != null) {
			mListener.OnChanged(this, mChecked);
		}
		return super.performClick();
	}
}
