/*
 * Hosts an SDK screen. On create, a dispatcher starts the module chosen by the intent's
 * function_code extra (0 when absent) and passes this activity as the container. The module can
 * install a control, whose onCreateControl runs only if the activity is not already finishing.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ControlActivity;
import com.qihoo.gamecenter.sdk.common.SdkContainer;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;

/**
 * SDK的界面容器：按function_code运行对应的界面模块
 */
public class ContainerActivity extends ControlActivity implements SdkContainer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatch runs before the control check, so the module has its chance to set control or
        // finish the activity first.
        new SocialDispatcher().startOutSDK(this, getIntent().getIntExtra("function_code", 0), getIntent());
        if (control != null && !isFinishing()) {
            control.onCreateControl(savedInstanceState);
        }
    }
}
