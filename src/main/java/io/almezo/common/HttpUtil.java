/*
 * Turns a failed server response into a short Toast. cleanErrorCode cuts the text down to run from
 * the first "{" to the last "}", Gson parses that as a Result, and the first modelState error is
 * shown. Any exception during parsing or lookup shows a fixed message instead, and a null context
 * does nothing.
 */
package io.almezo.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import io.almezo.models.Result;

public class HttpUtil {

    public static void showFailureHint(Context context, String json) {
        if (context == null) {
            return;
        }

        Log.e("showFailureHint json", json);

        json = cleanErrorCode(json);

        try {
            Gson gson = new Gson();
            Result result = gson.fromJson(json, Result.class);
            Toast.makeText(context, result.modelState.error.get(0).toString(), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(context, "服务器数据异常", Toast.LENGTH_SHORT).show();
        }

        return;
    }

    public static String cleanErrorCode(String json) {

        // Example: "400 {\"a\":1} end" becomes "{\"a\":1}". Text without braces is returned
        // unchanged.
        if (!json.startsWith("{") && json.contains("{")) {
            json = json.substring(json.indexOf("{"));
        }

        if (!json.endsWith("}") && json.contains("}")) {
            json = json.substring(0, json.lastIndexOf("}") + 1);
        }

        return json;
    }
}
