// Stand-in for the task server that the plug-in talks to, on this machine's loopback: it knows the
// volunteers it is given (device id to volunteer id), creates tasks for them, stores each task's
// uploaded files in a folder of its own and finishes a known task that has files. Every reply is
// JSON with errno (0 on success) and errmsg.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskServer implements HttpHandler
{
    private final HttpServer mServer;
    private final File mFolder;
    private final Map<String, String> mVolunteers;
    /** Task id to the volunteer id that created it. */
    private final Map<String, String> mTasks = new HashMap<String, String>();
    private final Set<String> mFinished = new HashSet<String>();

    public TaskServer(File folder, Map<String, String> volunteers) throws IOException
    {
        mFolder = folder;
        mVolunteers = volunteers;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /** Points Java's HTTP proxy settings at this server, so that requests for any host reach it. */
    public void useAsProxy()
    {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop()
    {
        mServer.stop(0);
    }

    public File getTaskFolder(String taskId)
    {
        return new File(mFolder, taskId);
    }

    public synchronized boolean isFinished(String taskId)
    {
        return mFinished.contains(taskId);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        boolean form = "application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = parse(form ? new String(body, StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
        JSONObject reply = new JSONObject();
        try
        {
            String error = answer(path.substring(path.lastIndexOf('/') + 1), params, body, reply);
            reply.put("errno", error == null ? 0 : 1).put("errmsg", error == null ? "" : error);
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody())
        {
            stream.write(out);
        }
    }

    /** Does the action; answers null on success, else the error message. */
    private String answer(String action, Map<String, String> params, byte[] body, JSONObject reply)
            throws JSONException, IOException
    {
        String taskId = params.get("task_id");
        switch (action)
        {
        case "check_volunteer":
            String volunteer = mVolunteers.get(params.get("cuid"));
            if (volunteer == null) return "not a volunteer";
            reply.put("bduid", volunteer);
            return null;
        case "create_task":
            if (!mVolunteers.containsValue(params.get("bduid"))) return "unknown volunteer";
            taskId = String.valueOf(mTasks.size() + 1);
            mTasks.put(taskId, params.get("bduid"));
            reply.put("task_id", taskId);
            return null;
        case "upload":
            if (!mTasks.containsKey(taskId) || mFinished.contains(taskId)) return "unknown task";
            File folder = getTaskFolder(taskId);
            folder.mkdirs();
            Files.write(new File(folder, new File(params.get("file")).getName()).toPath(), body);
            return null;
        case "finish_task":
            String[] files = getTaskFolder(String.valueOf(taskId)).list();
            if (!mTasks.containsKey(taskId) || files == null || files.length == 0) return "unknown task or no files";
            mFinished.add(taskId);
            return null;
        default:
            return "unknown action";
        }
    }

    private static Map<String, String> parse(String query)
    {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) return params;
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
