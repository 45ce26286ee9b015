/*
 * Detects two runtime environments by probing marker files. isHaimaEnv also accepts a device model
 * prefix and rechecks on every call, while isAvatarEnv probes once and then answers from the
 * static avatarState.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.os.Build;
import android.text.TextUtils;

import com.lanbevan.utils.FileUtils;

public class EnvUtils {

    /**
     * A null or empty hmyPath falls back to the default marker path. isR only changes the log
     * label. The model check runs only when the file is absent.
     */
    public static boolean isHaimaEnv(String hmyPath, boolean isR) {
        if (TextUtils.isEmpty(hmyPath)) {
            hmyPath = "system/hmcp-info";
        }
        boolean exists = FileUtils.fileExists(hmyPath);
        LogUtils.debug("haimayun", (isR ? "母体" : "插件") + "检测运行文件(" + hmyPath + ")是否存在：" + exists);

        if (exists) {
            return true;
        }

        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return false; //"" 不是盒子
        } else {
            //是盒子
            if (model.startsWith("haima_cloudplay")) {
                return true;
            } else {
                return false;
            }
        }
    }


    // > 0，为 阿凡达 模拟器运行环境;< 0.不为 阿凡达 模拟器运行环境;0 为尚未检测
    private static int avatarState = 0;// 阿凡达模拟器运行状态

    /**
     * Only a call that finds avatarState at 0 probes the file. Once it is nonzero, calls answer
     * from its sign.
     */
    public static boolean isAvatarEnv() {
        // 判断是否 阿凡达 模拟器运行状态
        boolean isAvatarEnv = false;
        if (avatarState != 0) {
            if (avatarState > 0) {
                isAvatarEnv = true;
                LogUtils.debug("avatar", "存储的阿凡达模拟器运行环境为： " + isAvatarEnv);
            } else {
                LogUtils.debug("avatar", "存储的阿凡达模拟器运行环境为： " + isAvatarEnv);
            }
        } else {
            // Set negative before probing, so an exception and a missing file both leave a cached
            // false.
            avatarState = -1;
            try {
                if (FileUtils.fileExists("system/avatar-info")) {
                    avatarState = 1;
                    isAvatarEnv = true;
                    LogUtils.debug("avatar", "成功发现 阿凡达模拟器运行环境（true）：" + "system/avatar-info");
                } else {
                    LogUtils.debug("avatar", "无阿凡达环境识别文件（false）：" + "system/avatar-info");
                }
            } catch (Exception e) {
                LogUtils.debug("avatar", "检测阿凡达模拟器运行环境异常（false）：" + "system/avatar-info");
                avatarState = -1;
            }
        }

        return isAvatarEnv;
    }
}
