/*
 * Retrofit service interface for the server calls. Every method is a POST whose address comes from
 * its @Url argument, and each returns an RxJava Observable of the raw ResponseBody, leaving
 * parsing to the caller.
 */
package prirazo.net;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface Api {
    /**
     * Form-encoded login; the device number is sent as equipmentnum.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> login(@Url String url, @Field("userName") String userName, @Field("password") String pwd, @Field("equipmentnum") String devicenum);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> exitUserCode(@Url String url, @Field("userId") int userid);

    /**
     * Multipart message upload: parts carries the attached files, and each other field is a
     * separate named part that the caller builds as a RequestBody.
     */
    @Multipart
    @POST
    Observable<ResponseBody> sendMsgByFiles(
            @Url String url,
            @Part List<MultipartBody.Part> parts,
            @Part("issuedman") RequestBody issuedman,
            @Part("issuedmanid") RequestBody issuedmanid,
            @Part("recervedman") RequestBody recervedman,
            @Part("recervedmanids") RequestBody recervedmanids,
            @Part("title") RequestBody title,
            @Part("content") RequestBody content,
            @Part("sendtime") RequestBody sendtime,
            @Part("longitude") RequestBody longitude,
            @Part("latitude") RequestBody latitude
    );

    /**
     * Same message fields as sendMsgByFiles, but form-encoded, with no attachments and the sender
     * id as an int.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> sendMsgNoFiles(
            @Url String url,
            @Field("issuedman") String issuedman,
            @Field("issuedmanid") int issuedmanid,
            @Field("recervedman") String recervedman,
            @Field("recervedmanids") String recervedmanids,
            @Field("title") String title,
            @Field("content") String content,
            @Field("sendtime") String sendtime,
            @Field("longitude") String longitude,
            @Field("latitude") String latitude
    );

    /**
     * Fetches messages for one recipient; maxid is sent as a string field.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getMessage(@Url String url, @Field("recervedmanid") int recervedmanid,@Field("maxid") String maxid);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getContacts(@Url String url, @Field("loginId") int loginId);

    /**
     * POST with no body; only the URL varies.
     */
    @POST
    Observable<ResponseBody> getSignedList(@Url String url);

    @POST
    Observable<ResponseBody> version(@Url String url);

    /**
     * Sends the given RequestBody as is, with headers declaring JSON for both the request and the
     * expected reply.
     */
    @Headers({"Content-Type:application/json;charset=UTF-8",
            "Accept:application/json"})
    @POST
    Observable<ResponseBody> registMeeting(@Url String url,@Body RequestBody body);
}
