/*
 * Sends GET, form POST and multipart upload requests over HttpURLConnection and reports each
 * outcome to an HttpCallBackListener. The asynch* methods and execPostFiles hand the blocking work
 * to ThreadUtil's pool, and every request builds its connection through createHttpURLConnection,
 * which applies the timeouts and default headers. Every listener call is posted to the main thread
 * through InvokeLater, after the worker has already read the whole body. A status of exactly 200
 * gives onFinish with the body decoded in the platform charset, another status gives onFalse, and
 * a thrown exception gives onError; the connection is disconnected on every path.
 */
package prirazo.primalnet;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtil {
    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * p请求编码格式
     */
    public final static String CHARSET = "UTF-8";

    /**
     * 设置请求时间
     */
    public final static int CONNECT_TIME_OUT = 5000,
            READ_TIME_OUT = 8000;

    /**
     * http请求类型
     */
    private static final String REQUEST_POST = "POST";

    private static final String REQUEST_GET = "GET";

    /**
     * Multipart framing: each part opens with PREFIX + BOUNDARY + LINE_END, and the body ends with
     * PREFIX + BOUNDARY + PREFIX + LINE_END.
     */
    private final static String PREFIX = "--";

    private final static String LINE_END = "\r\n";

    private final static String CONTENT_TYPE = "multipart/form-data";

    /**
     * Generated once when the class loads, so every upload in the process uses this same boundary,
     * both in the Content-Type header and in the body delimiters.
     */
    private final static String BOUNDARY = UUID.randomUUID().toString();

    /**
     * Applies a 5000 ms connect timeout and an 8000 ms read timeout to every request; the
     * form-urlencoded Content-Type is only a default, which httpPostByFiles replaces.
     */
    public static HttpURLConnection createHttpURLConnection(URL url) throws IOException {
        HttpURLConnection connection;
        if ("https".equals(url.getProtocol())) {
            connection = creatHttpsUrlConnection(url);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setConnectTimeout(CONNECT_TIME_OUT);
        connection.setReadTimeout(READ_TIME_OUT);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charset", "UTF-8");
        return connection;
    }

    /**
     * Gives the connection a socket factory from a TLS SSLContext built with the platform's
     * default key and trust managers; setDefaultSSLSocketFactory also changes the process-wide
     * default for later HTTPS connections. Exceptions are only printed, so if openConnection fails
     * null is returned, the caller's setConnectTimeout throws, and the request methods report that
     * through onError.
     */
    private static HttpsURLConnection creatHttpsUrlConnection(URL url) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());

            //从上述SSLContext对象中得到SSLSocketFactory对象
            httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpsURLConnection;
    }

    /**
     * 异步后台post请求
     *
     * @param strUrl   请求地址
     * @param params   传递参数封装
     * @param listener 返回结果回调
     */
    public static void asynchHttpPost(final String strUrl, final NetParams params, final HttpCallBackListener
            listener) {
        // Returns at once; the request runs on a pooled worker and the listener hears back on the
        // main thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                execHttpPost(strUrl, params, listener);

            }
        });

    }

    /**
     * 发送HttpPost请求
     *
     * @param strUrl   请求地址
     * @param params   传递参数封装
     * @param listener 返回结果回调
     */
    public static void execHttpPost(final String strUrl, final NetParams params, final HttpCallBackListener listener) {
        // Blocks the calling thread for the whole exchange.
        HttpURLConnection connection = null;

        try {
            URL url = new URL(strUrl);
            connection = createHttpURLConnection(url);
            connection.setRequestMethod(REQUEST_POST);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Writing the body sends the request; for example, NetParams text such as "a=1&b=2" is
            // encoded with the platform default charset by getBytes().
            DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
            writer.write(params.toString().getBytes());
            writer.flush();
            // Only exactly 200 counts as success; a 201 or 204, for example, goes to onFalse.
            if (connection.getResponseCode() == 200) {
                final InputStream is = connection.getInputStream();
                // The body is read fully on the worker, so the posted Runnable decodes bytes
                // already in memory and never touches the connection.
                final byte[] response = StreamOperator.getInputStreamBytes(is);

                if (listener != null) {
                    InvokeLater.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(new String(response));
                        }
                    });

                }
                writer.close();
                is.close();
            } else {
                // Copied into a final local so the anonymous Runnable can capture it; for a 404
                // the listener gets "请求失败,错误码: 404".
                final String code = "" + connection.getResponseCode();

                if (listener != null) {
                    InvokeLater.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFalse("请求失败,错误码: " + code);
                        }
                    });

                }
            }
        } catch (final Exception e) {
            // Covers a malformed URL, timeouts and I/O failures; the trace is printed and the same
            // exception object reaches onError on the main thread.
            e.printStackTrace();

            if (listener != null) {
                InvokeLater.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });

            }
        } finally {
            // Runs after any callback has been queued, releasing the connection whatever happened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 异步后台get请求
     */
    public static void asynchHttpGet(final String strUrl, final HttpCallBackListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                execHttpGet(strUrl, listener);
            }
        });

    }

    /**
     * 发送HttpGet请求
     */
    public static void execHttpGet(String strUrl, final HttpCallBackListener listener) {

        // No output is enabled here; getResponseCode itself sends the GET.
        HttpURLConnection connection = null;

        try {
            try {
                URL url = new URL(strUrl);

                connection = createHttpURLConnection(url);
                connection.setRequestMethod(REQUEST_GET);
                if (connection.getResponseCode() == 200) {
                    InputStream is = connection.getInputStream();
                    final byte[] response = StreamOperator.getInputStreamBytes(is);
                    if (listener != null) {
                        InvokeLater.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinish(new String(response));

                            }
                        });
                    }
                    is.close();

                } else {
                    final String code = "" + connection.getResponseCode();

                    if (listener != null) {

                        InvokeLater.post(new Runnable() {
                            @Override
                            public void run() {
                                // Here onFalse receives only the bare status, e.g. "404", without
                                // the prefix the POST paths add.
                                listener.onFalse(code);
                            }
                        });

                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();

                if (listener != null) {
                    InvokeLater.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);

                        }
                    });

                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void execPostFiles(final String strUrl, final Map<String, String> strParams, final Map<String, File> fileParams, final HttpCallBackListener listener) {
        // Returns at once; the upload runs on a pooled worker.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                httpPostByFiles(strUrl, strParams, fileParams, listener);
            }
        });

    }

    /**
     * Builds the multipart body by hand: one text part per strParams entry, then one part per
     * fileParams entry carrying the file's bytes, then the closing delimiter. Either map may be
     * null or empty; with both empty only the closing delimiter is sent.
     */
    private static void httpPostByFiles(String requestUrl, Map<String, String> strParams, Map<String, File> fileParams, final HttpCallBackListener listener) {

        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestUrl);

            conn = createHttpURLConnection(url);

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // The Content-Type set next overrides the form-urlencoded value from
            // createHttpURLConnection with the multipart type and its boundary.
            conn.setRequestProperty("Connection", "Keep-Alive");
            // 设置字符编码
            conn.setRequestProperty("Charset", "UTF-8");
            // 设置内容类型
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());


            Iterator<Map.Entry<String, String>> strEntries;
            Map.Entry<String, String> strEntry;
            StringBuilder strSb;
            // For key "name" and value "Tom", a part is written as the delimiter line, a
            // Content-Disposition line naming the field, Content-Type and
            // Content-Transfer-Encoding lines, a blank line, then Tom, every line ending in CRLF.
            if (strParams != null && strParams.size() > 0) {
                strEntries = strParams.entrySet().iterator();
                while (strEntries.hasNext()) {
                    strEntry = strEntries.next();
                    strSb = new StringBuilder();
                    strSb.append(PREFIX)
                            .append(BOUNDARY)
                            .append(LINE_END);
                    strSb.append("Content-Disposition: form-data; "
                            + "name=\"")
                            .append(strEntry.getKey())
                            .append("\"")
                            .append(LINE_END);
                    strSb.append("Content-Type: text/plain; charset=UTF-8")
                            .append(LINE_END);
                    strSb.append("Content-Transfer-Encoding: 8bit")
                            .append(LINE_END);
                    strSb.append(LINE_END);
                    strSb.append(strEntry.getValue()).append(LINE_END);


                    dos.writeBytes(strSb.toString());
                    dos.flush();

                }
            }

            Iterator<Map.Entry<String, File>> fileEntries;
            Map.Entry<String, File> fileEntry;
            StringBuilder fileSb;
            int lastDot;
            String fileType;
            InputStream fileStream;
            byte[] buffer;
            int len;
            if (fileParams != null && fileParams.size() > 0) {
                fileEntries = fileParams.entrySet().iterator();
                while (fileEntries.hasNext()) {
                    fileEntry = fileEntries.next();
                    fileSb = new StringBuilder();
                    fileSb.append(PREFIX)
                            .append(BOUNDARY)
                            .append(LINE_END);
                    fileSb.append("Content-Disposition: form-data; name=\"")
                            .append(fileEntry.getKey())
                            .append("\"; filename=\"")
                            .append(fileEntry.getValue().getName())
                            .append("\"")
                            .append(LINE_END);
                    // The text after the last dot becomes the image subtype: "photo.jpg" gives
                    // lastDot 5 and "image/jpg"; a name without a dot gives lastDot -1, so
                    // "avatar" becomes "image/avatar".
                    lastDot = fileEntry.getValue().getName().lastIndexOf(".");
                    fileType = fileEntry.getValue().getName().substring(lastDot + 1, fileEntry.getValue().getName().length());
                    fileSb.append("Content-Type: image/").append(fileType)
                            .append(LINE_END);
                    fileSb.append("Content-Transfer-Encoding: 8bit")
                            .append(LINE_END);
                    fileSb.append(LINE_END);

                    dos.writeBytes(fileSb.toString());
                    dos.flush();

                    // Copies the file in 1024-byte chunks; the finally closes it even if a read or
                    // write throws, and that exception then ends the upload through the outer
                    // catch.
                    fileStream = new FileInputStream(fileEntry.getValue());
                    buffer = new byte[1024];
                    try {
                        while ((len = fileStream.read(buffer)) != -1) {
                            dos.write(buffer, 0, len);
                        }
                    } finally {
                        fileStream.close();
                    }

                    // CRLF ends this part's content before the next delimiter.
                    dos.writeBytes(LINE_END);
                }

            }

            // The closing delimiter has two dashes on both sides of the boundary, telling the
            // server that no parts follow.
            dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
            dos.flush();

            // The input stream is requested before the status is checked; HttpURLConnection throws
            // here for an error status, so such replies reach onError, while onFalse covers other
            // non-200 codes.
            final InputStream is = conn.getInputStream();
            final int code = conn.getResponseCode();
            if (code == 200) {
                final byte[] response = StreamOperator.getInputStreamBytes(is);
                if (listener != null) {
                    InvokeLater.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, new String(response));
                            listener.onFinish(new String(response));
                        }
                    });

                }

            } else if (listener != null) {

                InvokeLater.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFalse("请求失败,错误码:" + code);
                    }
                });

            }
            dos.close();
            is.close();

        } catch (final Exception e) {
            e.printStackTrace();
            if (listener != null) {
                InvokeLater.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
