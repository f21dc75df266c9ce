// Stands in for MenuDrawer 1.x as customised for this app (the served 3.x line lacks the members the app calls): a menu behind the content that slides open and shut by call or by drag, reports its state, and reports the swipes made on the content.
package com.mibedor.feecha.android.ui.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The menu lies at the left, menuWidth wide, under the content; opening the menu slides the
 * content right by menuWidth.
 * <p>
 * With TOUCH_MODE_FULLSCREEN and menu drag allowed, a rightward drag anywhere on the content below
 * the y touch drag threshold pulls a closed menu open; with the menu open, a drag on the content
 * moves it and a tap on the content closes it. Released, the menu settles open or shut, whichever
 * is nearer.
 * <p>
 * A swipe that starts below the threshold while the menu is shut is told to the GestureDetector:
 * 1 rightward, 2 leftward, 3 downward and 4 upward (vertical swipes only while they are detected).
 */
public class MenuDrawer extends ViewGroup {

	public interface OnDrawerStateChangeListener {
		void onDrawerStateChange(int oldState, int newState);
	}

	public interface GestureDetector {
		void onGesture(int gesture);
	}

	public static final int STATE_CLOSED = 0;
	static final int STATE_CLOSING = 1;
	static final int STATE_DRAGGING = 2;
	public static final int STATE_OPENING = 4;
	public static final int STATE_OPEN = 8;

	static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_FULLSCREEN = 2;

	private static final int MAX_ANIMATION_DURATION = 600;

	private final FrameLayout menuContainer;
	private final FrameLayout contentContainer;
	private final int touchSlop;
	private final int swipeMinDistance;
	private OnDrawerStateChangeListener onDrawerStateChangeListener;
	private GestureDetector gestureDetector;
	private int drawerState = STATE_CLOSED;
	private int touchMode = TOUCH_MODE_NONE;
	private boolean allowMenuDrag = true;
	private boolean detectVerticalGestures = true;
	private int yTouchDragThreshold;
	private int menuWidth;
	private float offsetPixels;
	private ValueAnimator animator;

	// the touch being followed
	private boolean isTracking;
	private boolean isDragging;
	private boolean isSwiping;
	private int stateAtDown;
	private float downX, downY, offsetAtDragStart;

	public MenuDrawer(Context context) {
		super(context);
		menuContainer = new FrameLayout(context);
		menuContainer.setVisibility(INVISIBLE);
		addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentContainer = new FrameLayout(context);
		addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		swipeMinDistance = 3 * touchSlop;
	}

	FrameLayout getMenuContainer() {
		return menuContainer;
	}

	FrameLayout getContentContainer() {
		return contentContainer;
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		onDrawerStateChangeListener = listener;
	}

	public void setGestureDetector(GestureDetector detector) {
		gestureDetector = detector;
	}

	public void setTouchMode(int mode) {
		touchMode = mode;
	}

	public void setAllowMenuDrag(boolean allow) {
		allowMenuDrag = allow;
	}

	public void setDetectVerticalGestures(boolean detect) {
		detectVerticalGestures = detect;
	}

	/**
	 * Touches of a shut menu that start above this y are left to the content.
	 */
	public void setyTouchDragThreshold(int threshold) {
		yTouchDragThreshold = threshold;
	}

	public void setMenuWidth(int width) {
		menuWidth = width;
		if (drawerState == STATE_OPEN)
			setOffsetPixels(width);
		requestLayout();
	}

	int getDrawerState() {
		return drawerState;
	}

	void openMenu(boolean animate) {
		moveTo(getMenuWidth(), animate);
	}

	void closeMenu(boolean animate) {
		moveTo(0, animate);
	}

	private int getMenuWidth() {
		return menuWidth > 0 ? menuWidth : getWidth() * 4 / 5;
	}

	private void moveTo(final float target, boolean animate) {
		if (animator != null)
			animator.cancel();
		final boolean open = target > 0;
		if (!animate || target == offsetPixels) {
			setOffsetPixels(target);
			setDrawerState(open ? STATE_OPEN : STATE_CLOSED);
			return;
		}
		setDrawerState(open ? STATE_OPENING : STATE_CLOSING);
		animator = ValueAnimator.ofFloat(offsetPixels, target);
		animator.setInterpolator(new SmoothInterpolator());
		animator.setDuration((long) (MAX_ANIMATION_DURATION * Math.abs(target - offsetPixels) / Math.max(getMenuWidth(), 1)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffsetPixels((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				if (!cancelled)
					setDrawerState(open ? STATE_OPEN : STATE_CLOSED);
			}
		});
		animator.start();
	}

	private void setOffsetPixels(float offset) {
		offsetPixels = offset;
		contentContainer.setTranslationX(offset);
		menuContainer.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
	}

	private void setDrawerState(int state) {
		if (state != drawerState) {
			int oldState = drawerState;
			drawerState = state;
			if (onDrawerStateChangeListener != null)
				onDrawerStateChangeListener.onDrawerStateChange(oldState, state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		contentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int menuSize = menuWidth > 0 ? menuWidth : width * 4 / 5;
		menuContainer.measure(MeasureSpec.makeMeasureSpec(menuSize, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		menuContainer.layout(0, 0, menuContainer.getMeasuredWidth(), b - t);
		contentContainer.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return followTouch(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		followTouch(event);
		return isTracking || event.getActionMasked() != MotionEvent.ACTION_DOWN;
	}

	/**
	 * Returns whether the touch is taken from the content: while the menu is open, or once a drag
	 * or swipe has begun.
	 */
	private boolean followTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stateAtDown = drawerState;
			downX = x;
			downY = y;
			isDragging = false;
			isSwiping = false;
			if (drawerState == STATE_OPEN)
				isTracking = x >= offsetPixels;
			else
				isTracking = drawerState == STATE_CLOSED && y >= yTouchDragThreshold;
			return isTracking && drawerState == STATE_OPEN;
		case MotionEvent.ACTION_MOVE:
			if (!isTracking)
				return false;
			float dx = x - downX;
			float dy = y - downY;
			if (!isDragging && allowMenuDrag && touchMode == TOUCH_MODE_FULLSCREEN && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(dy) && (stateAtDown == STATE_OPEN || dx > 0)) {
				isDragging = true;
				offsetAtDragStart = offsetPixels;
				if (animator != null)
					animator.cancel();
				setDrawerState(STATE_DRAGGING);
			}
			if (isDragging)
				setOffsetPixels(Math.max(0, Math.min(getMenuWidth(), offsetAtDragStart + dx)));
			else if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
					|| detectVerticalGestures && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx))
				isSwiping = true;
			return isDragging || isSwiping || stateAtDown == STATE_OPEN;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isTracking)
				return false;
			isTracking = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && stateAtDown == STATE_CLOSED)
				reportGesture(x - downX, y - downY);
			if (isDragging)
				moveTo(offsetPixels > getMenuWidth() / 2 ? getMenuWidth() : 0, true);
			else if (stateAtDown == STATE_OPEN && Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop)
				closeMenu(true);
			return isDragging || isSwiping || stateAtDown == STATE_OPEN;
		}
		return false;
	}

	private void reportGesture(float dx, float dy) {
		if (gestureDetector == null)
			return;
		if (Math.abs(dx) >= swipeMinDistance && Math.abs(dx) > Math.abs(dy))
			gestureDetector.onGesture(dx > 0 ? 1 : 2);
		else if (detectVerticalGestures && Math.abs(dy) >= swipeMinDistance && Math.abs(dy) > Math.abs(dx))
			gestureDetector.onGesture(dy > 0 ? 3 : 4);
	}
}
