// Small stand-in for pl.aprilapps.easyphotopicker.EasyImage of the EasyImage library (not served by
// any reachable registry). Only the members the app calls: openChooserWithGallery,
// handleActivityResult, lastlyTakenButCanceledPhoto and ImageSource.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts a chooser that offers the gallery and the camera, and turns its result into a local file.
 *
 * Request codes: every chooser is started with the one request code {@link #REQ_PICK_PICTURE_FROM_CHOOSER},
 * which stays clear of the app's own codes (101, 102, 201 to 204). The caller's type int (201, 202,
 * 204, ...) and the file given to the camera are kept in private preferences until the result
 * comes back, and every callback gets that type. Results with any other request code are ignored,
 * so handleActivityResult can be called from every onActivityResult.
 *
 * The camera writes into cacheDir/EasyImage/, passed as a FileProvider URI with the authority
 * "&lt;package&gt;.fileprovider" (the provider's paths must cover cache-path "EasyImage/"); a file://
 * URI is used when the provider does not cover it. A gallery pick is copied into the same folder.
 */
public class EasyImage {

    private static final String TAG = "EasyImage";

    /** The request code of every chooser this class starts. */
    public static final int REQ_PICK_PICTURE_FROM_CHOOSER = 0x3A01;

    private static final String FOLDER_NAME = "EasyImage";
    private static final String PREFS_NAME = "pl.aprilapps.easyphotopicker";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_FILE = "camera_file";
    private static final String KEY_CAMERA_URI = "camera_uri";

    public enum ImageSource {
        GALLERY, CAMERA
    }

    // The app hands one gallery result to handleActivityResult twice (activity, then fragment).
    // The same result Intent gets the same copy instead of a second one.
    private static Intent lastGalleryData;
    private static File lastGalleryFile;

    /**
     * Starts a chooser with the gallery (ACTION_PICK on the images) and the camera
     * (ACTION_IMAGE_CAPTURE with an output file) for a result on the activity.
     */
    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        try {
            File cameraFile = newCameraFile(activity);
            Uri cameraUri = uriForFile(activity, cameraFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            cameraIntent.setClipData(ClipData.newRawUri("", cameraUri));
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantToCameraApps(activity, cameraIntent, cameraUri);

            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");

            Intent chooser = Intent.createChooser(galleryIntent, chooserTitle);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});

            prefs(activity).edit()
                    .putInt(KEY_TYPE, type)
                    .putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath())
                    .putString(KEY_CAMERA_URI, cameraUri.toString())
                    .commit();

            activity.startActivityForResult(chooser, REQ_PICK_PICTURE_FROM_CHOOSER);
        } catch (Exception e) {
            Log.e(TAG, "Could not start the picture chooser: " + e.getMessage());
        }
    }

    /**
     * Hands the result of a chooser started here to the callbacks: a gallery pick as a copy in the
     * cache folder, a camera shot as the file given to the camera. Other request codes are ignored.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        if (requestCode != REQ_PICK_PICTURE_FROM_CHOOSER || activity == null || callbacks == null) return;

        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        String cameraUri = prefs.getString(KEY_CAMERA_URI, null);
        File cameraFile = storedCameraFile(activity);

        // The camera answers with no data, or with its own output URI; anything else is a pick.
        boolean fromGallery = data != null && data.getData() != null
                && !data.getData().toString().equals(cameraUri);

        if (resultCode != Activity.RESULT_OK) {
            boolean cameraLeftFile = !fromGallery && cameraFile != null && cameraFile.exists();
            callbacks.onCanceled(cameraLeftFile ? ImageSource.CAMERA : ImageSource.GALLERY, type);
            return;
        }

        if (fromGallery) {
            File picked;
            if (data == lastGalleryData && lastGalleryFile != null && lastGalleryFile.exists()) {
                picked = lastGalleryFile;
            } else {
                try {
                    picked = copyToCache(activity, data.getData());
                } catch (Exception e) {
                    callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
                    return;
                }
                lastGalleryData = data;
                lastGalleryFile = picked;
            }
            callbacks.onImagePicked(picked, ImageSource.GALLERY, type);
        } else {
            if (cameraFile == null || !cameraFile.exists() || cameraFile.length() == 0) {
                callbacks.onImagePickerError(new FileNotFoundException("The camera wrote no picture to " + cameraFile),
                        ImageSource.CAMERA, type);
                return;
            }
            callbacks.onImagePicked(cameraFile, ImageSource.CAMERA, type);
        }
    }

    /** The file given to the camera by the last chooser, or null if the camera left none. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        File file = storedCameraFile(context);
        return (file != null && file.exists()) ? file : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static File storedCameraFile(Context context) {
        String path = prefs(context).getString(KEY_CAMERA_FILE, null);
        return path == null ? null : new File(path);
    }

    private static File folder(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), FOLDER_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        return dir;
    }

    private static File newCameraFile(Context context) throws IOException {
        return new File(folder(context), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    private static Uri uriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            // No provider, or its paths do not cover the folder.
            Log.w(TAG, "FileProvider does not cover " + file + ", using a file URI: " + e.getMessage());
            return Uri.fromFile(file);
        }
    }

    private static void grantToCameraApps(Context context, Intent cameraIntent, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return;
        List<ResolveInfo> cameras = context.getPackageManager()
                .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (cameras == null) return;
        for (ResolveInfo info : cameras) {
            context.grantUriPermission(info.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /** Copies the picked content into a new file in the cache folder, keeping its extension. */
    private static File copyToCache(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        File target = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", extensionOf(resolver, uri), folder(context));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) throw new FileNotFoundException("No content for " + uri);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException e) {
            target.delete();
            throw e;
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
            if (out != null) try { out.close(); } catch (IOException ignored) { }
        }
        return target;
    }

    /** ".png" etc. from the display name, else from the MIME type, else ".jpg". */
    private static String extensionOf(ContentResolver resolver, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            name = uri.getLastPathSegment();
        } else {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot < name.length() - 1) return name.substring(dot);
        }
        String mime = null;
        try { mime = resolver.getType(uri); } catch (Exception ignored) { }
        String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        return ext == null ? ".jpg" : "." + ext;
    }
}
