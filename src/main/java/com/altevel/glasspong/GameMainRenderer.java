package com.altevel.glasspong;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView's renderer for GameMainView._main.
 */
public class GameMainRenderer implements GLSurfaceView.Renderer {

	long	_lastFrameTime;

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GameMainView._main._gl = gl;
		GameMainView._main.setupView(gl);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl) {
		if (!GameMainView._main.isRenderEnabled()) return;

		// At most kRenderingFPS frames a second.
		long wait = _lastFrameTime + (long)(1000.0f / GameMainView.kRenderingFPS) - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				return;
			}
		}
		_lastFrameTime = System.currentTimeMillis();
		GameMainView._main.renderScene(gl);
	}

	/**
	 * A touch on GameMainView in the 320 x 480 units of the GL layer below the ad strip, y
	 * downward.
	 */
	static PointF getNormPos(float x, float y) {
		GLSurfaceView layer = GameMainView._main._glLayer;
		return new PointF(x * 320.0f / layer.getWidth(), (y - layer.getTop()) * 480.0f / layer.getHeight());
	}
}
