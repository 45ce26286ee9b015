/*
 * Checks how EnvUtils detects a cloud-play environment, either from the info file at a given path
 * or from the device model name, and that isAvatarEnv reports false in the test environment on
 * repeated calls.
 */
package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class EnvUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void cloudPlayIsKnownByItsInfoFileOrModel() throws Exception {
        // With the flag true, an existing file at the given path is enough; a missing file with
        // the flag false is not.
        assertTrue(EnvUtils.isHaimaEnv(temp.newFile("hmcp-info").getPath(), true));
        assertFalse(EnvUtils.isHaimaEnv(temp.getRoot() + "/none", false));
        // The model name alone makes the check pass, even though the file path does not exist.
        ShadowBuild.setModel("haima_cloudplay_x1");
        assertTrue(EnvUtils.isHaimaEnv(temp.getRoot() + "/none", false));
        assertFalse(EnvUtils.isAvatarEnv());
        assertFalse(EnvUtils.isAvatarEnv());
    }
}
