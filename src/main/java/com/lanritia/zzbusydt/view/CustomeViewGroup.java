/*
 * Lays its children side by side, each measured to the container's full size, and pages between
 * them by scrolling its own content horizontally. Touches are intercepted only after a horizontal
 * move past touchSlop, and never while MainActivity.isFlipping is set. The drag then scrolls the
 * content, and on release the fling speed picks either the next page or the nearest one.
 * snapToScreen starts a Scroller, the settle runnable applies its offsets frame by frame, and the
 * target page is reported to the callback at once.
 */
package com.lanritia.zzbusydt.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Scroller;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.activity.MainActivity;
import com.lanritia.zzbusydt.util.AppLogger;

/**
 * 横向分页容器：每个子视图（CustomeGirdLayout）占满一屏，左右拖动翻页，松手后停在最近的一页。
 */
public class CustomeViewGroup extends ViewGroup {

	/** 快速滑动的速度阈值（像素/秒） */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float downX, lastX;
	private boolean isDragging = false;
	/**
	 * Index of the last page snapped to; it is updated when a snap starts, not when it ends.
	 */
	private int curScreen = 0;
	private ScrollToScreenCallback scrollToScreenCallback;

	public interface ScrollToScreenCallback {
		void callback(int currentIndex);
	}

	public CustomeViewGroup(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollToScreenCallback(ScrollToScreenCallback scrollToScreenCallback) {
		this.scrollToScreenCallback = scrollToScreenCallback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 每一页都和容器一样大
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			// Child i sits at x = i × width, so page n is shown when scrollX = n × getWidth().
			child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
			left += childWidth;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 抖动（编辑）模式下拖动交给页面自己处理（拖动换位）
		if (MainActivity.isFlipping) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker.clear();
			velocityTracker.addMovement(ev);
			downX = ev.getX();
			lastX = downX;
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(ev);
			// 横向移动超过 touchSlop 才拦截，普通点击仍交给频道项
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				isDragging = true;
				lastX = ev.getX();
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		}
		// Returning true takes the rest of this gesture away from the children and sends it to
		// onTouchEvent.
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker.clear();
			velocityTracker.addMovement(event);
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(event);
			// The content follows the finger: moving left lowers x, so lastX - x is positive and
			// the view scrolls right toward the next page.
			scrollBy((int) (lastX - x), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.addMovement(event);
			// A unit of 1000 gives pixels per second, the same unit as SNAP_VELOCITY. For example,
			// on page 1 a release at +800 goes to page 0, while a release at +400 falls through to
			// the nearest-page rule.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && curScreen > 0) {
				// 快速向右滑：上一页
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				// 快速向左滑：下一页
				snapToScreen(curScreen + 1);
			} else {
				snapToDestination();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			isDragging = false;
			break;
		}
		return true;
	}

	/** 停到离当前位置最近的一页 */
	private void snapToDestination() {
		int width = getWidth();
		// Adding half a width rounds to the nearest page. With a width of 1080, scrollX 600 gives
		// (600 + 540) / 1080 = 1, and scrollX 500 gives 0.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		// Clamping means a target outside 0 .. childCount - 1 stops at the first or last page.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration equals the distance in pixels, about one pixel per millisecond; a full
		// 1080-pixel page takes 1080 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		curScreen = whichScreen;
		// Removing before posting keeps only one settle chain running, so a new snap replaces an
		// unfinished one.
		removeCallbacks(settle);
		postOnAnimation(settle);
		AppLogger.d("screen " + curScreen);
		if (scrollToScreenCallback != null) {
			scrollToScreenCallback.callback(curScreen);
		}
	}

	/** 每一帧按 Scroller 的进度滚动，直到停在目标页 */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				// The runnable reposts itself while the Scroller is still moving and stops once
				// computeScrollOffset returns false.
				postOnAnimation(this);
			}
		}
	};

	/** 显示所有频道的删除图标并让频道轻轻抖动 */
	public void swing() {
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup page = (ViewGroup) getChildAt(i);
			for (int j = 0; j < page.getChildCount(); j++) {
				View item = page.getChildAt(j);
				// Every item of every page must contain a channel_item_remove view. Each item
				// rocks between -2 and +2 degrees about its own center, 100 ms per swing,
				// reversing until stopswing clears it.
				item.findViewById(R.id.channel_item_remove).setVisibility(View.VISIBLE);
				RotateAnimation rotate = new RotateAnimation(-2f, 2f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(100);
				rotate.setRepeatMode(Animation.REVERSE);
				rotate.setRepeatCount(Animation.INFINITE);
				item.startAnimation(rotate);
			}
		}
	}

	/** 隐藏删除图标，停止抖动 */
	public void stopswing() {
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup page = (ViewGroup) getChildAt(i);
			for (int j = 0; j < page.getChildCount(); j++) {
				View item = page.getChildAt(j);
				item.findViewById(R.id.channel_item_remove).setVisibility(View.GONE);
				item.clearAnimation();
			}
		}
	}
}
