/*
 * Full-screen activity without a title that opens the media picker from the mediaselect library
 * and forwards the chosen file to ProcessActivity_. It requests camera and storage permissions and
 * closes if the request returns false. bShow and bSelected make onResume open the picker once per
 * visit: after a file is forwarded, coming back from ProcessActivity_ opens the picker again. An
 * image is first checked with a bounds-only decode; if that fails, a dialog is shown, the file is
 * deleted, and the dialog's button reopens the picker.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Window;

import com.github.hyr0318.mediaselect_library.ui.Photo;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.solrotra.zcam.R;
import com.solrotra.zcam.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_mediaselect)
@Fullscreen
@WindowFeature(Window.FEATURE_NO_TITLE)
public class MediaSelectActivity extends Activity {

    public static final String TAG = "MainActivity";
    /**
     * Replaced by the picker's result list and passed back in whenever the picker is reopened.
     */
    List<Photo> mediaList = new ArrayList<>();
    /**
     * Read from MEDIA_SELECT_TYPE: 0 sends the file through checkImage, any other value except -1
     * sends it on as video.
     */
    int mediaType = 0;
    boolean bShow = false;
    boolean bSelected = false;

    @AfterViews
    void initAll()
    {
        RxPermissions.getInstance(MediaSelectActivity.this)
                .request(android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (!granted) {
                        finish();
                    }
                });
    }

    /**
     * Example: the first resume opens the picker and sets bShow. A pick sets bSelected before the
     * next resume, which resets both flags without reopening. Returning from ProcessActivity_ then
     * finds bShow false and opens the picker again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!bShow)
        {
            com.github.hyr0318.mediaselect_library.ui.MediaSelectActivity.openActivity(this,1,mediaList,3002);
            bShow = true;
        }
        if (bSelected)
        {
            bShow = false;
            bSelected = false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"requestCode: " + requestCode + ", resultCode: " + resultCode);
        // 3002 is the request code given to openActivity here and in checkImage.
        if (requestCode == 3002) {
            if (data !=null) {
                // -1 is the default when the extra is absent, and the activity then closes.
                mediaType = data.getIntExtra("MEDIA_SELECT_TYPE",-1);
                if (mediaType == -1) {
                    finish();
                    return;
                }
                mediaList = data.getParcelableArrayListExtra("RESULT_LIST");
                // Only the first selected entry is used.
                Photo photo = mediaList.get(0);
                String filePath = photo.getPath();
                Log.d(TAG,"Select: " + filePath);
                // strExt is only logged. For a path with no dot, lastIndexOf gives -1 and strExt
                // is the whole path.
                String strExt = filePath.substring(filePath.lastIndexOf('.') + 1);
                Log.d(TAG,"strExt: " + strExt);

                if (mediaType == 0)
                    checkImage(filePath);
                else {
                    Intent intent = new Intent(this, ProcessActivity_.class);
                    intent.putExtra("path",filePath);
                    intent.putExtra("mediatype","video");
                    startActivity(intent);
                    bSelected = true;
                }
            }
            else
                finish();
        }
        // The base handler runs after this code for every request code, unless no type came back.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkImage(String filePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header for the size without decoding pixels; a failed decode leaves
        // outWidth and outHeight at -1.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(filePath, options);

        if (options.outWidth == -1 || options.outHeight == -1)
        {
            Utils.showMaterialDialog(this, "文件已损坏", (dialog, which) ->
            {
                // Reopens the picker when the dialog's button is pressed and marks it as shown so
                // onResume does not open a second one.
                com.github.hyr0318.mediaselect_library.ui.MediaSelectActivity.openActivity(MediaSelectActivity.this,1,mediaList,3002);
                bShow = true;
            });
            // The file is deleted right after the dialog is shown, without waiting for the button.
            Utils.deleteImage(this, filePath);
        }
        else
        {
            Intent intent = new Intent(this, ProcessActivity_.class);
            intent.putExtra("path", filePath);
            intent.putExtra("mediatype","image");
            startActivity(intent);
            bSelected = true;
        }
    }
}
