package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * One HTTP exchange. A subclass fills params and url in makeSendBuffer and reads the reply into
 * data in processResult. SendRequest runs the request on its own thread, then hands data to the
 * handler given to clone (as the message's data).
 */
public abstract class HttpPacket {

    private static final int TIMEOUT_MS = 15000;

    protected Context context;
    protected Handler handler;
    protected String url;
    protected Params params = new Params();
    protected Bundle data = new Bundle();

    /**
     * Request parameters, in the order they were added. A GET sends them as the query string, a
     * POST as a form body.
     */
    public static class Params {
        private ArrayList<String[]> pairs = new ArrayList<String[]>();

        public void add(String name, String value) {
            pairs.add(new String[] { name, value });
        }

        public String encode() throws IOException {
            StringBuilder sb = new StringBuilder();
            for (String[] pair : pairs) {
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
            }
            return sb.toString();
        }
    }

    /**
     * Makes the packet class com.ixnezo.http.name; null when there is no such packet.
     */
    public static HttpPacket clone(Context context, String name, Handler handler) {
        try {
            HttpPacket pkt = (HttpPacket) Class.forName("com.ixnezo.http." + name).newInstance();
            pkt.context = context;
            pkt.handler = handler;
            return pkt;
        } catch (Exception e) {
            Log.Http.e("no http packet " + name + ": " + e);
            return null;
        }
    }

    public abstract int makeSendBuffer(Bundle b);

    protected abstract void processResult(String result) throws IOException,
            DsProtocolException, JSONException;

    /**
     * Sends the request with the given method ("GET" or "POST") off the calling thread.
     */
    public void SendRequest(final String method) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = request(method);
                    Log.Http.d(url + " -> " + result);
                    processResult(result);
                } catch (Exception e) {
                    Log.Http.e(url + " failed: " + e);
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private String request(String method) throws IOException {
        String query = params.encode();
        boolean isPost = "POST".equalsIgnoreCase(method);
        String address = url;
        if (!isPost && query.length() > 0)
            address += (address.indexOf('?') < 0 ? "?" : "&") + query;

        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(isPost ? "POST" : method.toUpperCase());
            if (isPost) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1)
                buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
