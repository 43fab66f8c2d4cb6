package com.zennolor.avc.diga.techapp.ui.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennolor.avc.diga.techapp.R;

/**
 * ListView whose rows can be dragged to a new position.
 * <p>
 * While dragging is enabled and a DropListener is set, a row is picked up by moving a touch that
 * started on its visible R.id.drag_handle; a picture of the row then follows the touch. A drag can
 * also be started from outside with startDrag() after a DOWN has been passed to
 * onInterceptTouchEvent, and driven by passing the following events to onTouchEvent (the
 * select-song list does this to drop a song into the queue, drawing its own floating view).
 * Releasing calls DropListener.drop(from, to), where to is the row under the touch: the position
 * the dragged row is to take. A drag that ends any other way (the adapter's data changes, the
 * view is detached, stopDrag(true)) calls the CancelListener.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface CancelListener {
		void onCancel();
	}

	/** Drag flags for a vertical drag (the floating row keeps its x). */
	private static final int DRAG_VERTICAL = 0x4 | 0x8;
	private static final int DRAG_HORIZONTAL = 0x1 | 0x2;
	private static final int FLOAT_ALPHA = 160;

	private DropListener mDropListener;
	private CancelListener mCancelListener;
	private ListAdapter mInputAdapter;
	private boolean mObserverRegistered;
	private boolean mDragEnabled = true;

	private boolean mDragging;
	private int mSrcPos;
	private int mDragFlags;
	/** Touch point inside the floating row. */
	private int mDeltaX;
	private int mDeltaY;
	private Bitmap mFloatBitmap;
	private int mFloatLeft;
	private int mTouchX;
	private int mTouchY;

	/** Where the last DOWN was, and the row whose drag handle it hit. */
	private int mDownX;
	private int mDownY;
	private int mHandlePos = INVALID_POSITION;

	private final int mTouchSlop;
	private final Paint mFloatPaint = new Paint();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The dragged position no longer means the same row.
			cancelDrag(true);
		}

		@Override
		public void onInvalidated() {
			cancelDrag(true);
		}
	};

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFloatPaint.setAlpha(FLOAT_ALPHA);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setCancelListener(CancelListener listener) {
		mCancelListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	/**
	 * The adapter given to setAdapter, without the header and footer wrapper.
	 */
	public ListAdapter getInputAdapter() {
		return mInputAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		registerObserver(false);
		mInputAdapter = adapter;
		if (getWindowToken() != null) {
			registerObserver(true);
		}
		super.setAdapter(adapter);
	}

	private void registerObserver(boolean register) {
		if (mInputAdapter == null || register == mObserverRegistered) {
			return;
		}
		if (register) {
			mInputAdapter.registerDataSetObserver(mObserver);
		} else {
			mInputAdapter.unregisterDataSetObserver(mObserver);
		}
		mObserverRegistered = register;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerObserver(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelDrag(true);
		registerObserver(false);
		super.onDetachedFromWindow();
	}

	/**
	 * Starts dragging the row at position. The touch is where the last DOWN was.
	 *
	 * @param dragFlags allowed directions: 0x1/0x2 right/left, 0x4/0x8 down/up
	 * @param deltaX touch x from the floating row's left edge
	 * @param deltaY touch y from the floating row's top edge
	 * @param showFloatView whether this view draws the floating row; false when the caller
	 * draws its own
	 * @return false when dragging is disabled, a drag is already running or position is out of
	 * range
	 */
	public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY, boolean showFloatView) {
		if (mDragging || !mDragEnabled || mInputAdapter == null
				|| position < 0 || position >= mInputAdapter.getCount()) {
			return false;
		}
		mSrcPos = position;
		mDragFlags = dragFlags;
		mDeltaX = deltaX;
		mDeltaY = deltaY;
		mTouchX = mDownX;
		mTouchY = mDownY;
		mFloatBitmap = null;
		if (showFloatView) {
			View row = getChildAt(position - getFirstVisiblePosition());
			if (row != null && row.getWidth() > 0 && row.getHeight() > 0) {
				mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
				row.draw(new Canvas(mFloatBitmap));
				mFloatLeft = row.getLeft();
			}
		}
		mDragging = true;
		invalidate();
		return true;
	}

	/**
	 * Ends a running drag: with cancel true the row stays where it was and the CancelListener is
	 * told, else the row is dropped where the touch is.
	 *
	 * @return whether a drag was running
	 */
	public boolean stopDrag(boolean cancel) {
		if (!mDragging) {
			return false;
		}
		if (cancel) {
			cancelDrag(true);
		} else {
			dropDrag();
		}
		return true;
	}

	private void cancelDrag(boolean notify) {
		if (!mDragging) {
			return;
		}
		endDrag();
		if (notify && mCancelListener != null) {
			mCancelListener.onCancel();
		}
	}

	private void dropDrag() {
		final int from = mSrcPos;
		final int to = getTargetPosition();
		// Ended first, so the data change the drop makes does not cancel it.
		endDrag();
		if (mDropListener != null) {
			mDropListener.drop(from, to);
		}
	}

	private void endDrag() {
		mDragging = false;
		mHandlePos = INVALID_POSITION;
		if (mFloatBitmap != null) {
			mFloatBitmap.recycle();
			mFloatBitmap = null;
		}
		invalidate();
	}

	/**
	 * The row under the touch, or the nearest end row when the touch is above or below them.
	 */
	private int getTargetPosition() {
		final int count = mInputAdapter.getCount();
		final int childCount = getChildCount();
		if (count == 0 || childCount == 0) {
			return Math.max(0, Math.min(mSrcPos, count - 1));
		}
		int position = getFirstVisiblePosition() + childCount - 1;
		for (int i = 0; i < childCount; i++) {
			if (mTouchY < getChildAt(i).getBottom()) {
				position = getFirstVisiblePosition() + i;
				break;
			}
		}
		return Math.max(0, Math.min(position, count - 1));
	}

	/**
	 * The row whose visible drag handle is at (x, y), or INVALID_POSITION.
	 */
	private int getHandlePosition(int x, int y) {
		if (!mDragEnabled || mDropListener == null) {
			return INVALID_POSITION;
		}
		final int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return INVALID_POSITION;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.drag_handle);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return INVALID_POSITION;
		}
		Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y) ? position : INVALID_POSITION;
	}

	/**
	 * Picks up the row whose handle the DOWN hit, once the touch has moved past the slop.
	 */
	private boolean startHandleDrag(MotionEvent ev) {
		if (mHandlePos == INVALID_POSITION || Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
			return false;
		}
		final int position = mHandlePos;
		mHandlePos = INVALID_POSITION;
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null || !startDrag(position, DRAG_VERTICAL, mDownX - row.getLeft(), mDownY - row.getTop(), true)) {
			return false;
		}
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		updateTouch(ev);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragging) {
			return true;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = (int) ev.getX();
				mDownY = (int) ev.getY();
				mHandlePos = getHandlePosition(mDownX, mDownY);
				break;
			case MotionEvent.ACTION_MOVE:
				if (startHandleDrag(ev)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHandlePos = INVALID_POSITION;
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragging) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					updateTouch(ev);
					autoScroll();
					break;
				case MotionEvent.ACTION_UP:
					updateTouch(ev);
					dropDrag();
					break;
				case MotionEvent.ACTION_CANCEL:
					// The drag ends without a drop, so the CancelListener is told.
					cancelDrag(true);
					break;
				default:
					break;
			}
			return true;
		}
		final int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && startHandleDrag(ev)) {
			// The list's own gesture (press, scroll) ends here.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mHandlePos = INVALID_POSITION;
		}
		return super.onTouchEvent(ev);
	}

	private void updateTouch(MotionEvent ev) {
		mTouchX = (int) ev.getX();
		mTouchY = (int) ev.getY();
		invalidate();
	}

	/**
	 * Scrolls the list while the touch is in its top or bottom sixth.
	 */
	private void autoScroll() {
		final int edge = getHeight() / 6;
		if (mTouchY < edge) {
			scrollListBy(-(edge - mTouchY) / 4 - 1);
		} else if (mTouchY > getHeight() - edge) {
			scrollListBy((mTouchY - getHeight() + edge) / 4 + 1);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mFloatBitmap != null) {
			final int left = (mDragFlags & DRAG_HORIZONTAL) != 0 ? mTouchX - mDeltaX : mFloatLeft;
			canvas.drawBitmap(mFloatBitmap, left, mTouchY - mDeltaY, mFloatPaint);
		}
	}
}
