/*
 * Retrofit service: each method describes one HTTP request against the service's base URL, and
 * calling it only builds a Call to run later. The app-server methods wrap their payload in
 * BaseResult; the two GIF methods return GifInfo as is, and download streams a file.
 */
package com.jalralin.instashot.remote;

import com.jalralin.instashot.entity.GifInfo;
import com.jalralin.instashot.entity.Product;
import com.jalralin.instashot.entity.ToPayOrder;
import com.jalralin.instashot.entity.User;
import com.jalralin.instashot.entity.WeichatPrepayInfo;
import com.jalralin.libhttputil.api.BaseResult;
import com.jalralin.libhttputil.retrofit.Call;
import com.jalralin.libhttputil.retrofit.DownloadCall;

import java.io.File;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app server's service (made by ServiceFactory): membership products, WeChat sign-in, pay
 * orders and member info, plus GIF search and file downloads.
 */
public interface GiphyApi {
    /**
     * No parameters; the product list comes back inside the BaseResult.
     */
    @GET("api/products")
    Call<BaseResult<List<Product>>> getProductList();

    /**
     * FormUrlEncoded sends the four Field values as the form body of the POST.
     */
    @FormUrlEncoded
    @POST("api/user/wechat-login")
    Call<BaseResult<User>> weChatLogin(@Field("openId") String openId, @Field("accessToken") String accessToken,
                                       @Field("nickname") String nickname, @Field("icon") String icon);

    /**
     * Same four form fields as the Alipay order below; only the path and the result type differ.
     */
    @FormUrlEncoded
    @POST("api/order/wechat")
    Call<BaseResult<WeichatPrepayInfo>> createWeChatPrepayOrder(@Field("subject") String subject, @Field("body") String body,
                                                                @Field("userId") int userId, @Field("productId") int productId);

    @FormUrlEncoded
    @POST("api/order/alipay")
    Call<BaseResult<ToPayOrder>> createAlipayOrder(@Field("subject") String subject, @Field("body") String body,
                                                   @Field("userId") int userId, @Field("productId") int productId);

    /**
     * The user id fills the {id} path segment.
     */
    @GET("api/user/{id}")
    Call<BaseResult<User>> getUserInfo(@Path("id") int userId);

    /**
     * With encoded set, type is put into the path without being escaped again.
     */
    @GET("v1/{type}/trending")
    Call<GifInfo> trending(@Path(value = "type", encoded = true) String type, @Query("api_key") String apiKey,
                           @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating,
                           @Query("random_id") String randomId);

    /**
     * Like trending, plus the q search text and lang.
     */
    @GET("v1/{type}")
    Call<GifInfo> search(@Path(value = "type", encoded = true) String type, @Query("api_key") String apiKey,
                         @Query("q") String query, @Query("limit") int limit, @Query("offset") int offset,
                         @Query("rating") String rating, @Query("lang") String lang, @Query("random_id") String randomId);

    /**
     * Streaming passes the body on without reading it all into memory, and Url replaces the base
     * URL with the full address given.
     */
    @Streaming
    @GET
    DownloadCall<File> download(@Url String url);
}
