/*
 * Launches an installer activity for an APK file. installApkForResult checks that the file exists
 * and parses as a package. It then tries the stock package installer activity, then any activity
 * that resolves the view intent, then each other resolved installer that belongs to a system app.
 * It stops at the first launch that does not throw. The result says only whether an activity was
 * started, not whether the install finished.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * apk工具类
 *
 */
public class ApkUtils {
    static String TAG = "ApkUtils";

    /**
     * Request code 0 matters only when ctx is an Activity, where startActivityForResult is used.
     */
    public static boolean installApk(Context ctx, String path) {
        return installApkForResult(ctx, path, 0);
    }

    public static boolean installApkForResult(Context ctx, String path, int requestCode) {
        Logger.log(TAG, "install " + path);
        boolean result = false;

        if (FileUtils.fileExists(path)) {
            File file = new File(path);
            // Files under the app cache directory are set to mode 755 before launch; files
            // elsewhere keep their mode.
            if (file.getAbsolutePath().startsWith(
                    StorageUtils.getCacheDirPath(ctx))) {
                FileUtils.chmod(file, "755");
            }
            // An unparsable file throws only when Logger is in debug mode; otherwise the launch
            // attempt goes on.
            if (!ApkUtils.isValidApk(path)) { // 校验文件合法性
                Assertions.assertCondition(false, "ApkUtils install error" + path);
            }
            Uri uri = Uri.parse("file://" + path);
            Intent installIntent;
            installIntent = new Intent("android.intent.action.VIEW");
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. An
            // Activity keeps the launch in its own task and can receive the result.
            if (ctx instanceof Activity) {
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } else {
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            // try default system installer
            installIntent.setClassName("com.android.packageinstaller",
                    "com.android.packageinstaller.PackageInstallerActivity");
            result = startInstallIntent(ctx, installIntent, requestCode);
            if (!result) {
                // try others
                installIntent.setComponent(null);
                result = startInstallIntent(ctx, installIntent, requestCode);
                if (!result) {
                    // try others
                    HashMap activitys = queryInstallers(ctx, installIntent);
                    // HashMap iteration order is unspecified, so which qualifying installer is
                    // tried first is not fixed.
                    for (Map.Entry entry : (Set<Map.Entry>) activitys.entrySet()) {
                        if (entry == null) {
                            continue;
                        }
                        String pkg = (String) entry.getKey();
                        String cls = (String) entry.getValue();
                        // The stock installer is skipped because it was already tried directly
                        // above.
                        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(cls) ||
                                pkg.equalsIgnoreCase("com.android.packageinstaller")) {
                            continue;
                        }
                        PackageInfo pi = getPackageInfo(ctx, pkg);
                        if (pi == null || !isSystemApp(pi.applicationInfo)) {
                            continue; // skip! just try to find system installer here
                        }
                        installIntent.setClassName(pkg, cls);
                        result = startInstallIntent(ctx, installIntent, requestCode);
                        if (result) {
                            break; // success
                        }
                    }
                }

            }
        }

        return result;
    }

    /**
     * Any Throwable counts as failure, for example when no activity matches. Success only means
     * the start call returned normally.
     */
    private static boolean startInstallIntent(Context ctx, Intent installIntent, int requestCode) {
        boolean result = true;
        try {
            if (ctx instanceof Activity) {
                ((Activity) ctx).startActivityForResult(installIntent, requestCode);
            } else {
                ctx.startActivity(installIntent);
            }
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    /**
     * 根据intent查询对应的安装器
     *
     * @param installIntent
     * @return
     */
    private static HashMap queryInstallers(Context ctx, Intent installIntent) {
        // Keyed by package name, so when one package has several matching activities, only the
        // last one listed is kept.
        HashMap activitys = new HashMap();

        PackageManager pm = ctx.getPackageManager();
        if (pm != null) {
            try {
                List<ResolveInfo> activityList = pm.queryIntentActivities(installIntent, 0);
                for (ResolveInfo ri : activityList) {
                    if (ri != null && ri.activityInfo != null) {
                        if (!TextUtils.isEmpty(ri.activityInfo.packageName) && !TextUtils.isEmpty(ri.activityInfo.name)) {
                            activitys.put(ri.activityInfo.packageName, ri.activityInfo.name);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activitys;
    }

    /**
     * 判断是否是系统应用
     */
    public static boolean isSystemApp(ApplicationInfo ai) {
        // True only when the FLAG_SYSTEM bit is set and publicSourceDir starts with neither of the
        // two listed prefixes.
        return ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0
                && !ai.publicSourceDir.startsWith("data/dataapp") && !ai.publicSourceDir.startsWith("/data/dataapp");
    }

    /**
     * 获取指定包名信息
     *
     * @param ctx
     * @param pkg
     * @return
     */
    public static PackageInfo getPackageInfo(Context ctx, String pkg) {
        return getPackageInfoWithFlags(ctx, pkg, 0);
    }

    /**
     * 获取安装包信息
     *
     * @param ctx
     * @param pkg
     * @param flags
     * @return
     */
    public static PackageInfo getPackageInfoWithFlags(Context ctx, String pkg, int flags) {
        // Returns null instead of throwing when the package is not installed or no PackageManager
        // is available.
        PackageInfo pi = null;
        PackageManager pm = ctx.getPackageManager();
        if (pm != null) {
            try {
                pi = pm.getPackageInfo(pkg, flags);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return pi;
    }

    public static boolean isValidApk(String filePath) {
        boolean result = false;
        try {
            if (FileUtils.fileExists(filePath)) {
                PackageManager pm = AppContext.getContext().getPackageManager();
                // A non-null result means the archive parsed as a package. A missing file or any
                // error while parsing gives false.
                PackageInfo info = pm.getPackageArchiveInfo(filePath, 16384);
                result = info != null;
            } else {
                result = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result = false;
        }
        return result;
    }
}
