package com.fenvorix.spk.doubao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.doubao.bean.ChatMessage;
import com.fenvorix.spk.doubao.ui.activity.ChatActivity;
import com.fenvorix.spk.model.UserEntity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import ru.noties.jlatexmath.JLatexMathInitProvider;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.AppServer;

/** Drives the AI helper's screens: lets frames run while waiting, reads what the server stored. */
public final class AiTests {

    private AiTests() {
    }

    /** A plain screen to host a fragment. */
    public static class Host extends BaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getLayoutId() {
            return R.layout.include_image_layout;
        }

        @Override
        public void initListeners() {
        }

        @Override
        public void initData(Bundle savedInstanceState) {
        }
    }

    /** Waits for the io threads while the main looper runs and frames (layout, scrolling) advance. */
    public static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Opens the chat as its callers do, with their extras. Robolectric starts no provider of the manifest: the one that
     * initializes JLatexMath (formulas in answers) is started here as the system would.
     */
    public static ChatActivity openChat(Intent next) {
        Robolectric.setupContentProvider(JLatexMathInitProvider.class, "com.fenvorix.spk.jlatexmathinitprovider");
        return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
    }

    /** True once the last bubble is a finished answer and the turn is stored. */
    public static boolean answered(ChatActivity chat) {
        if (chat.messages.isEmpty() || chat.chatClient.isRequesting()) {
            return false;
        }
        ChatMessage last = chat.messages.get(chat.messages.size() - 1);
        return last.getType() == ChatMessage.TYPE_AI_TEXT && !last.isLoading() && last.getContent() != null
                && !last.getContent().isEmpty() && !chat.chatId.isEmpty();
    }

    /** The text the list shows for the bubble at position (after a layout pass). */
    public static String shown(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View item = list.getLayoutManager().findViewByPosition(position);
        TextView text = item.findViewById(R.id.tvAiContent) != null ? item.findViewById(R.id.tvAiContent)
                : item.findViewById(R.id.tvUserContent);
        return text.getText().toString();
    }

    /** A question the user asked (as the chat saves it), spending a free question. */
    public static JsonObject ask(AppServer server, UserEntity user, String chatType, String question) throws IOException {
        return post(server, "saveUserMessage", new FormBody.Builder().add("uid", user.getId())
                .add("chatType", chatType).add("userContent", question).add("chatTitle", question).build());
    }

    public static JsonObject answer(AppServer server, UserEntity user, String chatType, String chatId, String reply) throws IOException {
        return post(server, "saveAiMessage", new FormBody.Builder().add("uid", user.getId()).add("chatType", chatType)
                .add("chatId", chatId).add("aiReply", reply).add("lastResponseId", "resp-1").build());
    }

    /** The stored turns of a chat, oldest first. */
    public static JsonArray records(AppServer server, UserEntity user, String chatId) throws IOException {
        return post(server, "chatRecordPage", new FormBody.Builder().add("uid", user.getId()).add("chatId", chatId).build())
                .getAsJsonObject("data").getAsJsonArray("list");
    }

    public static int questionsLeft(AppServer server, UserEntity user) throws IOException {
        return post(server, "questionState", new FormBody.Builder().add("uid", user.getId()).build())
                .getAsJsonObject("data").get("questionNumber").getAsInt();
    }

    private static JsonObject post(AppServer server, String action, FormBody body) throws IOException {
        Request request = new Request.Builder().url(server.url() + "/api.example/appManage/app/aiChat/u/" + action)
                .post(body).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }
}
