package com.selnevik.wnz.utils;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 加入购物车的动画 (add-to-cart fly).
 */
public class AnimationUtils {

	private Activity m_activity;

	public AnimationUtils(Activity activity) {
		m_activity = activity;
	}

	/**
	 * A red dot, added on top of the activity's window, flies from the centre of start to the
	 * centre of end (steady sideways, speeding up downwards, so it arcs) and is removed when it
	 * lands.
	 */
	public void startAnim(View start, View end) {
		final ViewGroup decor = (ViewGroup) m_activity.getWindow().getDecorView();
		int size = (int) (16 * m_activity.getResources().getDisplayMetrics().density);
		int[] from = new int[2];
		int[] to = new int[2];
		start.getLocationInWindow(from);
		end.getLocationInWindow(to);
		int startX = from[0] + (start.getWidth() - size) / 2;
		int startY = from[1] + (start.getHeight() - size) / 2;
		int endX = to[0] + (end.getWidth() - size) / 2;
		int endY = to[1] + (end.getHeight() - size) / 2;

		final View dot = new View(m_activity);
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(0xFFFF0000);
		dot.setBackground(circle);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.leftMargin = startX;
		lp.topMargin = startY;
		decor.addView(dot, lp);

		TranslateAnimation moveX = new TranslateAnimation(0, endX - startX, 0, 0);
		moveX.setInterpolator(new LinearInterpolator());
		TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, endY - startY);
		moveY.setInterpolator(new AccelerateInterpolator());
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(moveX);
		set.addAnimation(moveY);
		set.setDuration(600);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Not while the decor view is drawing this frame.
				decor.post(new Runnable() {
					@Override
					public void run() {
						decor.removeView(dot);
					}
				});
			}
		});
		dot.startAnimation(set);
	}
}
