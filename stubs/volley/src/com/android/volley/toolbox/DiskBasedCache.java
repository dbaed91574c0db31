// Stand-in for the patched Volley that the app was written against: a cache of replies (body,
// headers, expiry), one file per key in the given directory.
package com.android.volley.toolbox;

import com.android.volley.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Entries grow without any size limit or pruning here, unlike Volley's DiskBasedCache, which caps
 * the cache (5 MB by default) and evicts entries once the cap is passed.
 */
public class DiskBasedCache implements Cache {

    private static final String PREFIX = "volley-";

    private final File rootDirectory;

    public DiskBasedCache(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    private File fileFor(String key) {
        return new File(rootDirectory, PREFIX + Integer.toHexString(key.hashCode()));
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (!key.equals(readString(in))) {
                return null;
            }
            Entry entry = new Entry();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (int i = in.readInt(); i > 0; i--) {
                headers.put(readString(in), readString(in));
            }
            entry.responseHeaders = headers;
            entry.data = readBytes(in);
            return entry;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        rootDirectory.mkdirs();
        File file = fileFor(key);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            writeString(out, key);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            Map<String, String> headers = entry.responseHeaders;
            out.writeInt(headers == null ? 0 : headers.size());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    writeString(out, header.getKey());
                    writeString(out, header.getValue());
                }
            }
            writeBytes(out, entry.data == null ? new byte[0] : entry.data);
        } catch (IOException e) {
            file.delete();
        }
    }

    /** Deletes this cache's entry files only; other files in the directory stay. */
    @Override
    public synchronized void clear() {
        // Volley's own clear deletes every file in the directory, not just those with the prefix.
        File[] files = rootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(PREFIX)) {
                    file.delete();
                }
            }
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        writeBytes(out, s.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
