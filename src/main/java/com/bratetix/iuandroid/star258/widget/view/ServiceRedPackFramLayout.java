/*
 * Stacks countdown red-packet cards. Each addPack inflates a card whose open button starts
 * disabled and shows HBFInfo's time. It then starts a timer for that card, which updates the
 * button's seconds and enables it when it finishes, and spreads all cards with sortChildren.
 * Tapping open reports the uuid to a listener and removes the card; tapping close only removes it.
 */
package com.bratetix.iuandroid.star258.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.live.entity.HBFInfo;

import lib.util.CountDownTimer;
import lib.util.DisplayUtil;

public class ServiceRedPackFramLayout extends FrameLayout {
    /**
     * Shared receiver, used only when addPack was given no per-card listener.
     */
    private Listener listener;

    public ServiceRedPackFramLayout(Context context) {
        super(context);
    }

    public ServiceRedPackFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceRedPackFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPack(HBFInfo hbfInfo) {
        addPack(hbfInfo, null);
    }

    public void addPack(final HBFInfo hbfInfo, final Listener onClickListener) {
        final View redpack = LayoutInflater.from(getContext()).inflate(R.layout.dialog_serviceredpack, this, false);
        TextView tv_open = (TextView) redpack.findViewById(R.id.tv_open);
        ImageView iv_close = (ImageView) redpack.findViewById(R.id.iv_close);
        tv_open.setText(hbfInfo.getTime());
        // The button is disabled from the start, so it cannot be tapped before the countdown
        // finishes.
        tv_open.setEnabled(false);

        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(redpack);
                sortChildren();
            }
        });
        tv_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A per-card listener takes priority, and only one of the two is called.
                if (onClickListener != null) {
                    onClickListener.onOpen(hbfInfo.getUuid());
                } else if (listener != null) {
                    listener.onOpen(hbfInfo.getUuid());
                }
                removeView(redpack);
                sortChildren();
            }
        });
        // Cards are 180 by 210 dp, and sortChildren uses the same 180 dp width to keep them on
        // screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dip2px(180, getContext()), DisplayUtil.dip2px(210, getContext()));
        params.gravity = Gravity.CENTER;
        redpack.setLayoutParams(params);
        // The card is added before the timer is built, so it is already in the layout if parsing
        // the time fails.
        addView(redpack, 0);
        // getTime must be a whole number of seconds, and a non-numeric value makes parseInt throw
        // NumberFormatException. For example, "5" gives 5000 ms, with 10 ms passed as the
        // interval.
        com.bratetix.iuandroid.star258.widget.view.ServiceRedPackFramLayout.TimerTask timerTask = new com.bratetix.iuandroid.star258.widget.view.ServiceRedPackFramLayout.TimerTask(
                Integer.parseInt(hbfInfo.getTime()) * 1000, 10, hbfInfo, tv_open
        );
        timerTask.start();
        sortChildren();
    }

    /**
     * Counts down one card; each card gets its own instance bound to its own button.
     */
    private class TimerTask extends CountDownTimer {

        private HBFInfo mHBFInfo;
        private TextView tv_open;

        public TimerTask(long millisInFuture, long countDownInterval, HBFInfo hbfInfo, TextView tv) {
            super(millisInFuture, countDownInterval);
            this.mHBFInfo = hbfInfo;
            this.tv_open = tv;
        }

        @Override
        public void onStart() {
            // Repeats the initial text and disabled state so the button is consistent when
            // counting starts.
            tv_open.setText(mHBFInfo.getTime());
            tv_open.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left, so 4999 ms reads "4"; with a short
            // interval, the same number is written many times in a row.
            tv_open.setText("" + (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Sets a fixed label and enables the button, which makes its open click handler
            // reachable.
            tv_open.setText("拆");
            tv_open.setEnabled(true);
        }
    }

    /**
     * Spreads cards around the center in equal steps. For example, with a 1080 px screen and 540
     * px cards, maxX is 540, and four cards get offsets 270, 90, -90 and -270.
     */
    private void sortChildren() {
        float screenw = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
        float maxX = screenw - DisplayUtil.dip2px(180, getContext());
        int childcount = getChildCount();
        if (childcount == 0) {
            return;
        }
        // A single card stays centered; this also keeps perX from dividing by zero.
        if (childcount == 1) {
            getChildAt(0).setTranslationX(0);
            return;
        }
        float perX = maxX / (childcount - 1);
        for (int i = 0; i < childcount; i++) {
            getChildAt(i).setTranslationX(maxX / 2 - i * perX);
        }
    }

    public static class Listener {
        public void onOpen(String uid) {
        }
    }

    /**
     * Each call replaces the previous listener, unlike the first-call-wins rule in
     * RedPackFramLayout.
     */
    public void setListener(Listener li) {
        this.listener = li;
    }
}
