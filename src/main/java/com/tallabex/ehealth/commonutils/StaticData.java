package com.tallabex.ehealth.commonutils;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StaticData {

    // Downloads the image and stores it in the device's Pictures folder; returns the file, or null
    public static File saveImage(String imageUrl) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String name = Uri.parse(imageUrl).getLastPathSegment();
        File file = new File(dir, name == null ? "image_" + System.currentTimeMillis() : name);
        try (InputStream in = new URL(imageUrl).openStream()) {
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return file;
        } catch (IOException e) {
            Log.e("StaticData", "Cannot save " + imageUrl, e);
            return null;
        }
    }

    // Copies the whole stream
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // GETs the URL from the backend with the signed-in user's token; returns the body
    public static String fetch(String url, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Authorization", "Token " + token);
        StringBuilder body = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(conn.getInputStream())) {
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                body.append(buff, 0, read);
            }
        } finally {
            conn.disconnect();
        }
        return body.toString();
    }
}
