/*
 * Base for screen modules hosted by a ControlActivity. Each lifecycle hook is an empty default for
 * subclasses to override, and the host passed at construction never changes.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * 界面模块对容器Activity生命周期的处理，默认不处理
 */
public class BaseActivityControl {
    protected final ActivityHost host;

    public BaseActivityControl(ActivityHost host) {
        this.host = host;
    }

    public void onCreateControl(Bundle savedInstanceState) {
    }

    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
    }

    public void onPauseControl() {
    }

    public void onDestroyControl() {
    }

    /**
     * ControlActivity skips its default back handling whenever a control exists, so this empty
     * default makes back presses do nothing.
     */
    public void onBackPressedControl() {
    }
}
