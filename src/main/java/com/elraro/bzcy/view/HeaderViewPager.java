/*
 * Claims each gesture for the pager when the finger goes down, and hands it back to the parent
 * once the finger moves more vertically than horizontally.
 */
package com.elraro.bzcy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The header pager: a sideways swipe stays with it and is not taken by the list around it. */
public class HeaderViewPager extends ViewPager {
	/**
	 * Where the current gesture went down; this is the origin for the direction test.
	 */
	private float mDownX;
	private float mDownY;

	public HeaderViewPager(Context context) {
		super(context);
	}

	public HeaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		// For example, a finger down at (100, 100) and now at (110, 130) has moved 30 vertically
		// against 10 horizontally, so the parent may take over. An equal split stays with the
		// pager.
		case MotionEvent.ACTION_MOVE:
			// An up or down move goes back to the list, so that it scrolls and pulls to refresh.
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
