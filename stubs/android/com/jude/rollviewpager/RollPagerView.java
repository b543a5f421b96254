// Local stand-in for the RollViewPager library (com.jude.rollviewpager.RollPagerView):
// a ViewPager that rolls to the next page on its own, with a row of dots showing the page.
package com.jude.rollviewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

/**
 * Rolls every {@link #PLAY_DELAY} ms while attached and not touched, and only when there is more
 * than one real page. Each roll slides over {@link #setAnimationDurtion} ms.
 */
public class RollPagerView extends RelativeLayout {
    public static final int PLAY_DELAY = 4000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ColorPointHintView hintView;
    private int animationDuration = 300;
    private boolean attached, touching;
    private ValueAnimator slide;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            if (canRoll()) {
                slideToNext();
                handler.postDelayed(this, PLAY_DELAY + animationDuration);
            }
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        // The attrs go only to RelativeLayout, so none of the library's own rollviewpager_ XML
        // attributes (such as play delay or hint placement) take effect here, unlike the library,
        // which reads them in this constructor.
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null && realCount() > 0) hintView.setCurrent(position % realCount());
            }
        });
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setHintView(ColorPointHintView hint) {
        if (hintView != null) removeView(hintView);
        hintView = hint;
        if (hint == null) return;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(hint, lp);
        dataChanged();
    }

    /** Length in ms of the slide from one page to the next. */
    public void setAnimationDurtion(int duration) {
        animationDuration = Math.max(0, duration);
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        dataChanged();
    }

    /** Called by {@link LoopPagerAdapter#notifyDataSetChanged}: recentres the loop and redraws the dots. */
    public void dataChanged() {
        int real = realCount();
        if (pager.getAdapter() instanceof LoopPagerAdapter && real > 1) {
            int current = pager.getCurrentItem() % real;
            pager.setCurrentItem(((LoopPagerAdapter) pager.getAdapter()).getCount() / 2 / real * real + current, false);
        }
        if (hintView != null) {
            hintView.initView(real);
            hintView.setVisibility(real > 1 ? VISIBLE : GONE);
            if (real > 0) hintView.setCurrent(pager.getCurrentItem() % real);
        }
        restart();
    }

    private int realCount() {
        PagerAdapter a = pager.getAdapter();
        if (a instanceof LoopPagerAdapter) return ((LoopPagerAdapter) a).realCount();
        return a == null ? 0 : a.getCount();
    }

    private boolean canRoll() {
        return attached && !touching && realCount() > 1;
    }

    private void restart() {
        handler.removeCallbacks(roll);
        if (canRoll()) handler.postDelayed(roll, PLAY_DELAY);
    }

    private void slideToNext() {
        int count = pager.getAdapter().getCount();
        int next = pager.getCurrentItem() + 1;
        if (next >= count) {
            dataChanged();
            return;
        }
        final int width = pager.getWidth();
        if (animationDuration == 0 || width == 0 || !pager.beginFakeDrag()) {
            pager.setCurrentItem(next, true);
            return;
        }
        final int[] done = {0};
        slide = ValueAnimator.ofInt(0, width);
        slide.setDuration(animationDuration);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                int v = (Integer) a.getAnimatedValue();
                if (pager.isFakeDragging()) pager.fakeDragBy(done[0] - v);
                done[0] = v;
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pager.isFakeDragging()) pager.endFakeDrag();
            }
        });
        slide.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            if (slide != null) slide.end();
            restart();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            restart();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(roll);
        if (slide != null) slide.end();
        super.onDetachedFromWindow();
    }
}
