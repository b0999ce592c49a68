/*
 * Tests MediaSelectActivity_: it asks for permissions, opens a picker, refuses a damaged file and
 * forwards a good one to ProcessActivity_. The helpers here are static so other tests can call
 * them. MediaRows stands in as the device's media store, store lists a file in it, pickIn plays
 * the picker and hands its result back, and answer replies to the permission request. pick chains
 * granting permissions, launching the screen and picking a file, and returns the intent for
 * ProcessActivity_. Each step reads the started intents from the shadow activity in the order the
 * screen queued them.
 */
package com.solrotra.zcam;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.ui.MediaSelectActivity_;
import com.solrotra.zcam.ui.ProcessActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MediaSelectActivity asks for permissions, opens the picker and forwards the pick. */
@RunWith(RobolectricTestRunner.class)
public class PickMediaTest {

    /**
     * answer returns a result for each of these three permissions, in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The device's media store: a file path per row. (Robolectric's own fake answers ExifInterface's
     * look-up of any file with its latest file, so it is replaced.)
     */
    static class MediaRows extends ContentProvider {
        /**
         * Kept in a static field so tests and helpers share one store. get builds a new one when
         * the application differs, since each Robolectric test runs with its own application and a
         * store from an earlier test would point at the wrong one.
         */
        static MediaRows rows;
        final List<Uri> uris = new ArrayList<>();
        final List<String> paths = new ArrayList<>();

        static MediaRows get() {
            if (rows == null || rows.getContext() != RuntimeEnvironment.getApplication()) {
                rows = new MediaRows();
                ProviderInfo info = new ProviderInfo();
                info.authority = MediaStore.AUTHORITY;
                rows.attachInfo(RuntimeEnvironment.getApplication(), info);
                // Registering under the MediaStore authority routes every media store call in this
                // test to these rows.
                ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, rows);
            }
            return rows;
        }

        Uri add(Uri table, String path) {
            // Ids are one-based positions: the first add gets table/1 and the second table/2. A
            // Uri and its path always share the same index in the two lists.
            uris.add(ContentUris.withAppendedId(table, uris.size() + 1));
            paths.add(path);
            return uris.get(uris.size() - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Rows are returned newest first, and a row matches when its Uri starts with the
            // queried Uri. Only the DATA column is returned, whatever projection is asked for.
            for (int i = uris.size() - 1; i >= 0; i--) {
                if (uris.get(i).toString().startsWith(uri.toString())) cursor.addRow(new Object[]{paths.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri table, ContentValues values) {
            // The new row points at "media" plus the row count in the cache directory. No file is
            // created at that path here.
            return add(table, new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + uris.size()).getPath());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A Uri that was never added fails the way a missing file would, instead of with an
            // index error.
            if (!uris.contains(uri)) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(paths.get(uris.indexOf(uri))), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Expects the file path as the first selection argument. It removes the matching Uri
            // and path together so the two lists stay aligned, and returns 1 if a row was removed
            // and 0 if none matched.
            int i = paths.indexOf(args[0]);
            if (i >= 0) uris.remove(i);
            return paths.remove(args[0]) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lists the file in the device's media store, as a camera would; its path. */
    static String store(File file, boolean video) {
        // A video goes in the video table and anything else in the images table, so queries on
        // either table find only their own kind.
        MediaRows.get().add(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.getPath());
        return file.getPath();
    }

    /** The picker opened by MediaSelectActivity lists the media store; the user taps the file. */
    static void pickIn(ShadowActivity select, Intent opened, String path) {
        String label = new File(path).getName();
        Activity picker = Host.launch(opened);
        // The picker's content is taken to be a single ListView.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        while (!list.getAdapter().getItem(position).toString().endsWith(label)) position++;
        list.performItemClick(null, position, 0);
        // The picker's result code and data are handed back to the select screen as the answer to
        // the intent that opened the picker.
        select.receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The intent for ProcessActivity when the user picks this file (permissions held). */
    static Intent pick(String path) {
        Application app = RuntimeEnvironment.getApplication();
        // With permissions already held, no permission request is made, so the screen's first
        // started-for-result intent is the picker.
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity activity = Host.launch(new Intent(app, MediaSelectActivity_.class));
        ShadowActivity select = shadowOf(activity);
        pickIn(select, select.getNextStartedActivityForResult().intent, path);
        return started(select, ProcessActivity_.class);
    }

    /** The last intent the screen started for that activity, or null; the others are dropped. */
    static Intent started(ShadowActivity screen, Class<?> activity) {
        Intent last = null;
        // Drains every queued started intent and keeps the last one aimed at the class. Anything
        // else is dropped, so a later call sees only intents started after this one.
        for (Intent i = screen.getNextStartedActivity(); i != null; i = screen.getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) last = i;
        }
        return last;
    }

    /** The user answers the permission request the screen made. */
    static void answer(ShadowActivity select, int result) {
        ShadowActivity.IntentForResult ask = select.getNextStartedActivityForResult();
        // This is the platform's permission-request action. Anything else here means the screen
        // asked for something other than permissions.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        // A grant is also recorded on the application, so later permission checks agree with the
        // answer given.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // One result per entry in PERMISSIONS, with every permission getting the same answer.
        select.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result, result}));
    }

    /** The text of the last dialog shown, or null. */
    static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet.
        return dialog == null ? null : dialog.getContentView().getText().toString();
    }

    /** The user taps the positive button of the last dialog. */
    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void permissionsAskedThenDamagedImageRefusedThenImageSentToProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Host.launch(new Intent(app, MediaSelectActivity_.class));
        ShadowActivity select = shadowOf(activity);
        // Without permissions, the picker intent is queued first and the permission request
        // second. The picker is kept here for use after permissions are granted.
        ShadowActivity.IntentForResult picker = select.getNextStartedActivityForResult();
        answer(select, PackageManager.PERMISSION_GRANTED);
        Host.idle(100);
        // Once permissions are granted, the screen stays open and waits for the pick.
        assertFalse(activity.isFinishing());

        // With invalid data disallowed, decoding the three bytes written below fails the way it
        // would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // the device's decoder refuses what is no image
        File broken = File.createTempFile("broken", ".jpg", app.getCacheDir());
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        File damaged = new File(store(broken, false));
        pickIn(select, picker.intent, damaged.getPath());
        assertEquals("文件已损坏", dialogText());
        // A refused file is both deleted from disk and removed from the media store through
        // MediaRows.delete.
        assertFalse(damaged.exists() || MediaRows.get().paths.contains(damaged.getPath()));
        assertNull(started(select, ProcessActivity_.class));
        confirm();

        String photo = store(Fixtures.jpeg(31.2304, 121.4737), false);
        // After the dialog is confirmed, the screen opens the picker again, so the next
        // started-for-result intent is a new picker.
        pickIn(select, select.getNextStartedActivityForResult().intent, photo);
        Intent process = started(select, ProcessActivity_.class);
        assertEquals(photo, process.getStringExtra("path"));
        // The forwarded intent carries the picked file's path along with "image" as its media
        // type.
        assertEquals("image", process.getStringExtra("mediatype"));
    }

    @Test
    public void backFromThePickerOrDeniedPermissionsClose() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity back = Host.launch(new Intent(app, MediaSelectActivity_.class));
        // The picker is cancelled with no data at all, and the screen finishes.
        shadowOf(back).receiveResult(shadowOf(back).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(back.isFinishing());
        Activity noType = Host.launch(new Intent(app, MediaSelectActivity_.class)); // an answer that names no type
        // The picker is cancelled with an empty intent that carries no type. The screen still
        // finishes, and ProcessActivity_ is never started.
        shadowOf(noType).receiveResult(shadowOf(noType).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(noType.isFinishing());
        assertNull(started(shadowOf(noType), ProcessActivity_.class));

        shadowOf(app).denyPermissions(PERMISSIONS);
        Activity denied = Host.launch(new Intent(app, MediaSelectActivity_.class));
        ShadowActivity select = shadowOf(denied);
        // The picker intent queued first is dropped, so the permission request comes next for
        // answer.
        select.getNextStartedActivityForResult();
        answer(select, PackageManager.PERMISSION_DENIED);
        Host.idle(100);
        // After permissions are denied, the screen finishes instead of waiting for a pick.
        assertTrue(denied.isFinishing());
    }
}
