/*
 * Seek bar that drives its own listener from touch events. A drag moves the progress only if it
 * began within twelve percentage points of the thumb, and every touch event is consumed. The
 * listener is kept here and never passed to SeekBar, so setProgress calls never notify it.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 本アプリケーション用に改良したSEEKBAR
 */
public class MySeekBar extends SeekBar {
	private OnSeekBarChangeListener mOnChangeListener;
	private boolean mIsSlide = false;

	/**
	 * 生成
	 * 
	 * @param context
	 */
	public MySeekBar(Context context) {
		super(context);
	}

	/**
	 * 生成
	 * 
	 * @param context
	 * @param attrs
	 */
	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 生成
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * 進捗設定
	 * <ul><li>同じ数値でも表示が変化するようにしました
	 * 
	 * @param progress
	 */
	@Override
	public synchronized void setProgress(int progress) {
		// The value is stepped through another one first so the view updates even when it is
		// unchanged. For example, 0 goes 1, 0, 0 and 5 goes 0, 5.
		if (progress==0)
		{
			super.setProgress(1);
		}
		super.setProgress(0);
		super.setProgress(progress);
		// Re-runs size handling at the current size so the drawable bounds are recomputed for the
		// new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	/**
	 * 進捗のリスナーの設定
	 * <ul><li>リスナーは本クラスで保持し、タッチ処理から呼び出す
	 * 
	 * @param mOnChangeListener
	 */
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mOnChangeListener) {
		this.mOnChangeListener = mOnChangeListener;
	}

	/**
	 * タッチリスナー
	 * <ul><li>つまみ付近をタッチした場合のみ、なぞった位置に進捗を移動する
	 * <li>タッチイベントは常に消費する
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mOnChangeListener != null) {
				// Start of tracking is reported on every down, even one away from the thumb.
				mOnChangeListener.onStartTrackingTouch(this);
			}
			if(getMax()!=0) {
				// xmax is the lower edge and xmin the upper one. With max 100 and progress 50 the
				// window is 38 to 62, so a touch at 30% of the width leaves mIsSlide false. When
				// max is 0, the previous mIsSlide stays.
				int xmax = getProgress() * 100 / getMax() - 12;
				int xmin = getProgress() * 100 / getMax() + 12;
				int x = (int)(event.getX() / getWidth() * 100f);
				if((x <= xmin) && (x >= xmax)) {
					mIsSlide = true;
				} else {
					mIsSlide = false;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mOnChangeListener != null && mIsSlide) {
				// Maps x to progress, then clamps it to 0..max. For example, max 100, width 400
				// and x 200 give 50.
				int x = (int) (getMax() * event.getX()) / getWidth();
				if (x < 0) x = 0;
				if (x > getMax()) x = getMax();
				// The listener is notified before setProgress, so getProgress inside the callback
				// still returns the old value.
				mOnChangeListener.onProgressChanged(this, x, true);
				setProgress(x);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Stop tracking is reported on UP and CANCEL. CANCEL also goes to SeekBar's own handler.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mOnChangeListener != null) {
					mOnChangeListener.onStopTrackingTouch(this);
					// mIsSlide is cleared on UP only when a listener is set.
					mIsSlide = false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				super.onTouchEvent(event);
				if (mOnChangeListener != null) {
					mOnChangeListener.onStopTrackingTouch(this);
				}
				mIsSlide = false;
			}
			break;
		}
        
        return true;
  }

}
