// Stand-in for the Cocos2d-x engine's GL view (not rebuilt): a plain view with no GL thread.
// queueEvent runs the events in order on the UI thread, which stands for the GL thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private static Cocos2dxGLSurfaceView sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	public void queueEvent(Runnable runnable) {
		mHandler.post(runnable);
	}
}
