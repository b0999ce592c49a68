package com.solrotra.zcam.ui;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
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

public class NeuralService {
    private String url = "http://www.neuralcam.example";
    private Retrofit retrofit = null;
    List<Template> templatelist = null;

    private interface INeuralService {
        @GET("weixin-server/visit")
        Call<ResponseBody> visit(@Query("userid") String userid, @Query("usertype") String usertype);

        @GET("weixin-server/gettemplatelist")
        Call<List<Template>> getTemplateList();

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
    }

    private NeuralService() {
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static class SingletonHolder {
        private static final NeuralService INSTANCE = new NeuralService();
    }

    public static final NeuralService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Call<ResponseBody> visit(String userid, String usertype) {
        INeuralService service = retrofit.create(INeuralService.class);
        Call<ResponseBody> call = service.visit(userid, usertype);
        return call;
    }

    public List<Template> getTemplateList() {
        if (templatelist == null) {
            INeuralService service = retrofit.create(INeuralService.class);
            Call<List<Template>> call = service.getTemplateList();
            Response<List<Template>> response = null;
            try {
                response = call.execute();
                templatelist = response.body();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return templatelist;
    }

    public Call<ResponseBody> upload(String path) {
        File file = new File(path);
        INeuralService service = retrofit.create(INeuralService.class);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        Call<ResponseBody> call = service.upload(body);
        return call;
    }

    public Call<ResponseBody> uploadImageReport(String userid, String usertype, String mediaid, String uploadduration) {
        INeuralService service = retrofit.create(INeuralService.class);
        Call<ResponseBody> call = service.uploadImageReport(userid, usertype, mediaid, uploadduration);
        return call;
    }

    public Call<ResponseBody> artwork(String tagid, String mode) {
        ImageProcRequest request = new ImageProcRequest();
        request.setTagid(tagid);
        request.setMode(mode);

        INeuralService service = retrofit.create(INeuralService.class);
        Call<ResponseBody> call = service.artwork(request);
        return call;
    }

    public Call<ResponseBody> artworkReport(String userid, String usertype, String imageid, String mode, String mediaid, String opduration) {
        INeuralService service = retrofit.create(INeuralService.class);
        Call<ResponseBody> call = service.artworkReport(userid, usertype, imageid, mode, mediaid, opduration);
        return call;
    }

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
