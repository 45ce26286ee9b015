package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import com.qihoo.gamecenter.sdk.common.Modules;

/**
 * 新浪微博绑定（2071）：绑定界面层作为容器的界面模块
 */
public class SinaWeiboModule extends WeiboBindLayer implements Modules.UiModule {
}
