// Stand-in for the cocos2d-x engine's view: nothing is rendered, key events are kept for the game.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends View {
    /** Each key event handed to the engine, as "down 4" or "up 4". */
    public final List<String> keyEvents = new ArrayList<>();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handOn("down " + keyCode);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return handOn("up " + keyCode);
    }

    private boolean handOn(String key) {
        Log.i("Cocos2dxGLSurfaceView", "key " + key);
        keyEvents.add(key);
        return true;
    }
}
