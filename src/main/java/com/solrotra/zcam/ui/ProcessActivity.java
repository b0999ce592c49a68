/*
 * Shows a chosen photo or video, lets the user apply a server-side style template to it, and then
 * share or save the result. On start the media is copied into app storage under an MD5-based name.
 * Images are compressed through Utils.zipImageFile, and videos over the size or length limits are
 * clipped or transcoded; then the template list fills a horizontal strip. Tapping a template
 * uploads the original unless Hawk already holds its tagid under the file MD5, asks the service to
 * render the style, polls until rendering ends for videos, and downloads the result. Fields such
 * as bWorking, bCancel, mode and the org, filter and share paths are shared between main-thread
 * and @Background methods. Share and save act on whichever of the original or styled result the
 * switch button last chose.
 */
package com.solrotra.zcam.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.Style;
import com.solrotra.zcam.dto.Template;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.service.GPSService;
import com.solrotra.zcam.utils.APPPararms;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.Utils;
import com.solrotra.zcam.widget.CustomItem;
import com.solrotra.zcam.widget.FilterAdapter;
import com.solrotra.zcam.widget.FilterEffect;
import com.solrotra.zcam.widget.VideoView;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.VideoCliper;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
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
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

@EActivity(R.layout.activity_process)
@Fullscreen
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ProcessActivity extends AppCompatActivity implements GPSService.OnMyLocationChanged {
    public static final String TAG = "ProcessActivity";
    /**
     * Set to this activity in initAll; Glide and the FilterAdapter are given it, so it is null
     * before initAll runs.
     */
    Context context = null;
    @ViewById
    VideoView videoView;
    @ViewById
    RelativeLayout footer;
    @ViewById
    ImageView imageView;
    @ViewById
    ImageView playBtn;
    @ViewById
    ImageView share;
    @ViewById
    ImageView save;
    @ViewById
    ImageView videoThumnailView;
    @Bean
    GPSService mGPSService;
    @ViewById
    Button switchbtn;
    @ViewById
    HListView refimages;
    /**
     * App indexing client, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;
    /**
     * Sent as the user type in every report call; initAll changes it to 4 when
     * ShareProperty.bLogin is set.
     */
    private String usertype = "2";
    @ViewById
    ImageView baseView;
    /**
     * Media id of the template last tapped in the strip; the render calls and the Hawk result keys
     * use it.
     */
    private String mode = "";

    /**
     * Path of the app-storage copy named after the source MD5; the switch button, face detection
     * and the video result name read it.
     */
    private String orgMediaPath = "";
    /**
     * Server tagid of the uploaded original, copied into shareMediaId while in ORG_STATE.
     */
    private String orgMediaId = "";
    /**
     * Path last shown by showPic or showVideo; this is the file that gets uploaded for processing.
     */
    private String mediaPath = "";

    /**
     * Local styled image and its id; empty until a result arrives, so the switch button ignores
     * taps until then.
     */
    private String filterMediaPath = "";
    private String filterMediaId = "";

    /**
     * What share and save act on: SetOrgParam and SetFilterParam copy one of the pairs above in,
     * and postVideoProcRequest sets the video path and public URL directly.
     */
    private String shareMediaPath = "";
    private String shareVideoUrl = "";
    private String shareMediaId = "";

    /**
     * Intermediate clip written by VideoCliper for over-long videos; onDestroy deletes it.
     */
    private String tmpMediaPath = "";

    /**
     * True from a template tap until updateImage, updateVideo or failStatus ends the request, so
     * taps during processing do not start a second one.
     */
    boolean bWorking = false;

    private FilterAdapter adapter;

    /**
     * Backing list of the template strip; getTemplateListAsync appends to it and the FilterAdapter
     * is built over the same list.
     */
    private List<FilterEffect> filters = new ArrayList<FilterEffect>();

    boolean isVideo = false;
    /**
     * Set by showVideo and updateVideo; while it is true, a tap on the video schedules hiding the
     * still thumbnail.
     */
    boolean isFirstPlay = true;
    /**
     * One timer runs both delayed-hide tasks; each task field keeps the pending task so that the
     * next schedule can cancel it first.
     */
    Timer timer = null;
    TimerTask timerTask = null;
    TimerTask timerTaskThumnail = null;

    /**
     * Pixel-count limit for videos: 640 × 642 = 410,880, so a 720 × 1280 video (921,600) is
     * transcoded while 640 × 480 (307,200) is not.
     */
    private final static int MAX_SIZE = 640 * 642;
    /**
     * Compared with MediaFormat.KEY_DURATION, which is in microseconds, so 10,000,000 means 10
     * seconds and a 15-second video is clipped.
     */
    private final static int MAX_DURATION = 10000 * 1000;
    /**
     * FaceDetector searches for at most this many faces; one is enough to decide whether only
     * person templates are offered.
     */
    private final static int MAX_FACE_NUM = 1;

    /**
     * Which pair, original or styled, the share fields currently mirror; the switch button flips
     * between them.
     */
    private static final int ORG_STATE = 0;
    private static final int FILTER_STATE = 1;
    /**
     * videoProc returns PROCESSFAIL or NETWORKERR in place of an oid, and processFail maps these
     * and the two codes below to user messages.
     */
    private static final String PROCESSFAIL = "processfail";
    private static final String NETWORKERR = "networkerr";
    private static final String DOWNLOADFAIL = "downloadfail";
    private static final String UPLOADFAIL = "uploadfail";
    /**
     * Prefix for progress text; callers append a percentage and a percent sign.
     */
    private static final String PROGRESSTIPS = "处理中...已完成";
    /**
     * Value of the code field in service JSON replies that marks success.
     */
    private static final String RESULTOK = "ResultOK";

    @Bean
    APPPararms mAPPPararms;
    /**
     * Set by cancelling the cancellable dialog; the video status loop stops on it,
     * showCancelableProgress stops reopening the dialog, and postVideoProcRequest clears it at the
     * start of each request.
     */
    private boolean bCancel = false;
    /**
     * Last successful fix from onMyLocationChanged, or GPSService's last known location;
     * scaleImage writes it into EXIF when the source photo has no GPS tags.
     */
    AMapLocation mLoc = null;

    private int state = ORG_STATE;

    /**
     * Both dialogs are built on first show and set to null on hide, so the next show builds a new
     * one.
     */
    protected MaterialDialog mProgressDialog;
    protected MaterialDialog mCancelableProgressDialog;

    /**
     * Runs once after views are injected: starts location updates and keeps share, save and switch
     * hidden until a result exists. It also wires the video controls and picks the cached or
     * freshly scaled copy of the media named by the intent extras mediatype and path.
     */
    @AfterViews
    void initAll() {
        mGPSService.setMonMyLocationChanged(this);
        mGPSService.getGPS();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        if (ShareProperty.bLogin) {
            usertype = "4";
        }
        context = this;
        timer = new Timer(true);

        baseView.setImageResource(R.drawable.blur);
        share.setVisibility(View.INVISIBLE);
        save.setVisibility(View.INVISIBLE);
        switchbtn.setVisibility(View.INVISIBLE);

        // When playback ends, the pending auto-hide is cancelled so the play button and template
        // strip stay visible.
        videoView.setOnCompletionListener(mp -> {
            if (timerTask != null) {
                timerTask.cancel();
            }
            playBtn.setBackgroundResource(R.drawable.play);
            playBtn.setVisibility(View.VISIBLE);
            refimages.setVisibility(View.VISIBLE);
        });

        // Only ACTION_DOWN toggles playback; returning true consumes the whole gesture, so the
        // MOVE and UP events that follow do nothing.
        videoView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clickedPlayBtn();
            }
            return true;
        });

        String mediatype = getIntent().getStringExtra("mediatype");
        String path = getIntent().getStringExtra("path");

        if ("video".equals(mediatype)) {
            isVideo = true;
            try {
                // The cache name is the content MD5 plus the source file's extension.
                String fileMD5 = Utils.getFileMD5(path);
                // Takes the last dot-separated piece of the file name: "/clip.MOV" splits into
                // "/clip" and "MOV", giving MOV; a name with no dot yields one piece and keeps the
                // mp4 default.
                String[] houzhuia = path.substring(path.lastIndexOf(File.separator)).split("\\.");
                String houzhui = "mp4";
                if (houzhuia.length > 1) {
                    houzhui = houzhuia[houzhuia.length - 1];
                }
                String outputPath = getFilesDir() + File.separator + fileMD5 + "." + houzhui;
                File destFile = new File(outputPath);
                // A copy from an earlier visit is shown as it is; otherwise scaleVideo works in
                // the background and calls showVideo itself.
                if (destFile.exists()) {
                    showVideo(outputPath);
                } else {
                    scaleVideo(path, outputPath);
                }
                // Set whether or not the copy exists yet, so later steps use the app-storage name.
                orgMediaPath = outputPath;
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        } else {
            footer.setBackgroundColor(Color.BLACK);
            isVideo = false;
            // Images are cached under their content's MD5 and file name, so only the same image
            // reuses the earlier copy.
            String outputPath = getFilesDir() + File.separator + Utils.getFileMD5(path) + "_" + new File(path).getName();
            File destFile = new File(outputPath);
            if (destFile.exists()) {
                showPic(outputPath);
            } else {
                scaleImage(path, outputPath);
            }
            orgMediaPath = outputPath;
            // Images start in ORG_STATE, so the share fields point at the original copy.
            ToOrgState();
        }

        Log.d(TAG, "orgMediaPath:" + orgMediaPath);
    }

    /**
     * Hides the still thumbnail 500 ms after playback starts. Any earlier pending hide is
     * cancelled so that only the latest fires, and because a TimerTask runs on the timer's thread,
     * the view change goes through runOnUiThread.
     */
    private void delayHideThumnail() {
        //删除之前的延时操作
        if (timerTaskThumnail != null) {
            timerTaskThumnail.cancel();
        }

        timerTaskThumnail = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> videoThumnailView.setVisibility(View.GONE));
            }
        };
        timer.schedule(timerTaskThumnail, 500);
    }

    /**
     * Toggles playback. Pausing shows the controls and cancels the pending auto-hide; starting
     * hides the play button at once and schedules the strip and button to hide 500 ms later.
     */
    void clickedPlayBtn() {
        if (isFirstPlay) {
            delayHideThumnail();
        }
        if (videoView.isPlaying())  //playing
        {
            videoView.pause();
            playBtn.setVisibility(View.VISIBLE);
            refimages.setVisibility(View.VISIBLE);
            playBtn.setBackgroundResource(R.drawable.play);
            if (timerTask != null) {
                timerTask.cancel();
            }
        } else  //pause
        {
            videoView.start();
            playBtn.setVisibility(View.INVISIBLE);
            delayHideButtons();
        }
    }

    /**
     * Same cancel-then-reschedule pattern as delayHideThumnail, applied to the play button and the
     * template strip.
     */
    private void delayHideButtons() {
        //删除之前的延时操作
        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    playBtn.setVisibility(View.GONE);
                    refimages.setVisibility(View.GONE);
                });

            }
        };
        timer.schedule(timerTask, 500);
    }

    /**
     * Videos and logged-out users get the share dialog. A logged-in user sharing an image instead
     * opens ShareToWallActivity_, and a CustomItem with shareMediaId, the user id and the nickname
     * is put in mAPPPararms under commentitem before that activity starts.
     */
    @Click(R.id.sharetowechat)
    void clickedShareWechat() {
        if (isVideo || !ShareProperty.bLogin) {
            showShareDialog();
        } else {
            CustomItem aCustomItem = new CustomItem();
            UserInfoDTO userInfo = new UserInfoDTO();
            userInfo.setUserid(ShareProperty.getUserid());
            userInfo.setNickname(ShareProperty.wxUserInfo.getNickname());
            aCustomItem.setMediaid(shareMediaId);
            aCustomItem.setUserinfo(userInfo);
            Intent intent = new Intent(this, ShareToWallActivity_.class);
            mAPPPararms.put("commentitem", aCustomItem);

            startActivity(intent);
        }
    }

    /**
     * Swaps the shown image between the original and styled copies and moves the share fields with
     * it; a tap does nothing while the target path is still empty.
     */
    @Click(R.id.switchbtn)
    void clickedSwitchbtn() {
        if (state == ORG_STATE) {
            if (!filterMediaPath.equals("")) {
                updateImage(filterMediaPath);
                ToFilterState();
            }
        } else {
            if (!orgMediaPath.equals("")) {
                updateImage(orgMediaPath);
                ToOrgState();
            }
        }
    }

    /**
     * Points share at the original and relabels the switch button; the button keeps its current
     * visibility.
     */
    @UiThread
    void ToOrgState() {
        SetOrgParam();
        switchbtn.setText("效果图");
        state = ORG_STATE;
    }

    void SetOrgParam() {
        shareMediaPath = orgMediaPath;
        shareMediaId = orgMediaId;
    }

    /**
     * Unlike ToOrgState this also makes the switch button visible, so the button first appears
     * with the first styled result.
     */
    @UiThread
    void ToFilterState() {
        SetFilterParam();

        switchbtn.setVisibility(View.VISIBLE);
        switchbtn.setText("原图");
        state = FILTER_STATE;
    }

    void SetFilterParam() {
        shareMediaPath = filterMediaPath;
        shareMediaId = filterMediaId;
    }

    /**
     * On return to a video, the play button, thumbnail and strip are shown again before
     * videoView.resume() is called.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isVideo) {
            if (videoView != null) {
                playBtn.setBackgroundResource(R.drawable.play);
                playBtn.setVisibility(View.VISIBLE);
                videoThumnailView.setVisibility(View.VISIBLE);
                videoView.resume();
                refimages.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes only the intermediate clip from scaleVideo; the MD5-named copy in app storage is
     * kept so that a later visit can reuse it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!tmpMediaPath.isEmpty()) {
            File tmpFile = new File(tmpMediaPath);
            if (tmpFile.exists() && isVideo) {
                boolean bDeleted = tmpFile.delete();
                if (!bDeleted)
                    Log.d(TAG, "");
            }
        }
    }

    /**
     * Non-cancellable busy dialog that stays open while it is reused; later calls only change its
     * message. The window flag keeps the screen on during long uploads and transcodes.
     */
    @UiThread
    void showProgress(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .backgroundColor(Color.WHITE)
                    .title("提示")
                    .titleColor(Color.BLACK)
                    .content(message)
                    .contentColor(Color.BLACK)
                    .progress(true, 0)
                    .build();
            mProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @UiThread
    void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Cancellable variant used for video requests. Once bCancel is set it opens nothing, so
     * progress updates that still arrive from the background after a cancel do not bring the
     * dialog back.
     */
    @UiThread
    void showCancelableProgress(String message) {
        if (!bCancel) {
            if (mCancelableProgressDialog == null) {
                mCancelableProgressDialog = new MaterialDialog.Builder(this)
                        .cancelable(true)
                        .cancelListener(dialog -> bCancel = true)
                        .negativeText("取消")
                        .backgroundColor(Color.WHITE)
                        .title("提示")
                        .titleColor(Color.BLACK)
                        .content(message)
                        .contentColor(Color.BLACK)
                        .progress(true, 0)
                        .build();
                mCancelableProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mCancelableProgressDialog.setMessage(message);
            mCancelableProgressDialog.show();
        }
    }

    @UiThread
    void hideCancelableProgress() {
        if (mCancelableProgressDialog != null) {
            mCancelableProgressDialog.dismiss();
            mCancelableProgressDialog = null;
        }
    }

    /**
     * Error dialog whose button closes the activity; scaleImage and scaleVideo use it when the
     * media itself cannot be prepared.
     */
    @UiThread
    void showAlertDialog(String strMsg) {

        Utils.showMaterialDialog(this, strMsg, (dialog, which) -> finish());
    }

    /**
     * Videos share the public result URL together with the local path, logged-in image shares pass
     * shareMediaId, and logged-out ones pass an empty id; the two flags differ by case and go
     * straight to Utils.showShareDialog.
     */
    private void showShareDialog() {
        if (isVideo) {
            Utils.showShareDialog(this, shareVideoUrl, shareMediaPath, true, false);
        } else {
            if (ShareProperty.bLogin) {
                Utils.showShareDialog(this, shareMediaPath, shareMediaId, false, true);
            } else {
                Utils.showShareDialog(this, shareMediaPath, "", false, false);
            }

        }
    }

    private void showSccessDialog(String strMsg) {

        Utils.showSccessDialog(this, strMsg);
    }

    private void showFailDialog(String strMsg) {

        Utils.showFailDialog(this, strMsg);
    }

    /**
     * Builds an EXIF rational triple from one coordinate. The sign is dropped because the REF tags
     * carry the hemisphere, Location.convert gives degrees:minutes:seconds, and the fraction of a
     * second is cut: 31.2304 becomes 31:13:49.44… and then "31/1,13/1,49/1".
     */
    private String gpsInfoConvert(double gpsInfo) {
        gpsInfo = Math.abs(gpsInfo);
        //convert to degrees, minutes, and seconds
        String dms = Location.convert(gpsInfo, Location.FORMAT_SECONDS);
        String[] splits = dms.split(":");
        String[] secnds = (splits[2]).split("\\.");
        String seconds = "";
        // split returns no pieces only for text made entirely of dots; in every other case the
        // first piece is the whole-second part.
        if (secnds.length == 0) {
            seconds = splits[2];
        } else {
            seconds = secnds[0];
        }

        return splits[0] + "/1," + splits[1] + "/1," + seconds + "/1";
    }

    /**
     * Background step for images: it reads orientation and GPS from the source EXIF before
     * Utils.zipImageFile writes the copy, writes those tags onto the copy and then calls showPic.
     * Any IOException ends in showAlertDialog, which closes the activity.
     */
    @Background
    void scaleImage(String inputPath, String outputPath) {
        try {

            ExifInterface exifInterface = new ExifInterface(inputPath);
            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String latituderef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longituderef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            Utils.zipImageFile(inputPath, outputPath);

            ExifInterface exifInterfaceout = new ExifInterface(outputPath);
            if (latitude != null && longitude != null) {
                exifInterfaceout.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                        latitude);
                exifInterfaceout.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                        longitude);
                exifInterfaceout.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                        latituderef);
                exifInterfaceout.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                        longituderef);
            } else {

                // When the photo has no location, the device fix is used instead: the last
                // callback fix, else GPSService's last known location; if both are null, no GPS
                // tags are written.
                if (mLoc == null) {
                    mLoc = mGPSService.getLastKnownLocation();
                }

                if (mLoc != null) {
                    exifInterfaceout.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                            gpsInfoConvert(mLoc.getLatitude()));
                    exifInterfaceout.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                            gpsInfoConvert(mLoc.getLongitude()));
                    Log.e("AmapError", gpsInfoConvert(mLoc.getLatitude()));
                    Log.e("AmapError", gpsInfoConvert(mLoc.getLongitude()));
                    // Only values above zero choose N or E, so a coordinate of exactly 0 is tagged
                    // S or W.
                    exifInterfaceout.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                            mLoc.getLatitude() > 0 ? "N" : "S");
                    exifInterfaceout.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                            mLoc.getLongitude() > 0 ? "E" : "W");
                }
            }

            exifInterfaceout.setAttribute(ExifInterface.TAG_ORIENTATION,
                    orientation);
            // None of the tag changes reach the file until saveAttributes runs.
            exifInterfaceout.saveAttributes();

            showPic(outputPath);

        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            showAlertDialog("图片文件处理失败！");
        }

    }

    /**
     * Background step for videos. It reads size and duration from the video track and plays the
     * input directly when both are within limits; otherwise it clips to MAX_DURATION, transcodes
     * to outputPath, or does both. Success ends in showVideo and failure in showAlertDialog, which
     * closes the activity.
     */
    @Background
    void scaleVideo(String inputPath, String outputPath) {

        MediaExtractor mediaExtractor = new MediaExtractor();
        long duration = 0;
        int width = 0;
        int height = 0;
        boolean bParseSucc = false;
        try {
            mediaExtractor.setDataSource(inputPath);
            // If more than one track is video, the values of the last one are kept.
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    duration = format.getLong(MediaFormat.KEY_DURATION);
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    bParseSucc = true;
                }
            }
        } catch (IOException e1) {
            Log.d(TAG, e1.getMessage());
        }

        if (!bParseSucc) {
            showAlertDialog("视频文件解析失败！");
        } else {
            Log.d(TAG, "duration:" + duration);
            Log.d(TAG, "width:" + width);
            Log.d(TAG, "height:" + height);
            // For example, 1920 × 1080 = 2,073,600 pixels is above 410,880, so such a video is
            // transcoded even when it is short.
            boolean bOversize = width * height > MAX_SIZE ? true : false;
            boolean bOvertime = duration > MAX_DURATION ? true : false;

            if (!bOvertime && !bOversize) {
                Log.d(TAG, "showVideo Directly");
                showVideo(inputPath);
            } else {
                // Clipping runs first, so a transcode that follows works on the shorter file in
                // tmpMediaPath.
                if (bOvertime) {
                    showProgress("裁剪中...");
                    VideoCliper videoCliper = new VideoCliper();
                    boolean bCliper = true;
                    try {
                        // decodeVideo is given the range 0 to MAX_DURATION; a false return or an
                        // exception shows the alert and ends the method.
                        bCliper = videoCliper.decodeVideo(inputPath, 0L, MAX_DURATION);
                        if (!bCliper) {
                            hideProgress();
                            showAlertDialog("视频文件裁剪失败！");
                            return;
                        }
                    } catch (Exception e1) {
                        hideProgress();
                        showAlertDialog("视频文件裁剪失败！");
                        return;
                    }
                    tmpMediaPath = videoCliper.getOutputPath();
                    Log.d(TAG, "VideoCliper Completed");
                }

                if (bOversize) {
                    // If clipping already opened the dialog, this call only changes its message.
                    showProgress("压缩中...");
                    // The transcode runs asynchronously, so this listener, not scaleVideo, calls
                    // showVideo or reports the failure once the work ends.
                    MediaTranscoder.Listener listener = new MediaTranscoder.Listener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            Log.d(TAG, "onTranscodeProgress  progress:" + progress);
                        }

                        @Override
                        public void onTranscodeCompleted() {
                            Log.d(TAG, "onTranscodeCompleted");
                            showVideo(outputPath);
                            hideProgress();
                        }

                        @Override
                        public void onTranscodeCanceled() {
                            Log.d(TAG, "onTranscodeCanceled");
                        }

                        // The partial output is deleted because initAll treats any existing file
                        // at outputPath as a finished copy and would show it on the next visit.
                        @Override
                        public void onTranscodeFailed(Exception exception) {
                            Log.d(TAG, "onTranscodeFailed");
                            File destFile = new File(outputPath);
                            boolean bDeleted;
                            if (destFile.exists()) {
                                bDeleted = destFile.delete();
                                if (!bDeleted)
                                    Log.d(TAG, "");
                            }
                            hideProgress();
                            showAlertDialog("视频文件压缩失败！");
                        }
                    };
                    try {
                        // The clip is the transcode input when clipping ran; otherwise the
                        // original is used.
                        if (bOvertime) {
                            MediaTranscoder.getInstance().transcodeVideo(tmpMediaPath, outputPath, listener);
                        } else {
                            MediaTranscoder.getInstance().transcodeVideo(inputPath, outputPath, listener);
                        }
                    } catch (Exception e1) {
                        Log.d(TAG, e1.getMessage());
                        // Same cleanup when transcodeVideo throws before the transcode starts.
                        File destFile = new File(outputPath);
                        boolean bDeleted;
                        if (destFile.exists()) {
                            bDeleted = destFile.delete();
                            if (!bDeleted)
                                Log.d(TAG, "");
                        }
                        hideProgress();
                        showAlertDialog("视频文件压缩失败！");
                    }

                } else {
                    // Over time but not oversize: the clip is copied to outputPath unchanged, so
                    // the MD5-based cache name still applies.
                    Log.d(TAG, "Does't need Compress");
                    File oldfile = new File(tmpMediaPath);
                    File newfile = new File(outputPath);
                    Utils.fileChannelCopy(oldfile, newfile);

                    showVideo(outputPath);
                    hideProgress();
                }
            }
        }

    }

    /**
     * Shows a local image through Glide without its disk cache, then starts loading the template
     * list.
     */
    @UiThread
    void showPic(String path) {
        mediaPath = path;

        imageView.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });

        getTemplateListAsync();
    }

    /**
     * Loads the video without starting it and covers it with a still thumbnail until the first
     * play; isFirstPlay is reset so that this first tap hides the thumbnail. Then starts loading
     * the template list.
     */
    @UiThread
    void showVideo(String path) {
        mediaPath = path;

        playBtn.setVisibility(View.VISIBLE);
        playBtn.setBackgroundResource(R.drawable.play);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(path);

        isFirstPlay = true;

        Bitmap bitmap = Utils.getVideoThumbnail(path);
        videoThumnailView.setImageBitmap(bitmap);
        videoThumnailView.setVisibility(View.VISIBLE);

        getTemplateListAsync();
    }

    @Click(R.id.back)
    void clickedBack() {
        onBackPressed();
    }

    /**
     * Copies the file at shareMediaPath to a new path from Utils.getOutputMediaFilePath. For
     * images the copy's EXIF rotation is read and passed to Utils.broadcastFile; videos pass 0.
     */
    @Click(R.id.save)
    void clickedSave() {
        String path = Utils.getOutputMediaFilePath(isVideo);
        File oldfile = new File(shareMediaPath);
        File newfile = new File(path);
        Utils.fileChannelCopy(oldfile, newfile);

        int orientation = 0;

        if (!isVideo)
            orientation = Utils.readPictureDegree(path);
        Utils.broadcastFile(context, newfile, orientation, isVideo);

        showSccessDialog("已保存");
    }

    /**
     * Builds the template strip. The service list is used and cached in Hawk when it arrives; if
     * the call returns null the cached list is used and bSuccGet becomes false. A fresh list gives
     * each FilterEffect the remote preview URL. A cached list downloads each preview first and
     * passes the local path, or null if the download fails.
     */
    @Background
    void getTemplateListAsync() {
        boolean bSuccGet = true;
        List<Template> templatelist = null;
        if (isVideo) {
            templatelist = AICloudService.getInstance().getVideoTemplateList();
            if (templatelist == null) {
                bSuccGet = false;
                templatelist = Hawk.get("videotemplatelist");
            } else {
                Hawk.put("videotemplatelist", templatelist);
            }
        } else {
            templatelist = AICloudService.getInstance().getTemplateList();
            if (templatelist == null) {
                bSuccGet = false;
                templatelist = Hawk.get("imagetemplatelist");
            } else {
                Hawk.put("imagetemplatelist", templatelist);
            }
        }

        int realFaceNum = 0;
        if (!isVideo) {
            // Face detection runs on the scaled original at orgMediaPath, not on mediaPath.
            Bitmap bm = BitmapFactory.decodeFile(orgMediaPath);
            // faceDetector只支持RGB_565的格式的图片检测
            // 所以在检测前需要将bitmap修改为RGB_565格式
            bm = bm.copy(Bitmap.Config.RGB_565, true);
            FaceDetector faceDetector = new FaceDetector(bm.getWidth(), bm.getHeight(), MAX_FACE_NUM);
            FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACE_NUM];
            realFaceNum = faceDetector.findFaces(bm, faces);
            Log.d(TAG, "detect face: " + realFaceNum);

        }

        if (templatelist != null) {

            for (int i = 0; i < templatelist.size(); i++) {
                Template template = templatelist.get(i);

                // An image with a detected face keeps only templates that have a style with id
                // person; with no face found, or for videos, every template is listed.
                if (realFaceNum > 0) {
                    boolean bPersonStyle = false;
                    List<Style> styles = template.getStyles();
                    if (styles != null) {
                        for (Style style : styles) {
                            if ("person".equals(style.getStyleid())) {
                                bPersonStyle = true;
                            }
                        }
                    }
                    if (!bPersonStyle) {
                        continue;
                    }
                }

                String url = "http://www.styles.example/styleimages8092/neural/"
                        + template.getMediaid() + ".jpg";

                File file = null;
                String path = null;
                if (bSuccGet) {
                    filters.add(new FilterEffect(template, url));
                } else {
                    // Glide's downloadOnly().get() blocks until the file is ready, which this
                    // method can afford because it runs in the background.
                    try {
                        file = Glide.with(context)
                                .load(url)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                    } catch (InterruptedException | ExecutionException e) {
                        Log.d(TAG, e.getMessage());
                    }
                    if (file != null) {
                        path = file.getAbsolutePath();
                    }

                    filters.add(new FilterEffect(template, path));
                }


            }
        }

        // The strip is shown before the previews below are fetched, so it appears without waiting
        // for them.
        initFilterToolBar();

        // With a fresh list, every preview, including those skipped by the face check, is fetched
        // into Glide's cache one after another.
        if(bSuccGet) {
            for (int i = 0; i < templatelist.size(); i++) {
                Template template = templatelist.get(i);

                String url = "http://www.styles.example/styleimages8092/neural/"
                        +template.getMediaid()+".jpg";

                try {
                    Glide.with(context)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (InterruptedException | ExecutionException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Clearing and resetting the adapter makes the strip rebuild from filters; the FilterAdapter
     * is created only on the first call. A tap needs a network connection; it marks the item
     * selected and stores its template id in mode. Unless a request is already running, it then
     * locks the strip, hides share and save, pauses video and starts the image or video request.
     */
    @UiThread
    void initFilterToolBar() {
        refimages.setAdapter(null);
        if (adapter == null) {
            adapter = new FilterAdapter(context, filters);
        }
        refimages.setAdapter(adapter);

        refimages.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utils.checkNetworkAvailable(context)) {
                showFailDialog("请连接网络后再使用！");
            } else {
                if (adapter.getSelectFilter() != position) {
                    adapter.setSelectFilter(position);
                    adapter.setSelected();
                }

                // mode is updated even when bWorking blocks a new request.
                mode = filters.get(position)
                        .getTemplate().getMediaid();
                if (!bWorking) {
                    bWorking = true;

                    refimages.setEnabled(false);
                    share.setVisibility(View.GONE);
                    save.setVisibility(View.GONE);

                    videoView.pause();
                    if (isVideo) {
                        videoProcAsync();
                    } else {
                        imageProcAsync();
                    }
                }
            }
        });

    }

    /**
     * Background wrapper; mediaPath and mode are read when it runs, not when it is scheduled.
     */
    @Background
    void imageProcAsync() {
        postImageProcRequest(mediaPath, mode);
    }

    /**
     * Main-thread end of an image request. An empty path means failure: it shows an error, hides
     * progress, unlocks the strip and clears the selection. Otherwise it loads the path, and only
     * once the image is ready does it unlock the strip and show share and save.
     */
    @UiThread
    void updateImage(String path) {
        if ("".equals(path)) {
            showFailDialog("图片处理失败");
            hideProgress();

            bWorking = false;
            refimages.setEnabled(true);

            FilterAdapter filterAdapter = (FilterAdapter) refimages.getAdapter();
            filterAdapter.setUnSelected();
        } else {
            final long start = System.currentTimeMillis();
            Glide.with(context)
                    .load(path)
                    .fitCenter()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageView.setImageDrawable(resource);

                            hideProgress();

                            bWorking = false;
                            refimages.setEnabled(true);

                            share.setVisibility(View.VISIBLE);
                            save.setVisibility(View.VISIBLE);
                            final long end = System.currentTimeMillis();
                            Log.d(TAG, "load spend:" + (end - start));
                        }

                        // On load failure the cached result for this image and mode is removed
                        // from Hawk, so the next tap asks the service again instead of reusing the
                        // entry.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            showFailDialog("图片下载失败");
                            hideProgress();

                            String md5 = Utils.getFileMD5(mediaPath);
                            Hawk.delete(md5 + "_" + mode);
                            bWorking = false;
                            refimages.setEnabled(true);

                            FilterAdapter filterAdapter = (FilterAdapter) refimages.getAdapter();
                            filterAdapter.setUnSelected();
                        }
                    });
        }

    }

    /**
     * Runs in the background. In Hawk, the image MD5 maps to its server tagid and MD5_mode maps to
     * the downloaded result file. A cached result is shown at once; a tagid with no result skips
     * only the upload; with neither, the image is uploaded first. Then the service renders the
     * style and returns an oid, and the result is downloaded through Glide from
     * Utils.getImagePath(oid).
     */
    private void postImageProcRequest(String path, String mode) {
        String oid = "";
        Random random = new Random();

        String md5 = Utils.getFileMD5(path);
        String tagid = Hawk.get(md5);
        if (tagid != null) {
            String result = Hawk.get(md5 + "_" + mode);
            if (result != null) {
                filterMediaPath = result;
                Log.d(TAG, "filterMediaPath:" + filterMediaPath);
                updateImage(filterMediaPath);
                // The ids are rebuilt from the cached tagid; the styled image's id is the tagid
                // followed by mode.
                orgMediaId = tagid;
                filterMediaId = tagid + mode;

                SetOrgParam();
                ToFilterState();

                return;
            }
        } else {
            // Progress figures are random values in fixed bands, not measurements: nextInt(9) + 10
            // gives 10 to 18, the render step gives 20 to 59 and the download 60 to 68.
            int progress = random.nextInt(9) + 10;

            showProgress(PROGRESSTIPS + progress + "%");
            tagid = uploadImage(path);

            // uploadImage returns an empty string on failure, and updateImage("") runs the failure
            // path.
            if ("".equals(tagid)) {
                updateImage("");
                return;
            }
        }

        int progress = random.nextInt(40) + 20;
        showProgress(PROGRESSTIPS + progress + "%");
        oid = imageProc(tagid, mode);

        if ("".equals(oid)) {
            updateImage("");
            return;
        } else {
            progress = random.nextInt(9) + 60;
            showProgress(PROGRESSTIPS + progress + "%");
            final long start = System.currentTimeMillis();
            File file = null;
            String tmpPath = Utils.getImagePath(oid);
            // Blocking Glide download on this background thread; the file handed back lives in
            // Glide's cache.
            try {
                file = Glide.with(context)
                        .load(tmpPath)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
            } catch (InterruptedException | ExecutionException e) {
                Log.d(TAG, e.getMessage());
            }
            final long end = System.currentTimeMillis();
            Log.d(TAG, "download spend:" + (end - start));
            if (file != null && file.exists()) {
                filterMediaPath = file.getAbsolutePath();

                // The result is cached under the image MD5 and mode, so a repeat tap on the same
                // template skips the service.
                Hawk.put(md5 + "_" + mode, filterMediaPath);
                Log.d(TAG, "filterMediaPath:" + filterMediaPath);
                updateImage(filterMediaPath);
                filterMediaId = oid;

                ToFilterState();
            } else {
                updateImage("");
                return;
            }

        }
    }

    /**
     * Uploads synchronously and expects JSON with code ResultOK and a non-empty tagid. On success
     * it reports the upload time in the background, caches the tagid under the file MD5 and points
     * the original share id at it. On any failure, including a missing field that makes getString
     * throw, it returns an empty string.
     */
    private String uploadImage(String path) {
        final long start = System.currentTimeMillis();
        Call<ResponseBody> call = AICloudService.getInstance().upload(path);

        Response<ResponseBody> response;
        try {
            response = call.execute();
            ResponseBody result = response.body();
            if (result != null) {
                String retString = result.string();
                Log.d(TAG, "uploadImage, result = " + retString);
                JSONObject jsonObject = new JSONObject(retString);
                String code = jsonObject.getString("code");


                if (code != null && code.equals(RESULTOK)) {
                    String tagid = jsonObject.getString("tagid");
                    if (tagid != null && tagid.length() > 0) {
                        Log.d(TAG, "uploadImage, tagid = " + tagid);
                        final long end = System.currentTimeMillis();
                        String uploadduration = String.valueOf(end - start);
                        Log.d(TAG, "uploadduration:" + uploadduration);

                        uploadImageReport(tagid, uploadduration);

                        String md5 = Utils.getFileMD5(path);
                        Hawk.put(md5, tagid);
                        orgMediaId = tagid;
                        SetOrgParam();

                        return tagid;
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log.d(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * Reports the upload time on its own background task; the reply is ignored and errors are only
     * logged.
     */
    @Background
    void uploadImageReport(String tagid, String uploadduration) {
        Call<ResponseBody> call = AICloudService.getInstance().uploadImageReport(ShareProperty.getUserid(),
                usertype, tagid, uploadduration);
        try {
            call.execute();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Asks the service to render tagid in the given style and returns the oid from a ResultOK
     * reply after reporting the elapsed time in the background; any failure returns an empty
     * string.
     */
    private String imageProc(String tagid, String mode) {
        final long start = System.currentTimeMillis();
        Call<ResponseBody> call = AICloudService.getInstance().artwork(tagid, mode);

        Response<ResponseBody> response;
        try {
            response = call.execute();
            ResponseBody result = response.body();
            if (result != null) {
                String retString = result.string();
                JSONObject jsonObject = new JSONObject(retString);
                String code = jsonObject.getString("code");


                if (code != null && code.equals(RESULTOK)) {
                    String oid = jsonObject.getString("oid");
                    if (oid != null && oid.length() > 0) {
                        Log.d(TAG, "imageProc, oid = " + oid);
                        final long end = System.currentTimeMillis();
                        String opduration = String.valueOf(end - start);
                        Log.d(TAG, "opduration:" + opduration);

                        artworkReport(tagid, mode, oid, opduration);

                        return oid;
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        return "";
    }

    /**
     * Reports the render time of an image request; as with the upload report, the reply is
     * ignored.
     */
    @Background
    void artworkReport(String imageid, String mode, String mediaid, String opduration) {
        Call<ResponseBody> call = AICloudService.getInstance().artworkReport(ShareProperty.getUserid(),
                usertype, imageid, mode, mediaid, opduration);
        try {
            call.execute();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Same background wrapper as imageProcAsync, for videos.
     */
    @Background
    void videoProcAsync() {
        postVideoProcRequest(mediaPath, mode);
    }

    /**
     * Shows the message, closes the cancellable dialog, unlocks the strip and clears the
     * selection.
     */
    @UiThread
    void failStatus(String info) {
        showFailDialog(info);
        hideCancelableProgress();

        bWorking = false;
        refimages.setEnabled(true);
        FilterAdapter filterAdapter = (FilterAdapter) refimages.getAdapter();
        filterAdapter.setUnSelected();
    }

    /**
     * Maps an error sentinel to its message, and any other value shows a blank message;
     * updateVideo("") then restores the play controls without changing the video.
     */
    void processFail(String error) {
        if (UPLOADFAIL.equals(error)) {
            failStatus("视频上传失败");
        } else if (DOWNLOADFAIL.equals(error)) {
            failStatus("下载失败");
        } else if (NETWORKERR.equals(error)) {
            failStatus("网络异常，请稍后再试");
        } else if (PROCESSFAIL.equals(error)) {
            failStatus("服务器过载，请稍后再试。");
        } else {
            failStatus(" ");
        }
        updateVideo("");
    }

    /**
     * Main-thread end of a video request. With a path it shows share and save, switches the
     * VideoView to the result and refreshes the thumbnail; with an empty path only the controls
     * are restored. In both cases bWorking is cleared and the strip unlocked.
     */
    @UiThread
    void updateVideo(String path) {
        isFirstPlay = true;
        bWorking = false;
        refimages.setEnabled(true);
        if (!"".equals(path)) {
            share.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);

            videoView.setVideoURI(Uri.parse(path));
            videoThumnailView.setVisibility(View.GONE);
            Bitmap bitmap = Utils.getVideoThumbnail(path);
            videoThumnailView.setImageBitmap(bitmap);
            videoThumnailView.setVisibility(View.VISIBLE);
        }
        playBtn.setBackgroundResource(R.drawable.play);
        playBtn.setVisibility(View.VISIBLE);
        refimages.setVisibility(View.VISIBLE);
        hideCancelableProgress();
    }

    /**
     * Background video pipeline: it uploads the video or reuses its tagid, requests rendering and
     * waits through videoProc, then fetches the result unless a complete copy already exists.
     * Progress shows 10 to 18 during upload, 20 to 28 on the request, 30 plus half the server
     * status while polling, 40 before the download and 80 to 100 while writing.
     */
    private void postVideoProcRequest(String path, String mode) {
        bCancel = false;
        Random random = new Random();
        String oid = "";
        String tagid = "";

        int progress = random.nextInt(9) + 10;
        showCancelableProgress(PROGRESSTIPS + progress + "%");
        tagid = uploadVideo(path);

        if ("".equals(tagid)) {
            processFail(UPLOADFAIL);
            return;
        }

        progress = random.nextInt(9) + 20;
        showCancelableProgress(PROGRESSTIPS + progress + "%");
        oid = videoProc(tagid, mode);
        // A cancel during polling ends quietly: the controls come back and no error dialog is
        // shown.
        if (bCancel) {
            updateVideo("");
            return;
        }
        // An empty oid and PROCESSFAIL both show the overload message; NETWORKERR comes from
        // repeated failed status polls.
        if ("".equals(oid)) {
            processFail(PROCESSFAIL);
        } else if (PROCESSFAIL.equals(oid)) {
            processFail(PROCESSFAIL);
        } else if (NETWORKERR.equals(oid)) {
            processFail(NETWORKERR);
        } else {
            showCancelableProgress(PROGRESSTIPS + 40 + "%");

            final long start = System.currentTimeMillis();
            // The result name is orgMediaPath without its extension and the two characters before
            // it, plus _mode.mp4: ".../abcdef.mp4" with mode m1 becomes ".../abcd_m1.mp4".
            String tmpPath = orgMediaPath.substring(0, orgMediaPath.lastIndexOf('.') - 2);
            tmpPath = tmpPath + "_" + mode + ".mp4";
            File tmpFile = new File(tmpPath);
            String tmpfileMD5 = Utils.getFileMD5(tmpPath);
            // writeFile2Disk stores the expected length under the MD5 of the written file plus
            // _len; the local copy is reused only when that length is found and matches the file
            // size.
            Long totalLength = Hawk.get(tmpfileMD5 + "_len");

            if(!tmpFile.exists()
                    || totalLength == null
                    || tmpFile.length() != totalLength) {
                boolean bSucc = downloadFile("/stylevideos8092/"+oid+".mp4", tmpPath);
                final long end = System.currentTimeMillis();
                Log.d(TAG, "download spend:" + (end - start));
                if (bSucc) {
                    shareMediaPath = tmpPath;
                    shareVideoUrl = "http://www.styles.example/stylevideos8092/"+oid+".mp4";
                    Log.d(TAG, "sharemediaPath:" + shareMediaPath);
                    updateVideo(shareMediaPath);
                } else {
                    processFail(DOWNLOADFAIL);
                }
            } else {
                shareMediaPath = tmpPath;
                shareVideoUrl = "http://www.styles.example/stylevideos8092/"+oid+".mp4";
                Log.d(TAG, "sharemediaPath no download:" + shareMediaPath);
                updateVideo(shareMediaPath);
                filterMediaId = oid;
            }
        }
    }

    /**
     * Reuses the tagid cached under the file MD5 when there is one. Otherwise it uploads and, on a
     * ResultOK reply with a tagid, reports the time, caches the tagid and returns it; failures
     * return an empty string.
     */
    private String uploadVideo(String path) {

        String md5 = Utils.getFileMD5(path);
        String tagid = Hawk.get(md5);
        if (tagid != null) {
            orgMediaId = tagid;
        } else {

            final long start = System.currentTimeMillis();
            Call<ResponseBody> call = AICloudService.getInstance().uploadVideo(path);

            Response<ResponseBody> response;
            try {
                response = call.execute();
                ResponseBody result = response.body();
                if (result != null) {
                    String retString = result.string();
                    Log.d(TAG, "updateVideo, result = " + retString);
                    JSONObject jsonObject = new JSONObject(retString);
                    String code = jsonObject.getString("code");


                    if (code != null && code.equals(RESULTOK)) {
                        tagid = jsonObject.getString("tagid");
                        if (tagid != null && tagid.length() > 0) {
                            Log.d(TAG, "updateVideo, tagid = " + tagid);
                            final long end = System.currentTimeMillis();
                            String uploadduration = String.valueOf(end - start);
                            Log.d(TAG, "updateVideo:" + uploadduration);
                            uploadVideoReport(tagid, uploadduration);
                            Hawk.put(md5, tagid);
                            orgMediaId = tagid;

                            return tagid;
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException端请求失败" + e.toString());
            } catch (JSONException e) {
                Log.e(TAG, "JSONException请求失败" + e.toString());
            }
            tagid = "";
        }
        return tagid;
    }

    /**
     * Reports the video upload time; the reply is ignored and errors are only logged.
     */
    @Background
    void uploadVideoReport(String tagid, String uploadduration) {
        Call<ResponseBody> call = AICloudService.getInstance().uploadVideoReport(ShareProperty.getUserid(),
                usertype, tagid, uploadduration);
        try {
            call.execute();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Starts rendering, then polls getVideoArtworkStatus. A body of 0 means done, -1 means failed,
     * and any other number is a percentage shown as 30 + 0.5 × status, so 40 shows 50%. The
     * one-second wait follows only such in-progress replies. It returns the oid only on success;
     * cancel and failure return an empty string.
     */
    private String videoProc(String tagid, String mode) {

        final long start = System.currentTimeMillis();
        Call<ResponseBody> call = AICloudService.getInstance().videoArtwork(tagid, mode);

        Response<ResponseBody> response;
        try {
            response = call.execute();
            ResponseBody result = response.body();
            if (result != null) {
                String retString = result.string();
                JSONObject jsonObject = new JSONObject(retString);
                String code = jsonObject.getString("code");

                if (code != null && code.equals(RESULTOK)) {
                    String oid = jsonObject.getString("oid");
                    if (oid != null && oid.length() > 0) {
                        Log.d(TAG, "videoProc, oid = " + oid);
                        int times = 0;
                        boolean bSucc = false;
                        // poll the processing status until done, failed or cancelled
                        while (true) {
                            if (bCancel) {
                                break;
                            }
                            Call<ResponseBody> statuscall = AICloudService.getInstance().getVideoArtworkStatus(tagid, mode);
                            try {
                                response = statuscall.execute();
                                result = response.body();
                                if (result != null) {
                                    // times counts consecutive failed polls; any reply with a body
                                    // resets it to zero.
                                    times = 0;
                                    retString = result.string();
                                    Log.d(TAG, "videoProc, status = " + retString);
                                    if ("0".equals(retString)) {
                                        bSucc = true;
                                        break;
                                    } else if ("-1".equals(retString)) {
                                        break;
                                    } else {
                                        double status = (Double.valueOf(retString));
                                        int progress = (int) (30 + 0.5 * status);
                                        showCancelableProgress(PROGRESSTIPS + progress + "%");
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            Log.d(TAG, "Interrupted!", e);
                                            // Restores the interrupt flag; the loop keeps polling.
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                } else {
                                    // An answer without a body (an error status) counts as a
                                    // failed poll.
                                    throw new IOException("status " + response.code());
                                }
                            } catch (IOException e) {
                                // The sixth failure in a row gives up with NETWORKERR; failed
                                // polls retry at once, without the one-second wait.
                                times++;
                                if (times > 5) {
                                    return NETWORKERR;
                                }
                                Log.d(TAG, e.getMessage());
                                Log.e(TAG, "status IOException端请求失败" + e.toString());
                            }
                        }
                        final long end = System.currentTimeMillis();
                        String opduration = String.valueOf(end - start);
                        Log.d(TAG, "opduration:" + opduration);
                        if (bSucc) {
                            videoArtworkReport(tagid, mode, oid, opduration);

                            return oid;
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        return "";
    }

    /**
     * Reports the video render time; as with the other reports, the reply is ignored.
     */
    @Background
    void videoArtworkReport(String imageid, String mode, String mediaid, String opduration) {
        Call<ResponseBody> call = AICloudService.getInstance().videoArtworkReport(ShareProperty.getUserid(),
                usertype, imageid, mode, mediaid, opduration);
        try {
            call.execute();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public interface DownloadService {
        @GET
        @Streaming
        Call<ResponseBody> downloadFile(@Url String fileUrl);
    }

    /**
     * Builds a Retrofit client on each call, resolves downloadUrl against its base URL and writes
     * the body to filePath synchronously. Returns false on a missing body or an IOException,
     * otherwise the result of writeFile2Disk.
     */
    public boolean downloadFile(String downloadUrl, String filePath) {
        final Retrofit retrofit = new Retrofit.Builder().baseUrl("http://www.styles.example")
                .build();
        final DownloadService downloadService = retrofit.create(DownloadService.class);
        final Call<ResponseBody> responseBodyCall = downloadService.downloadFile(downloadUrl);

        Response<ResponseBody> response;
        try {
            response = responseBodyCall.execute();
            if (response != null && response.body() != null) {
                File file = new File(filePath);
                return writeFile2Disk(response, file);
            }
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Describes this screen as a completed view action for the app indexing API; onStart and
     * onStop each pass a newly built copy to start and end.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Process Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * The client connects before the indexing session starts, and onStop ends the session before
     * disconnecting.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Failed fixes are ignored, so mLoc keeps the last good one.
     */
    @Override
    public void onMyLocationChanged(AMapLocation loc) {
        if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            mLoc = loc;
        }
    }

    /**
     * Copies the body to the file in 1 KB chunks and moves the cancellable progress from 80%
     * toward 100%. With 512 of 1024 bytes written, 100 × 512 / 1024 = 50 in long arithmetic, times
     * 0.2 is 10, so 90% is shown. Returns true only when the bytes written equal the expected
     * length.
     */
    public boolean writeFile2Disk(Response<ResponseBody> response, File file) {
        OutputStream os = null;
        InputStream is = null;
        long currentLength = 0;

        is = response.body().byteStream();
        long totalLength = response.body().contentLength();

        try {
            os = new FileOutputStream(file);

            byte data[] = new byte[1024];
            int len;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
                currentLength += len;
                Log.d(TAG, "currentLength:" + currentLength + "totalLength:" + totalLength);
                int procress = (int) (80.0 + 100L * currentLength / totalLength * 0.2);
                showCancelableProgress("处理中，已完成" + procress + "%");
            }
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        // The expected length is stored even when the copy stopped early; the size mismatch then
        // makes the next request download again.
        String md5 = Utils.getFileMD5(file.getAbsolutePath());
        Hawk.put(md5 + "_len", totalLength);
        return currentLength == totalLength;
    }
}
