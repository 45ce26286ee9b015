/*
 * Stand-in for 360's competition bulletin list screen, which is not rebuilt here (see AbsentModule).
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.common.AbsentModule;

public class BulletinListModule extends AbsentModule {
}
