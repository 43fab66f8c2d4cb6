/*
 * Builds and opens the HTTP connection for one command to the device's CGI endpoint. Parameters
 * collect in an insertion-ordered map. getConnectionMultipart picks GET when the "cmd" value
 * contains "get_" and then puts all String params in the URL query. Otherwise it writes a
 * multipart/form-data body: all String params go in one text part, each String in a List value
 * becomes its own part, and each bitmap becomes a JPEG part. The query and that first text part
 * always end with time_sync and a uuid, which getQuery caches per instance and keeps in shared
 * preferences.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller;

import android.graphics.Bitmap;

import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HTTPRequest {

    // Declare Value
    public static final Integer PORT = 61603;
    /**
     * Value in milliseconds, applied to both the connect timeout and the read timeout.
     */
    public static final Integer TIME_OUT_DEFAULT = 70000;
    public static final String PATH = "/a-nas.cgi";

    /**
     * Cached per instance by getQuery; an empty value means it has not been loaded or made yet.
     */
    private String uuidStr = "";
    private String addr;
    /**
     * A LinkedHashMap by default, so query fields come out in the order they were put. Values are
     * Strings or Lists; values of any other type are dropped when the request is built.
     */
    private Map<String, Object> params;
    private Integer port;

    private String path;
    private Integer timeOut;
    private RequestType requestType;

    /**
     * The two values change only the form field name of the first multipart part.
     */
    public enum RequestType {
        NORMAL, ENCRYPTION
    }

    // Debugging
    private final String TAG = getClass().getSimpleName();

    public HTTPRequest() {
        this.params = new LinkedHashMap<>();
        this.port = PORT;
        this.path = PATH;
        this.setRequestType(RequestType.NORMAL);
        this.setTimeOut(TIME_OUT_DEFAULT);
    }

    public void setDestination(String addr, Integer port) {
        if (addr != null) {
            if (!addr.contains("http://")
                    && !addr.contains("https://")) {
                this.addr = "http://" + addr;
            } else {
                this.addr = addr;
            }
        }
        if (port != null && port > 0) {
            this.port = port;
        }
    }

    /**
     * Returns the live map, so changes made through it affect the next connection built.
     */
    public Map<String, Object> getParams() {
        return this.params;
    }

    /**
     * Replaces the map outright. The new map may hold List values, which put cannot add.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String newPath) {
        this.path = newPath;
    }


    /**
     * Stores Strings only; List values must go in through setParams or getParams.
     */
    public void put(String key, String value) {
        this.params.put(key, value);
    }

    public Object get(String key) {
        return this.params.get(key);
    }

    public void removeKey(String key) {
        this.params.remove(key);
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    /**
     * A null argument restores the 70000 ms default rather than storing null, which
     * setConnectTimeout would fail to unbox.
     */
    public void setTimeOut(Integer timeOut) {
        if (timeOut == null) {
            this.timeOut = TIME_OUT_DEFAULT;
        } else {
            this.timeOut = timeOut;
        }
    }

    /**
     * Returns a connection ready for reading the reply, or null if anything throws while it is
     * built; a connection that was already opened is then disconnected. For GET the connection is
     * returned before it connects; for POST the whole body has already been written and closed.
     */
    protected HttpURLConnection getConnectionMultipart(Map<String, Bitmap> listImage) {
        HttpURLConnection conn = null;
        try {
            String url;
            // Example: {cmd=get_state} with the default port gives addr +
            // ":61603/a-nas.cgi?cmd=get_state&time_sync=...&uuid=...", with keys and values
            // URL-encoded.
            if (isGetMethod(params)) {
                if (params.isEmpty()) {
                    url = (port != null ? addr + ":" + port + path : addr + path);
                } else {
                    url = (port != null ? addr + ":" + port + path + "?" + getQuery(params, true) : addr + path + "?" + getQuery(params, true));
                }
            } else {
                url = port != null ? addr + ":" + port + path : addr + path;
            }
            URL urlObject = new URL(url);
            conn = (HttpURLConnection) urlObject.openConnection();
            OutputStream os = null;
            if (isGetMethod(params)) {
                conn.setDoOutput(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } else {
                // Setting doOutput makes HttpURLConnection send a POST once getOutputStream is
                // called. The boundary "abcxyz" set here must match every delimiter written below.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + "abcxyz");
            }

            // Asks the server to close the socket after the reply instead of keeping it open for
            // reuse.
            conn.setRequestProperty("connection", "close");
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setDoInput(true);
            conn.setRequestProperty("charset", "utf-8");

            if (isGetMethod(params)) {
                return conn;
            }

            // Getting the output stream connects, so the timeouts and request properties must be
            // set before this line; they cannot be changed afterwards.
            os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write("--" + "abcxyz" + "\r\n");
            String encodedKey = "";
            // Write normal params
            String paramsStr = getQuery(params, false);

            // The first part holds the unencoded query string of all String params, for example
            // "cmd=set_x&time_sync=...&uuid=...". It is named "encanas.cmd" for ENCRYPTION and
            // "anas.cmd" otherwise.
            if (getRequestType() != null && getRequestType() == RequestType.ENCRYPTION) {
                encodedKey = "encanas.cmd";
            } else {
                encodedKey = "anas.cmd";
            }

            writer.write("Content-Disposition: form-data; name=\"" + encodedKey + "\""
                    + "\r\n");
            writer.write("Content-Type: text/plain" + "\r\n");
            // This counts the UTF-8 bytes that the writer sends.
            writer.write("Content-Length: " + paramsStr.getBytes("UTF-8").length + "\r\n");
            writer.write("\r\n");
            writer.write(paramsStr);

            // Write list params
            for (String key : params.keySet()) {
                // Each String inside a List value becomes its own part named by the map key, so
                // {files=[a, b]} yields two parts named "files". Non-String elements are skipped.
                // An exception stops the parts for that key, and the loop goes on to the next key.
                try {
                    Object item = params.get(key);
                    if (item instanceof List) {
                        for (Object item1 : (List) item) {
                            if (item1 instanceof String) {
                                writer.write("\r\n");
                                writer.write("--" + "abcxyz" + "\r\n");
                                String encodedValue1 = (String) item1;
                                writer.write("Content-Disposition: form-data; name=\"" + key
                                        + "\"" + "\r\n");

                                writer.write("Content-Type: text/plain" + "\r\n");
                                writer.write("Content-Length: " + encodedValue1.getBytes("UTF-8").length
                                        + "\r\n");
                                writer.write("\r\n");
                                writer.write(encodedValue1);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }

            if (listImage != null && listImage.size() > 0) {
                for (String key : listImage.keySet()) {
                    // The map key only filters out nulls. Every image part is named "image.bin"
                    // with filename "image.jpg", whatever its key.
                    if (key != null) {
                        Bitmap value = listImage.get(key);
                        if (value != null) {
                            writer.write("\r\n");
                            writer.write("--" + "abcxyz" + "\r\n");
                            writer.append("Content-Disposition: form-data; name=\""
                                    + "image.bin" + "\"; filename=\""
                                    + "image.jpg\"" + "\r\n");
                            writer.write("Content-Type: image/jpeg" + "\r\n");
                            writer.write("\r\n");
                            // This flush pushes the buffered headers into os before the raw JPEG
                            // bytes are written straight to os. Without it, the image bytes would
                            // land ahead of their own headers.
                            writer.flush();

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Uses quality 100, the highest JPEG setting, and holds the whole
                            // encoded image in memory before writing it.
                            value.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            os.write(baos.toByteArray());
                            baos.close();
                            writer.write("\r\n");
                        }

                    }
                }
            }
            writer.write("\r\n");

            // This closing delimiter, together with the "\r\n" written just before it, ends the
            // content of the last part.
            writer.write("--" + "abcxyz" + "--" + "\r\n");

            writer.flush();
            // Closing the writer also closes the os stream it wraps.
            writer.close();
            os.close();
            return conn;
        } catch (Exception e) {
            // Close connection if error.
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }

    /**
     * Returns true for a null map, or when "cmd" holds a String containing "get_" anywhere. So
     * "get_state" and "x_get_y" both give GET, while "set_state" or a missing cmd gives POST.
     */
    private boolean isGetMethod(Map<String, Object> params) {
        if (params == null) {
            return true;
        }

        for (String key : params.keySet()) {
            if (key.equals("cmd")) {
                Object item = params.get(key);
                if (item instanceof String) {
                    String value = (String) item;

                    if (value.contains("get_")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Joins String values as key=value pairs separated by "&", skipping null or blank keys and
     * non-String values. When bEncoded is true, URLEncoder form encoding is applied, so spaces
     * become "+". time_sync and uuid are always appended, so with no String params the result
     * starts with "&", as in "&time_sync=...&uuid=...". Returns null only when the map is null.
     */
    private String getQuery(Map<String, Object> params, boolean bEncoded) {

        if (params == null)
            return null;
        String returnValue = "";
        StringBuilder result = new StringBuilder();
        boolean first = true;

        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                if (key != null && !key.trim().isEmpty()) {
                    try {
                        if (params.get(key) instanceof String) {
                            if (first) first = false;
                            else result.append("&");

                            if (bEncoded)
                                result.append(URLEncoder.encode(key, "UTF-8"));
                            else
                                result.append(key);

                            result.append("=");

                            if (bEncoded)
                                result.append(URLEncoder.encode((String) params.get(key), "UTF-8"));
                            else
                                result.append((String) params.get(key));
                        }
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // add params time_sync to querry string
        result.append("&time_sync=" + STG30Util.dateToString(new Date()));

        // uuid: reuse the stored one, or create and store a new one
        if (uuidStr == null || uuidStr.isEmpty()) {
            // With a current activity, the stored UUID_STR preference is read first, and a new
            // random UUID is saved only if none is stored. Without a current activity, a UUID is
            // made for this instance but not saved.
            if (GlobalVariable.getInstance().getCurrentActivity() != null) {
                uuidStr = GlobalVariable.getStringPreferences(GlobalVariable.getInstance().getCurrentActivity(), "UUID_STR");
                if (uuidStr == null || uuidStr.isEmpty()) {
                    uuidStr = UUID.randomUUID().toString();
                    GlobalVariable.putStringPreferences(GlobalVariable.getInstance().getCurrentActivity(), "UUID_STR", uuidStr);
                }
            } else {
                uuidStr = UUID.randomUUID().toString();
            }
        } else {
            // Once a uuid is cached, it is written back to preferences on every later call.
            GlobalVariable.putStringPreferences(GlobalVariable.getInstance().getCurrentActivity(), "UUID_STR", uuidStr);
        }

        result.append("&uuid=" + uuidStr);
        returnValue = result.toString().trim();
        returnValue = returnValue.replace("&&", "&");
        return returnValue;
    }
}
