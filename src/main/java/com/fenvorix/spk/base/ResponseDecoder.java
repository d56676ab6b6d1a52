/*
 * Turns a quoted Base64 response string into its decoded text. When the input is empty or cannot
 * be decoded, it returns a small JSON error object with showapi_res_code -1 instead.
 */
package com.fenvorix.spk.base;

import android.text.TextUtils;

/**
 *
 * 对返回数据的解析
 * **/

public class ResponseDecoder {

    public static String decodeResponse(String responseBodyString) {
        if (TextUtils.isEmpty(responseBodyString)) {
            String errString = "连接服务器失败！";
            responseBodyString = "{" + "\"showapi_res_error\":\"" + errString + "\"," +
                    "\"showapi_res_code\":\""+-1+"\"" +
                    "}";
            return responseBodyString;
        }

        try {
            // A body of just two quotes strips to "", which decodes to an empty array and returns
            // an empty string.
            String noQuoteString = responseBodyString.replace("\"", "");
            // decode returns null for malformed input, so new String throws and the catch falls
            // through to the error object; the bytes are read with the platform default charset.
            byte[] rawData = Base64Util.decode(noQuoteString);
            String actualData = new String(rawData);
            return actualData;
        } catch (Exception ee) {
        }

        String errString = "返回值加密不正确！";
        responseBodyString = "{" + "\"showapi_res_error\":\"" + errString + "\"," +
                "\"showapi_res_code\":\""+-1+"\"" +
                "}";
        return responseBodyString;
    }
}
