/*
 * Checks the essay form and the chat it opens, with a user logged in on a shared local server. An
 * empty title must only show a toast. A filled form must start a writing-mode chat and close the
 * form. The chat must answer, and the server must store the question with its writing type and
 * title.
 */
package com.fenvorix.spk.doubao.ui.activity;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.type;
import static com.fenvorix.spk.doubao.AiTests.answered;
import static com.fenvorix.spk.doubao.AiTests.records;
import static com.fenvorix.spk.doubao.AiTests.settle;
import static com.fenvorix.spk.doubao.AiTests.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.doubao.AiTests;
import com.fenvorix.spk.model.UserEntity;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** I3: the essay form opens a chat in writing mode that answers the prompt and is saved as such. */
@RunWith(RobolectricTestRunner.class)
public class AIWritingActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theEssayFormOpensAWritingChatWithThePrompt() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13500001111");
        AIWritingActivity form = Robolectric.buildActivity(AIWritingActivity.class).setup().get();
        // With no title typed, submit must only show the toast and start no activity.
        click(form.contentView, R.id.btn_submit);
        assertEquals("请输入作文标题", TestSupport.toastText());
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form.contentView, R.id.et_title, "春天来了");
        type(form.contentView, R.id.et_requirements, "写一次春游");
        // With a title and requirements typed, submit must start the chat and finish the form. The
        // question passed along must contain the bold title label followed by the title.
        click(form.contentView, R.id.btn_submit);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertTrue(form.isFinishing());
        assertEquals("AI写作", next.getStringExtra("dialogue_type"));
        assertTrue(next.getStringExtra("my_question").contains("**作文标题**：春天来了"));

        // Opens the chat with exactly the intent the form built.
        ChatActivity chat = AiTests.openChat(next);
        settle(() -> answered(chat));
        // In writing mode the image-pick button is hidden.
        assertEquals(View.GONE, chat.pickImageButton.getVisibility());
        assertTrue(shown(chat.chatList, 1).contains("写作思路"));
        // The turns are saved from the io threads after the answer shows, so this polls the server
        // until both are stored. The checked exception is rethrown because BooleanSupplier cannot
        // throw one.
        settle(() -> {
            try {
                return records(server, user, chat.chatId).size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The first record is the question, carrying the writing type, the typed title, and a
        // subtitle that this test never typed.
        JsonObject question = records(server, user, chat.chatId).get(0).getAsJsonObject();
        assertEquals("ai_write", question.get("chatType").getAsString());
        assertEquals("春天来了", question.get("chatTitle").getAsString());
        assertEquals("100以内", question.get("chatSubTitle").getAsString());
    }
}
