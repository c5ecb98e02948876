/*
 * Gives fragments shared helpers, most of which delegate to the hosting BaseActivity, plus a
 * permission request flow. Navigation, progress dialogs and saving user details are all forwarded
 * to the host activity, so the fragment must be attached to a BaseActivity. Each permission group
 * has a check that only reports the current grant state, and a check taking a request code that
 * also prompts the user when anything is missing. The platform then calls
 * onRequestPermissionsResult, which routes the outcome by the first requested permission to an
 * empty on…Permission hook that subclasses override.
 */
package com.bratetix.iuandroid.star258.application.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.bratetix.iuandroid.star258.application.abs.AbsBaseFragment;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.widget.dialog.simple.BbProgressDialog;

/**
 * Fragment 基础类，包含常用方法
 */

public abstract class BaseFragment extends AbsBaseFragment implements View.OnClickListener {

    /**
     * Empty default, so a subclass needs to override it only if it handles clicks.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 跳转到指定页面，交由所在的 BaseActivity 处理
     *
     * @param cls
     */
    public void startActivity(Class<?> cls) {
        ((BaseActivity) getActivity()).startActivity(cls);
    }

    public void showBbProgress() {
        showBbProgress("");
    }

    /**
     * Has no exception guard, unlike show and dismiss, so a missing or non-BaseActivity host
     * throws here.
     */
    public BbProgressDialog getBbProgressDialog(String msg) {
        return ((BaseActivity) getActivity()).getBbProgressDialog(msg);
    }

    public void showBbProgress(String msg) {
        // Any exception, including a null or wrong host activity, is caught and ignored, so the
        // call then does nothing.
        try {

            ((BaseActivity) getActivity()).showBbProgress(msg);
        } catch (Exception e) {

        }
    }

    public void dismissBbProgress() {
        // Same guard as showBbProgress: a failed dismiss is ignored.
        try {

            ((BaseActivity) getActivity()).dismissBbProgress();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the host's result; there is no guard, so a detached fragment throws.
     */
    protected boolean saveUserInfo(UserDetailResponse userInfoResponse) {
        return ((BaseActivity) getActivity()).saveUserInfo(userInfoResponse);
    }

    /**
     * Returns true only when read and write storage are both already granted. Otherwise it
     * requests both under request_code and returns false, and the answer arrives later in
     * onStoragePermission.
     */
    public boolean checkStoragePermission(int request_code) {
        boolean result = true;
        int permissionr = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionw = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionr != PackageManager.PERMISSION_GRANTED || permissionw != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // READ is listed first, and onRequestPermissionsResult reads grantResults[0] and [1]
            // as this pair.
            requestPermissions(PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    /**
     * Query-only variant: same test as above, but it never prompts.
     */
    public boolean checkStoragePermission() {
        int permissionr = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionw = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionr != PackageManager.PERMISSION_GRANTED || permissionw != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Camera counterpart: a false return means a prompt is pending, and onCameraPermission will
     * receive request_code with the outcome.
     */
    public boolean checkCameraPermission(int request_code) {
        boolean result = true;
        int permission = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.CAMERA
            };
            requestPermissions(PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkCameraPermission() {
        int permission = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Audio counterpart; the outcome reaches onRecordAudioPermission.
     */
    public boolean checkRecordAudioPermission(int request_code) {
        boolean result = true;
        int permission = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.RECORD_AUDIO
            };
            requestPermissions(PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkRecordAudioPermission() {
        int permission = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Needs both fine and coarse location. Coarse is requested first, so permissions[0] in the
     * callback is coarse. For example, a call with code 7 where the user denies fine gives
     * grantResults [GRANTED, DENIED] and then onLocationPermission(7, false).
     */
    public boolean checkLocationPermission(int request_code) {
        boolean result = true;
        int permissionf = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionc = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionf != PackageManager.PERMISSION_GRANTED || permissionc != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            requestPermissions(PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkLocationPermission() {
        int permissionf = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionc = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionf != PackageManager.PERMISSION_GRANTED || permissionc != PackageManager.PERMISSION_GRANTED) {

            return false;
        }
        return true;
    }

    /**
     * Phone-state counterpart; the outcome reaches onReadPhoneStatePermission.
     */
    public boolean checkReadPhoneStatePermission(int request_code) {
        boolean result = true;
        int permissionf = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE);

        if (permissionf != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_PHONE_STATE
            };
            requestPermissions(PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkReadPhoneStatePermission() {
        int permissionf = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE);

        if (permissionf != PackageManager.PERMISSION_GRANTED) {

            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The platform delivers empty arrays when the permission dialog is interrupted; in that
        // case no hook fires.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes by the first requested permission only, so each group must be requested as one
        // call, as the checks above do.
        switch (permissions[0]) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                // Both entries must be granted; they match the two-permission request made in
                // checkStoragePermission(int).
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //granted
                    onStoragePermission(requestCode,true);
                } else {
                    //no granted
                    onStoragePermission(requestCode,false);
                }
                break;
            case Manifest.permission.CAMERA:
                if (grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    //granted
                    onCameraPermission(requestCode,true);
                } else {
                    //no granted
                    onCameraPermission(requestCode,false);
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                if (grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    //granted
                    onRecordAudioPermission(requestCode,true);
                } else {
                    //no granted
                    onRecordAudioPermission(requestCode,false);
                }
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                // Both fine and coarse must be granted; one denial reports false for the whole
                // group.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //granted
                    onLocationPermission(requestCode,true);
                } else {
                    //no granted
                    onLocationPermission(requestCode,false);
                }
                break;
            case Manifest.permission.READ_PHONE_STATE:
                if (grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    //granted
                    onReadPhoneStatePermission(requestCode,true);
                } else {
                    //no granted
                    onReadPhoneStatePermission(requestCode,false);
                }
                break;
        }
    }

    /**
     * Empty hook that receives the request code passed to checkStoragePermission(int) and whether
     * both storage permissions were granted; override it to react.
     */
    public void onStoragePermission(int result_code,boolean result){

    }
    /**
     * Receives the camera request code and the outcome.
     */
    public void onCameraPermission(int result_code,boolean result){

    }
    /**
     * Receives the audio request code and the outcome.
     */
    public void onRecordAudioPermission(int result_code,boolean result){

    }
    /**
     * Receives the location request code; true only if both location permissions were granted.
     */
    public void onLocationPermission(int result_code,boolean result){

    }
    /**
     * Receives the phone-state request code and the outcome.
     */
    public void onReadPhoneStatePermission(int result_code,boolean result){

    }

}
