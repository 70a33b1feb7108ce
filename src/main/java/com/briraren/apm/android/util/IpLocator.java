/*
 * Works out the device's public IP, a "country region city" location string and its carrier by
 * querying HTTP lookup services in a fallback chain, and persists them through SharedPrefsUtil
 * with a timestamp. refreshLocationIfExpired checks that timestamp against a 30-minute window and
 * calls refreshLocation, which seeds the static working copies from storage, tries taobaoIpUrl,
 * falls back to loadWhoisLocation and, when that reply has no province, to loadIpApiLocation, then
 * writes all values back with the current time. getIp, getLocation and getIsp read the persisted
 * values, passing the static fields as defaults. getCarrierName is a separate lookup for a given
 * IP that touches no shared state.
 */
package com.briraren.apm.android.util;

import com.briraren.apm.android.BrirarenAPM;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

public class IpLocator {

    /**
     * Used in this order by refreshLocation: taobaoIpUrl first, then pconlineMyIpUrl, then
     * ipApiUrl only when the whois reply has no province; pconlineIpUrlPrefix has an IP appended
     * by fetchPconlineInfo.
     */
    private static final String taobaoIpUrl = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
    private static final String pconlineMyIpUrl = "http://whois.pconline.com.cn/ipJson.jsp?json=true&ip=myIp";
    private static final String ipApiUrl = "http://ip-api.com/json/";
    private static final String pconlineIpUrlPrefix = "http://whois.pconline.com.cn/ipJson.jsp?json=true&ip=";

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the age limit refreshLocationIfExpired compares the stored
     * timestamp against.
     */
    private static final long cacheExpireMillis = 30 * 60 * 1000; //30 minutes

    /**
     * Working copies shared by refreshLocation and both fallbacks, and passed by the getters as
     * the default values for SharedPrefsUtil.
     */
    private static String cachedIp = "0.0.0.0";
    private static String cachedLocation = "未知 未知 未知";
    private static String cachedIsp = "";

    private static final Logger logger = LoggerFactory.getLogger();

    public IpLocator() {
    }


    /**
     * return the ISP according to the ip address, via the url of pconlineIpUrlPrefix
     * @param ip ip address
     * @return carrier's name
     */
    public static String getCarrierName(String ip){
        // The carrier stays at this placeholder when the response is empty or parsing throws.
        String carrier = "未知";
        String content = fetchPconlineInfo(ip);
        String addr;
        if(!"".equals(content)){
            try {
                JSONObject jsonObject = new JSONObject(content);
                addr = jsonObject.optString("addr");
                // Keeps the last space-separated word: for "A B C" lastIndexOf gives 1 and
                // substring(2) yields "C"; with no space lastIndexOf is -1 and the whole string is
                // kept, so a missing addr key gives an empty carrier.
                addr = addr.substring(addr.lastIndexOf(" ") + 1);
                carrier = addr;
            }catch (Exception e){
                LoggerFactory.getLogger().error("Parse carrier json failed.", e);
            }
        }
        return carrier;
    }

    /**
     * fetch the content of the url
     * @param uriStr the url to fetch
     * @param charSets charsets
     * @return the response body, empty if the request failed
     */
    private static String fetchContent(String uriStr, String... charSets) {
        // Lines are appended without their terminators, so callers get the body as one string to
        // parse as JSON.
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        InputStream inStream = null;
        InputStreamReader inStreamReader = null;

        try {
            URL url = new URL(uriStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept-Charset","utf-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(3000);
            // A body slower than the 3 s read timeout ends in an IOException, and the text read so
            // far is returned.
            connection.setReadTimeout(3000);
            // A status of 300 or more is only logged; for error statuses getInputStream then
            // throws an IOException, caught below, and the method returns what was built so far,
            // an empty string.
            if(connection.getResponseCode() >= 300){
                logger.warn("HTTP Request is not success, Response code is " + connection.getResponseCode());
            }

            inStream = connection.getInputStream();
            // Only the first charset argument is used; with none, the platform default charset
            // decodes the bytes.
            if(charSets.length > 0){
                inStreamReader = new InputStreamReader(inStream, charSets[0]);
            }else{
                inStreamReader = new InputStreamReader(inStream);
            }
            reader = new BufferedReader(inStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // return whatever was read so far
        }finally {
            // Each stream is closed in its own try, so a failure closing one still lets the others
            // be closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inStreamReader != null){
                try {
                    inStreamReader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    /**
     * refresh the location data when the cache has expired
     */
    public static void refreshLocationIfExpired() {

        // Without an application context the refresh is skipped entirely, leaving the stored
        // values and timestamp as they were.
        if(BrirarenAPM.getContext() == null) {
            return;
        }
        long curTime = System.currentTimeMillis();

        // A missing timestamp reads as 0, which forces a refresh below.
        long time = SharedPrefsUtil.getLong2("BrirarenLocation", "locationTime", 0);

        // Stored at 1,000,000 ms and now 2,800,001 ms gives an age of 1,800,001 ms, just over the
        // limit, so the location is refreshed.
        if(time <= 0 || (curTime - time> cacheExpireMillis)){

            LoggerFactory.getLogger().info("expiring time is: " + (curTime - time) + ", more than the cached expired time: " + cacheExpireMillis + ", then refresh the location data.");
            refreshLocation();
        }
    }

    public static String getIp(){
        return SharedPrefsUtil.getString2("BrirarenIp", "ip", cachedIp);
    }
    //fetch the pconline whois info of the given ip
    private static String fetchPconlineInfo(String ip){
        // Follows the same request steps as fetchContent, but the given IP is appended to
        // pconlineIpUrlPrefix, the body is always decoded as GBK, and any IOException yields the
        // text read so far.
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        InputStream inStream = null;
        InputStreamReader inStreamReader = null;

        try {
            URL url = new URL(pconlineIpUrlPrefix + ip);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept-Charset","utf-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(3000);
            // The read timeout is 300 ms here against 3000 ms in fetchContent, so a body that
            // stalls longer ends with only the partial text.
            connection.setReadTimeout(300);
            if(connection.getResponseCode() >= 300){
                logger.warn("HTTP Request is not success, Response code is " + connection.getResponseCode());
            }

            inStream = connection.getInputStream();
            inStreamReader = new InputStreamReader(inStream, "GBK");
            reader = new BufferedReader(inStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // return whatever was read so far
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inStreamReader != null){
                try {
                    inStreamReader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }


    public static String getIsp(){
        return SharedPrefsUtil.getString2("BrirarenIsp", "isp", cachedIsp);
    }


    /**
     * get the location info
     * @return country, region and city
     */
    public static String getLocation(){
        return SharedPrefsUtil.getString2("BrirarenLocation", "location", cachedLocation);
    }

    /**
     * Fetches ipApiUrl, decoding with the platform default charset and using the same 300 ms read
     * timeout as fetchPconlineInfo.
     */
    private static String fetchIpApiContent(){
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        InputStream inStream = null;
        InputStreamReader inStreamReader = null;

        try {
            URL url = new URL(ipApiUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept-Charset","utf-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(300);
            if(connection.getResponseCode() >= 300){
                logger.warn("HTTP Request is not success, Response code is " + connection.getResponseCode());
            }

            inStream = connection.getInputStream();
            inStreamReader = new InputStreamReader(inStream);
            reader = new BufferedReader(inStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // return whatever was read so far
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inStreamReader != null){
                try {
                    inStreamReader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    private static void refreshLocation(){
        // Seeds the working copies from storage first, so any field that no lookup sets keeps its
        // last persisted value when everything is written back below.
        cachedIp = getIp();
        cachedLocation = getLocation();
        cachedIsp = getIsp();
        //first try to get location and isp from the website of taobao
        String content = fetchContent(taobaoIpUrl, "GBK");

        // An empty body, from a failed request or an empty reply, goes straight to the whois
        // fallback.
        if(!"".equals(content)){
            try {
                JSONObject jsonObject = new JSONObject(content);
                int code = jsonObject.optInt("code");
                // optInt yields 0 when code is absent, so only an explicit nonzero code triggers
                // the whois fallback.
                if(code != 0){
                    loadWhoisLocation();
                }else{
                    JSONObject data = jsonObject.optJSONObject("data");
                    // An empty ip keeps the previous IP; the location joins country, region and
                    // city with single spaces, for example "X Y Z".
                    cachedIp = data.optString("ip") != null && !data.optString("ip").equals("") ? data.optString("ip") : cachedIp;
                    cachedLocation = data.optString("country") + " " + data.optString("region") + " " + data.optString("city");
                    cachedIsp = data.optString("isp");
                    SharedPrefsUtil.putString2("BrirarenLocation", "location", cachedLocation);
                }
            }catch (JSONException e){
                // Malformed JSON is logged and also falls back to the whois lookup.
                LoggerFactory.getLogger().error("Parse location json failed in using TaoBao-service.", e);
                loadWhoisLocation();
            }
        }else{
            loadWhoisLocation();
        }

        // All three values are persisted together with the current time, which restarts the
        // 30-minute window even when every lookup failed and the seeded values are written back
        // unchanged.
        SharedPrefsUtil.putString2("BrirarenLocation", "location", cachedLocation);
        SharedPrefsUtil.putString2("BrirarenIp", "ip", cachedIp);
        SharedPrefsUtil.putString2("BrirarenIsp", "isp", cachedIsp);
        SharedPrefsUtil.putLong2("BrirarenLocation", "locationTime", System.currentTimeMillis());

    }

    private static void loadWhoisLocation(){
        // An empty or malformed body makes the JSONObject constructor throw; that is logged and
        // leaves the working copies unchanged, and loadIpApiLocation is then not reached.
        String content = fetchContent(pconlineMyIpUrl, "GBK");
        try {
            JSONObject jsonObject = new JSONObject(content);
            String addr;
            // Spaces are stripped only for the emptiness test, so a province of only spaces counts
            // as none and the location then comes from addr.
            String pro = jsonObject.optString("pro").replace(" ", "");
            if(!pro.equals("")){
                cachedLocation = "中国 " + jsonObject.optString("pro") + " " + jsonObject.optString("city");
            }else{
                cachedLocation = jsonObject.optString("addr");
            }
            if(!jsonObject.optString("ip").equals("")){
                cachedIp = jsonObject.optString("ip") == null ? cachedIp : jsonObject.optString("ip");
            }
            if(!jsonObject.optString("addr").equals("")){
                addr = jsonObject.optString("addr");
                addr = addr.substring(addr.lastIndexOf(" ") + 1);
                // The carrier is the last space-separated word of addr, with one carrier name
                // rewritten to another.
                cachedIsp = "移通".equals(addr) ? "移动" : addr;
            }
            // Without a province the ipApiUrl lookup runs and may overwrite the location and
            // carrier set above.
            if(pro.equals("")){
                loadIpApiLocation();
            }
        }catch (Exception e){
            LoggerFactory.getLogger().error("Parse location json failed in using WhoIs-url.", e);
        }
    }

    private static void loadIpApiLocation(){
        String content = fetchIpApiContent();
        if(!"".equals(content)){
            try {
                JSONObject jsonObject = new JSONObject(content);

                String status = jsonObject.optString("status");
                // Location is replaced only when status is "success", while a non-empty isp is
                // taken whatever the status.
                if(status.equals("success")){
                    String country = jsonObject.optString("country");
                    // The match ignores case, and the suffix is appended to the country name as
                    // returned.
                    if(country.toLowerCase().equals("taiwan")){
                        country = country + " province";
                    }
                    cachedLocation = country + " " + jsonObject.optString("regionName") + " " + jsonObject.optString("city");
                }

                if(!jsonObject.optString("isp").equals("")){
                    cachedIsp = jsonObject.optString("isp");
                }
            }catch (Exception e){
                LoggerFactory.getLogger().error("Parse location json failed.", e);
            }
        }
    }
}
