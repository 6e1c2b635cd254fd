/*
 * Builds a banner-list request from caller-supplied Bundle values and turns the JSON reply into a
 * list of banner entries. makeSendBuffer fills the inherited params and url from the device,
 * vendor, version and language values. processResult checks the reply's result code and copies
 * version, vendorid and language into the inherited data Bundle. When count is positive, it also
 * builds one BannerImgDown per array element, with a download address made from those fields.
 */
package com.ixnezo.http;

import android.os.Bundle;

import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBannerImg extends HttpPacket {

    String str_img_name;//for find img name
    String down_url;
    public GetBannerImg() {
    }

    @Override
    public int makeSendBuffer(Bundle Bundledata) {
        // Always 0: a failure while filling params is only printed, never reported through the
        // return value.
        int rtn = 0;
        try {

            String devsn            = Bundledata.getString("devsn");
            String vendorid         = Bundledata.getString("vendorid");
            String apptype          = Config.APPTYPE;
            String version            = Bundledata.getString("version");
            String lang            = Bundledata.getString("language");

            params.add("devsn", devsn);
            params.add("vendorid", vendorid);
            params.add("apptype", apptype);
            params.add("version", version);
            params.add("language", lang);

            // When the stub.http.base system property is set, it replaces the default host; the
            // path is appended either way.
            url = System.getProperty("stub.http.base", "http://www.banner-server.example") + "/cgi-bin/banner";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtn;
    }

    @Override
    protected void processResult(String result) throws IOException,
            DsProtocolException, JSONException {
        JSONObject jsonObj = new JSONObject(result);
        String version = "";
        String vendorid = "";
        String language = "";
        int count = 0;

        // A reply without a result field is treated as success; any nonzero result aborts with the
        // server's errordesc text as the message.
        if (jsonObj.has("result")) {
            if (jsonObj.getInt("result") != 0) {
                throw new DsProtocolException(jsonObj.getString("errordesc"));

            }
        }


        // Missing fields fall back to an empty string, or 0 for count, so the Bundle always
        // receives the three string keys below.
        if (jsonObj.has("version"))
        {
            version = jsonObj.getString("version");
        }

        if (jsonObj.has("vendorid"))
        {
            vendorid = jsonObj.getString("vendorid");
        }

        if (jsonObj.has("count"))
        {
            count = jsonObj.getInt("count");
        }

        if (jsonObj.has("language"))
        {
            language = jsonObj.getString("language");
        }

        data.putString("version", version);
        data.putString("vendorid", vendorid);
        data.putString("language", language);

        // With count 0 or absent, no BannerImgDownList key is written, so readers of data must
        // handle its absence.
        if(count>0)
        {
            ArrayList<BannerImgDown> BannerImgDownList = new ArrayList<BannerImgDown>(count);
            // This read sits outside the try, so a positive count without a bannerlist field
            // throws JSONException out of processResult; the text is then reparsed as an array.
            String bannerlist = jsonObj.getString("bannerlist");

            try
            {
                JSONArray jsonArray = new JSONArray(bannerlist);

                // The loop trusts count rather than the array length. If the array is shorter,
                // getJSONObject throws, the catch below swallows it, and the list keeps the
                // entries built so far.
                for(int i= 0;i<count;i++)
                {
                    BannerImgDown banner_img = new BannerImgDown();
                    JSONObject jsonObj_kv = jsonArray.getJSONObject(i);
                    if (jsonObj_kv.has("img"))
                    {
                        banner_img.str_img_name = jsonObj_kv.getString("img");
                    }
                    Log.Http.d("str_img_name "+ banner_img.str_img_name);

                    if (jsonObj_kv.has("color"))
                    {
                        banner_img.str_txt_color = jsonObj_kv.getString("color");
                    }
                    Log.Http.d("color "+banner_img.str_txt_color);

                    if (jsonObj_kv.has("url"))
                    {
                        banner_img.str_url = jsonObj_kv.getString("url");
                    }
                    Log.Http.d("url "+banner_img.str_url);


                    // Example: with language en, vendorid 12 and img a.png, the address is the
                    // base followed by /banner/en/12/a.png. A missing img leaves the field's
                    // default in that last segment.
                    String down_url = System.getProperty("stub.http.base", "http://www.banner-server.example") + "/banner/"+language +"/" + vendorid +"/" + banner_img.str_img_name;
                    banner_img.down_url = down_url;

                    Log.Http.d("banner img "+down_url);

                    BannerImgDownList.add(banner_img);
                }



            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Stored even when parsing stopped early, so the list may hold fewer than count
            // entries.
            data.putSerializable("BannerImgDownList",BannerImgDownList );
        }
    }

}
