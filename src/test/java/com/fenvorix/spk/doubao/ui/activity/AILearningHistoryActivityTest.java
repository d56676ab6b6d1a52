/*
 * Checks the learning history screen against a shared local server. The test seeds a writing chat
 * with one question and its answer, plus a question in a different mode. It then opens the history
 * with the writing mode's name and waits for that mode's page to list its chats. Clicking the row
 * must start a chat with the right extras, and that chat must show both stored turns.
 */
package com.fenvorix.spk.doubao.ui.activity;

import static com.fenvorix.spk.doubao.AiTests.settle;
import static com.fenvorix.spk.doubao.AiTests.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.fenvorix.spk.App;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.doubao.AiTests;
import com.fenvorix.spk.model.UserEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import history.LearningHistoryFragment;
import server.AppServer;

/** I5: the history opens on the mode's tab, lists only that mode's chats and reopens one with its turns. */
@RunWith(RobolectricTestRunner.class)
public class AILearningHistoryActivityTest {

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
     * Returns the history page whose code matches, or null while that fragment is not yet
     * attached; callers poll it inside settle.
     */
    private static LearningHistoryFragment page(AILearningHistoryActivity history, String code) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof LearningHistoryFragment && code.equals(((LearningHistoryFragment) f).code)) {
                return (LearningHistoryFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aPastWritingChatReopensWithBothTurns() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13300001111");
        // The chat id comes from the server's reply to the saved question, and the answer is saved
        // into the same chat.
        String chatId = AiTests.ask(server, user, "ai_write", "春天来了").getAsJsonObject("data").get("chatId").getAsString();
        AiTests.answer(server, user, "ai_write", chatId, "春天来了，万物复苏。");
        // A question in another mode, so that listing exactly one chat proves the page filters by
        // mode.
        AiTests.ask(server, user, "ai_qa", "别的问题");

        AILearningHistoryActivity history = Robolectric.buildActivity(AILearningHistoryActivity.class,
                new Intent(App.instance, AILearningHistoryActivity.class).putExtra("mName", "AI写作")).setup().get();
        // The extra with the mode name must select tab position 3.
        assertEquals(3, history.currentPosition);
        // Checks for a non-null page before reading chats, since the fragment and its list appear
        // asynchronously.
        settle(() -> page(history, "ai_write") != null && page(history, "ai_write").chats.size() == 1);
        LearningHistoryFragment writing = page(history, "ai_write");
        assertEquals("春天来了", writing.chats.get(0).getChatTitle());

        // The row view exists only after a layout frame; settle advances frames in 16 ms steps
        // until it does.
        settle(() -> writing.recyclerView.findViewHolderForAdapterPosition(0) != null);
        writing.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity takes the intent off the queue, so it can be read only once.
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(chatId, next.getStringExtra("chatId"));
        assertEquals("AI写作", next.getStringExtra("dialogue_type"));

        ChatActivity chat = AiTests.openChat(next);
        settle(() -> chat.messages.size() == 2);
        assertEquals("春天来了", shown(chat.chatList, 0));
        assertTrue(shown(chat.chatList, 1).contains("万物复苏"));
        // Reopening the chat must not add turns: the server still holds exactly the two that were
        // seeded.
        assertEquals(2, AiTests.records(server, user, chatId).size());
    }
}
