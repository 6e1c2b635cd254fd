/*
 * Sends the data string from the caller's Bundle as a save request of the upload_log module under
 * a generated upload name, and prints the raw reply to standard output.
 */
package com.ixnezo.http;

import android.os.Bundle;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;

public class PostDebugInfo extends HttpPacket
{

	private static final String URL_SAVEFILE = "/cgi-bin/web_cgi";

	@Override
	protected void processResult(String result) throws IOException,
			DsProtocolException, JSONException
	{
		System.out.println("send result：" + result);
	}

	@Override
	public int makeSendBuffer(Bundle b)
	{

    	try {

        	// The name uses a random value in 0..65534 plus the current millisecond time; for
        	// example, rand 42 at 1000 ms gives wujia_debug_42_1000.
        	int rand = (new Random()).nextInt(65535);
    		StringBuffer upLoadName = new StringBuffer("wujia_debug_");
    		upLoadName.append(rand).append("_").append(System.currentTimeMillis());
    	    params.add("module", "upload_log");
    	    params.add("session_type", "admin");
    	    params.add("req_op", "save");
    	    params.add("upload_name", upLoadName.toString());
    	    String data = b.getString("data");
    	    params.add("content", data);

    	    url = System.getProperty("stub.http.base", "http://203.0.113.45:880") + URL_SAVEFILE;
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
		return 0;
	}

}
