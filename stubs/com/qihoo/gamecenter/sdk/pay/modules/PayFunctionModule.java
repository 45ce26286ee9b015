/*
 * Stand-in for 360's pay screens, which is not rebuilt here (see AbsentModule).
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import com.qihoo.gamecenter.sdk.common.AbsentModule;

public class PayFunctionModule extends AbsentModule {
}
