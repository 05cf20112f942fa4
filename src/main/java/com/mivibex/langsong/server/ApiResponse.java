/*
 * Holds a server reply made of a numeric code, a message and a JSON array, either given directly
 * or parsed from a JSON object with the keys code, message and response.
 */
package com.mivibex.langsong.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    int code           = -1;
    String message     = null;
    JSONArray response = null;

    public ApiResponse() {
    }

    public ApiResponse(int code, String message, JSONArray response) {
        this.code = code;
        this.message = message;
        this.response = response;
    }

    /**
     * Fields are read in order, so on a parse error the earlier fields keep their parsed values
     * and later ones keep their defaults; a reply with no message keeps its code but has a null
     * message and response.
     */
    public ApiResponse(String json) {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
            code = jsonObject.getInt("code");
            message = jsonObject.getString("message");
            response = jsonObject.getJSONArray("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONArray getResponse() {
        return response;
    }
}
