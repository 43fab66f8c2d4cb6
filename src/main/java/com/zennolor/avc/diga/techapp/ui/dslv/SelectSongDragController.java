/*
 * Lets the user drag a row from a song list onto a queue list shown elsewhere in the same
 * activity, driven by touch events on the song list. A press on a row's drag handle, or a call to
 * performDragBegin, snapshots the row into a translucent floating image added to the
 * under_container_wrapper layout, and later moves make that image follow the finger. Each move
 * also finds the queue list under the pointer: the first hit inserts the dragged content into the
 * queue adapter and starts the queue's own drag, and later hits forward the event to it. Lifting
 * the finger completes the drag. A cancel, or leaving the queue, removes the inserted item. The
 * flags mIsDragging and mIsQueueDragging carry state across these phases.
 */
package com.zennolor.avc.diga.techapp.ui.dslv;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.customview.widget.ViewDragHelper;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.DragContent;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30TitleEditAdapter;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30TitleEditFragment;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.QueueAdapter;
import com.zennolor.avc.diga.techapp.ui.SelectSongContentAdapter;
import com.zennolor.avc.diga.techapp.ui.SelectSongContentSearchAdapter;

public class SelectSongDragController implements View.OnTouchListener{

	/**
	 * Sentinel returned by viewIdHitPosition when the touch is not on a visible target view, and
	 * checked by getDragContent.
	 */
	public static final int MISS = -1;

	private AbsListView mSelectSongListView;
	private DragSortListView mQueueListView;
	private DragContent mDragContent;
	private View mFloatView;
	private Bitmap mFloatBitmap;
	private ImageView mImageView;
	private Fragment mFragment;
	private Browser.SearchType mSearchType;
	private boolean mIsDragging = false;
	private boolean mIsQueueDragging = false;
	/**
	 * Grab offset inside the row: mItemX is the target view's left plus half its width, and mItemY
	 * is half its height; updateFloatView subtracts both so the image stays aligned under the
	 * finger.
	 */
	private int mItemX;
	private int mItemY;
	/**
	 * Vertical distance from the top of under_container_wrapper to the top of the song list, used
	 * to turn list-local y values into container y values.
	 */
	private int mListViewY;
	private int mQueueListOffsetY;
	/**
	 * Copy of the last ACTION_DOWN that missed the drag handle; performDragBegin uses it to place
	 * the float view.
	 */
	private  MotionEvent mDragBeginMotionSave;
	
	 private long timeStart = 0;
	 private float startX;
	 private float startY;
	
	public SelectSongDragController(AbsListView selectSongListView, Fragment fragment, Browser.SearchType searchType){
		mSelectSongListView = selectSongListView;
		mFragment = fragment;
		mSearchType = searchType;
	}
	/**
	 * Example: if the wrapper is at screen y 100, the list at 250 and a visible search bar at 200,
	 * then mListViewY is 150 and mQueueListOffsetY is 50; with no visible search bar the offset is
	 * 0.
	 */
	private void updateListViewY() {
		FrameLayout container = (FrameLayout)mFragment.getActivity().getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.under_container_wrapper);
		int[] listViewLocation = new int[2];
		container.getLocationOnScreen(listViewLocation);
		int[] selectSongListViewLocation = new int[2];
		mSelectSongListView.getLocationOnScreen(selectSongListViewLocation);
		mListViewY = selectSongListViewLocation[1] - listViewLocation[1];
		
		View searchBarContainer = mFragment.getView().findViewById(R.id.search_bar);
		if (searchBarContainer != null && searchBarContainer.getVisibility() == View.VISIBLE) {
			int[] searchBarContainerLocation = new int[2];
			searchBarContainer.getLocationOnScreen(searchBarContainerLocation);
			mQueueListOffsetY = selectSongListViewLocation[1] - searchBarContainerLocation[1];
		} else {
			mQueueListOffsetY = 0;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Events whose action index is above 1, that is, a third or later pointer, are consumed
		// and ignored.
		if(event.getActionIndex() > 1){
			return true;
		} 
		// Masking removes the pointer-index bits, so pointer up and down actions reach the switch
		// only by their base action code.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				// タッチ開始時刻の保存
				timeStart = System.currentTimeMillis();
				// ドラッグする要素がタップされたか否か判定
				int dragItemIndex_down = viewIdHitPosition(event, R.id.drag_handle);
				if (dragItemIndex_down != MISS) {
					// Fast scroll is turned off for the length of the drag and is turned back on
					// in the teardown below.
					mSelectSongListView.requestDisallowInterceptTouchEvent(false);
					mSelectSongListView.setFastScrollEnabled(false);
					updateListViewY();
					mIsDragging = true;
					mDragContent = getDragContent(dragItemIndex_down);
					mFloatView = createFloatView(dragItemIndex_down);
					addFloatView(mFloatView);
					updateFloatView(event);
					return true;
				} else {
					// The previous saved copy is recycled before it is replaced, and a copy is
					// kept because the framework reuses the event object passed to onTouch.
					if (mDragBeginMotionSave != null) {
						mDragBeginMotionSave.recycle();
					}
					mDragBeginMotionSave = MotionEvent.obtainNoHistory(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				// For this fragment type, while isDeleted is false, the up returns false here,
				// before the timing fields are reset and before any drag teardown.
				if (mFragment instanceof STG30TitleEditFragment && !((STG30TitleEditFragment)mFragment).isDeleted) {
					return false;
				}
				if(!mIsDragging){
					if (timeStart != 0 && (System.currentTimeMillis() - timeStart) > 800) {
						if(mSelectSongListView.getAdapter() instanceof STG30TitleEditAdapter) {
							int position = mSelectSongListView.pointToPosition((int)event.getX(), (int)event.getY());
							STG30TitleEditAdapter mSelectSongAdapter = (STG30TitleEditAdapter)mSelectSongListView.getAdapter();
						}
					}
				}
				// The touch timing fields are cleared before falling through to the shared up and
				// cancel handling.
				timeStart = 0;
				startX = 0;
				startY = 0;
				// fall through
			case MotionEvent.ACTION_CANCEL:
				// An up forwards the final position so the queue can finish its drag, while a
				// cancel removes the item that was inserted into the queue.
				if(mIsDragging){
					if (action == MotionEvent.ACTION_UP) {
						onDragQueue(event);
					} else {
						cancelDragQueue(event);
					}
					// Teardown order: disable queue dragging, detach and recycle the float image,
					// drop the queue's cancel listener and reference, then clear the flags.
					setQueueDragEnabled(false);
					if(mFloatView != null){
						removeFloatView(mFloatView);
						destroyFloatView(mFloatView);
						mFloatView = null;
					}
					if(mQueueListView != null){
						mQueueListView.setCancelListener(null);
						mQueueListView = null;
						mIsQueueDragging = false;
					}
					mIsDragging = false;
					mSelectSongListView.setFastScrollEnabled(true);
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(mIsDragging){
					onDragQueue(event);
					updateFloatView(event);
					return true;
				}
				break;
		}
		return false;
	}
	/**
	 * The pointer is shifted by the menu_width dimension on x and by mQueueListOffsetY on y before
	 * the hit test in under_container. A new cancel listener that captures the current event is
	 * registered on every move.
	 */
	private void onDragQueue(MotionEvent event) {
		DragSortListView queueListView = findQueueListView(plusMenuWidth(event.getX()), event.getY() + mQueueListOffsetY);
		if (queueListView == null) {
			cancelDragQueue(event);
			return;
		}
		mQueueListView = queueListView;
		dragQueue(event);
		mQueueListView.setCancelListener(new DragSortListView.CancelListener() {
			
			@Override
			public void onCancel() {
				cancelDragQueue(event);
			}
		});
	}

	/**
	 * Does nothing unless a queue drag is active, so repeated calls are harmless. The event is
	 * briefly turned into ACTION_CANCEL for the queue and its action is then restored, so the
	 * caller still sees the original action.
	 */
	private void cancelDragQueue(MotionEvent event) {
		if (mIsQueueDragging) {
			int oldAction = event.getAction();
			event.setAction(MotionEvent.ACTION_CANCEL);
			mQueueListView.onTouchEvent(event);
			event.setAction(oldAction);
			QueueAdapter adapter = (QueueAdapter)mQueueListView.getInputAdapter();
			adapter.remove(mDragContent);
			mIsQueueDragging = false;
		}
	}
	/**
	 * The first call enables and starts the queue drag. Later calls forward a copy shifted down by
	 * mListViewY, which leaves the caller's event unchanged for updateFloatView.
	 */
	private void dragQueue(MotionEvent event) {
		if (!mIsQueueDragging) {
			setQueueDragEnabled(true);
			startDrag(event);
		} else {
			MotionEvent newEvent = MotionEvent.obtain(event);
			newEvent.offsetLocation(0, mListViewY);
			mQueueListView.onTouchEvent(newEvent);
			newEvent.recycle();
		}
	}
	/**
	 * A fake ACTION_DOWN goes through onInterceptTouchEvent so the queue records the touch start
	 * before the item is inserted and the drag begins.
	 */
	private void startDrag(MotionEvent event) {
		if (!mIsQueueDragging) {
			int oldAction = event.getAction();
			event.setAction(MotionEvent.ACTION_DOWN);
			mQueueListView.onInterceptTouchEvent(event);
			event.setAction(oldAction);

			QueueAdapter adapter = (QueueAdapter)mQueueListView.getInputAdapter();
			int queuePosition = mQueueListView.pointToPosition(0,(int)event.getY());
			// A y value below the last row gives INVALID_POSITION, so the item is appended; with 5
			// items it is inserted at index 5.
			if (queuePosition == AdapterView.INVALID_POSITION) {
				queuePosition = adapter.getCount();
			}
			adapter.insert(mDragContent,queuePosition);

			mQueueListView.startDrag(queuePosition, 12, 0, 70, false);
			mIsQueueDragging = true;
		}
	}
	/**
	 * Null guard, since this can run before any queue list has been found.
	 */
	private void setQueueDragEnabled(boolean isEnabled) {
		if (mQueueListView != null) {
			mQueueListView.setDragEnabled(isEnabled);
		}
	}
	
	/**
	 * The image is hosted in the same container that updateListViewY measures against, so
	 * mListViewY maps list coordinates into it.
	 */
	private void addFloatView(View floatView) {
		View decor = mFragment.getActivity().getWindow().getDecorView();
		FrameLayout container = (FrameLayout)decor.findViewById(android.R.id.content).findViewById(R.id.under_container_wrapper);
		container.addView(floatView);
	}
	private void removeFloatView(View floatView) {
		View decor = mFragment.getActivity().getWindow().getDecorView();
		FrameLayout container = (FrameLayout)decor.findViewById(android.R.id.content).findViewById(R.id.under_container_wrapper);
		container.removeView(floatView);
	}
	/**
	 * x comes from the raw screen position, and y is list-local plus mListViewY; with y 40,
	 * mListViewY 150 and mItemY 20, the view's top is 170.
	 */
	private void updateFloatView(MotionEvent event) {
		if (mFloatView != null) {
			mFloatView.setX(event.getRawX() - mItemX);
			mFloatView.setY(event.getY() + mListViewY - mItemY);
		}
	}

	/**
	 * A DragSortListView is asked for its input adapter rather than getAdapter. Returns null for
	 * MISS and for any adapter other than the two song adapters.
	 */
	private DragContent getDragContent(int position) {
		Content content = null;

		if(position != SelectSongDragController.MISS){
			Adapter adapter = null;
			if(mSelectSongListView instanceof DragSortListView) {
				adapter = ((DragSortListView)mSelectSongListView).getInputAdapter();
			} else {
				adapter = mSelectSongListView.getAdapter();
			}
			if (adapter instanceof SelectSongContentSearchAdapter) {
				SelectSongContentSearchAdapter searchAdapter = (SelectSongContentSearchAdapter)adapter;
				content = searchAdapter.getItem(position);
				return new DragContent(content, mSearchType);
			} else if (adapter instanceof SelectSongContentAdapter) {
				SelectSongContentAdapter itemsAdapter = (SelectSongContentAdapter)adapter;
				content = itemsAdapter.getItem(position);
				return new DragContent(content, mSearchType);
			}
		}

		return null;
	}

	/**
	 * ドラッグを検知するビューのposition番号を戻す。
	 */
	public int viewIdHitPosition(MotionEvent ev, final int id) {
		final int X = (int) ev.getX();
		final int Y = (int) ev.getY();
		final int listViewHeaderCount = 0;
		final int listViewFooterCount = 0;
		int index = mSelectSongListView.pointToPosition(X, Y);
		int numItems = mSelectSongListView.getCount();

		if (index != AdapterView.INVALID_POSITION && index >= listViewHeaderCount
				&& index < numItems - listViewFooterCount) {
			View item = mSelectSongListView.getChildAt(index - mSelectSongListView.getFirstVisiblePosition());
			int rawX = (int) ev.getRawX();
			int rawY = (int) ev.getRawY();
			if (id != 0) {
				item = item.findViewById(id);
			}
			if (item != null && item.getVisibility() == View.VISIBLE) {
				int[] location = new int[2];
				item.getLocationOnScreen(location);
				if (rawX > location[0] && rawY > location[1]
						&& rawX < location[0] + item.getWidth()
						&& rawY < location[1] + item.getHeight()) {
					mItemX = item.getLeft() + (item.getWidth() / 2);
					mItemY = item.getHeight() / 2;
					return index;
				}
			}
		}
		return MISS;
	}
	/**
	 * Returns null when the row is scrolled off screen. The drawing cache is copied into a new
	 * bitmap because disabling the cache discards it. The ImageView is reused across drags, and
	 * alpha 160 of 255 makes it translucent.
	 */
	private  View createFloatView(int position) {
		View item = mSelectSongListView.getChildAt(position - mSelectSongListView.getFirstVisiblePosition());
		if (item == null) {
			return null;
		}
		item.setPressed(false);
		item.setDrawingCacheEnabled(true);
		mFloatBitmap = Bitmap.createBitmap(item.getDrawingCache());
		item.setDrawingCacheEnabled(false);
		if (mImageView == null) {
			mImageView = new ImageView(mSelectSongListView.getContext());
		} 
		BackgroundColorUtility.SetColor(mImageView,R.color.white_background_gray_transparent);
		mImageView.setImageBitmap(mFloatBitmap);
		mImageView.setPadding(0, 0, 0, 0);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), item.getHeight()));
		mImageView.setImageAlpha(160);
		return mImageView;
	}
	/**
	 * The drawable is cleared before the bitmap is recycled, so the ImageView no longer refers to
	 * it.
	 */
	private void destroyFloatView(View view) {
		ImageView imageView = (ImageView)view;
		imageView.setImageDrawable(null);
		mFloatBitmap.recycle();
		mFloatBitmap = null;
	}
	
	private float plusMenuWidth(float x) {
		return (x + mFragment.getResources().getDimension(R.dimen.menu_width));
	}
	/**
	 * ViewDragHelper is used only for findTopChildUnder, since its callback never captures. The
	 * result is the queue_list inside the topmost child at the point, or null.
	 */
	private DragSortListView findQueueListView(float x, float y) {
		View decor = mFragment.getActivity().getWindow().getDecorView();
		ViewGroup container = (ViewGroup)decor.findViewById(android.R.id.content).findViewById(R.id.under_container);
		ViewDragHelper helper = ViewDragHelper.create(container, new ViewDragHelper.Callback() {
			
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return false;
			}
		});
		View captureView = helper.findTopChildUnder((int)x, (int)y);
		if (captureView == null) {
			return null;
		}
		return (DragSortListView)captureView.findViewById(R.id.queue_list);
	}
	/**
	 * Runs the same setup as a handle hit on ACTION_DOWN, but takes the grab offset from the given
	 * row's thumb view. It places the image with mDragBeginMotionSave, so it needs an earlier
	 * ACTION_DOWN that missed the handle.
	 */
	public boolean performDragBegin(View v, int itemPosition, int dragThumbResourceId) {
		View item = v.findViewById(dragThumbResourceId);
		if(item == null){
			return false;
		}

		mItemX = item.getLeft() + (item.getWidth() / 2);
		mItemY = item.getHeight() / 2;

		mSelectSongListView.requestDisallowInterceptTouchEvent(false);
		mSelectSongListView.setFastScrollEnabled(false);
		updateListViewY();
		mIsDragging = true;
		mDragContent = getDragContent(itemPosition);
		mFloatView = createFloatView(itemPosition);
		addFloatView(mFloatView);
		updateFloatView(mDragBeginMotionSave);

		return true;
	}
}
