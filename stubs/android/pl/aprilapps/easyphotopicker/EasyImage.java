// Stand-in for EasyImage (pl.aprilapps:easyimage), which no registry here serves. It opens the
// system picker (ACTION_GET_CONTENT, image/*) for a result, keeping the caller's type in its own
// request code, and on that result copies each picked content Uri (the data Uri, or the clip data
// when several were picked) into a file under the cache dir, in the configured folder, and hands
// the files to the callback.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the library only as far as a gallery pick. openChooserWithGallery offers no camera,
 * unlike the library's chooser, so GALLERY is the one ImageSource ever reported.
 */
public class EasyImage {

    // Request codes of the picker are REQUEST_GALLERY plus the caller's type (0..255).
    public static final int REQUEST_GALLERY = 0x7600;

    private static final String PREFERENCES = "easyimage";
    private static final String KEY_FOLDER = "folder";
    private static final String KEY_MULTIPLE = "multiple";

    public enum ImageSource {
        GALLERY
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_TITLE, chooserTitle);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, preferences(activity).getBoolean(KEY_MULTIPLE, false));
        activity.startActivityForResult(intent, REQUEST_GALLERY + (type & 0xff));
    }

    /**
     * A cancelled or empty result, or one where every copy failed, never reaches the callback, and
     * failed copies are only logged and skipped. The library's DefaultCallback also has onCanceled
     * and onImagePickerError hooks for these cases, which this stub lacks.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        if ((requestCode & ~0xff) != REQUEST_GALLERY || resultCode != Activity.RESULT_OK || data == null)
            return;
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++)
                uris.add(clipData.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        File folder = new File(activity.getCacheDir(), preferences(activity).getString(KEY_FOLDER, "EasyImage"));
        folder.mkdirs();
        List<File> files = new ArrayList<>();
        for (Uri uri : uris) {
            try {
                files.add(copy(activity, uri, folder));
            } catch (IOException e) {
                Log.e("EasyImage", "Could not copy " + uri, e);
            }
        }
        if (!files.isEmpty())
            callback.onImagesPicked(files, ImageSource.GALLERY, requestCode & 0xff);
    }

    private static File copy(Context context, Uri uri, File folder) throws IOException {
        File file = File.createTempFile("picked", ".jpg", folder);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("No content");
        try (InputStream input = in; OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1)
                output.write(buffer, 0, count);
        }
        return file;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static class Configuration {

        private final Context mContext;

        private Configuration(Context context) {
            mContext = context;
        }

        public Configuration setImagesFolderName(String folderName) {
            preferences(mContext).edit().putString(KEY_FOLDER, folderName).apply();
            return this;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
            preferences(mContext).edit().putBoolean(KEY_MULTIPLE, allowMultiple).apply();
            return this;
        }
    }
}
