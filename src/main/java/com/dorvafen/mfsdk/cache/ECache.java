/*
 * Stores string or serialized-object values as one file per key in the "ECache" folder of the
 * app's cache directory, so they outlive a restart. get hands out one shared instance per folder
 * path, put writes a key's whole file, and the getAs methods read it back, returning null for a
 * missing file or any read error. A key must be read the way it was written: bytes from
 * put(String, String) are not an object stream, so getAsObject returns null for them.
 */
package com.dorvafen.mfsdk.cache;

import android.content.Context;

import com.dorvafen.mfsdk.tools.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value cache kept in files under the app's cache directory, one file a key, so values such
 * as "mfToken" outlive a restart of the app.
 */
public class ECache {

    /**
     * Holds one instance per folder path; the synchronized get guards it.
     */
    private static final Map<String, ECache> instances = new HashMap<>();
    private final File dir;

    private ECache(File dir) {
        this.dir = dir;
        // A failed mkdirs is only logged, and later puts then fail and are logged in turn.
        if (!dir.exists() && !dir.mkdirs()) {
            MLog.e("ECache", "Can't make " + dir);
        }
    }

    public static synchronized ECache get(Context context) {
        File dir = new File(context.getCacheDir(), "ECache");
        ECache cache = instances.get(dir.getPath());
        if (cache == null) {
            cache = new ECache(dir);
            instances.put(dir.getPath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        // The file is named by the key's hashCode in decimal; for example, key "a" goes to file
        // "97".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MLog.e("ECache put " + key, e);
        }
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            MLog.e("ECache put " + key, e);
        }
    }

    /**
     * The string kept under key, or null when there is none.
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the read loops because one read may
            // return fewer bytes. If the file ends early, only the bytes read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            MLog.e("ECache get " + key, e);
            return null;
        }
    }

    /**
     * The object kept under key, or null when there is none.
     */
    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            MLog.e("ECache get " + key, e);
            return null;
        }
    }

    /**
     * Returns false when no file exists for the key or it could not be deleted.
     */
    public boolean remove(String key) {
        return file(key).delete();
    }
}
