// Stands in for Netroid's DiskCache (com.duowan.mobile.netroid.cache): answers kept as files in
// one directory, the least recently used ones removed once the total passes the size limit.
package com.duowan.mobile.netroid.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Reads refresh a file's modification time, and each write then deletes the oldest-modified files
 * until the total fits, including the new file if it alone exceeds the limit.
 */
public class DiskCache {

    private final File mRoot;
    private final int mMaxSize;

    public DiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        mRoot = rootDirectory;
        mMaxSize = maxCacheSizeInBytes;
    }

    public synchronized byte[] get(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            file.setLastModified(System.currentTimeMillis());
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, byte[] data) {
        mRoot.mkdirs();
        try (OutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(data);
        } catch (IOException e) {
            return;
        }
        File[] files = mRoot.listFiles();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; total > mMaxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileFor(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(mRoot, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
