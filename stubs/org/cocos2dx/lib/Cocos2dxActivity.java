/*
 * Stand-in for the cocos2d-x engine's activity (the engine and the game's native code are not here):
 * a plain Activity that sets up the engine helper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
