/*
 * Abstract dialog base that uses the CommonDialog style by default and routes progress, navigation
 * and user-info work to the hosting activity, cast to BaseActivity. The progress-with-message,
 * dismiss and startActivity helpers swallow any exception, such as one from a host that is not a
 * BaseActivity, while showBbProgress(), saveUserInfo and userInfoTrans let it reach the caller.
 */
package com.bratetix.iuandroid.star258.application.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.abs.AbsBaseDialog;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;

public abstract class BaseDialog extends AbsBaseDialog implements View.OnClickListener{

    @Override
    public void onClick(View v) {

    }

    /**
     * Defaults to the CommonDialog theme; the other constructors pass their arguments straight to
     * the parent.
     */
    public BaseDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void showBbProgress() {
        ((BaseActivity) this.getActivity()).showBbProgress();
    }

    public void showBbProgress(String msg) {
        try {
            ((BaseActivity) this.getActivity()).showBbProgress(msg);
        } catch (Exception e) {

        }
    }

    public void dismissBbProgress() {
        try {
            ((BaseActivity) this.getActivity()).dismissBbProgress();
        } catch (Exception e) {

        }
    }

    public void startActivity(Class<?> cls) {
        try {
            ((BaseActivity) getActivity()).startActivity(cls);
        } catch (Exception e) {

        }
    }

    public boolean saveUserInfo(UserDetailResponse response) {
        return ((BaseActivity) getActivity()).saveUserInfo(response);
    }

    public UserInfo userInfoTrans(UserInfo userInfo, UserDetailResponse userInfoResponse) {
        return ((BaseActivity) getActivity()).userInfoTrans(userInfo, userInfoResponse);
    }
}
