/*
 * Handles the knowledge-tree response for a PracticeChildFragment. The body is read and decoded on
 * OkHttp's thread, and only a reply with success true and statusCode 1 is passed on. The parse and
 * the adapter update then run on the fragment's UI thread.
 */
package app.fragment;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.fenvorix.spk.base.ResponseDecoder;
import com.fenvorix.spk.model.PracticeTabModel;
import com.fenvorix.spk.utils.LogUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class KnowTreeCallback implements Callback {
    public final PracticeChildFragment fragment;

    public KnowTreeCallback(PracticeChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {}

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // The raw body passes through ResponseDecoder before it can be parsed as JSON. An empty
        // result at either stage ends the call silently.
        result = ResponseDecoder.decodeResponse(result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            if (jsonObject == null) {
                return;
            }

            // A missing statusCode or success value throws when unboxed, and the catch below logs
            // it.
            int code = jsonObject.getInteger("statusCode");
            if (jsonObject.getBoolean("success") && code == 1) {
                // A detached fragment has no activity, so its reply is dropped.
                Activity activity = fragment.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> handleResponse(jsonObject));
            }
        }catch (Exception e){
            LogUtils.logInfo("SPK_ERROR","Error msg:" + e.getMessage());
        }
    }

    /**
     * Parses the "data" array into PracticeTabModel items and replaces both tabList and the
     * adapter's data with them. A null parse leaves the previous tree on screen.
     */
    public final void handleResponse(JSONObject jsonObject) {
        try {
            Gson gson = new Gson();
            List<PracticeTabModel> list = gson.fromJson(jsonObject.getString("data"), new KnowTreeListToken(this).getType());
            if (list == null) {
                return;
            }
            fragment.tabList = list;
            fragment.treeAdapter.getData().clear();
            fragment.treeAdapter.getData().addAll(fragment.tabList);
            fragment.treeAdapter.notifyDataSetChanged();
        }catch (Exception e){
            LogUtils.logInfo("SPK_ERROR","Error msg:" + e.getMessage());
        }
    }
}
