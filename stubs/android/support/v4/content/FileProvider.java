package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the Android support library's android.support.v4.content.FileProvider: builds
 * the content uri of a file under the app's files or cache folder,
 * {@code content://<authority>/files/<path in files folder>}, and, declared as a provider in the
 * manifest, serves those files to the apps the uri is granted to (a camera writes its photo there).
 */
public class FileProvider extends ContentProvider {

    /**
     * The roots are fixed to files and cache; the support library reads them from the provider's
     * paths XML.
     */
    private static final String[] NAMES = {"files", "cache"};

    public static Uri getUriForFile(Context context, String authority, File file) {
        File[] roots = roots(context);
        try {
            String path = file.getCanonicalPath();
            for (int i = 0; i < roots.length; i++) {
                String root = roots[i].getCanonicalPath();
                if (path.startsWith(root + "/")) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .encodedPath(NAMES[i] + "/" + Uri.encode(path.substring(root.length() + 1), "/"))
                            .build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private static File[] roots(Context context) {
        return new File[]{context.getFilesDir(), context.getCacheDir()};
    }

    /** The file a uri of getUriForFile names; a path that leaves its root is refused. */
    private File getFileForUri(Uri uri) {
        String path = uri.getPath();
        int slash = path.indexOf('/', 1);
        for (int i = 0; slash > 0 && i < NAMES.length; i++) {
            if (path.substring(1, slash).equals(NAMES[i])) {
                try {
                    File root = roots(getContext())[i].getCanonicalFile();
                    File file = new File(root, path.substring(slash + 1)).getCanonicalFile();
                    if (file.getPath().startsWith(root.getPath() + "/")) {
                        return file;
                    }
                } catch (IOException e) {
                    break;
                }
            }
        }
        throw new SecurityException("Failed to find configured root that contains " + uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** Display name and size of the file, the columns a receiving app asks for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        // The projection is ignored and both columns always come back; the support library returns
        // only the columns asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFileForUri(uri).getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getFileForUri(uri).delete() ? 1 : 0;
    }
}
