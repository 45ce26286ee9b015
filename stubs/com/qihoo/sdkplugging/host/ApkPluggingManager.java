/*
 * Stand-in for 360's APK plugin host, which is not rebuilt here: no plugin is at work. The real-name policy code
 * that the plugin would receive is a field that tests may set (0: no real-name check).
 */
package com.qihoo.sdkplugging.host;

public class ApkPluggingManager {

    /**
     * A command that the plugin asked the host SDK to do.
     */
    public static class HostSdkDoCommand {
        public Object paramObj;
    }

    private static final ApkPluggingManager instance = new ApkPluggingManager();

    public int paySMZcode = 0;

    public static ApkPluggingManager getInstance() {
        return instance;
    }

    public static boolean apkPluginIsWork() {
        return false;
    }

    public HostSdkDoCommand getDCommand() {
        return null;
    }

    public int getPaySMZcode() {
        return paySMZcode;
    }

    public int getMainPluginV() {
        return 0;
    }

    public boolean isDoRealNameWithPlugin() {
        return false;
    }

    public void doPluggingCommand(int type, int module, int command, Object params) {
        throw new IllegalStateException("no plugin at work");
    }
}
