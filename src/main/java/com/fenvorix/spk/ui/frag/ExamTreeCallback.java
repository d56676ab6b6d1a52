/*
 * Handles the reply to the knowledge-tree request. It reads the body, decodes it with
 * ResponseDecoder and parses it as JSON. Only when success is true and statusCode is 1 does it
 * hand the object to the UI thread, where the "data" array replaces the fragment's remote tabs and
 * the list adapter's contents. Network failures, empty bodies and parse errors end quietly without
 * touching the UI.
 */
package com.fenvorix.spk.ui.frag;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.fenvorix.spk.base.ResponseDecoder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ExamTreeCallback implements Callback {

    public final PracticeChildFragment fragment;

    public ExamTreeCallback(final PracticeChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {}

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body can be read only once, so the decoded text is kept in this single variable.
        String content = response.body().string();
        if (TextUtils.isEmpty(content)) return;
        content = ResponseDecoder.decode(content);
        if (TextUtils.isEmpty(content)) return;
        try {
            final JSONObject js = JSON.parseObject(content);
            if (js != null) {
                // A missing statusCode or success key fails on unboxing; that failure is caught
                // below like any parse error.
                int code = js.getInteger("statusCode");
                boolean success = js.getBoolean("success");
                // A fragment that is no longer attached has no activity, so the update is skipped
                // rather than posted.
                if (success && code == 1 && fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(() -> applyResponse(js));
                }
            }
        } catch (Exception error) {
            new StringBuilder().append("Error msg:").append(error.getMessage());
        }
    }

    public final void applyResponse(final JSONObject js) {
        try {
            Gson gson = new Gson();
            if (TextUtils.isEmpty(js.getString("data"))) return;
            // The parsed list is stored on the fragment first, then copied into the adapter's own
            // data list, which is cleared and refilled instead of being replaced.
            PracticeChildFragment.setRemoteTabs(fragment, gson.fromJson(js.getString("data"), new TabListTypeToken(this).getType()));
            PracticeChildFragment.getListAdapter(fragment).getData().clear();
            PracticeChildFragment.getListAdapter(fragment).getData().addAll(PracticeChildFragment.getRemoteTabs(fragment));
            PracticeChildFragment.getListAdapter(fragment).notifyDataSetChanged();
        } catch (Exception error) {
            new StringBuilder().append("Error msg:").append(error.getMessage());
        }
    }
}
