/*
 * Publishes four fixed host-name groups, each a HostGroup whose array is filled from a private
 * constant in the static initializer when the class loads. Callers read the arrays through
 * getHosts and hand a group to a Diagnoser. getHosts returns the stored array itself, so writing
 * into it changes what every later caller sees.
 */
package com.qihoo.gamecenter.sdk.common.diagnose;

public class DiagnoseHosts {
    public final static HostGroup openapiGroup  = new HostGroup();
    public final static HostGroup payGroup      = new HostGroup();
    public final static HostGroup gameboxGroup  = new HostGroup();
    public final static HostGroup allGroup	  = new HostGroup();

    /**
     * Holds only an array; its field is assigned from outside the nested class, in the enclosing
     * static initializer.
     */
    public static class HostGroup {
        private String[] hosts;

        public String[] getHosts() {
            return hosts;
        }
    }

    private static final String[] openapiHostNames = new String[]{"openapi.360.cn", "passport.360.cn"};
    private static final String[] payHostNames 	  = new String[]{"mgame.360.cn", "api.360pay.cn", "pay.360.cn"};
    private static final String[] gameboxHostNames = new String[]{"api.gamebox.360.cn", "relation.gamebox.360.cn"};

    /**
     * The combined group is its own list, not a union of the three above: it adds hosts none of
     * them has and leaves out some of theirs.
     */
    private static final String[] allHostNames = new String[]{"api.gamebox.360.cn", "mgame.360.cn", "open.mgame.360.cn", "mpay.mgame.360.cn", "openapi.360.cn", "passport.360.cn"};

    static {
        openapiGroup.hosts = openapiHostNames;
        payGroup.hosts     = payHostNames;
        gameboxGroup.hosts = gameboxHostNames;
        allGroup.hosts     = allHostNames;
    }
}
