/*
 * Wraps a Volley disk cache in the app cache directory behind a lazily built singleton, and
 * manages a separate image cache directory: moving older images into it, clearing it along with
 * the disk cache, and measuring total cache size.
 */
package com.landelia.fundqualification.storage;

import com.android.volley.Cache.Entry;
import com.android.volley.toolbox.DiskBasedCache;
import com.landelia.fundqualification.util.AppUtils;

import java.io.File;

public class CacheManager {
    private final DiskBasedCache diskCache = new DiskBasedCache(AppUtils.getInstance().getContext().getCacheDir());

    private CacheManager() {
    }

    /**
     * Package-visible path to the private constructor, used by CacheManagerHolder.
     */
    CacheManager(byte b) {
        this();
    }

    /**
     * Sums sizes recursively: listFiles is null for a plain file, so its length counts. A folder
     * holding files of 10 and 20 bytes gives 30, and null gives 0.
     */
    private long sizeOf(File file) {
        long size = 0;
        if (file != null) {
            if (file.listFiles() == null) {
                size = file.length();
            } else {
                for (File child : file.listFiles()) {
                    size += sizeOf(child);
                }
            }
        }
        return size;
    }

    public static CacheManager getInstance() {
        return CacheManagerHolder.instance;
    }

    /**
     * Each top-level cache entry is checked for map_data/images. Every image found is renamed into
     * the image cache directory or deleted if the move fails, then the folder is removed. The name
     * is appended to the directory string as is, so that string must end with a separator.
     */
    public static void migrateImages() {
        File fileEntries = new File(AppUtils.getInstance().getContext().getCacheDir().getAbsolutePath());
        File[] files = fileEntries.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File[] files2;
                File imageDir = new File(files[i].getAbsolutePath() + "/map_data/images/");
                if (imageDir.exists() && (files2 = imageDir.listFiles()) != null) {
                    for (int j = 0; j < files2.length; j++) {
                        File file = new File(AppUtils.getInstance().getImageCacheDir() + files2[j].getName());
                        if (!files2[j].renameTo(file)) {
                            files2[j].delete();
                        }
                    }
                    imageDir.delete();
                }
            }
        }
    }

    public void put(String key, Entry data) {
        // Null keys or entries are ignored rather than stored.
        if (key != null && data != null) {
            this.diskCache.put(key, data);
        }
    }

    public byte[] get(String key) {
        Entry entry = this.diskCache.get(key);
        return entry != null ? entry.data : null;
    }

    public DiskBasedCache getDiskCache() {
        return this.diskCache;
    }

    public void clear() {
        this.diskCache.clear();
        File fileEntries = new File(AppUtils.getInstance().getImageCacheDir());
        File[] files = fileEntries.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public long getSize() {
        return sizeOf(AppUtils.getInstance().getContext().getCacheDir());
    }
}
