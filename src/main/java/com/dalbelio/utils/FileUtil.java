package com.dalbelio.utils;

import android.content.Context;

import java.io.File;

/**
 * File helpers for the app's private storage.
 */
public class FileUtil {

    /**
     * Deletes everything under files/tmp, where photos for guestbook posts are written.
     */
    public static void clearTmpDir(Context context) {
        delete(new File(context.getFilesDir(), "tmp"), false);
    }

    /**
     * self is false only for the starting directory, which is emptied but kept. listFiles is null
     * for plain files and missing directories, so those are not descended into.
     */
    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            // A failed delete is not reported.
            file.delete();
        }
    }
}
