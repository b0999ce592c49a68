/*
 * Static helpers shared by the screens: media file naming, gallery registration, copying, hashing,
 * sizing and deleting files, image downscaling, EXIF rotation, video thumbnails, network and login
 * checks, and dialogs. Most file and media helpers log an IOException or a similar failure and
 * return null, zero or nothing instead of throwing. zipImageFile is the exception and propagates
 * IOException. showShareDialog wires BottomBar's two share buttons to shareToWX, which takes a
 * video's thumbnail through getVideoThumbnail.
 */
package com.solrotra.zcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.solrotra.zcam.ui.LoginActivity_;
import com.solrotra.zcam.widget.BottomBar;
import com.solrotra.zcam.wxapi.WXAPIWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class Utils {
    public static final String TAG = "Utils";

    /**
     * Upper bound in pixels on the longer side of the image written by zipImageFile.
     */
    private static final int MAX_IMAGE_SIDE = 1280;

    private Utils() {
    }

    /**
     * Inserts id unchanged into a fixed remote JPEG location; downloadImg fetches through it.
     */
    public static String getImagePath(String id) {
        return "http://www.styles.example/styleimages8092/" + id + ".jpg";
    }

    /**
     * A new, not yet existing file in the public Movies (video) or Pictures folder.
     */
    public static String getOutputMediaFilePath(boolean isVideo) {
        File dir = Environment.getExternalStoragePublicDirectory(
                isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Millisecond timestamp in US digits, e.g. a video at 14:03:07.250 gets
        // VID_<date>_140307_250.mp4; two calls in the same millisecond yield the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, (isVideo ? "VID_" : "IMG_") + timeStamp + (isVideo ? ".mp4" : ".jpg"))
                .getAbsolutePath();
    }

    /**
     * Asks the media scanner to add the saved file to the gallery; an image's row then gets the
     * rotation degree.
     */
    public static void broadcastFile(Context context, File file, int degree, boolean isVideo) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{isVideo ? "video/mp4" : "image/jpeg"}, (path, uri) -> {
                    // uri is null when the scan fails, and videos get no orientation; only a
                    // scanned image's row is updated.
                    if (!isVideo && uri != null) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.ORIENTATION, degree);
                        context.getContentResolver().update(uri, values, null, null);
                    }
                });
    }

    public static void fileChannelCopy(File s, File t) {
        try (FileInputStream fi = new FileInputStream(s);
             FileOutputStream fo = new FileOutputStream(t)) {
            FileChannel in = fi.getChannel();
            // Copies the whole source in one transferTo call; an I/O error is only logged, so the
            // caller cannot tell that a copy failed.
            in.transferTo(0, in.size(), fo.getChannel());
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * 32 lower-case hex digits, or null when the file cannot be read.
     */
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads 8 KB at a time, so large videos are hashed without loading them whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x on a byte prints two digits even for negatives: 0x0A gives 0a and -1 gives
                // ff, so 16 digest bytes make 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable directory, so those contribute
        // 0; passing a file itself yields 0, not its length.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    public static String getFormatSize(long size) {
        // Steps by 1024: 500 gives 500B, 1536 gives 1.50KB and 1048576 gives 1.00MB.
        double kb = size / 1024.0;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", gb);
    }

    /**
     * Deletes everything below filePath, and filePath itself when deleteThisPath is set.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are removed first, depth first, because a directory must be empty
                // before File.delete can remove it.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        // With deleteThisPath false the root survives, emptied; a plain file passed with false is
        // left untouched.
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * Removes the image's MediaStore row and the file. Android 10+ refuses to remove another
     * app's row with a SecurityException; that is only logged.
     */
    public static void deleteImage(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (SecurityException e) {
            Log.d(TAG, e.toString());
        }
        // The file is deleted whether or not the MediaStore row could be removed.
        new File(path).delete();
    }

    /**
     * Blocks until the image of mediaid is downloaded (or found in Glide's cache); returns its
     * local path, or null on failure.
     */
    public static String downloadImg(Context context, String mediaid) {
        try {
            // downloadOnly at original size keeps the full-resolution file in Glide's disk cache;
            // the returned path points into that cache.
            File file = Glide.with(context).load(getImagePath(mediaid))
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            return file.getAbsolutePath();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; normal, missing, flipped or transposed
            // orientations and unreadable files all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
        return degree;
    }

    /**
     * Writes a JPEG copy of the image whose longer side is at most MAX_IMAGE_SIDE.
     */
    public static void zipImageFile(String inputPath, String outputPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputPath, options);
        int sampleSize = 1;
        // Doubles the power-of-two sample while the halved image still reaches the limit, so the
        // decoded side stays at least 1280: for 4000x3000, 4000/4 is 1000, so the loop stops at 2
        // and decodes about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(inputPath, options);
        // Finishes the reduction exactly: 2000x1500 scales by 0.64 to 1280x960, while smaller
        // images keep scale 1 and are only re-encoded.
        float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            // Re-encodes as JPEG at quality 90, whatever the input format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        bitmap.recycle();
    }

    /**
     * The first frame of the video, or null when it cannot be read.
     */
    public static Bitmap getVideoThumbnail(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            Log.d(TAG, e.toString());
        } finally {
            try {
                // Release runs even when reading fails; its own errors are only logged, so a frame
                // already obtained is still returned.
                retriever.release();
            } catch (IOException | RuntimeException e) {
                Log.d(TAG, e.toString());
            }
        }
        return bitmap;
    }

    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is null, which counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when logged in; otherwise opens the login screen and returns false.
     */
    public static boolean checkLogin(Context context) {
        // Login state comes only from the static ShareProperty.bLogin flag.
        if (ShareProperty.bLogin) {
            return true;
        }
        context.startActivity(new Intent(context, LoginActivity_.class));
        return false;
    }

    public static void showMaterialDialog(Context context, String msg, MaterialDialog.SingleButtonCallback onPositive) {
        // Not cancelable and with one button, so the dialog stays until the user confirms and
        // onPositive runs.
        new MaterialDialog.Builder(context).cancelable(false)
                .backgroundColor(Color.WHITE)
                .title("提示")
                .titleColor(Color.BLACK)
                .content(msg)
                .contentColor(Color.BLACK)
                .positiveText("确定")
                .onPositive(onPositive)
                .show();
    }

    public static void showLoginDialog(Context context, String msg, MaterialDialog.SingleButtonCallback onPositive) {
        // Cancelable, and the negative button has no callback, so declining only closes the
        // dialog.
        new MaterialDialog.Builder(context)
                .backgroundColor(Color.WHITE)
                .title("提示")
                .titleColor(Color.BLACK)
                .content(msg)
                .contentColor(Color.BLACK)
                .positiveText("登陆")
                .negativeText("取消")
                .onPositive(onPositive)
                .show();
    }

    public static void showSccessDialog(FragmentActivity activity, String msg) {
        // BottomBar is shown through the activity's support FragmentManager; the type constant
        // selects its content.
        BottomBar.create(activity.getSupportFragmentManager()).setType(BottomBar.SUCCESS).setContent(msg).show();
    }

    public static void showFailDialog(FragmentActivity activity, String msg) {
        BottomBar.create(activity.getSupportFragmentManager()).setType(BottomBar.FAIL).setContent(msg).show();
    }

    public static void showGotoDiscoveryDialog(FragmentActivity activity) {
        BottomBar.create(activity.getSupportFragmentManager()).setType(BottomBar.GOTODISCOVERY).show();
    }

    /**
     * For an image, path is the local file. For a video, path is its URL and mediaid the local copy,
     * which gives the thumbnail. WeChat scene 0 is a chat, 1 is moments.
     */
    public static void showShareDialog(FragmentActivity activity, String path, String mediaid, boolean isVideo, boolean bPhotoWall) {
        // bPhotoWall chooses BottomBar.SHARE over SHARE2; both listeners call shareToWX with the
        // same media and differ only in scene.
        BottomBar.create(activity.getSupportFragmentManager())
                .setType(bPhotoWall ? BottomBar.SHARE : BottomBar.SHARE2)
                .setShareListener(v -> shareToWX(path, mediaid, isVideo, 0),
                        v -> shareToWX(path, mediaid, isVideo, 1))
                .show();
    }

    private static void shareToWX(String path, String mediaid, boolean isVideo, int scene) {
        if (isVideo) {
            // The thumbnail is decoded from the local copy named by mediaid; when it cannot be
            // read, null is passed on.
            WXAPIWrapper.getIstance().shareVideo(path, getVideoThumbnail(mediaid), scene);
        } else {
            WXAPIWrapper.getIstance().shareImage(path, scene);
        }
    }
}
