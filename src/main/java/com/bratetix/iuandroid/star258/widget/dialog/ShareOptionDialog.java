/*
 * Bottom sheet of share targets that hands a preset title, text, link and image to the Umeng share
 * library. Callers fill in the content through the setters before a tap. onClick maps each row's
 * id to a SHARE_MEDIA value, and share builds and fires a ShareAction for it. If the target's
 * client is not installed, a short toast is shown instead. Every click, including cancel, ends by
 * cancelling the dialog.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareOptionDialog extends BaseDialog implements View.OnClickListener {

    public ShareOptionDialog(Context context) {
        super(context);
    }

    public ShareOptionDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ShareOptionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.wxcircleLL)
    private LinearLayout wxcircleLL;
    @Inject(R.id.wxLL)
    private LinearLayout wxLL;
    @Inject(R.id.qqLL)
    private LinearLayout qqLL;
    @Inject(R.id.qzoneLL)
    private LinearLayout qzoneLL;
    @Inject(R.id.sinaLL)
    private LinearLayout sinaLL;


    private String text;// 分享的基本文本
    private String title;// 分享的标题
    private String target;// 分享的跳转链接
    private UMImage image;// 分享的图片
    /**
     * Optional; when it is null the share runs without a result callback.
     */
    private UMShareListener listener;

    @Override
    protected void onSetContentView() {
        this.setContentView(R.layout.dialog_shareoption);
    }

    @Override
    protected void initViews() {
        // Anchors the window to the bottom of the screen through Gravity.BOTTOM.
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        wxcircleLL.setOnClickListener(this);
        wxLL.setOnClickListener(this);
        qqLL.setOnClickListener(this);
        qzoneLL.setOnClickListener(this);
        sinaLL.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wxcircleLL:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.wxLL:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.qqLL:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.qzoneLL:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.sinaLL:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.tv_cancel:
                this.dismiss();
                break;
        }
        // Runs after every branch, so the sheet closes right after a share starts or fails its
        // install check; for the cancel row it follows the dismiss call.
        this.cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * The setters only store values and check nothing; any value still null when share runs is
     * passed to the ShareAction unchanged.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setListener(UMShareListener listener) {
        this.listener = listener;
    }

    public void setImage(UMImage image) {
        this.image = image;
    }

    private void share(SHARE_MEDIA type) {
        // Asks the library whether the client for this platform is installed before building
        // anything.
        if (UMShareAPI.get(getActivity()).isInstall(getActivity(), type)) {
            // Config.dialog is a static field of the library, so this assignment replaces any
            // progress dialog that another screen set before.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            ShareAction action = new ShareAction(getActivity());
            // The content comes from the fields in the state they have at tap time.
            action.setPlatform(type).withMedia(image).withTitle(title).withText(text).withTargetUrl(target);
            if (listener != null) {
                // Attached only when one was given, so a null listener leaves the action without a
                // callback.
                action.setCallback(listener);
            }
            action.share();
        } else {
            // WEIXIN and WEIXIN_CIRCLE share one message, as do QQ and QZONE; any other
            // SHARE_MEDIA value shows nothing.
            switch (type) {
                case WEIXIN:
                    showToastShort("请先安装微信客户端");
                    break;
                case WEIXIN_CIRCLE:
                    showToastShort("请先安装微信客户端");
                    break;
                case QQ:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case QZONE:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case SINA:
                    showToastShort("请先安装新浪微博客户端");
                    break;
            }
        }
    }
}
