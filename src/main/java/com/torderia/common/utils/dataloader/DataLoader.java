/*
 * Sends form posts to the app server and parses the reply. Both entry points copy the caller's map
 * and add the stored userID and token through withUser, build a body, then hand it to post. post
 * opens the connection, writes the body and turns an HTTP 200 reply into a JSONObject. Any
 * exception in any step is printed and becomes a null return, so callers see null for network,
 * status, parse and file errors alike.
 */
package com.torderia.common.utils.dataloader;

import cn.aldelio.chengyu.activity.BaseActivity;

import com.torderia.common.utils.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the request classes: posts the parameters, plus the stored userID and token, to a URL
 * and returns the reply's JSON object, or null on any failure.
 */
public class DataLoader {
    /**
     * post swaps this prefix for the app.server property when that is set, so request URLs must
     * start with it exactly.
     */
    public static final String SERVER = "https://www.app-server.example";
    private static final String BOUNDARY = "----DataLoaderBoundary";

    public JSONObject loadBase(BaseActivity activity, HashMap<String, String> map, String url) {
        try {
            StringBuilder body = new StringBuilder();
            // Fields follow HashMap order, not insertion order; keys and values are URL-encoded,
            // so a value "a b" goes out as "a+b".
            for (Map.Entry<String, String> entry : withUser(map).entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "utf-8"));
            }
            return post(url, "application/x-www-form-urlencoded; charset=utf-8", body.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the parameters as a multipart form, with the file as the part "image" named
     * image.&lt;ext&gt;.
     */
    public JSONObject loadBaseImage(BaseActivity activity, HashMap<String, String> map, String url, String ext, File image) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> entry : withUser(map).entrySet()) {
                body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + entry.getValue() + "\r\n").getBytes("utf-8"));
            }
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image." + ext
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
            // The whole file is read into memory before sending.
            body.write(Files.readAllBytes(image.toPath()));
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
            return post(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private HashMap<String, String> withUser(HashMap<String, String> map) {
        // A copy, so the caller's map is left as it was.
        HashMap<String, String> params = new HashMap<>(map);
        String userID = MyUtils.getLocalParam("userID");
        String token = MyUtils.getLocalParam("token");
        // Both stored values are needed: with either missing, neither is sent. When both exist
        // they override any caller keys of the same names.
        if (userID != null && token != null) {
            params.put("userID", userID);
            params.put("token", token);
        }
        return params;
    }

    /**
     * The system property app.server, when set, takes the place of the server address in url.
     */
    private JSONObject post(String url, String contentType, byte[] body) throws Exception {
        String server = System.getProperty("app.server");
        if (server != null && url.startsWith(SERVER)) {
            // E.g. with app.server set to S, SERVER + "/Core/x" becomes S + "/Core/x".
            url = server + url.substring(SERVER.length());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading may each take up to 10 s before an exception.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // Any status but 200 returns null without reading the body.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            // A reply that is not a JSON object throws here, and the calling method returns null.
            return new JSONObject(reply.toString("utf-8"));
        } finally {
            connection.disconnect();
        }
    }
}
