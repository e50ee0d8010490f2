package com.solsaren.papertownsd;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {
    // posts the parameters as JSONParserString does and reads the answer as a JSON object, null on any failure
    @SuppressWarnings("unchecked")
    public JSONObject makeHttpRequest(String url, List<? extends NameValuePair> params) {
        try {
            String result = new JSONParserString().makeHttpRequest(url, (List<NameValuePair>) params);
            return result == null ? null : new JSONObject(result);
        } catch (Exception e) {
            return null;
        }
    }
}
