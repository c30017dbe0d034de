/*
 * Sends every server action as an HTTP POST to the base URL from setServer joined with the action
 * name, then reads the whole reply and parses it as one JSON object. Parameters come as name and
 * value pairs. Without a file they form the url-encoded body; with a file they move to the query
 * string and the raw file bytes become the body. Failures surface as IOException or JSONException,
 * which the request actions and the upload manager turn into error text.
 */
package com.baidu.test.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts the actions of the task server and answers its JSON replies. */
public class AppHTTPManager
{
    private static final AppHTTPManager sInstance = new AppHTTPManager();

    private String mServer;

    public static AppHTTPManager getInstance()
    {
        return sInstance;
    }

    public void setServer(String url)
    {
        mServer = url;
    }

    /**
     * Posts the action with the form parameters, given as name and value pairs. With a file, the
     * parameters go in the query and the file's bytes are the body.
     */
    public JSONObject post(String action, File file, String... params) throws IOException, JSONException
    {
        StringBuilder form = new StringBuilder();
        // The loop stops before a trailing name that has no value, so an odd count drops the last
        // name, and a null value is sent as empty. Example: task_id, 7, file, a.txt gives
        // task_id=7&file=a.txt.
        for (int i = 0; i + 1 < params.length; i += 2)
        {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        // No separator is added, so mServer and the action are joined exactly as given.
        String url = mServer + action + (file == null ? "" : "?" + form);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    file == null ? "application/x-www-form-urlencoded" : "application/octet-stream");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(file == null ? form.toString().getBytes("UTF-8") : Files.readAllBytes(file.toPath()));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream())
            {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;)
                    reply.write(buffer, 0, n);
            }
            return new JSONObject(reply.toString("UTF-8"));
        }
        finally
        {
            connection.disconnect();
        }
    }
}
