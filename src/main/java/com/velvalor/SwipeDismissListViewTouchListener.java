package com.velvalor;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Touch listener for a ListView that dismisses a row swiped sideways, either past half its width
 * or with a fling, when DismissCallbacks.canDismiss allows it. The row slides out and onDismiss
 * gets its position once every slide under way has ended.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
	static final String TAG = "SwipeDismiss";

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		/**
		 * The positions are sorted from highest to lowest.
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	ListView mListView;
	DismissCallbacks mCallbacks;
	int mSlop, mMinFlingVelocity, mMaxFlingVelocity;
	long mAnimationTime;

	/**
	 * Off while the list scrolls (see makeScrollListener).
	 */
	boolean mPaused = false;

	// The gesture under way
	float mDownX, mDownY;
	boolean mSwiping = false;
	View mDownView;
	int mDownPosition;
	VelocityTracker mVelocityTracker;

	// Rows sliding out, reported together when the last slide ends
	int mSlidingCount = 0;
	ArrayList<Integer> mDismissedPositions = new ArrayList<Integer>();
	ArrayList<View> mDismissedRows = new ArrayList<View>();

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		mListView = listView;
		mCallbacks = callbacks;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// A fling must be well above the platform minimum, so a slow drift does not dismiss.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 10;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Swipes are ignored while the user scrolls the list.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mPaused) {
				return false;
			}
			mDownView = findRow((int) ev.getX(), (int) ev.getY());
			if (mDownView != null) {
				mDownPosition = mListView.getPositionForView(mDownView);
				if (mDownPosition != ListView.INVALID_POSITION
						&& mCallbacks.canDismiss(mDownPosition)) {
					mDownX = ev.getRawX();
					mDownY = ev.getRawY();
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(ev);
				} else {
					mDownView = null;
				}
			}
			// The list still gets the press, for clicks and scrolling.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker == null || mPaused) {
				break;
			}
			mVelocityTracker.addMovement(ev);
			float dx = ev.getRawX() - mDownX;
			float dy = ev.getRawY() - mDownY;
			if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dy) < Math.abs(dx) / 2) {
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);
				// The list's own press and scroll are called off.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(dx);
				mDownView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / mDownView.getWidth()));
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mVelocityTracker == null) {
				break;
			}
			mVelocityTracker.addMovement(ev);
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			float upDx = ev.getRawX() - mDownX;
			float vx = mVelocityTracker.getXVelocity();
			float vy = mVelocityTracker.getYVelocity();
			boolean dismiss = false;
			if (mSwiping) {
				if (Math.abs(upDx) > mDownView.getWidth() / 2) {
					dismiss = true;
				} else if (Math.abs(vx) >= mMinFlingVelocity && Math.abs(vy) < Math.abs(vx)
						&& (vx < 0) == (upDx < 0)) {
					dismiss = true;
				}
			}
			if (dismiss) {
				slideOut(mDownView, mDownPosition, upDx < 0);
			} else if (mSwiping) {
				mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
			}
			boolean swiped = mSwiping;
			reset();
			if (swiped) {
				return true;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker == null) {
				break;
			}
			if (mSwiping) {
				mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
			}
			reset();
			break;
		}
		return false;
	}

	private void reset() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = null;
		mDownView = null;
		mSwiping = false;
	}

	/**
	 * The visible row under (x, y), in list coordinates.
	 */
	private View findRow(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View child = mListView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}

	private void slideOut(final View row, final int position, boolean toLeft) {
		Log.d(TAG, "dismissing: " + position);
		mSlidingCount++;
		row.animate().translationX(toLeft ? -row.getWidth() : row.getWidth()).alpha(0)
				.setDuration(mAnimationTime).withEndAction(new Runnable() {
					@Override
					public void run() {
						mDismissedPositions.add(position);
						mDismissedRows.add(row);
						if (--mSlidingCount == 0) {
							Collections.sort(mDismissedPositions, Collections.reverseOrder());
							int[] positions = new int[mDismissedPositions.size()];
							for (int i = 0; i < positions.length; i++) {
								positions[i] = mDismissedPositions.get(i);
							}
							mDismissedPositions.clear();
							mCallbacks.onDismiss(mListView, positions);
							// Row views are reused for other entries, so they are put back as they were.
							for (View v : mDismissedRows) {
								v.setTranslationX(0);
								v.setAlpha(1);
							}
							mDismissedRows.clear();
						}
					}
				});
	}
}
