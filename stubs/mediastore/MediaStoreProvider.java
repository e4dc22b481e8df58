// Stand-in for Android's media store provider (authority "media"): lists the images under the
// folder in system property "media.photos" (default: external storage) for EXTERNAL_CONTENT_URI.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] ALL_COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!IMAGES.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (selection != null) {
            throw new UnsupportedOperationException("selection is not supported: " + selection);
        }
        String[] columns = projection == null ? ALL_COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> images = images();
        for (int i = 0; i < images.size(); i++) {
            File image = images.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = value(columns[c], i + 1, image);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, long id, File image) {
        switch (column) {
            case MediaStore.Images.Media._ID: return id;
            case MediaStore.Images.Media.DATA: return image.getAbsolutePath();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: return image.getParentFile().getName();
            case MediaStore.Images.Media.DISPLAY_NAME: return image.getName();
            case MediaStore.Images.Media.MIME_TYPE: return mimeType(image);
            default: throw new IllegalArgumentException("Unknown column: " + column);
        }
    }

    /** The collection's type; single images are not served. */
    @Override
    public String getType(Uri uri) {
        return IMAGES.equals(uri) ? "vnd.android.cursor.dir/image" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert is not supported: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not supported: " + uri);
    }

    private static String mimeType(File image) {
        return image.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
    }

    /** All .jpg/.jpeg/.png files under the folder, recursively, sorted by path. */
    private static List<File> images() {
        String folder = System.getProperty("media.photos", Environment.getExternalStorageDirectory().getPath());
        List<File> result = new ArrayList<>();
        collect(new File(folder), result);
        return result;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(f);
            }
        }
    }
}
