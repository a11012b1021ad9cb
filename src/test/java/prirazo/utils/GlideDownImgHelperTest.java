/*
 * Checks that savePicture fetches a URL and writes exactly its bytes to the public Pictures
 * directory under the given file name.
 */
package prirazo.utils;

import static org.junit.Assert.assertArrayEquals;

import android.os.Environment;

import com.brarator.heavy.AppTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class GlideDownImgHelperTest extends AppTest {

    @Test
    public void savePictureWritesTheDownloadedBytesUnderItsName() throws Exception {
        Server server = serve(0);
        server.reply = new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        new GlideDownImgHelper(app).savePicture("saved.png", server.url + "/picture.png");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved.png");
        // The file may still be written after savePicture returns, so the test polls until it
        // holds all 8 bytes before comparing.
        until(() -> saved.length() == 8);
        assertArrayEquals(server.reply, Files.readAllBytes(saved.toPath()));
    }
}
