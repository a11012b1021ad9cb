package prirazo.primalnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brarator.heavy.AppTest;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

import org.junit.Before;
import org.junit.Test;

public class HttpUtilTest extends AppTest {
    Server server;
    final List<String> results = new ArrayList<>();
    final HttpCallBackListener listener = new HttpCallBackListener() {
        @Override
        public void onFinish(String response) {
            record("finish:" + response);
        }

        @Override
        public void onError(Exception e) {
            record("error");
        }

        @Override
        public void onFalse(String message) {
            record("false:" + message);
        }
    };

    void record(String result) {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        results.add(result);
    }

    String next() {
        until(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Before
    public void startServer() throws Exception {
        server = serve(0);
        server.reply("hello");
    }

    @Test
    public void getGivesTheBodyTheBareStatusOrAnError() {
        HttpUtil.execHttpGet(server.url + "/ok", listener);
        assertEquals("finish:hello", next());
        server.status = 404;
        HttpUtil.asynchHttpGet(server.url + "/missing", listener);
        assertEquals("false:404", next());
        HttpUtil.execHttpGet("http://127.0.0.1:1/", listener);
        assertEquals("error", next());
    }

    @Test
    public void formPostSendsTheParamsAndReportsTheStatus() {
        NetParams params = new NetParams();
        params.addParam("a", "1");
        params.addParam("b", "2");
        HttpUtil.asynchHttpPost(server.url + "/form", params, listener);
        assertEquals("finish:hello", next());
        assertEquals("a=1&b=2", server.body);
        assertTrue(server.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        server.status = 500;
        HttpUtil.execHttpPost(server.url + "/form", params, listener);
        assertEquals("false:请求失败,错误码: 500", next());
        HttpUtil.execHttpPost("http://127.0.0.1:1/", params, listener);
        assertEquals("error", next());
    }

    @Test
    public void multipartUploadSendsTextThenFilesAndFailsFrom400() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, (byte) 0xFF});
        HttpUtil.execPostFiles(server.url + "/upload", Map.of("title", "hi"), Map.of("pic", photo), listener);
        assertEquals("finish:hello", next());
        String boundary = server.headers.getFirst("Content-Type").split("boundary=")[1];
        assertTrue(server.body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n"));
        assertTrue(server.body.contains("\r\n\r\nhi\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"photo.png\"\r\nContent-Type: image/png\r\n"));
        assertTrue(server.body.endsWith("\r\n\r\n\u0001\u0002\u0003\u00FF\r\n--" + boundary + "--\r\n"));
        server.status = 400;
        HttpUtil.execPostFiles(server.url + "/upload", null, Map.of("pic", photo), listener);
        assertEquals("error", next());
    }

    @Test
    public void httpsTakesTheTlsPathWithoutSSLv3() throws Exception {
        assertTrue(HttpUtil.createHttpURLConnection(new URL("https://127.0.0.1:1/")) instanceof HttpsURLConnection);
        assertTrue(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof NoSSLv3Factory);
        List<String> protocols = Arrays.asList(((SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket()).getEnabledProtocols());
        assertFalse(protocols.isEmpty());
        assertFalse(protocols.contains("SSLv3"));
    }

    @Test
    public void threadPoolRunsTasksAndComesBackAfterShutdown() throws Exception {
        for (int round = 0; round < 2; round++) {
            CompletableFuture<Thread> ran = new CompletableFuture<>();
            ThreadUtil.execute(() -> ran.complete(Thread.currentThread()));
            assertNotSame(Thread.currentThread(), ran.get(5, TimeUnit.SECONDS));
            ThreadUtil.shutdown();
        }
    }
}
