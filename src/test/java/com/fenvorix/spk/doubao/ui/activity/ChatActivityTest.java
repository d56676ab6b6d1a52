/*
 * Checks the AI chat against a shared local server whose answers quote the question back. Each
 * test logs in a different phone, so every user's question count and stored records start fresh.
 * Asking must stream in an answer and store both turns. Copy must take the raw answer, and
 * regenerate must answer again without spending a question. Once the free questions are used up,
 * the next question must open the VIP screen instead.
 */
package com.fenvorix.spk.doubao.ui.activity;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.type;
import static com.fenvorix.spk.doubao.AiTests.answered;
import static com.fenvorix.spk.doubao.AiTests.records;
import static com.fenvorix.spk.doubao.AiTests.settle;
import static com.fenvorix.spk.doubao.AiTests.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.doubao.AiTests;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.ui.aty.VipActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** I2: the answer streams in from the AI endpoint, both turns are saved; regenerate and copy; the last free question. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Opens a chat with only a question extra, as the default question-and-answer mode; the stored
     * type must be ai_qa.
     */
    private static ChatActivity ask(String question) {
        return AiTests.openChat(new Intent(App.instance, ChatActivity.class).putExtra("my_question", question));
    }

    /**
     * Counts the server's stored records for this chat, wrapping the checked exception so it can
     * be used inside settle.
     */
    private static int stored(UserEntity user, ChatActivity chat) {
        try {
            return records(server, user, chat.chatId).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theAnswerStreamsInAndBothTurnsOfEachQuestionAreSaved() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13600001111");
        ChatActivity chat = ask("勾股定理是什么");
        // An answered bubble and two stored records are both required, because saving continues
        // after the answer shows.
        settle(() -> answered(chat) && stored(user, chat) == 2);
        assertTrue(shown(chat.chatList, 1).contains("你问的是：「勾股定理是什么」"));

        type(chat.contentView, R.id.etInput, "再举一个例子");
        click(chat.contentView, R.id.ivSend);
        // The follow-up adds a second pair of bubbles, giving 4 messages and 4 stored records.
        settle(() -> chat.messages.size() == 4 && answered(chat) && stored(user, chat) == 4);
        // The records alternate between question and answer in the order they were asked, so
        // indexes 0 and 2 are the questions and 1 is the first answer.
        JsonArray turns = records(server, user, chat.chatId);
        assertEquals("勾股定理是什么", turns.get(0).getAsJsonObject().get("userContent").getAsString());
        assertEquals("ai_qa", turns.get(1).getAsJsonObject().get("chatType").getAsString());
        assertTrue(turns.get(1).getAsJsonObject().get("aiReply").getAsString().contains("勾股定理是什么"));
        assertEquals("再举一个例子", turns.get(2).getAsJsonObject().get("userContent").getAsString());
        assertTrue(shown(chat.chatList, 3).contains("你问的是：「再举一个例子」"));
        // Two questions asked leave one free question, which is consistent with three at the
        // start: 3 - 2 = 1.
        assertEquals(1, AiTests.questionsLeft(server, user));
    }

    @Test
    public void copyTakesTheAnswerAndRegenerateAnswersAgainWithoutAskingAgain() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13600002222");
        ChatActivity chat = ask("光合作用需要哪些条件");
        settle(() -> answered(chat) && stored(user, chat) == 2);
        // Runs a layout pass so the answer row at position 1 exists for findViewByPosition.
        shown(chat.chatList, 1);
        chat.chatList.getLayoutManager().findViewByPosition(1).findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the answer's raw content, not the rendered text.
        assertEquals(chat.messages.get(1).getRawContent(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Regenerate adds a third stored record, sent by the AI, but keeps two bubbles. Two
        // questions remain, so regenerating spent none: 3 - 1 = 2.
        chat.chatList.getLayoutManager().findViewByPosition(1).findViewById(R.id.tvRegenerate).performClick();
        settle(() -> answered(chat) && stored(user, chat) == 3);
        assertEquals(2, chat.messages.size());
        JsonObject again = records(server, user, chat.chatId).get(2).getAsJsonObject();
        assertEquals("ai", again.get("senderType").getAsString());
        assertEquals(2, AiTests.questionsLeft(server, user));
    }

    @Test
    public void afterTheLastFreeQuestionTheNextOneOpensTheVipScreen() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13600003333");
        // Two questions saved straight on the server plus one through the chat use up all three,
        // so questionNumber reaches 0.
        AiTests.ask(server, user, "ai_qa", "第一个问题");
        AiTests.ask(server, user, "ai_qa", "第二个问题");
        ChatActivity chat = ask("第三个问题");
        settle(() -> answered(chat) && chat.questionNumber == 0);

        // The fourth question must open the VIP screen and add no bubble, leaving the two from the
        // third question.
        type(chat.contentView, R.id.etInput, "第四个问题");
        click(chat.contentView, R.id.ivSend);
        assertEquals(VipActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, chat.messages.size());
    }
}
