/*
 * Drains an InputStream into a byte array, reading up to 1024 bytes at a time until read returns
 * -1, so the whole content is held in memory.
 */
package prirazo.primalnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamOperator {

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] getInputStreamBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
