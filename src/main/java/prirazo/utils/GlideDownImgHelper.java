/*
 * Saves a remote image to the public Pictures folder under the given name. savePicture queues the
 * work on ThreadUtil, Glide fetches the original-size file into its disk cache, and the bytes are
 * then copied across as they are.
 */
package prirazo.utils;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import prirazo.primalnet.StreamOperator;
import prirazo.primalnet.ThreadUtil;

/**
 * Downloads a picture through Glide's disk cache, on ThreadUtil's pool, and copies it unchanged
 * into the pictures folder.
 */
public class GlideDownImgHelper {
    private final Context context;

    public GlideDownImgHelper(Context context) {
        // The application context is kept so a queued download does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    public void savePicture(final String name, final String url) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() blocks until the download ends, which is why this runs on the pool and
                    // not on the caller's thread.
                    File downloaded = Glide.with(context).load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    InputStream in = new FileInputStream(downloaded);
                    // An existing file with the same name is overwritten.
                    OutputStream out = new FileOutputStream(new File(dir, name));
                    out.write(StreamOperator.getInputStreamBytes(in));
                    in.close();
                    out.close();
                } catch (Exception e) {
                    // Failures are only printed; the caller is not told whether the picture was
                    // saved.
                    e.printStackTrace();
                }
            }
        });
    }
}
