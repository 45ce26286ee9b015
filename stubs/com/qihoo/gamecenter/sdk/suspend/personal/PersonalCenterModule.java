/*
 * Stand-in for 360's personal center screen, which is not rebuilt here (see AbsentModule).
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import com.qihoo.gamecenter.sdk.common.AbsentModule;

public class PersonalCenterModule extends AbsentModule {
}
