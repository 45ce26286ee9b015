/*
 * Checks AssetDrawables against a packed asset. loadBytes and loadDrawable take a resource-style
 * id, pick an entry of the pack by the id's density bits and index, and return its raw bytes or a
 * decoded BitmapDrawable. initDensityConfig runs first in every test, since it records the screen
 * density that the lookups depend on. Ids that match no entry, and assets that do not exist, give
 * null.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads src/test/assets/res_pack.dat: a table of three offsets, then a 1x1 and a 2x3 PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetDrawablesTest {
    private static final String PACK = "res_pack.dat";
    /** drawable 1 of the pack, as the mdpi density bits of a resource id give it */
    private static final int SECOND = 0x40000001;

    @Test
    public void drawablesAndBytesComeFromThePack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AssetDrawables.initDensityConfig(app);
        InputStream in = app.getAssets().open(PACK);
        // The pack is 156 bytes: a 12-byte table, then drawable 0 in bytes 12 to 82 (70 bytes) and
        // drawable 1 in bytes 82 to 156 (74 bytes).
        byte[] pack = new byte[156];
        new DataInputStream(in).readFully(pack);
        in.close();

        assertArrayEquals(Arrays.copyOfRange(pack, 82, 156), AssetDrawables.loadBytes(app, PACK, SECOND));
        assertArrayEquals(Arrays.copyOfRange(pack, 12, 82), AssetDrawables.loadBytes(app, PACK, 0x40000000));
        // Id 0 matches no entry and yields null.
        assertNull(AssetDrawables.loadBytes(app, PACK, 0));

        Drawable drawable = AssetDrawables.loadDrawable(app, PACK, SECOND);
        assertTrue(drawable instanceof BitmapDrawable);
        // hdpi art of height 3, scaled to this mdpi screen
        assertEquals(2, ((BitmapDrawable) drawable).getBitmap().getHeight());
        assertNull(AssetDrawables.loadDrawable(app, "missing.dat", SECOND));
        assertNull(AssetDrawables.loadDrawable(app, PACK, 0));

        View view = new View(app);
        AssetDrawables.setViewBackground(view, drawable);
        assertSame(drawable, view.getBackground());
        // Passing the same id for all three states still builds a StateListDrawable as the
        // background.
        AssetDrawables.setButtonBackground(app, view, SECOND, SECOND, SECOND);
        assertTrue(view.getBackground() instanceof StateListDrawable);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void xhdpiScreensPickTheirOwnDrawable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AssetDrawables.initDensityConfig(app);
        // drawable 1 (74 bytes, drawable 0 has 70) as the xhdpi density bits of a resource id give it
        assertEquals(74, AssetDrawables.loadBytes(app, PACK, 0x04000001).length);
    }

    @Test
    public void aNameInAFolderResolvesToTheAssetOfThatName() {
        Application app = RuntimeEnvironment.getApplication();
        AssetDrawables.initDensityConfig(app);
        // The folder part is dropped, so skin/res_pack.dat resolves to the asset res_pack.dat and
        // loads from it.
        assertEquals(PACK, AssetDrawables.resolveAssetName(app, "skin/" + PACK));
        assertTrue(AssetDrawables.loadDrawable(app, "skin/" + PACK, SECOND) instanceof BitmapDrawable);
    }
}
