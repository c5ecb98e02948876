/*
 * Stand-in for cocos2d-x's Java side (org.cocos2dx.lib.Cocos2dxActivity) as the app modified it:
 * the activity that hosts the gift animation engine's GL view. It serves both of its users: the
 * room activities (com.bratetix.live.BaseConnectActivity and below), which use the app's
 * BaseActivity hooks and helpers, and the old star258.KTVActivity, which uses it as a plain
 * activity; so it extends the app's BaseActivity and gives the template hooks empty bodies.
 * mGLSurfaceView exists once onCreate has begun (before the hooks run); the subclass puts it into
 * mFrameLayout. The engine draws nothing: the view only clears to transparent.
 */
package org.cocos2dx.lib;

import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bratetix.iuandroid.star258.application.base.BaseActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class Cocos2dxActivity extends BaseActivity {
    protected FrameLayout mFrameLayout;
    protected GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mGLSurfaceView = new GLSurfaceView(this);
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetContentView() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }
}
