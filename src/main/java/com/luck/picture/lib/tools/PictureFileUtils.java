/*
 * File helpers for reading the version field of a JSON manifest, deleting a directory tree, and
 * locating a named cache subfolder.
 */
package com.luck.picture.lib.tools;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PictureFileUtils {
    /**
     * 网页资源的版本: manifest.json 中的 version, 没有时为 "0"
     */
    public static String readHtmlVersion(String path) {
        File file = new File(path);
        // A missing path, or a path that is a directory, gives "0" without reading anything.
        if (!file.isFile()) {
            return "0";
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // A missing version field gives "0", and so does unparsable JSON, through the catch.
            return new JSONObject(json).optString("version", "0");
        } catch (IOException | org.json.JSONException e) {
            return "0";
        }
    }

    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion there. Children are
        // deleted before their parent because only an empty directory can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 应用缓存下的目录, 不存在时创建
     */
    public static String getDiskCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // mkdirs returns false when the folder already exists, and the path is returned either
        // way.
        dir.mkdirs();
        return dir.getPath();
    }
}
