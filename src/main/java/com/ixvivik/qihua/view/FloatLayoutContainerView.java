/*
 * Hosts one draggable floating child, found by the id view_draftLayout, inside an
 * absolute-position container. On the first pre-draw pass the container records its own size and
 * posts message 0, whose handler sizes the child from dimension resources and pins it to the
 * top-right corner. From then on, the child's touch listener feeds every event to a gesture
 * detector, which reports single taps, double taps and long presses to OnGestureTapListener, and
 * moves the child with the finger once a drag starts, clamped to the container's bounds.
 * hideFloatLayoutView and showFloatLayoutView animate the child out and back in, and the
 * isShowDraft flag keeps those calls alternating.
 */
package com.ixvivik.qihua.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.ixvivik.qihua.R;

public class FloatLayoutContainerView extends AbsoluteLayout {

	private int containerWidth;
	private int containerHeight;
	private FrameLayout draftLayout;
	/**
	 * Pixel size of the floating child, read from resources in setDraftView; every LayoutParams
	 * built for the child uses this size.
	 */
	private int draftWidth, draftHeight;
	/**
	 * Makes the pre-draw listener capture the size and place the child only once, although the
	 * listener stays registered for every later frame.
	 */
	private boolean hasMeasured = false;
	private PointF start = new PointF();
	/**
	 * Holds the squared distance from the touch-down point, not a plain distance; see spacing.
	 */
	private float oldDist;// 手指移动距离
	/**
	 * _x and _y hold the offset from the finger's raw screen position to the child's top-left
	 * corner, taken at touch-down. position_x and position_y hold the clamped position from the
	 * latest drag step, which the handler also reads.
	 */
	private int _x = 0, _y = 0, position_x, position_y;// 坐标值
	private OnGestureTapListener onGestureTapListener;
	private GestureDetector mGestureDetector; // 聲明一个手势识别器
	// 三个状态
	private static final int DOWN = 0;
	/**
	 * The child moves only in DRAG. A MOVE event that arrives in UP, with no DOWN before it, does
	 * nothing.
	 */
	private static final int DRAG = 1;
	private static final int UP = 2;
	// 定义当前状态,默认值为DOWN
	private int mode = DOWN;
	// 定义移动结束坐标
	private PointF finishPoint = new PointF();
	/**
	 * Starts true because the child is shown at first; each hide/show call flips it only when it
	 * finds the opposite state.
	 */
	private boolean isShowDraft = true;

	public FloatLayoutContainerView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initView();
	}

	public FloatLayoutContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FloatLayoutContainerView(Context context) {
		super(context);
		initView();
	}

	public void setGestureTapListener(OnGestureTapListener onGestureTapListener) {
		this.onGestureTapListener = onGestureTapListener;
	}

	private void initView() {

		// Only onLongPress is overridden here; taps are routed through the double-tap listener set
		// just below.
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {// 创建SimpleOnGestureListener实例

					@Override
					public void onLongPress(MotionEvent e) {
						if (onGestureTapListener != null) {
							onGestureTapListener.onLongPress();
						}
					}

				});
		// 为手势识别器设置点击监听
		mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			// 监听对屏幕的单击动作
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onGestureTapListener != null) {
					onGestureTapListener.onSingleTap();
				}
				return false;
			}

			// 监听双击事件
			public boolean onDoubleTap(MotionEvent e) {
				if (onGestureTapListener != null) {
					onGestureTapListener.onDoubleTap();
				}
				return false;
			}

			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

		});
		ViewTreeObserver containerVto = getViewTreeObserver();
		// The container's measured size is known only after layout, so it is read at the first
		// pre-draw. Placing the child is posted as a message rather than done inside the draw
		// callback.
		containerVto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					containerWidth = getMeasuredWidth();
					containerHeight = getMeasuredHeight();
					hasMeasured = true;
					handler.sendEmptyMessage(0);
				}
				// Returning true lets every frame draw; the listener only watches.
				return true;
			}
		});
	}

	/**
	 * A Handler made with no Looper binds to the thread that builds this view, so setDraftView
	 * runs on that thread after the current pre-draw returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					setDraftView();
					break;
				case 2:
					LayoutParams params2 = new LayoutParams(draftWidth, draftHeight, -draftWidth,
							position_y);
					draftLayout.setLayoutParams(params2);
					break;
				case 3:
					LayoutParams params3 = new LayoutParams(draftWidth, draftHeight, position_x,
							position_y);
					draftLayout.setLayoutParams(params3);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.i("lgs", "onLayout_" + changed + "t" + t + "b" + b);
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Needs containerWidth set first, so it is called only from message 0. Example: container
	 * width 1080 and child width 200 put the child at x = 880, y = 0.
	 */
	protected void setDraftView() {
		draftWidth = getContext().getResources().getDimensionPixelSize(R.dimen.FloatLayoutContainerView_draftLayout_width);
		draftHeight = getContext().getResources().getDimensionPixelSize(R.dimen.FloatLayoutContainerView_draftLayout_height);
		draftLayout = (FrameLayout) this.findViewById(R.id.view_draftLayout);
		LayoutParams params = new LayoutParams(draftWidth, draftHeight, containerWidth - draftWidth,
				(int) 0);
		draftLayout.setLayoutParams(params);
		draftLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 对手势事件进行监听
				mGestureDetector.onTouchEvent(event);

				// The detector's result is ignored, and onTouch always returns true, so the child
				// takes every touch sequence even when a tap is detected.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						start.set(event.getX(), event.getY());
						// 记录控件的相对布局值
						
						 int l = draftLayout.getLeft();
						 int t = draftLayout.getTop();
						int x = (int) event.getRawX();// 获取相对屏幕的坐标
						int y = (int) event.getRawY();

						// Example: child left 100 and finger rawX 150 give _x = -50. A later rawX
						// of 230 then puts the child at x = 180, so the finger stays 50 px inside
						// its left edge.
						_x = l - x;
						_y = t - y;

						mode = DOWN;
						break;
					case MotionEvent.ACTION_MOVE:
						oldDist = spacing(event);
						// && binds tighter than ||, so a drag starts once the squared distance
						// from the down point passes 15 (about 3.9 px), and continues for every
						// later move.
						if (mode == DOWN && oldDist > 15f || mode == DRAG) {
							mode = DRAG;
							finishPoint.set(((int) event.getRawX()) + _x, ((int) event.getRawY())
									+ _y);
							Log.i("lgs", "x = " + (int) event.getRawX() + "   " + "y = " + (int) event.getY());
							position_x = (int) event.getRawX() + _x;
							position_y = (int) event.getRawY() + _y;

							// Clamps so the child stays fully inside the container. Example: width
							// 1080, child 200, computed x 950 gives x = 880; computed x -30 gives
							// x = 0.
							if (position_x > (containerWidth - draftLayout.getWidth())) {
								position_x = containerWidth - draftLayout.getWidth();
							} else if (position_x < 0) {
								position_x = 0;
							}
							if (position_y > (containerHeight - draftLayout.getHeight())) {
								position_y = containerHeight - draftLayout.getHeight();
							} else if (position_y < 0) {
								position_y = 0;
							}
							LayoutParams params = new LayoutParams(draftWidth, draftHeight, position_x, position_y);
							draftLayout.setLayoutParams(params);
						}
						break;
					case MotionEvent.ACTION_UP:
						// Both branches set UP, so any gesture ends in UP, and only the next DOWN
						// re-arms dragging.
						if (mode == DRAG) {
							mode = UP;
						} else {
							mode = UP;
						}
						break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * The square root is never taken; callers compare against a squared threshold. Example: a move
	 * of 3 px by 4 px returns 25.
	 */
	private float spacing(MotionEvent event) {
		// 两点间距离的平方
		float x = event.getX() - start.x;
		float y = event.getY() - start.y;
		return (float) Math.floor(x * x + y * y);
	}

	/**
	 * Slides the child 1000 px right while shrinking it to zero and fading it out, then sets it
	 * GONE when the animation ends. The 1 ms duration makes this look instant. The flag changes at
	 * start, so a repeat call before the end is ignored.
	 */
	public void hideFloatLayoutView() {
		if (isShowDraft) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(ObjectAnimator.ofFloat(draftLayout, "translationX", 0, 1000),
					ObjectAnimator.ofFloat(draftLayout, "translationY", 0, 0),
					ObjectAnimator.ofFloat(draftLayout, "scaleX", 1, 0),
					ObjectAnimator.ofFloat(draftLayout, "scaleY", 1, 0),
					ObjectAnimator.ofFloat(draftLayout, "alpha", 1, 0)
			);
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					draftLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			animatorSet.setInterpolator(new AccelerateInterpolator());
			animatorSet.setDuration(1).start();

			isShowDraft = false;
		}
	}

	/**
	 * Mirrors the hide animation back to its rest pose. VISIBLE is restored only in
	 * onAnimationEnd.
	 */
	public void showFloatLayoutView() {
		if (!isShowDraft) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(ObjectAnimator.ofFloat(draftLayout, "translationX", 1000, 0),
					ObjectAnimator.ofFloat(draftLayout, "translationY", 0, 0),
					ObjectAnimator.ofFloat(draftLayout, "scaleX", 0, 1),
					ObjectAnimator.ofFloat(draftLayout, "scaleY", 0, 1),
					ObjectAnimator.ofFloat(draftLayout, "alpha", 0, 1)
			);
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					draftLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			animatorSet.setInterpolator(new AccelerateInterpolator());
			animatorSet.setDuration(1).start();

			isShowDraft = true;
		}
	}
}
