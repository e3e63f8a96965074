// Stand-in for the cocos2d-x engine's Java side: the engine is not in this repository.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Puts the engine's view on screen and makes itself the engine's activity, as the engine does.
 */
public class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private boolean mEnableVirtualButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        FrameLayout frameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(mGLSurfaceView);
        setContentView(frameLayout);
        if (!mEnableVirtualButton) {
            hideVirtualButton();
        }
    }

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    protected void hideVirtualButton() {
    }
}
