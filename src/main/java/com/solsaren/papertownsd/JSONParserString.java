/*
 * Sends a POST request with optional UTF-8 form fields and returns the raw response body as a
 * string. Any exception during setup, sending or reading becomes a null return. Null is also
 * returned when the response has no body, so callers cannot tell these cases apart.
 */
package com.solsaren.papertownsd;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class JSONParserString {
    public String makeHttpRequest(String url, List<NameValuePair> params) {
        String result = null;
        try{
            HttpParams httpParams = new BasicHttpParams();
            // Sets UTF-8 as the client's default content charset, the same encoding the form
            // fields use below.
            HttpProtocolParams.setContentCharset(httpParams, "utf-8");
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            // Set the timeout in milliseconds while waiting for data.
            int timeoutSocket = 5000;
            // Both timeouts are 5 seconds. A slow connect or a silent server throws, and the catch
            // turns that into null.
            HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(url);
            // With null params the POST goes out with no body at all.
            if (params != null)
            {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            }
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null)
            {
                result = EntityUtils.toString(httpEntity);
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return result;
    }
}
