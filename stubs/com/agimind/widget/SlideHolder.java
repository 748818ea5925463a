package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Small replacement for the SlideHolder sliding-menu widget (not served): the first child is the
 * menu and the second the content; opening slides the content aside by the menu's width.
 */
public class SlideHolder extends FrameLayout {
    private float mSpeed = 1.0f;
    private boolean mOpened = false;

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(View.GONE);
    }

    /** Speed in pixels per millisecond. */
    public void setAnimationSpeed(float speed) {
        mSpeed = speed;
    }

    public void toggle() {
        if (mOpened) {
            close();
        } else {
            final View menu = getChildAt(0);
            int width = menu.getLayoutParams().width > 0 ? menu.getLayoutParams().width : getWidth() / 2;
            menu.setVisibility(View.VISIBLE);
            getChildAt(1).animate().translationX(width).setDuration((long) (width / mSpeed));
            mOpened = true;
        }
    }

    public void close() {
        if (mOpened) {
            final View menu = getChildAt(0);
            getChildAt(1).animate().translationX(0)
                    .setDuration((long) (menu.getWidth() / mSpeed))
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            menu.setVisibility(View.GONE);
                        }
                    });
            mOpened = false;
        }
    }
}
