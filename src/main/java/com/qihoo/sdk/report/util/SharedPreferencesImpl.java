/*
 * Implements SharedPreferences over one JSON file per name under the cache directory, with one
 * shared instance per name. A background thread started by the constructor fills each instance,
 * and every reader holds loadLock and waits on it until that load finishes. Editors collect
 * changes in a pending map. commit or apply then merges them into the shared values map under
 * loadLock, rewrites the whole file as one JSON object, and notifies listeners for each key that
 * actually changed. Because reads and merges share loadLock, a write blocks readers until the file
 * is written.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.GuardedBy;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SharedPreferencesImpl implements SharedPreferences {
    /**
     * Placeholder value for the listener map; only its keys matter.
     */
    private static final Object listenerMarker = new Object();
    private static final Object instanceLock = new Object();
    /**
     * Instances keyed by file name, created lazily in open and never evicted here.
     */
    private static Map sInstances; // GuardedBy(instanceLock)
    /**
     * Weak keys let a listener be collected once nothing else refers to it, dropping it without an
     * unregister call.
     */
    private final WeakHashMap listeners = new WeakHashMap();
    private final Object loadLock = new Object();
    private File file;
    /**
     * Null until the load thread replaces it with a fresh map. After that, it is the one map that
     * readers and persist share.
     */
    private Map values;
    /**
     * Set true in the load thread's finally block, even when reading failed, so waiters are
     * released once that thread ends.
     */
    private volatile boolean loaded = false;

    /**
     * Only a non-null context gets a file and a load thread; the path is cacheDir/qhcache/name.
     */
    private SharedPreferencesImpl(Context context, String name) {
        if (null != context) {
            file = new File(context.getCacheDir() + File.separator + "qhcache" + File.separator + name);

            loaded = false;
            values = null;
            synchronized (loadLock) {
                loaded = false;
            }

            new Thread("QHSharedPreferencesImpl-load") {
                @Override
                public final void run() {
                    synchronized (loadLock) {
                        if (!loaded) {
                            FileInputStream fis = null;

                            try {
                                values = new HashMap();
                                // Creates the directory and an empty file on first use, so a new
                                // name loads as an empty map.
                                if (!(file.getParentFile()).exists()) {
                                    (file.getParentFile()).mkdirs();
                                }
                                if (!file.exists()) {
                                    file.createNewFile();
                                }

                                ByteArrayOutputStream bis = new ByteArrayOutputStream();
                                fis = new FileInputStream(file);
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = fis.read(buf)) > 0) {
                                    bis.write(buf, 0, len);
                                }
                                byte[] data = bis.toByteArray();
                                bis.close();
                                String json = new String(data);
                                if (!TextUtils.isEmpty(json)) {
                                    JSONObject jsonObject = new JSONObject(json);
                                    Iterator<String> keys = jsonObject.keys();

                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        // JSON parsing decides the boxed type. Small whole numbers
                                        // come back as Integer even when written with putLong,
                                        // which is why getLong and getFloat also accept Integer.
                                        Object o = jsonObject.get(key);
                                        if (o instanceof String) {
                                            values.put(key, (String) o);
                                        } else if (o instanceof Integer) {
                                            values.put(key, (Integer) o);
                                        } else if (o instanceof Boolean) {
                                            values.put(key, (Boolean) o);
                                        } else if (o instanceof Float) {
                                            values.put(key, (Float) o);
                                        } else if (o instanceof Long) {
                                            values.put(key, (Long) o);
                                        } else if (o instanceof Double) { // putFloat的值
                                            // Decimals parse as Double and are narrowed to Float,
                                            // for example 1.5 becomes 1.5f, to match the Float
                                            // cast in getFloat.
                                            values.put(key, ((Double) o).floatValue());
                                        } else if (o instanceof JSONArray) { // putStringSet的值
                                            // Array elements are read as strings into a HashSet
                                            // for getStringSet.
                                            Set set = new HashSet();
                                            for (int i = 0; i < ((JSONArray) o).length(); i++) {
                                                set.add(((JSONArray) o).getString(i));
                                            }
                                            values.put(key, set);
                                        } else {
                                            values.put(key, (String) o);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A parse error ends loading but keeps the entries added so far.
                                CommonUtil.logDebug("QHSharedPreferencesImpl", "", e);
                            } finally {
                                CommonUtil.closeQuietly(fis);
                                loaded = true;
                                loadLock.notifyAll();
                            }
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * Returns the cached instance for the name, creating it and starting its load on first
     * request. An empty or null name uses a fixed default file name. Later calls reuse the first
     * instance whatever context they pass.
     */
    public static SharedPreferences open(Context context, String name) {
        synchronized (instanceLock) {
            if (TextUtils.isEmpty(name)) {
                name = "qdas_sp_data";
            }

            if (null == sInstances) {
                sInstances = new HashMap();
            }

            SharedPreferences sp = (SharedPreferences) sInstances.get(name);
            if (null == sp) {
                sp = new SharedPreferencesImpl(context, name);
                sInstances.put(name, sp);
            }

            return sp;
        }
    }

    public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        synchronized (loadLock) {
            listeners.put(listener, listenerMarker);
        }
    }

    public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        synchronized (loadLock) {
            listeners.remove(listener);
        }
    }

    /**
     * Must be called with loadLock held. wait releases the lock so the load thread can enter, and
     * an interrupt just restarts the wait.
     */
    private void awaitLoad() {
        while (true) {
            while (!loaded) {
                try {
                    CommonUtil.logDebug("QHSharedPreferencesImpl",
                            "is not loaded is waiting");
                    loadLock.wait();
                } catch (InterruptedException e) {
                    continue;
                }
            }

            return;
        }
    }

    public final Map getAll() {
        synchronized (loadLock) {
            awaitLoad();
            // Returns a copy so callers cannot change the shared map.
            return new HashMap(values);
        }
    }

    public final String getString(String key, String defValue) {
        String v;

        synchronized (loadLock) {
            awaitLoad();
            v = (String) values.get(key);

            if (v == null) {
                v = defValue;
            }
        }

        return v;
    }

    public final Set getStringSet(String key, Set set) {
        synchronized (loadLock) {
            awaitLoad();
            Set v = (Set) values.get(key);
            if (null == v) {
                v = set;
            }
            // Returns the stored set object itself, not a copy.
            return v;
        }
    }

    public final int getInt(String key, int i) {
        Integer v;
        synchronized (loadLock) {
            awaitLoad();
            v = (Integer) values.get(key);

            if (null == v) {
                v = i;
            }
        }
        return v.intValue();
    }

    public final long getLong(String key, long defValue) {
        Long v = null;
        synchronized (loadLock) {
            awaitLoad();
            // Widens Integer because the JSON load returns small numbers as Integer; for example,
            // a stored 42 read through getLong gives 42L.
            if (values.get(key) instanceof Integer) {
                v = new Long((long) ((Integer) values.get(key)));
            } else {
                v = (Long) values.get(key);
            }
            if (null == v) {
                v = defValue;
            }
        }
        return v.longValue();
    }

    public final float getFloat(String key, float defValue) {
        Float v = null;
        synchronized (loadLock) {
            awaitLoad();
            // 整数值的float存为整数
            v = values.get(key) instanceof Integer ? Float.valueOf((Integer) values.get(key)) : (Float) values.get(key);
            if (null == v) {
                v = defValue;
            }
        }
        return v.floatValue();
    }

    public final boolean getBoolean(String key, boolean defValue) {
        Boolean v = null;
        synchronized (loadLock) {
            awaitLoad();
            v = (Boolean) values.get(key);

            if (null == v) {
                v = defValue;
            }
        }
        return v.booleanValue();
    }

    public final boolean contains(String key) {
        synchronized (loadLock) {
            awaitLoad();
            return values.containsKey(key);
        }
    }

    /**
     * Only waits for loading. The lock is released before the editor is returned, so edits can be
     * staged without blocking readers.
     */
    public final Editor edit() {
        synchronized (loadLock) {
            awaitLoad();
        }

        return new EditorImpl();
    }

    /**
     * Stages changes in pending until commit or apply merges them into the outer instance's values
     * map.
     */
    public final class EditorImpl implements Editor {
        private final Object editorLock = new Object();

        @GuardedBy("mEditorLock")
        private final Map pending = new HashMap();

        @GuardedBy("mEditorLock")
        private boolean clearRequested = false;

        public final Editor putString(String key, String value) {
            synchronized (editorLock) {
                pending.put(key, value);
                return this;
            }
        }

        public final Editor putStringSet(String key, Set values) {
            synchronized (editorLock) {
                // Copies the set so later changes the caller makes do not reach the staged value.
                pending.put(key,
                        (values == null) ? null : new HashSet(values)
                );
                return this;
            }
        }

        public final Editor putInt(String key, int value) {
            synchronized (editorLock) {
                pending.put(key, value);
                return this;
            }
        }

        public final Editor putLong(String key, long value) {
            synchronized (editorLock) {
                pending.put(key, value);
                return this;
            }
        }

        public final Editor putFloat(String key, float value) {
            synchronized (editorLock) {
                pending.put(key, value);
                return this;
            }
        }

        public final Editor putBoolean(String key, boolean value) {
            synchronized (editorLock) {
                pending.put(key, value);
                return this;
            }
        }

        public final Editor remove(String key) {
            synchronized (editorLock) {
                // Stores the editor itself as a marker that no real value can equal; persist
                // treats it the same as null.
                pending.put(key, this);
                return this;
            }
        }

        public final Editor clear() {
            synchronized (editorLock) {
                // Applied in persist before the pending entries, so a clear followed by puts keeps
                // only the new puts.
                clearRequested = true;
                return this;
            }
        }

        /**
         * Runs the same merge and write on a new thread and returns at once, without reporting the
         * result.
         */
        public final void apply() {
            new Thread() {
                @Override
                public final void run() {
                    persist(values);
                }
            }.start();
        }

        /**
         * Merges and writes on the calling thread and returns whether the whole step succeeded.
         */
        public final boolean commit() {
            return persist(values);
        }

        /**
         * Holds loadLock through merge, write and notification, so readers never see a
         * half-applied batch.
         */
        private boolean persist(Map map) {
            synchronized (loadLock) {
                FileOutputStream fos = null;

                try {
                    // 处理clearRequested标记
                    if (clearRequested) {
                        if (!map.isEmpty()) {
                            map.clear();
                        }
                        clearRequested = false;
                    }

                    // 遍历pending表,构造更新后的values表.
                    List<String> changed = new ArrayList<String>();
                    for (Object o : pending.entrySet()) {
                        Map.Entry entry = (Map.Entry) o;
                        String key = (String) entry.getKey();
                        Object value = entry.getValue();
                        // A removal counts as a change only when the key existed.
                        if (value == this || value == null) {
                            if (map.containsKey(key)) {
                                map.remove(key);
                                changed.add(key);
                            }
                            continue;
                        }

                        // Skips values equal to the stored one, so listeners hear only real
                        // changes; for example, putInt("a", 1) over a stored 1 notifies nothing.
                        if (map.containsKey(key)) {
                            Object old = map.get(key);
                            if (old != null && old.equals(value)) {
                                continue;
                            }
                        }

                        map.put(key, value);
                        changed.add(key);
                    }
                    // Pending is emptied before the write below, and values already hold the
                    // merged changes even if that write then fails.
                    pending.clear();
                    // 写入文件
                    JSONObject jsonObj = new JSONObject(map);
                    // Rewrites the whole file from the full map instead of appending.
                    fos = new FileOutputStream(file, false);
                    fos.write(jsonObj.toString().getBytes());
                    fos.flush();
                    // Listeners run on the persisting thread, still under loadLock, once per
                    // changed key.
                    for (String key : changed) {
                        for (Object listener : listeners.keySet()) {
                            ((OnSharedPreferenceChangeListener) listener).onSharedPreferenceChanged(SharedPreferencesImpl.this, key);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    // Any failure in the merge or write returns false, and listeners are not
                    // called once the write has thrown.
                    return false;
                } finally {
                    CommonUtil.closeQuietly(fos);
                }
            }
        }
    }
}
