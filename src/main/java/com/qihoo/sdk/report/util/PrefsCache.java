/*
 * Keeps process-wide in-memory copies of long and string preferences in front of ReportPrefs.
 * Writes update both the cache and ReportPrefs. Reads come from the cache when present; otherwise
 * they load from ReportPrefs and cache the result unless it equals the default. Both maps use keys
 * built by prefixKey, so remove drops a key from each, while clear empties only memory.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public final class PrefsCache
{
    private static HashMap longCache = new HashMap();
    private static HashMap stringCache = new HashMap();

    /**
     * A null prefix leaves the key unchanged. Otherwise they are joined directly: prefix "p_" and
     * key "uid" give "p_uid".
     */
    private static String prefixKey(String prefix, String key)
    {
        String prefixKey;
        if (prefix != null)
            prefixKey = prefix + key;
        else
            prefixKey = key;
        return prefixKey;
    }

    /**
     * 缓存并存储
     */
    public static void putLong(Context context, String key, long value)
    {
        String prefixKey = prefixKey(null, key);
        longCache.put(prefixKey, value);
        // Always stored with a null prefix and storage set to true.
        ReportPrefs.putValueInFile(null, ReportConfig.getAppContext(context), key, value, true);
    }

    /**
     * 如果命中缓存则从缓存中读，如果没有则调用ReportPrefs中的getLong方法读取，同时回填缓存
     */
    public static long getLong(Context context, String key, long defValue)
    {
        String prefixedKey = prefixKey(null, key);

        long l;
        if (longCache.containsKey(prefixedKey))
            l = (long) longCache.get(prefixedKey);
        else
        {
            l = ReportPrefs.getLong(ReportConfig.getAppContext(context), key, defValue);
            // A stored value equal to defValue is not cached, so the next call reads ReportPrefs
            // again.
            if (l != defValue)
                longCache.put(prefixedKey, l);
        }

        return l;
    }

    public static void putStringWithPrefix(String prefix, Context context, String key, String value, boolean storage)
    {
        String prefixKey = prefixKey(prefix, key);
        // Cached even when storage is false; the flag is only passed on to ReportPrefs.
        stringCache.put(prefixKey, value);
        ReportPrefs.putValueInFile(prefix, ReportConfig.getAppContext(context), key, value, storage);
    }

    public static void putString(Context context, String key, String value)
    {
        putStringWithPrefix(null, context, key, value, true);
    }

    public static String getString(Context context, String key, String defValue)
    {
        return getStringWithPrefix(null, context, key, defValue, true);
    }

    public static String getStringWithPrefix(String prefix, Context context, String key, String defValue, boolean storage)
    {
        String preKey = prefixKey(prefix, key);

        String s;
        if (stringCache.containsKey(preKey))
            s = (String) stringCache.get(preKey);
        else
        {
            s = ReportPrefs.getStringInFile(prefix, ReportConfig.getAppContext(context), key, defValue, storage);
            // 仅当返回的不是默认值对象本身时回填缓存
            if (s != defValue)
                stringCache.put(preKey, s);
        }

        return s;
    }

    /**
     * 移除缓存中特定Key键的所有数据
     */
    public static void remove(Context context, String key)
    {
        String prefixedKey = prefixKey(null, key);
        // Only the unprefixed form of the key is removed from each map.
        longCache.remove(prefixedKey);
        stringCache.remove(prefixedKey);
        ReportPrefs.removeValue(ReportConfig.getAppContext(context), key);
    }

    /**
     * 清除所有的缓存数据
     */
    public static void clear()
    {
        longCache.clear();
        stringCache.clear();
    }

    private static String tagKey(int i)
    {
        // Example: index 0 gives "header_ext_tag1" and index 9 gives "header_ext_tag10".
        return "header_ext_tag" + (i + 1);
    }

    public static void putExtraTag(Context context, String tag, QHStatAgent.ExtraTagIndex index)
    {
        putString(context, tagKey(index.ordinal()), tag);
    }

    public static String[] getExtraTags(Context context)
    {
        // Ten slots cover tagKey indexes 0–9, and tags with no stored value stay null. Values are
        // read from ReportPrefs.getString directly, not from stringCache.
        String[] tags = new String[10];

        for (int i = 0; i < 10; i++)
        {
            String k = tagKey(i);
            String v = ReportPrefs.getString(context, k, null);
            if (v != null)
                tags[i] = v;
        }

        return tags;
    }
}
