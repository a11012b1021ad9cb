/*
 * Downloads a version-description XML over HTTP inside a Runnable handed to ThreadUtil.execute,
 * reads the versioncode, versionname, downurl and ismust tag texts, and reports them through
 * CheckVersionCallBack. A non-200 status, a network failure or a parse failure is reported to
 * onErro. A finished parse calls newVersionInfo once.
 */
package com.brarator.heavy.broadcast;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

import prirazo.primalnet.ThreadUtil;

public class VersionXmlChecker {

    CheckVersionCallBack checkVersionCallBack;

    public VersionXmlChecker(CheckVersionCallBack checkVersionCallBack) {
        this.checkVersionCallBack = checkVersionCallBack;
    }

    /**
     * Returns as soon as the Runnable is handed off; results arrive only through the callback, and
     * a malformed URL also reaches onErro through the catch below.
     */
    public void parserNetXml(final String xmlUrl){
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    URL url = new URL(xmlUrl);

                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();

                    // Connect and read each time out after 5 * 1000 = 5000 ms, throwing into the
                    // catch and so to onErro.
                    conn.setConnectTimeout(5 * 1000);

                    conn.setReadTimeout(5 * 1000);

                    // getResponseCode performs the request; any other status, including other 2xx
                    // codes, is reported as an IOException naming it, e.g. HTTP 404.
                    if (conn.getResponseCode() == 200) {

                        InputStream is = conn.getInputStream();

                        parserXml(is);

                    } else if (checkVersionCallBack != null) {
                        checkVersionCallBack.onErro(new IOException("HTTP " + conn.getResponseCode()));
                    }
                    // Reached after either branch unless an exception was thrown, by which time
                    // parserXml has already read the stream.
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    if(checkVersionCallBack != null){
                        checkVersionCallBack.onErro(e);
                    }
                }

            }
        });

    }

    private void parserXml(InputStream is){

        // 获取到xml解析器
        XmlPullParser xp = Xml.newPullParser();
        // Values reported for tags absent from the XML: null strings, code 0 and not mandatory.
        String versionName = null;
        int versionCode = 0;
        String versionDownUrl = null;
        boolean isMustDown = false;
        try {
            // 给xml进行设置要解析的内容
            xp.setInput(is, "utf-8");
            // 得到当前解析到xml的哪个标签格式了
            int type = xp.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                // 判断当前的type是否等于解析到开始标签
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // Tag names match exactly and case-sensitively; nextText reads the element
                        // text. A non-numeric versioncode throws NumberFormatException and ends in
                        // onErro.
                        if ("versioncode".equals(xp.getName())) {
                            versionCode = Integer.parseInt(xp.nextText());
                        } else if ("versionname".equals(xp.getName())) {
                            versionName = xp.nextText();
                        } else if ("downurl".equals(xp.getName())) {
                            versionDownUrl = xp.nextText();
                        } else if ("ismust".equals(xp.getName())) {
                            // parseBoolean is true only for the text true, ignoring case, so
                            // anything else means optional.
                            isMustDown = Boolean.parseBoolean(xp.nextText());
                        }
                        break;

                }
                // 赋值更新
                type = xp.next();
            }
            // Called even when none of the tags were found, with the defaults above.
            if(checkVersionCallBack != null){
                checkVersionCallBack.newVersionInfo(versionName, versionCode, versionDownUrl, isMustDown);
            }

            is.close();

        } catch (Exception e) {
            e.printStackTrace();
            if(checkVersionCallBack != null){
                checkVersionCallBack.onErro(e);
            }
        }

    }


    /**
     * Both methods are invoked on whatever thread runs the Runnable passed to ThreadUtil.execute,
     * not necessarily the caller's thread.
     */
    public interface CheckVersionCallBack{
        void newVersionInfo(String versionName, int versionCode, String versionDownUrl, boolean isMustDown);
        void onErro(Exception e);
    }
}
