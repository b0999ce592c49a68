/*
 * Client for one HTTP service, built on Retrofit with Gson conversion and reached through a lazily
 * built singleton. Two Retrofit instances share the base URL and converter: the default one serves
 * every call except available(), which uses a client that gives up after 3 seconds. Some methods
 * return an unstarted Call that the caller must execute or enqueue (visit, the uploads, the
 * processing requests and the reports). The rest block on the calling thread and turn failures
 * into null, false or 0 through execute, accepted and count, so they must not run on Android's
 * main thread. The image and video template lists are cached in fields after the first fetch that
 * yields a list.
 */
package com.solrotra.zcam.service;

import android.util.Log;

import com.solrotra.zcam.dto.BannerInfo;
import com.solrotra.zcam.dto.CommentDTO;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.Template;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.dto.WXAccessToken;
import com.solrotra.zcam.dto.WXUserInfo;
import com.solrotra.zcam.dto.ZebraMessageRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class AICloudService {
    /**
     * Log tag used when execute swallows an IOException.
     */
    public static final String TAG = "AICloudService";
    private String url = "http://www.neuralcam.example";
    /**
     * Default instance on OkHttp's default client, built once in the constructor.
     */
    private Retrofit retrofit = null;
    // available() gives up after 3 seconds, so an absent service does not hold up the screens
    private Retrofit quickRetrofit = null;
    /**
     * Filled by the first template-list fetch that yields a list and never cleared, so a changed
     * server list only shows up in a new process; both fields are package-visible.
     */
    List<Template> templatelist = null;
    List<Template> videotemplatelist = null;

    private interface INeuralService {
        @GET("weixin-server/visit")
        Call<ResponseBody> visit(@Query("userid") String userid, @Query("usertype") String usertype);

        /**
         * Only reached through quickRetrofit, so it fails after 3 seconds without a connection or
         * an answer.
         */
        @GET("weixin-server/available")
        Call<ResponseBody> available();

        /**
         * Gson maps the JSON array onto Template, its styles and their fields.
         */
        @GET("weixin-server/gettemplatelist")
        Call<List<Template>> getTemplateList();

        @GET("weixin-server/getvideotemplatelist")
        Call<List<Template>> getVideoTemplateList();

        @GET("weixin-server/getbannerlist")
        Call<List<BannerInfo>> getBannerList();

        /**
         * The part built by upload(String) names its form field file.
         */
        @Multipart
        @POST("weixin-server/zmia/rest/v1.0/uploadimage")
        Call<ResponseBody> upload(@Part MultipartBody.Part file);

        @GET("weixin-server/uploadimagereport")
        Call<ResponseBody> uploadImageReport(
                @Query("userid") String userid,
                @Query("usertype") String usertype,
                @Query("mediaid") String mediaid,
                @Query("uploadduration") String uploadduration
        );

        /**
         * Gson writes the private fields of ImageProcRequest as the body, for example
         * {"tagid":"t1","mode":"m1"}.
         */
        @Headers({"Content-Type: application/json", "Accept: application/json"})//需要添加头
        @POST("weixin-server/zmia/rest/v1.0/artwork")
        Call<ResponseBody> artwork(@Body ImageProcRequest request);

        @GET("weixin-server/artworkreport") //包含用户id
        Call<ResponseBody> artworkReport(
                @Query("userid") String userid,
                @Query("usertype") String usertype,
                @Query("imageid") String imageid,
                @Query("mode") String mode,
                @Query("mediaid") String mediaid,
                @Query("opduration") String opduration
        );

        /**
         * Takes the same kind of part as the image upload, built by uploadVideo(String).
         */
        @Multipart
        @POST("weixin-server/zmia/rest/v1.0/uploadvideo")
        Call<ResponseBody> uploadVideo(@Part MultipartBody.Part file);

        @GET("weixin-server/uploadvideoreport")
        Call<ResponseBody> uploadVideoReport(
                @Query("userid") String userid,
                @Query("usertype") String usertype,
                @Query("mediaid") String mediaid,
                @Query("uploadduration") String uploadduration
        );

        /**
         * Same body shape as artwork; the job it starts is then followed through the status call
         * below.
         */
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST("weixin-server/zmia/rest/v1.0/videoartwork")
        Call<ResponseBody> videoArtwork(@Body ImageProcRequest request);

        // answers in plain text: a progress number, "0" when finished, "-1" when failed
        @GET("weixin-server/zmia/rest/v1.0/videoartworkstatus")
        Call<ResponseBody> getVideoArtworkStatus(@Query("tagid") String tagid, @Query("mode") String mode);

        @GET("weixin-server/videoartworkreport")
        Call<ResponseBody> videoArtworkReport(
                @Query("userid") String userid,
                @Query("usertype") String usertype,
                @Query("imageid") String imageid,
                @Query("mode") String mode,
                @Query("mediaid") String mediaid,
                @Query("opduration") String opduration
        );

        // 登录：微信授权码换用户信息和access token
        @GET("weixin-server/getwxuserinfo")
        Call<WXUserInfo> getWXUserInfo(@Query("code") String code);

        /**
         * Its answer is a WXAccessToken that setWXAccessToken can post back unchanged.
         */
        @GET("weixin-server/getwxaccesstoken")
        Call<WXAccessToken> getWXAccessToken(@Query("code") String code);

        /**
         * Gson writes every field of the token, including the ones with no getter.
         */
        @POST("weixin-server/setwxaccesstoken")
        Call<ResponseBody> setWXAccessToken(@Body WXAccessToken accessToken);

        // 照片墙
        @GET("weixin-server/share")
        Call<ResponseBody> share(@Query("userid") String userid, @Query("mediaid") String mediaid,
                                 @Query("description") String description);

        @GET("weixin-server/unshare")
        Call<ResponseBody> unShare(@Query("shareid") String shareid);

        /**
         * size is a primitive, so it is always sent; getAllShareImages explains how startid and
         * endid page.
         */
        @GET("weixin-server/getallshareimages")
        Call<List<MediaInfo>> getAllShareImages(@Query("userid") String userid, @Query("startid") String startid,
                                                @Query("endid") String endid, @Query("size") int size);

        @GET("weixin-server/getselfshareimages")
        Call<List<MediaInfo>> getSelfShareImages(@Query("userid") String userid, @Query("startid") String startid,
                                                 @Query("endid") String endid, @Query("size") int size);

        @GET("weixin-server/getfollowshareimages")
        Call<List<MediaInfo>> getFollowShareImages(@Query("userid") String userid, @Query("startid") String startid,
                                                   @Query("endid") String endid, @Query("size") int size);

        @GET("weixin-server/getothershareimages")
        Call<List<MediaInfo>> getOtherShareImages(@Query("userid") String userid, @Query("otherid") String otherid,
                                                  @Query("startid") String startid, @Query("endid") String endid,
                                                  @Query("size") int size);

        /**
         * lat and lon are primitives and always sent, so the service gets whatever the caller
         * passes, 0.0 included.
         */
        @GET("weixin-server/getnearbyshareimages")
        Call<List<MediaInfo>> getNearbyShareImages(@Query("userid") String userid, @Query("lat") double lat,
                                                   @Query("lon") double lon);

        @GET("weixin-server/getshareimagedetail")
        Call<MediaInfo> getShareimagedetail(@Query("userid") String userid, @Query("shareid") String shareid);

        /**
         * The answer is a bare JSON number read as Integer; count() turns a failure into 0.
         */
        @GET("weixin-server/getshareimagescount")
        Call<Integer> getShareImagesCount(@Query("userid") String userid);

        // 点赞、评论
        @GET("weixin-server/like")
        Call<ResponseBody> like(@Query("userid") String userid, @Query("shareid") String shareid);

        @GET("weixin-server/unlike")
        Call<ResponseBody> unLike(@Query("userid") String userid, @Query("shareid") String shareid);

        @GET("weixin-server/addcomment")
        Call<ResponseBody> addComment(@Query("userid") String userid, @Query("shareid") String shareid,
                                      @Query("content") String content);

        @GET("weixin-server/delcomment")
        Call<ResponseBody> delComment(@Query("commentid") String commentid);

        /**
         * Takes shareid before userid, the reverse of like and addComment.
         */
        @GET("weixin-server/getcomment")
        Call<List<CommentDTO>> getComment(@Query("shareid") String shareid, @Query("userid") String userid);

        // 关注
        @GET("weixin-server/follow")
        Call<ResponseBody> follow(@Query("userid") String userid, @Query("followid") String followid);

        @GET("weixin-server/unfollow")
        Call<ResponseBody> unFollow(@Query("userid") String userid, @Query("followid") String followid);

        @GET("weixin-server/getfollowers")
        Call<List<UserInfoDTO>> getFollowers(@Query("userid") String userid);

        @GET("weixin-server/getfriends")
        Call<List<UserInfoDTO>> getFriends(@Query("userid") String userid);

        @GET("weixin-server/getrecomendusers")
        Call<List<UserInfoDTO>> getRecomendUsers(@Query("userid") String userid);

        @GET("weixin-server/getfollowerscount")
        Call<Integer> getFollowersCount(@Query("userid") String userid);

        @GET("weixin-server/getfriendscount")
        Call<Integer> getFriendsCount(@Query("userid") String userid);

        // 消息
        @GET("weixin-server/pullmessage")
        Call<List<String>> pullMessage(@Query("userid") String userid);

        /**
         * The body is the JSON of ZebraMessageRequest: the userid and the list of read message
         * IDs.
         */
        @POST("weixin-server/readmessage")
        Call<ResponseBody> readMessage(@Body ZebraMessageRequest request);
    }

    /**
     * Private, so SingletonHolder is the only place an instance is made.
     */
    private AICloudService() {
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Only the connect and read timeouts are capped, at 3 seconds each; the write timeout
        // stays at OkHttp's default.
        OkHttpClient quickClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        // newBuilder keeps the base URL and the Gson converter and swaps only the client, so both
        // instances parse answers the same way.
        quickRetrofit = retrofit.newBuilder().client(quickClient).build();
    }

    /**
     * The JVM initializes this holder, and so builds INSTANCE, once, on the first getInstance()
     * call, under class-initialization locking.
     */
    private static class SingletonHolder {
        private static final AICloudService INSTANCE = new AICloudService();
    }

    public static final AICloudService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Blocks; the body of a successful answer, or null when the call fails or the service refuses.
     */
    private static <T> T execute(Call<T> call) {
        // A Call runs only once and a second execute on it throws IllegalStateException, so pass a
        // fresh Call each time. Non-2xx answers and I/O failures both give null, so callers cannot
        // tell them apart.
        try {
            Response<T> response = call.execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    /**
     * Blocks; true when the service accepted the call.
     */
    private static boolean accepted(Call<ResponseBody> call) {
        // try-with-resources closes a non-null body, freeing the connection, and skips the close
        // when a failure left the body null.
        try (ResponseBody body = execute(call)) {
            return body != null;
        }
    }

    private static int count(Call<Integer> call) {
        // A failed call and a real count of zero both come back as 0.
        Integer count = execute(call);
        return count == null ? 0 : count;
    }

    /**
     * Every public method except available() gets its proxy here, so they share the default client
     * and its timeouts.
     */
    private INeuralService service() {
        return retrofit.create(INeuralService.class);
    }

    /**
     * Returns the Call unstarted: nothing is sent until the caller executes or enqueues it, and
     * the caller must close the body it gets.
     */
    public Call<ResponseBody> visit(String userid, String usertype) {
        return service().visit(userid, usertype);
    }

    /**
     * Blocks for at most a few seconds: whether the service answers.
     */
    public boolean available() {
        // Any 2xx answer counts as available, whatever its body; a timeout, a refusal or an error
        // status gives false.
        return accepted(quickRetrofit.create(INeuralService.class).available());
    }

    /**
     * The first call blocks on the fetch; later calls return the cached list with no network use.
     */
    public List<Template> getTemplateList() {
        if (templatelist == null) {
            INeuralService service = retrofit.create(INeuralService.class);
            Call<List<Template>> call = service.getTemplateList();
            Response<List<Template>> response = null;
            try {
                response = call.execute();
                // body() is null for a non-2xx answer, so the cache stays null and the next call
                // fetches again; an IOException is printed and also leaves it null.
                templatelist = response.body();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return templatelist;
    }

    /**
     * Same caching through execute: any failure leaves the field null, so the next call fetches
     * again.
     */
    public List<Template> getVideoTemplateList() {
        if (videotemplatelist == null) {
            videotemplatelist = execute(service().getVideoTemplateList());
        }
        return videotemplatelist;
    }

    /**
     * Not cached: each call blocks on a fresh fetch and gives null on failure.
     */
    public List<BannerInfo> getBannerList() {
        return execute(service().getBannerList());
    }

    /**
     * The file is opened only when the Call is executed, so a missing path fails then, with an
     * IOException, not here.
     */
    public Call<ResponseBody> upload(String path) {
        File file = new File(path);
        // For the path /sdcard/DCIM/a.jpg the part goes out as field file with the file name
        // a.jpg.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return service().upload(body);
    }

    /**
     * Unstarted Call; the duration is sent as the string given, with no unit added.
     */
    public Call<ResponseBody> uploadImageReport(String userid, String usertype, String mediaid, String uploadduration) {
        return service().uploadImageReport(userid, usertype, mediaid, uploadduration);
    }

    /**
     * Gson leaves null fields out by default, so artwork("t1", null) sends {"tagid":"t1"}.
     */
    public Call<ResponseBody> artwork(String tagid, String mode) {
        ImageProcRequest request = new ImageProcRequest();
        request.setTagid(tagid);
        request.setMode(mode);

        return service().artwork(request);
    }

    public Call<ResponseBody> artworkReport(String userid, String usertype, String imageid, String mode, String mediaid, String opduration) {
        return service().artworkReport(userid, usertype, imageid, mode, mediaid, opduration);
    }

    /**
     * Same multipart build as upload(String), sent to the video endpoint.
     */
    public Call<ResponseBody> uploadVideo(String path) {
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return service().uploadVideo(body);
    }

    public Call<ResponseBody> uploadVideoReport(String userid, String usertype, String mediaid, String uploadduration) {
        return service().uploadVideoReport(userid, usertype, mediaid, uploadduration);
    }

    /**
     * Same body as artwork; the status call later takes the same tagid and mode pair.
     */
    public Call<ResponseBody> videoArtwork(String tagid, String mode) {
        ImageProcRequest request = new ImageProcRequest();
        request.setTagid(tagid);
        request.setMode(mode);
        return service().videoArtwork(request);
    }

    /**
     * Unstarted Call; the caller reads and closes the plain-text body.
     */
    public Call<ResponseBody> getVideoArtworkStatus(String tagid, String mode) {
        return service().getVideoArtworkStatus(tagid, mode);
    }

    public Call<ResponseBody> videoArtworkReport(String userid, String usertype, String imageid, String mode, String mediaid, String opduration) {
        return service().videoArtworkReport(userid, usertype, imageid, mode, mediaid, opduration);
    }

    /**
     * Blocks; null when the code exchange fails for any reason.
     */
    public WXUserInfo getWXUserInfo(String code) {
        return execute(service().getWXUserInfo(code));
    }

    public WXAccessToken getWXAccessToken(String code) {
        return execute(service().getWXAccessToken(code));
    }

    /**
     * Blocks; true on a 2xx answer, and the answer body is thrown away.
     */
    public boolean setWXAccessToken(WXAccessToken accessToken) {
        return accepted(service().setWXAccessToken(accessToken));
    }

    /**
     * Blocks; true only on a 2xx answer, and no share ID comes back from this method.
     */
    public boolean share(String userid, String mediaid, String description) {
        return accepted(service().share(userid, mediaid, description));
    }

    public boolean unShare(String shareid) {
        return accepted(service().unShare(shareid));
    }

    /**
     * Newest first. A non-empty startid gives the up to size shares just newer than it, a non-empty
     * endid those just older than it, both empty the newest.
     */
    public List<MediaInfo> getAllShareImages(String userid, String startid, String endid, int size) {
        // Null on failure rather than an empty list, so callers must check before iterating.
        return execute(service().getAllShareImages(userid, startid, endid, size));
    }

    public List<MediaInfo> getSelfShareImages(String userid, String startid, String endid, int size) {
        return execute(service().getSelfShareImages(userid, startid, endid, size));
    }

    public List<MediaInfo> getFollowShareImages(String userid, String startid, String endid, int size) {
        return execute(service().getFollowShareImages(userid, startid, endid, size));
    }

    public List<MediaInfo> getOtherShareImages(String userid, String otherid, String startid, String endid, int size) {
        return execute(service().getOtherShareImages(userid, otherid, startid, endid, size));
    }

    /**
     * Takes no startid, endid or size, so this call cannot page.
     */
    public List<MediaInfo> getNearbyShareImages(String userid, double lat, double lon) {
        return execute(service().getNearbyShareImages(userid, lat, lon));
    }

    /**
     * Blocks; null on any failure.
     */
    public MediaInfo getShareimagedetail(String userid, String shareid) {
        return execute(service().getShareimagedetail(userid, shareid));
    }

    public int getShareImagesCount(String userid) {
        return count(service().getShareImagesCount(userid));
    }

    public boolean like(String userid, String shareid) {
        return accepted(service().like(userid, shareid));
    }

    public boolean unLike(String userid, String shareid) {
        return accepted(service().unLike(userid, shareid));
    }

    public boolean addComment(String userid, String shareid, String content) {
        return accepted(service().addComment(userid, shareid, content));
    }

    public boolean delComment(String commentid) {
        return accepted(service().delComment(commentid));
    }

    public List<CommentDTO> getComment(String shareid, String userid) {
        return execute(service().getComment(shareid, userid));
    }

    public boolean follow(String userid, String followid) {
        return accepted(service().follow(userid, followid));
    }

    public boolean unFollow(String userid, String followid) {
        return accepted(service().unFollow(userid, followid));
    }

    /**
     * Blocks; each of these lists is null on failure, not empty.
     */
    public List<UserInfoDTO> getFollowers(String userid) {
        return execute(service().getFollowers(userid));
    }

    public List<UserInfoDTO> getFriends(String userid) {
        return execute(service().getFriends(userid));
    }

    public List<UserInfoDTO> getRecomendUsers(String userid) {
        return execute(service().getRecomendUsers(userid));
    }

    public int getFollowersCount(String userid) {
        return count(service().getFollowersCount(userid));
    }

    public int getFriendsCount(String userid) {
        return count(service().getFriendsCount(userid));
    }

    /**
     * The unread messages, each the JSON of a ZebraMessage.
     */
    public List<String> pullMessage(String userid) {
        // Each entry must be parsed on its own into a ZebraMessage; the whole list is null on
        // failure.
        return execute(service().pullMessage(userid));
    }

    /**
     * Blocks; true on a 2xx answer.
     */
    public boolean readMessage(ZebraMessageRequest request) {
        return accepted(service().readMessage(request));
    }

    /**
     * Non-static inner class, yet Gson writes only tagid and mode, because it skips the synthetic
     * reference to the outer instance.
     */
    private class ImageProcRequest {
        private String tagid;
        private String mode;

        public String getTagid() {
            return tagid;
        }

        public void setTagid(String tagid) {
            this.tagid = tagid;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }
}
