/*
 * Sends an HTTPRequest and turns the reply into a HifiResponse that holds a status code and the
 * body text. Both public methods ask the request for a prepared HttpURLConnection, read the whole
 * body as UTF-8 text, and then read the status code. No failure escapes as an exception: each one
 * becomes the status -8888. The shared instance holds no state besides its log tag.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller;

import android.graphics.Bitmap;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.HifiResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;

public class HTTPClient {

    // Init
    private static HTTPClient httpClient = new HTTPClient();

    /**
     * Returns the instance made when the class loads. The constructor is public too, so other
     * instances can exist, and they behave the same way.
     */
    public static HTTPClient getInstance() {
        return httpClient;
    }

    // Debugging
    private final String TAG = getClass().getSimpleName();

    public HTTPClient() {
    }

    /**
     * Passes null as the image map, so a non-GET request is sent as multipart form data with no
     * image parts. The body is read before the status because, for a GET, getInputStream is the
     * call that connects. For an error status, HttpURLConnection throws in getInputStream, so such
     * replies also come back as -8888 with a null body.
     */
    public HifiResponse execute(HTTPRequest request) {
        HttpURLConnection mHttpUrlConnection = request.getConnectionMultipart(null);

        if (mHttpUrlConnection != null) {
            String result = null;
            try {
                result = convertStreamToString(mHttpUrlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                return new HifiResponse(-8888, result);
            }
            int responseCode = 0;
            try {
                responseCode = mHttpUrlConnection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
                return new HifiResponse(-8888, result);
            }
            return new HifiResponse(responseCode, result);
        }
        // A null connection means building the request threw, so -8888 is returned with no body.
        return new HifiResponse(-8888, (String) null);
    }

    /**
     * Follows the same flow as execute, except that each non-null bitmap in listImage is added to
     * the body as a JPEG part.
     */
    public HifiResponse executeMultipart(HTTPRequest request, Map<String, Bitmap> listImage) {
        HttpURLConnection mHttpUrlConnection = request.getConnectionMultipart(listImage);

        if (mHttpUrlConnection != null) {
            String result = null;
            try {
                result = convertStreamToString(mHttpUrlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                return new HifiResponse(-8888, result);
            }
            int responseCode = 0;
            try {
                responseCode = mHttpUrlConnection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
                return new HifiResponse(-8888, result);
            }
            return new HifiResponse(responseCode, result);
        }
        return new HifiResponse(-8888, (String) null);
    }

    /**
     * Appends "\n" after each line, so a body of "a\r\nb" becomes "a\nb\n". A read error partway
     * through is logged, and the text read so far is returned. The stream is closed in the finally
     * block whether or not reading succeeds.
     */
    private String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
