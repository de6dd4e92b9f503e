/*
 * Stand-in for the utilities of the cgfay camera library (com.cgfay.utilslibrary), which no
 * registry here serves: only what the app calls.
 */
package com.cgfay.utilslibrary.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUtils {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** A new file path in dir (created if missing) with the given extension. */
    public static String createPath(String extension, String dir) {
        new File(dir).mkdirs();
        File file;
        do {
            file = new File(dir, System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + "." + extension);
        } while (file.exists());
        return file.getPath();
    }

    /** Copies the raw resource to dir/fileName; its path, or "" when it fails. */
    public static String copyFilesFromRaw(Context context, int rawId, String fileName, String dir) {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
