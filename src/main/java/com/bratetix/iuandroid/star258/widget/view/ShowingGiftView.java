/*
 * Shows one gift event as a banner: the sender's name and avatar, the gift image, a count, the
 * recipient's name in a highlight colour, and an optional reward multiple. init inflates the row
 * layout and binds every child view, so setSgginfo can fill them. newSgginfo fills the banner and
 * slides it in from the left, and hide slides it back out. lastRewardTime is shared by setSgginfo
 * and hide: it keeps the reward display up across later events until more than 2000 getTime units
 * have passed, and hide clears it.
 */
package com.bratetix.iuandroid.star258.widget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.live.entity.SGGInfo;

import lib.shapeview.magictextview.MagicTextView;

/**
 * 展示送礼物的view
 */
public class ShowingGiftView extends LinearLayout {

    public TextView tv_name;
    public TextView tv_content;
    public TextView tv_reward;
    public ImageView iv_gift;
    public ImageView iv_avatar;
    public MagicTextView tv_count;
    public RelativeLayout rewardRL;
    public ImageView iv_ge;
    public ImageView iv_shi;
    public ImageView iv_bai;
    public ImageView iv_qian;
    public ImageView iv_wan;
    public ImageView iv_shiwan;
    public ImageView iv_baiwan;
    public ImageView iv_reward;
    /**
     * getTime value of the most recent event with a reward multiple other than "0"; 0 until the
     * first such event and after hide.
     */
    private long lastRewardTime;

    public ShowingGiftView(Context context) {
        super(context);
        init();
    }

    public ShowingGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowingGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public ShowingGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the public view fields are bound however the view is built;
     * the lookups search the newly added child layout.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_gift, null);
        addView(view, new LayoutParams(-1, -1));
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_gift = (ImageView) findViewById(R.id.iv_showing_gift);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_count = (MagicTextView) findViewById(R.id.tv_count);
        rewardRL = (RelativeLayout) findViewById(R.id.rewardRL);
        iv_ge = (ImageView) findViewById(R.id.iv_ge);
        iv_shi = (ImageView) findViewById(R.id.iv_shi);
        iv_bai = (ImageView) findViewById(R.id.iv_bai);
        iv_qian = (ImageView) findViewById(R.id.iv_qian);
        iv_wan = (ImageView) findViewById(R.id.iv_wan);
        iv_shiwan = (ImageView) findViewById(R.id.iv_shiwan);
        iv_baiwan = (ImageView) findViewById(R.id.iv_baiwan);
        iv_reward = (ImageView) findViewById(R.id.iv_reward);
        tv_reward = (TextView) findViewById(R.id.tv_reward);
    }

    /**
     * Slides in over 200 units: the start offset is minus the current width, so on a view not yet
     * measured (width 0) there is no visible slide.
     */
    public void newSgginfo(SGGInfo sgginfo) {
        setSgginfo(sgginfo);
        setTranslationX(-getWidth());
        animate().translationX(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        }).setDuration(200).start();
    }

    /**
     * Clearing lastRewardTime means the next event without a win compares its time against 0 and,
     * if that time exceeds 2000, hides the reward views.
     */
    public void hide() {
        lastRewardTime = 0;
        // The end callback sets INVISIBLE, so the banner stays hidden after the slide finishes.
        animate().translationX(-getWidth()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        }).setDuration(200).start();
    }

    /**
     * A null event only hides the banner and leaves the previous contents in place.
     */
    public void setSgginfo(SGGInfo sgginfo) {
        if (sgginfo == null) {
            setVisibility(INVISIBLE);
            return;
        } else {
            ImageUtil.showUrl(getContext(), iv_gift, 150, 150, NetConfig.getGift(sgginfo.getGiftimg()));

            ImageUtil.showUrl(getContext(), iv_avatar, 100, 100, NetConfig.getAvatar(sgginfo.getFromid(), sgginfo.getUpdate_avatar_time()));
            tv_count.setText(sgginfo.getGiftcount());

            String rewardmultiple = sgginfo.getReward_multiple();
            // With no win, the reward views stay up while the event is within 2000 of the last
            // win; e.g. wins at 10000 and a plain gift at 11500 keep them, a plain gift at 12500
            // hides them.
            if (TextUtils.isEmpty(rewardmultiple) || "0".equals(rewardmultiple)) {
                if(sgginfo.getTime()-lastRewardTime>2000){//距上次中奖已超过2000，隐藏中奖显示
                    rewardRL.setVisibility(INVISIBLE);
                    tv_reward.setVisibility(INVISIBLE);
                }
            } else {//中奖了
                lastRewardTime = sgginfo.getTime();
                // rewardmultiple must be decimal digits, because Long.parseLong throws
                // NumberFormatException on anything else; below 300 the multiple is shown as text,
                // otherwise as digit images.
                if (Long.parseLong(rewardmultiple) < 300) {
                    tv_reward.setVisibility(VISIBLE);
                    rewardRL.setVisibility(INVISIBLE);
                    tv_reward.setText("中" + rewardmultiple + "倍大奖");
                } else {
                    tv_reward.setVisibility(INVISIBLE);
                    rewardRL.setVisibility(VISIBLE);
                    // Digit slots ordered from millions down to ones, so a number fills the
                    // rightmost slots.
                    ImageView[] numbs = new ImageView[]{iv_baiwan, iv_shiwan, iv_wan, iv_qian, iv_bai, iv_shi, iv_ge};
                    int len = rewardmultiple.length();
                    // More than seven digits cannot fit, so every slot shows 9 (9999999) instead.
                    if (len > 7) {
                        for (int i = 0; i < 7; i++) {
                            numbs[i].setVisibility(VISIBLE);
                            numbs[i].setImageResource(R.drawable.number9);
                        }
                    } else {
                        // Leading slots are GONE so the digits close up; e.g. "1500" has len 4,
                        // slots 0 to 2 are hidden and slots 3 to 6 show 1, 5, 0, 0.
                        for (int i = 0; i < 7 - len; i++) {
                            numbs[i].setVisibility(GONE);
                        }
                        for (int i = 7 - len; i < 7; i++) {
                            numbs[i].setVisibility(VISIBLE);
                            setNumber(numbs[i], Integer.parseInt(rewardmultiple.charAt(i - (7 - len)) + ""));
                        }
                    }
                    // The cast requires iv_reward's drawable from the layout to be an
                    // AnimationDrawable, or a ClassCastException is thrown.
                    AnimationDrawable anim = (AnimationDrawable) iv_reward.getDrawable();
                    anim.start();
                }
            }

            SpannableString span = new SpannableString("送了" + sgginfo.getToname());
            // The span starts at index 2 to skip the two-character prefix and covers exactly the
            // recipient's name.
            span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_1)), 2, 2 + sgginfo.getToname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_content.setText(span);
            tv_name.setText(sgginfo.getFromname());

            // The count pulses by shrinking to half size, overshooting to 1.4 and settling at 1
            // over 250 units, on every update including repeats.
            AnimatorSet animset = new AnimatorSet();
            animset.playTogether(
                    ObjectAnimator.ofFloat(tv_count, "scaleX", 1f, 0.5f, 1.4f, 1f).setDuration(250),
                    ObjectAnimator.ofFloat(tv_count, "scaleY", 1f, 0.5f, 1.4f, 1f).setDuration(250)
            );
            animset.start();
            setVisibility(VISIBLE);
        }
    }

    /**
     * Maps a digit 0 to 9 to its image; any other value leaves the image unchanged.
     */
    private void setNumber(ImageView iv, int i) {
        switch (i) {
            case 0:
                iv.setImageResource(R.drawable.number0);
                break;
            case 1:
                iv.setImageResource(R.drawable.number1);
                break;
            case 2:
                iv.setImageResource(R.drawable.number2);
                break;
            case 3:
                iv.setImageResource(R.drawable.number3);
                break;
            case 4:
                iv.setImageResource(R.drawable.number4);
                break;
            case 5:
                iv.setImageResource(R.drawable.number5);
                break;
            case 6:
                iv.setImageResource(R.drawable.number6);
                break;
            case 7:
                iv.setImageResource(R.drawable.number7);
                break;
            case 8:
                iv.setImageResource(R.drawable.number8);
                break;
            case 9:
                iv.setImageResource(R.drawable.number9);
                break;
        }
    }
}
