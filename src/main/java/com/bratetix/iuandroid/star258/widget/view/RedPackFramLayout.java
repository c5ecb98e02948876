/*
 * Stacks red-packet cards in a frame. addPack inflates a card filled from HBFInfo and inserts it
 * as the first child, and sortChildren then spreads all cards across the screen. Closing a card
 * removes it. Opening reports the packet's uuid to a listener and removes the card too. After
 * either action the remaining cards are spread again.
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
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.live.entity.HBFInfo;

import lib.util.DisplayUtil;

public class RedPackFramLayout extends FrameLayout {
    /**
     * Fallback receiver, used only when addPack was given no listener of its own.
     */
    private Listener listener;

    public RedPackFramLayout(Context context) {
        super(context);
    }

    public RedPackFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPackFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPack(HBFInfo hbfInfo) {
        addPack(hbfInfo, null);
    }

    public void addPack(final HBFInfo hbfInfo, final Listener onClickListener) {
        final View redpack = LayoutInflater.from(getContext()).inflate(R.layout.dialog_redpack, this, false);
        TextView tv_open = (TextView) redpack.findViewById(R.id.tv_open);
        TextView tv_name = (TextView) redpack.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) redpack.findViewById(R.id.tv_content);
        ImageView iv_avatar = (ImageView) redpack.findViewById(R.id.iv_avatar);
        ImageView iv_close = (ImageView) redpack.findViewById(R.id.iv_close);
        // The avatar URL is built from the sender id and avatar time carried in HBFInfo.
        ImageUtil.showUrl(getContext(), iv_avatar, 100, 100, NetConfig.getAvatar(hbfInfo.getFromid(), hbfInfo.getAvatartime()));
        tv_name.setText(hbfInfo.getFromname());
        tv_content.setText(hbfInfo.getWord());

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
                // A per-card listener takes priority over the shared one, and at most one of them
                // is called.
                if (onClickListener != null) {
                    onClickListener.onOpen(hbfInfo.getUuid());
                } else if (listener != null) {
                    listener.onOpen(hbfInfo.getUuid());
                }
                removeView(redpack);
                sortChildren();
            }
        });
        // Cards are a fixed 251 by 359 dp and centered; sortChildren assumes the same 251 dp
        // width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dip2px(251, getContext()), DisplayUtil.dip2px(359, getContext()));
        params.gravity = Gravity.CENTER;
        redpack.setLayoutParams(params);
        // Index 0 puts the newest card first in child order, so FrameLayout draws it beneath the
        // older cards and sortChildren gives it the rightmost offset.
        addView(redpack, 0);
        sortChildren();
    }

    /**
     * Shifts children from +maxX/2 down to -maxX/2 in equal steps, where maxX is the screen width
     * minus the card width, so centered cards stay within the screen. For example, with a 1080 px
     * screen and a 750 px card, maxX is 330, and three cards get 165, 0 and -165.
     */
    private void sortChildren() {
        float screenw = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
        float maxX = screenw - DisplayUtil.dip2px(251, getContext());
        int childcount = getChildCount();
        if (childcount == 0) {
            return;
        }
        // A single card stays centered; this case also keeps perX from dividing by zero.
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
     * Once a non-null listener is stored, later calls, including ones passing null, are ignored.
     */
    public void setListener(Listener li) {
        if (listener == null) {
            this.listener = li;
        }
    }
}
