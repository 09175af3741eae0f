package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the Android support library's android.support.v4.content.FileProvider: builds
 * the content uri of a file under the app's files or cache folder,
 * {@code content://<authority>/files/<path in files folder>}.
 */
public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String[] names = {"files", "cache"};
        File[] roots = {context.getFilesDir(), context.getCacheDir()};
        try {
            String path = file.getCanonicalPath();
            for (int i = 0; i < roots.length; i++) {
                String root = roots[i].getCanonicalPath();
                if (path.startsWith(root + "/")) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .encodedPath(names[i] + "/" + Uri.encode(path.substring(root.length() + 1), "/"))
                            .build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }
}
