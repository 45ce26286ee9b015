/*
 * Stand-in for 360's game union screen, which is not rebuilt here (see AbsentModule).
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import com.qihoo.gamecenter.sdk.common.AbsentModule;

public class GameUnionModule extends AbsentModule {
}
