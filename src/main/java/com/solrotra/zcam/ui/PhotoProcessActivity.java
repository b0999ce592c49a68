/*
 * Shows one photo passed in through the "path" intent extra, fetches a template list in the
 * background to fill a horizontal filter bar, and on a tap sends the photo through a remote
 * processing service and displays the result. Blocking network work runs in @Background methods,
 * which hand results back to @UiThread methods. Each tap follows the same chain: upload the photo
 * once and cache the returned tagid, request processing with the chosen template's mediaid,
 * download the result file, then call updateImage. The bWorking flag, the dimming mask and the
 * disabled list keep a single request in flight, while bProcSuccess decides whether the save and
 * share controls show. Save and share both read sharephotoPath, which names the original photo
 * until a processed file has been downloaded.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.Template;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.Installation;
import com.solrotra.zcam.utils.Utils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

@Fullscreen
@EActivity(R.layout.activity_image_process)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class PhotoProcessActivity extends Activity {

    @ViewById
    HListView refimages;

    @ViewById
    ImageView image;

    @ViewById
    ImageView save;

    @ViewById
    TextView savelabel;

    @ViewById
    LinearLayout shareBar;

    @ViewById
    CircularProgressView progress;

    // @ViewById without a value finds each view by an id matching the field name, so renaming a
    // field requires renaming the layout id too.
    @ViewById
    FrameLayout photoview_top, image_erea;

    @ViewById
    FrameLayout mask;

    // photoPath is what gets uploaded; processedPhotoPath is the result URL; sharephotoPath is the
    // local file used by save and share.
    private String photoPath = "",
            processedPhotoPath = "",
            sharephotoPath = "";
    private Drawable lastDrawable = null;
    // bUploaded and tagid cache the upload, so every later filter on the same photo reuses the
    // server's tagid instead of sending the photo again; showPic resets both.
    private boolean bUploaded = false;
    private String tagid = "";
    // True once a processed image is shown; onResume uses it to decide whether the save and share
    // controls are visible.
    private boolean bProcSuccess = false;
    private int screenWidth;
    // Written and read only on the main thread: set when a request starts, cleared in updateImage,
    // and checked to ignore taps in between.
    boolean bWorking = false;

    // Filled by the background template fetch and handed to the adapter as the same list object.
    private List<FilterEffect> filters = new ArrayList<FilterEffect>();

    @AfterViews
    void initAll() {
        // Makes the image area a square whose side equals the screen width, with a top margin
        // equal to the top bar's layout height.
        Point pt = new Point();
        getWindowManager().getDefaultDisplay().getSize(pt);
        screenWidth = pt.x;

        ViewGroup.LayoutParams lp = photoview_top.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        params.setMargins(0, lp.height, 0, 0);

        image_erea.setLayoutParams(params);

        // The mask stays hidden until a filter request starts; at 0.9 alpha it almost fully covers
        // the image while a request runs.
        mask.setAlpha(0.9f);
        mask.setVisibility(View.GONE);

        // The image load and the template fetch start together; neither waits for the other.
        Intent it = getIntent();
        String path = it.getStringExtra("path");
        showPic(path);
        getTemplateListAsync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    // Each share button passes a platform name string to showShare with the content editor
    // enabled.
    @Click(R.id.share_wechat_moments)
    void clickedShareQQ() {
        showShare(this, "QQ", true);
    }

    @Click(R.id.share_zone)
    void clickedShareQZone() {
        showShare(this, "QZone", true);
    }

    @Click(R.id.share_wechat)
    void clickedShareWechat() {
        showShare(this, "Wechat", true);
    }

    @Click(R.id.share_moments)
    void clickedShareWechatMoments() {
        showShare(this, "WechatMoments", true);
    }

    // Rebuilds the visibility of the share bar and save controls from bProcSuccess each time the
    // activity comes to the foreground.
    @Override
    protected void onResume() {
        super.onResume();
        if (bProcSuccess) {
            shareBar.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);
            savelabel.setVisibility(View.VISIBLE);
        } else {
            shareBar.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            savelabel.setVisibility(View.GONE);
        }
    }

    // Resets the upload cache so a new photo is uploaded on the next filter tap, and points both
    // photo paths at it; the drawable is set once Glide delivers the screen-width square crop.
    private void showPic(String path) {
        bUploaded = false;
        tagid = "";
        photoPath = path;
        sharephotoPath = path;
        Glide.with(this).load(path)
                .centerCrop()
                .override(screenWidth, screenWidth)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        lastDrawable = resource;
                        image.setImageDrawable(lastDrawable);
                    }
                });
    }

    @Click({R.id.back_button, R.id.back_text})
    void clickedBack() {
        finish();
    }

    @Click({R.id.save_button, R.id.save_button_label})
    void clickedSave() {
        // Copies whichever file sharephotoPath names (the original, or the downloaded result after
        // a successful request) to a new output path, then reads an orientation from the copy and
        // passes both to Utils.broadcastFile.
        String path = Utils.getOutputMediaFilePath(false);
        File oldfile = new File(sharephotoPath);
        File newfile = new File(path);
        Utils.fileChannelCopy(oldfile, newfile);
        int orientation = Utils.readPictureDegree(path);
        Utils.broadcastFile(this, newfile, orientation, false);
        Toast.makeText(this, "保存到: " + path, Toast.LENGTH_SHORT).show();
    }


    @Background
    void getTemplateListAsync() {
        // Runs on a worker thread because the service call blocks; a null list leaves filters
        // empty, but the bar is still built.
        List<Template> templatelist = AICloudService.getInstance().getTemplateList();
        if (templatelist != null) {
            for (int i = 0; i < templatelist.size(); i++) {
                Template template = templatelist.get(i);
                //根据mediaid请求服务器上事先生成好的缩略图
                String url = "http://www.neuralcam.example:8092/images/neural/" + template.getMediaid() + ".jpg";
                filters.add(new FilterEffect(template, url));
            }
        }
        //显示UI
        initFilterToolBar();
    }

    @UiThread
    void initFilterToolBar() {
        // Clears the adapter before setting a new one over the shared filters list.
        refimages.setAdapter(null);
        final FilterAdapter adapter = new FilterAdapter(this, filters);
        refimages.setAdapter(adapter);
        refimages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // The tapped position is stored even while a request runs, but a new request
                // starts only when bWorking is false.
                if (adapter.getSelectFilter() != position) {
                    adapter.setSelectFilter(position);
                }
                // The template's mediaid is the mode string sent to the processing call.
                String mode = filters.get(position).getTemplate().getMediaid();
                if (!bWorking) {
                    // Locks the UI for one request: the mask is raised and shown, the list
                    // disabled, the save and share controls hidden and the previous result path
                    // cleared before the background chain starts.
                    mask.bringToFront();
                    mask.setVisibility(View.VISIBLE);
                    bWorking = true;
                    refimages.setEnabled(false);
                    bProcSuccess = false;
                    shareBar.setVisibility(View.GONE);
                    save.setVisibility(View.GONE);
                    savelabel.setVisibility(View.GONE);
                    processedPhotoPath = "";
                    imageProcAsync(mode);
                }
            }
        });
    }

    // Runs the whole upload, process and download sequence off the main thread.
    @Background
    void imageProcAsync(String mode) {
        postImageProcRequest(photoPath, mode);
    }

    @UiThread
    void updateImage(String path) {
        // An empty path signals a failure anywhere in the chain. In both outcomes the mask is
        // hidden, bWorking is cleared and the list is re-enabled, so the next tap can start a
        // request.
        if ("".equals(path)) {
            Toast.makeText(this, "图片处理失败！", Toast.LENGTH_SHORT).show();
        } else {
            // Loads from processedPhotoPath, which postImageProcRequest set to the same value it
            // passes as path on success.
            Glide.with(this).load(processedPhotoPath)
                    .centerCrop()
                    .override(screenWidth, screenWidth)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            lastDrawable = resource;
                            image.setImageDrawable(lastDrawable);
                        }
                    });
            bProcSuccess = true;
            shareBar.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);
            savelabel.setVisibility(View.VISIBLE);
        }
        mask.setVisibility(View.GONE);
        bWorking = false;
        refimages.setEnabled(true);
    }

    private void postImageProcRequest(String path, String mode) {
        // Upload happens only for the first filter applied to a photo; a failed upload leaves
        // bUploaded false, so the next tap tries the upload again.
        if (!bUploaded) {
            tagid = uploadImage(path);
            if ("".equals(tagid)) {
                updateImage("");
                return;
            }
            bUploaded = true;
        }
        // An empty oid means the processing call failed or returned no result id.
        String oid = imageProc(tagid, mode);
        if ("".equals(oid)) {
            updateImage("");
        } else {
            processedPhotoPath = "http://www.neuralcam.example:8092/images/" + oid + ".jpg";

            // Glide's get() blocks until the full-size file is in its cache, which this background
            // thread can afford.
            File file = null;
            try {
                file = Glide.with(this).load(processedPhotoPath)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            // A null file means the download failed or was interrupted. Only a downloaded file
            // replaces sharephotoPath, so otherwise save and share keep using the earlier file.
            if (file != null) {
                sharephotoPath = file.getAbsolutePath();
                Log.d("MyCameraApp", "sharephotoPath:" + sharephotoPath);
                updateImage(processedPhotoPath);
            } else {
                updateImage("");
            }
        }
    }

    // Sends the photo synchronously and expects JSON with code "ResultOK" and a non-empty tagid;
    // {"code":"ResultOK","tagid":"t1"} returns "t1". Any other code, a missing key, a null body,
    // unparsable JSON or an IOException returns the empty string.
    private String uploadImage(String path) {
        long start = System.currentTimeMillis();
        Call<ResponseBody> call = AICloudService.getInstance().upload(path);
        Response<ResponseBody> response;
        try {
            response = call.execute();
            ResponseBody body = response.body();
            if (body != null) {
                String result = body.string();
                Log.d("MyCameraApp", "uploadImage, result = " + result);
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                if (code != null && "ResultOK".equals(code)) {
                    String tagid = jsonObject.getString("tagid");
                    if (tagid != null && tagid.length() > 0) {
                        Log.d("MyCameraApp", "uploadImage, tagid = " + tagid);
                        // The elapsed milliseconds, from before the call to after parsing, go to a
                        // separate background report so that reporting does not delay the returned
                        // tagid.
                        long end = System.currentTimeMillis();
                        String uploadduration = String.valueOf(end - start);
                        Log.d("MyCameraApp", "uploadduration:" + uploadduration);
                        uploadImageReport(tagid, uploadduration);
                        return tagid;
                    }
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Background
    void uploadImageReport(String tagid, String uploadduration) {
        // The report's response is not read; only an IOException is caught and printed.
        Call<ResponseBody> call = AICloudService.getInstance().uploadImageReport(Installation.id(), "2", tagid, uploadduration);
        try {
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Same contract as uploadImage: asks the service to apply the template mode to the uploaded
    // tagid, and returns the oid when the code is "ResultOK" and the oid is non-empty, else the
    // empty string.
    private String imageProc(String tagid, String mode) {
        long start = System.currentTimeMillis();
        Call<ResponseBody> call = AICloudService.getInstance().artwork(tagid, mode);
        Response<ResponseBody> response;
        try {
            response = call.execute();
            ResponseBody body = response.body();
            if (body != null) {
                String result = body.string();
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                if (code != null && "ResultOK".equals(code)) {
                    String oid = jsonObject.getString("oid");
                    if (oid != null && oid.length() > 0) {
                        Log.d("MyCameraApp", "imageProc, oid = " + oid);
                        long end = System.currentTimeMillis();
                        String opduration = String.valueOf(end - start);
                        Log.d("MyCameraApp", "opduration:" + opduration);
                        artworkReport(tagid, mode, oid, opduration);
                        return oid;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Timing report for one processing call, sent on its own worker thread; its response is not
    // read.
    @Background
    void artworkReport(String imageid, String mode, String mediaid, String opduration) {
        Call<ResponseBody> call = AICloudService.getInstance().artworkReport(Installation.id(), "2", tagid, mode, mediaid, opduration);
        try {
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Opens the share dialog for the named platform with the local file at sharephotoPath as the
    // image; setSilent receives the inverse of showContentEdit, so passing true shows the edit
    // page. The custom logo entry uses the launcher icon and a click listener that does nothing.
    private void showShare(Context context, String platformToShare, boolean showContentEdit) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(sharephotoPath);
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        String label = "ShareSDK";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);
        oks.show(context);
    }
}
