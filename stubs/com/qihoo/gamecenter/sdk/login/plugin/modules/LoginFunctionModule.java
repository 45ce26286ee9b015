/*
 * Stand-in for 360's login screens, which is not rebuilt here (see AbsentModule).
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import com.qihoo.gamecenter.sdk.common.AbsentModule;

public class LoginFunctionModule extends AbsentModule {
}
