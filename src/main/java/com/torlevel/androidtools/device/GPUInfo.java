/*
 * Opens a bare GLSurfaceView only to get a GL context. onSurfaceCreated reads the renderer and
 * vendor strings into BaseDevice, then finishes the activity on the UI thread. Pause and resume
 * are passed on to the view, as GLSurfaceView requires.
 */
package com.torlevel.androidtools.device;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.torlevel.bean.BaseDevice;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 通过 OpenGL 读取 GPU 的渲染器与厂商名称，记入 BaseDevice 后关闭
 */
public class GPUInfo extends Activity implements GLSurfaceView.Renderer {
	private GLSurfaceView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(this);
		setContentView(mGLView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		BaseDevice baseDevice = BaseDevice.getInstance();
		baseDevice.setGpuRenderer(gl.glGetString(GL10.GL_RENDERER));
		baseDevice.setGpuVendor(gl.glGetString(GL10.GL_VENDOR));
		// onSurfaceCreated runs on the GL thread, so finish is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	/**
	 * Nothing is drawn; the surface only has to exist long enough for onSurfaceCreated to run.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
