/*
 * Downloads the whole body of a URL into memory, copying the connection's stream in 1 KB chunks
 * into a growing byte array. Any exception is printed and yields null, and the connection is
 * disconnected on both the success and the failure path.
 */
package app.imageloader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    public static byte[] download(String url) {

        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int n;
            while ((n = is.read(bytes)) != -1) {
                baos.write(bytes, 0, n);
            }
            baos.close();
            is.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(connection!=null)
            connection.disconnect();
        }
        return null;
    }
}
