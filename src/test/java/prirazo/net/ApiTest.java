/*
 * Drives the Retrofit Api interface against a local test server and checks what each call sends:
 * its path, body and headers. It also checks that the returned Observable emits the raw reply
 * body. One server and one canned JSON reply serve all three calls. Each call blocks on
 * blockingFirst, so the server's recorded request belongs to that call when it is asserted.
 */
package prirazo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarator.heavy.AppTest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiTest extends AppTest {

    @Test
    public void callsSendTheirFieldsPartsOrJsonAndEmitTheBody() throws Exception {
        Server server = serve(0);
        server.reply("{\"msg\":\"ok\",\"status\":\"1\",\"content\":\"done\"}");
        Api api = new Retrofit.Builder().baseUrl(server.url + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(Api.class);
        // Keeps UrlUtil.login from its first slash onward, so only its path part is appended to
        // the local server's url.
        String loginPath = UrlUtil.login.substring(UrlUtil.login.indexOf('/'));

        // The full URL passed here overrides the Retrofit base URL, and string() reads the reply
        // body unparsed.
        String reply = api.login(server.url + loginPath, "zhang", "secret", "dev-1").blockingFirst().string();
        assertEquals(loginPath, server.path);
        assertEquals("userName=zhang&password=secret&equipmentnum=dev-1", server.body);
        // The reply's content key is read into the data field.
        BaseResponse<String> response = new Gson().fromJson(reply, new TypeToken<BaseResponse<String>>() {}.getType());
        assertEquals("ok", response.msg);
        assertEquals("1", response.status);
        assertEquals("done", response.data);

        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), "v");
        MultipartBody.Part picture = MultipartBody.Part.createFormData("file", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{9}));
        // The one text body fills all nine text parts, so only the file part and the latitude part
        // name are checked.
        api.sendMsgByFiles(server.url + "/files", List.of(picture), text, text, text, text, text, text, text, text, text).blockingFirst();
        assertTrue(server.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
        assertTrue(server.body.contains("name=\"file\"; filename=\"a.jpg\""));
        assertTrue(server.body.contains("name=\"latitude\""));

        api.registMeeting(server.url + "/meeting", RequestBody.create(MediaType.parse("text/plain"), "{\"room\":1}")).blockingFirst();
        assertEquals("{\"room\":1}", server.body);
        // The declared JSON headers are sent instead of the body's text/plain media type.
        assertEquals("application/json;charset=UTF-8", server.headers.getFirst("Content-Type"));
        assertEquals("application/json", server.headers.getFirst("Accept"));
    }
}
