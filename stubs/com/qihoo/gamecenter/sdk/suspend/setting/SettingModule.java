/*
 * Stand-in for 360's settings screen, which is not rebuilt here (see AbsentModule).
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import com.qihoo.gamecenter.sdk.common.AbsentModule;

public class SettingModule extends AbsentModule {
}
