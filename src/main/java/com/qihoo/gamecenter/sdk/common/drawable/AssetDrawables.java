/*
 * Loads images and raw byte blobs packed into single asset files, and picks the entry for the
 * device's screen density from flag nibbles in a 32-bit id. initDensityConfig records the device
 * dpi and the order in which density masks are tried. loadDrawable and loadBytes call it lazily
 * while densityDpi is still 0, then read the entry's start and end offsets from the file header
 * and copy those bytes. loadDrawable first resolves the asset name through resolveAssetName. That
 * method caches mappings in resNameMap and lists the asset root into resNameList through
 * isResExist, and decoded bitmaps go into a shared BitmapCache.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.util.LogUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AssetDrawables {
    /**
     * Device dpi recorded by initDensityConfig; 0 means not yet configured, which loadDrawable and
     * loadBytes test before decoding ids.
     */
    private static int densityDpi = 0;
    /**
     * A single set bit; each densityShifts entry moves it right (positive) or left (negative) by 4
     * bits per step, and a further 16-bit left shift turns it into the "present" bit of one
     * density's nibble in the id's top half, tried in array order.
     */
    private static int densityBase = 0;
    private static int[] densityShifts;
    /**
     * Shared by every load, created only once on the first initDensityConfig call.
     */
    private static BitmapCache bitmapCache = null;
    /**
     * Asset root listing, filled lazily by isResExist and read by matchLocalResName.
     */
    private static List resNameList = null;
	/**
	 * Maps requested names to resolved asset filenames; the value "" is stored when no asset was
	 * found.
	 */
	private static HashMap resNameMap = null;

    /**
     * 根据当前设备的密度dpi，设置对应的基数和位移表，并初始化图片缓存
     */
    public static void initDensityConfig(Context poContext) {
        DisplayMetrics loMetric = poContext.getResources().getDisplayMetrics();
        densityDpi = loMetric.densityDpi;

        // For DENSITY_HIGH, base 0x4000 with shifts 0..3 gives masks 0x40000000, 0x04000000,
        // 0x00400000 and 0x00040000, which are the HIGH, XHIGH, XXHIGH and XXXHIGH nibbles in that
        // order. For XHIGH, the shift -1 puts HIGH last, XXXHIGH runs downward, and DEFAULT and
        // LOW start further left so that their first mask is also HIGH.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                densityBase = 16384;
                densityShifts = new int[]{0, 1, 2, 3};
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityBase = 1024;
                densityShifts = new int[]{0, 1, 2, -1};
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityBase = 64;
                densityShifts = new int[]{0, 1, -1, -2};
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityBase = 4;
                densityShifts = new int[]{0, -1, -2, -3};
                break;
            case DisplayMetrics.DENSITY_DEFAULT:
                densityBase = 262144;
                densityShifts = new int[]{1, 2, 3, 4};
                break;
            case DisplayMetrics.DENSITY_LOW:
                densityBase = 4194304;
                densityShifts = new int[]{2, 3, 4, 5};
                break;
            // Any unlisted density uses the same table as HIGH.
            default:
                densityBase = 16384;
                densityShifts = new int[]{0, 1, 2, 3};
                break;
        }

        if(bitmapCache == null){
            // The cast applies to maxMemory before the division, so the argument is a third of the
            // heap limit as an int.
            bitmapCache = new BitmapCache((int)Runtime.getRuntime().maxMemory()/3);
        }
    }

    /**
     * 根据资源名称和图片id加载该图片
     */
    public static Drawable loadDrawable(Context poContext, String psResName, int pnResId) {
        int lnDrawableIndex = 0;
        int lnIsNinePatch = 0;
        int lnAssetDensityDpi = DisplayMetrics.DENSITY_HIGH;

        // An id of 0 returns null without touching the density configuration.
        if (pnResId != 0) {//pnResId：图片对应的资源id值
            if (0 == densityDpi) {
                initDensityConfig(poContext);
            }

            // The first density in search order whose present bit is set in the id is chosen; if
            // none matches, the index stays 0 and the asset density stays HIGH.
            for (int i = 0; i < densityShifts.length; i++) {
                int lnDensityIndex = densityShifts[i] > 0 ? (densityBase >> (densityShifts[i] * 4)) << 16 : (densityBase << (-densityShifts[i] * 4)) << 16;
                if ((pnResId & lnDensityIndex) != lnDensityIndex)
                    continue;

                // The low 16 bits are the base entry index; the matched nibble adds its low two
                // bits as an offset, and its bit 3 flags nine-patch. Example: id 0x05000012 on a
                // HIGH device skips 0x40000000, matches 0x04000000, and gets index 0x12 + (5 & 3)
                // = 19 with nine-patch 5 & 8 = 0, decoded as XHIGH.
                lnDrawableIndex = 0xFFFF & pnResId;
                if ((0xF000000 & lnDensityIndex) == lnDensityIndex) {
                    lnDrawableIndex += (pnResId >> 24) & 3;
                    lnIsNinePatch = (pnResId >> 24) & 8;

                    lnAssetDensityDpi = DisplayMetrics.DENSITY_XHIGH;
                } else if ((0xF00000 & lnDensityIndex) == lnDensityIndex) {
                    lnDrawableIndex += (pnResId >> 20) & 3;
                    lnIsNinePatch = (pnResId >> 20) & 8;

                    lnAssetDensityDpi = DisplayMetrics.DENSITY_XXHIGH;
                } else if ((0xF0000 & lnDensityIndex) == lnDensityIndex) {
                    lnDrawableIndex += (pnResId >> 16) & 3;
                    lnIsNinePatch = (pnResId >> 16) & 8;

                    lnAssetDensityDpi = DisplayMetrics.DENSITY_XXXHIGH;
                } else {
                    lnDrawableIndex += (pnResId >> 28) & 3;
                    lnIsNinePatch = (pnResId >> 28) & 8;
                    lnAssetDensityDpi = DisplayMetrics.DENSITY_HIGH;
                }

                break;
            }

            // The key joins the name with the entry index, so each density variant of one image is
            // cached separately.
            Bitmap loDrawableBitmap = (Bitmap) bitmapCache.get(psResName + lnDrawableIndex);
            if (loDrawableBitmap == null) {
                final long t = System.currentTimeMillis();
                String filename = resolveAssetName(poContext, psResName);
                LogUtils.debug("GSDrawable", "检查名耗时：" + (System.currentTimeMillis()-t));
                // A null or empty name from resolveAssetName means no asset matched, and nothing
                // is read.
                if (TextUtils.isEmpty(filename)) {//检测图片是否存在
					return null;
				}
                LogUtils.debug("GSDrawable", "" + filename);

                DataInputStream assetBitmap = null;

                //获取图片的bitmap
                try {
                    assetBitmap = new DataInputStream(poContext.getAssets().open(filename));
                    // The header is a table of big-endian ints; entry i spans from int i to int
                    // i+1, so index 19 reads the ints at bytes 76 and 80.
                    assetBitmap.skip(lnDrawableIndex * 4);

                    int lnStartPosition = assetBitmap.readInt();
                    int lnEndPosition = assetBitmap.readInt();
                    int lnLength = lnEndPosition - lnStartPosition;
                    // After those two reads the stream sits at index*4+8 (84 in the example), so
                    // this skip lands on the start offset, which is counted from the file start.
                    assetBitmap.skip(lnStartPosition - (lnDrawableIndex * 4 + 8));

                    byte[] poBytes = new byte[lnLength];
                    int lnReaded = 0;
                    // A read may return fewer bytes than asked for, so the loop continues until
                    // the buffer is full or the stream ends.
                    while (true) {
                        int lnRead = assetBitmap.read(poBytes, lnReaded, lnLength - lnReaded);
                        if (-1 == lnRead)
                            break;
                        lnReaded += lnRead;
                        if (lnReaded == lnLength)
                            break;
                    }

                    // BitmapFactory scales from the density the entry was packed for to the
                    // device's, e.g. an XHIGH (320) entry on a HIGH (240) device comes out at
                    // three quarters size.
                    BitmapFactory.Options loOpt = new BitmapFactory.Options();
                    loOpt.inTargetDensity = densityDpi;
                    loOpt.inDensity = lnAssetDensityDpi;
                    loDrawableBitmap = BitmapFactory.decodeByteArray(poBytes, 0, lnLength, loOpt);
                    if (null == loDrawableBitmap) {
						return null;
					}

                    // The cache entry is keyed by the resolved filename plus the index.
                    bitmapCache.put(filename + lnDrawableIndex, loDrawableBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    try {
                        if (assetBitmap != null)
                            assetBitmap.close();
                    } catch (Exception e) {
                        LogUtils.error("GSDrawable", e.toString());
                    }
                }
            }

            // The bitmap must carry a nine-patch chunk of at least 28 bytes for
            // setNinePatchPadding to read.
            if (0 != lnIsNinePatch) {//为NinePatch时，根据chunk设置内边距
                byte[] chunk = loDrawableBitmap.getNinePatchChunk();
                Rect padding = new Rect();
                setNinePatchPadding(chunk, padding);
                return new NinePatchDrawable(poContext.getResources(), loDrawableBitmap, chunk, padding, null);
            }

            return new BitmapDrawable(poContext.getResources(), loDrawableBitmap);

        } else {
            return null;
        }
    }

    /**
     * 从资源包中读取指定id对应的原始字节
     */
    public static byte[] loadBytes(Context poContext, String psResName, int pnResId) {
        // Unlike loadDrawable, this initializes the density configuration even when the id is 0.
        if (0 == densityDpi) {
            initDensityConfig(poContext);
        }

        if (pnResId != 0) {
            int lnDrawableIndex = 0;
            // Same entry selection as loadDrawable with the mask held as a long; the nine-patch
            // flag and asset density are not needed because the bytes are returned undecoded.
            for (int i = 0; i < densityShifts.length; i++) {
                //计算当前密度对应的位掩码
                long lnDensityIndex = densityShifts[i] > 0 ? (densityBase >> (densityShifts[i] * 4)) : (densityBase << (-densityShifts[i] * 4));
                lnDensityIndex = lnDensityIndex << 16;

                //让取出来的位移数和传入的图片id值进行匹配，匹配成功后，认为拿到了对应的图片
                if ((pnResId & lnDensityIndex) != lnDensityIndex)
                    continue;

                lnDrawableIndex = 0xFFFF & pnResId;
                if ((0xF000000L & lnDensityIndex) == lnDensityIndex) {
                    lnDrawableIndex += (pnResId >> 24) & 3;
                } else if ((0xF00000L & lnDensityIndex) == lnDensityIndex) {
                    lnDrawableIndex += (pnResId >> 20) & 3;
                } else if ((0xF0000L & lnDensityIndex) == lnDensityIndex) {
                    lnDrawableIndex += (pnResId >> 16) & 3;
                } else {
                    lnDrawableIndex += (pnResId >> 28) & 3;
                }

                break;
            }

            DataInputStream assetBitmap = null;
            try {
                // The given name is opened as is, without resolveAssetName mapping.
                assetBitmap = new DataInputStream(poContext.getAssets().open(psResName));
                assetBitmap.skip(lnDrawableIndex * 4);

                int lnStartPosition = assetBitmap.readInt();
                int lnEndPosition = assetBitmap.readInt();
                int lnLength = lnEndPosition - lnStartPosition;
                assetBitmap.skip(lnStartPosition - (lnDrawableIndex * 4 + 8));

                byte[] loResult = new byte[lnLength];
                int lnReaded = 0;
                while (true) {
                    int lnRead = assetBitmap.read(loResult, lnReaded, lnLength - lnReaded);
                    if (-1 == lnRead)
                        break;
                    lnReaded += lnRead;
                    if (lnReaded == lnLength)
                        break;
                }

                return loResult;
            } catch (Exception e) {
                // A failure to open or read is printed, and the method then falls through to
                // return null.
                e.printStackTrace();
            } finally {
                try {
                    if (assetBitmap != null)
                        assetBitmap.close();
                } catch (Exception e) {
                    LogUtils.error("GSDrawable", e.toString());
                }
            }
        }

        return null;
    }

    //根据NinePatch chunk设置内边距
    public static void setNinePatchPadding(byte[] poNinePathChunk, Rect poPadding) {
        // Offsets 12 to 24 are the padding fields of the Android nine-patch chunk header, stored
        // in the order left, right, top, bottom.
        poPadding.left = readInt32LE(poNinePathChunk, 12);
        poPadding.right = readInt32LE(poNinePathChunk, 16);
        poPadding.top = readInt32LE(poNinePathChunk, 20);
        poPadding.bottom = readInt32LE(poNinePathChunk, 24);
    }

    /**
     * 设置按钮的状态背景
     */
    public static void setButtonBackground(Context poContext, View poView, int pnNormalResId, int pnPressedResId, int pnDisableResId) {
        try {
            Drawable normal = loadDrawableById(poContext, pnNormalResId);
            Drawable pressed = loadDrawableById(poContext, pnPressedResId);
            Drawable focused = loadDrawableById(poContext, pnDisableResId);

            // StateListDrawable uses the first added state set that matches the view, so order
            // matters: pressed or focused while enabled shows pressed, other enabled states show
            // normal, focused while disabled shows pressed, and everything else shows the image
            // from pnDisableResId.
            StateListDrawable bg = new StateListDrawable();

            bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
            bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressed);
            bg.addState(new int[]{android.R.attr.state_enabled}, normal);
            bg.addState(new int[]{android.R.attr.state_focused}, pressed);
            bg.addState(StateSet.WILD_CARD, focused);

            setViewBackground(poView, bg);
        } catch (Exception e) {
            LogUtils.error("GSDrawable", e.toString());
        }
    }

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View poView, Drawable poDrawable) {
        poView.setBackgroundDrawable(poDrawable);
    }

    public static Drawable loadDrawableById(Context poContext, int pnResId) {
        // Non-zero ids go through loadDrawable with an empty resource name.
        if (pnResId == 0) {
            return null;
        }
        return loadDrawable(poContext, "", pnResId);
    }

    private static int readInt32LE(byte[] arr, int off) {
        // The byte at off is the lowest; the top byte needs no mask because shifting by 24 pushes
        // its sign-extension bits out of the int.
        return ((arr[off + 0] & 0xFF) | ((arr[off + 1] & 0xFF) << 8) | ((arr[off + 2] & 0xFF) << 16) | (arr[off + 3] << 24));
    }

    private static boolean isResExist(Context context, String name) {
        LogUtils.debug("GSDrawable", "========isResExist========" + name);

        // The first call lists the asset root; if listing throws, the empty ArrayList stays in
        // place.
        if (null == resNameList) {
            resNameList = new ArrayList<String>();
            try {
                resNameList = Arrays.asList(context.getAssets().list(""));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty listing is retried on each call, so a failed first listing can be filled later.
        if (resNameList.size() <= 0) {
            try {
                resNameList = Arrays.asList(context.getAssets().list(""));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.debug("GSDrawable", "========resList size========" + resNameList.size());

        try {
            // Only an exact filename match counts.
            if (resNameList.contains(name)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 在资源列表中查找与该文件名解析出的id相同的资源名称
     *
     * @return 如果存在则返回相应的资源名称，如果不存在则返回null
     */
    private static String matchLocalResName(String fileName) {
        String tmpName = parseResName(fileName);
        LogUtils.debug("GSDrawable", "========getListResName start========:" + tmpName);
        LogUtils.debug("GSDrawable", "========getListResName resList========:" + resNameList);
        // This depends on resNameList having been filled by an earlier isResExist call; a null or
        // empty list gives null.
        if (resNameList == null || resNameList.size() < 1 || TextUtils.isEmpty(tmpName))
            return null;
        LogUtils.debug("GSDrawable", "========getListResName 查找========");
        boolean find = false;
        // The first listed name whose parsed part equals the target wins.
        for (int i = 0; i < resNameList.size(); i++) {
            String self = (String) resNameList.get(i);
            String selfTmpName = parseResName(self);

            if (tmpName.equals(selfTmpName)) {
                find = true;
                tmpName = self;
                LogUtils.debug("GSDrawable", "========getListResName 查找到了本地资源========：" + tmpName);
                break;
            }
        }
        if (find) {
            return tmpName;
        } else {
            return null;
        }
    }

    /**
     * 解析形如 res_[类型]_[id].[扩展名] 的资源文件名，返回其中的id部分，不符合时返回null
     */
    private static String parseResName(String fileName) {
        String result = null;
        // A result is set only when every check passes: more than 10 characters, exactly two parts
        // around a dot, the extension test, and three underscore parts whose first is "res"; the
        // third part is then returned, otherwise null.
        if (fileName != null && fileName.length() > 10) {
            String[] resWithExt = fileName.split("\\.");
            if (resWithExt != null && resWithExt.length == 2) {
                String ext = resWithExt[1];
                if (ext != null && ext.length() > 0 && ext.compareToIgnoreCase("") == 0) {
                    String resID = resWithExt[0];
                    if (resID != null && resID.length() > 0) {
                        String[] items = resID.split("_");
                        if (items.length == 3) {
                            String res = items[0];
                            String type = items[1];
                            String tmpName = items[2];

                            if ("res".equals(res) && !TextUtils.isEmpty(tmpName)) {
                                result = tmpName;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 将资源名映射为assets中实际存在的文件名，并缓存映射结果
     *
     * @return 映射后的文件名，不存在时返回null
     */
    public static String resolveAssetName(Context context, String psAssetFileName) {
        String filename = null;
        LogUtils.debug("GSDrawable", "========assetResIsExist start========：" + psAssetFileName);
        if (resNameMap == null) {
            resNameMap = new HashMap();
        }
        // Only non-empty cached values count as hits, so a name cached as "" fails this test and
        // runs the lookup again.
        if (resNameMap.containsKey(psAssetFileName) && !TextUtils.isEmpty((String) resNameMap.get(psAssetFileName))) {//已经映射过且映射值不为空
            LogUtils.debug("GSDrawable", psAssetFileName + ",映射过，并且映射后的值为：" + (String) resNameMap.get(psAssetFileName));
            filename = (String) resNameMap.get(psAssetFileName);
        } else {
            LogUtils.debug("GSDrawable", psAssetFileName + ",没有映射过，判断是否在本地存在，存在直接映射");
            // Every non-empty name takes this branch, since any string starts with "".
            // "dir/icon.png" becomes "icon.png", while a name with no slash or with several
            // slashes is kept whole.
            if (!TextUtils.isEmpty(psAssetFileName) && psAssetFileName.startsWith("")) {
                String[] res = psAssetFileName.split("/");
                if (res.length == 2) {
                    filename = res[1];
                } else {
                    filename = psAssetFileName;
                }
            } else {
                filename = psAssetFileName;
            }
            LogUtils.debug("GSDrawable", "========assetResIsExist filename========" + filename);
            // This call also fills resNameList, which matchLocalResName below relies on.
            if (isResExist(context, filename)) {//资源在assets中存在
                resNameMap.put(psAssetFileName, filename);
                LogUtils.debug("GSDrawable", psAssetFileName + ",本地存在，直接映射");
            } else {//assets中不存在，按id查找对应的资源
                LogUtils.debug("GSDrawable", "========不存在，重新读取母包版本号，重新查找下映射资源========");
                String tmpName = matchLocalResName(filename);
                LogUtils.debug("GSDrawable", "========本地现有映射编号资源========" + tmpName);
                // A null name from matchLocalResName is not in the listing, so it reaches the
                // branch that stores "".
                if (isResExist(context, tmpName)) {//判断匹配到的资源是否存在
                    filename = "" + tmpName;
                    LogUtils.debug("GSDrawable", "========本地现有编号资源存在 并映射成功，返回名========:" + filename);
                    resNameMap.put(psAssetFileName, filename);//记住映射结果
                } else {
                    resNameMap.put(psAssetFileName, "");//是防止重复查找
                    LogUtils.debug("GSDrawable", "========本地现有编号资源不存在========");
                    filename = null;
                }
            }
        }
        return filename;
    }
}
