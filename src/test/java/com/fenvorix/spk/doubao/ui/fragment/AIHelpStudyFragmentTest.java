/*
 * Drives the AI helper fragment against a local AppServer inside a Robolectric host activity. Each
 * test logs a phone user in, attaches a new fragment and waits until its questionNumber matches
 * the server's count. It then clicks views and checks which activity the host would start next.
 * Both tests share one server, started once before the class and stopped once after, so each test
 * uses its own phone number to keep question counts apart.
 */
package com.fenvorix.spk.doubao.ui.fragment;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.type;
import static com.fenvorix.spk.doubao.AiTests.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.doubao.AiTests;
import com.fenvorix.spk.doubao.ui.activity.ChatActivity;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.ui.aty.VipActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** I1: the AI helper tab shows the quota and sends a typed or suggested question to the chat; quota 0 needs VIP. */
@RunWith(RobolectricTestRunner.class)
public class AIHelpStudyFragmentTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private AIHelpStudyFragment openTab() {
        // setup() takes the host through create, start and resume, so the fragment can be
        // committed into it straight away.
        AiTests.Host host = Robolectric.buildActivity(AiTests.Host.class).setup().get();
        AIHelpStudyFragment tab = new AIHelpStudyFragment();
        // commitNow attaches the fragment synchronously, so rootView and the other views exist
        // when openTab returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private Intent next(AIHelpStudyFragment tab) {
        // The shadow removes the intent it returns, so each call yields the next recorded start
        // and a second call sees a later one.
        return shadowOf(tab.getActivity()).getNextStartedActivity();
    }

    @Test
    public void aTypedQuestionOpensTheChatWithIt() throws Exception {
        TestSupport.logIn(server, "13700001111");
        AIHelpStudyFragment tab = openTab();
        // A new user starts with three free questions; the wait blocks until the fragment has read
        // that count from the server.
        settle(() -> tab.questionNumber == 3);
        type(tab.rootView, R.id.input_editText, "勾股定理是什么");
        click(tab.rootView, R.id.send_image);
        Intent chat = next(tab);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("勾股定理是什么", chat.getStringExtra("my_question"));
        // After sending, the input field is left empty.
        assertEquals("", tab.inputEditText.getText().toString());
    }

    @Test
    public void withNoFreeQuestionLeftOnlyAVipUserGetsToTheChat() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13700002222");
        // Three questions asked directly through the server use up the free count, so the tab
        // reads 0 when it opens.
        for (int i = 0; i < 3; i++) {
            AiTests.ask(server, user, "ai_qa", "问题" + i);
        }
        AIHelpStudyFragment tab = openTab();
        settle(() -> tab.questionNumber == 0);
        click(tab.rootView, R.id.question_1);
        assertEquals(VipActivity.class.getName(), next(tab).getComponent().getClassName());

        // Logging in again reloads the user, so the app sees the VIP flag just set on the server;
        // the same tab is then clicked again without being reopened.
        server.setVip(user.getId(), true);
        TestSupport.logIn(server, "13700002222");
        click(tab.rootView, R.id.question_1);
        Intent chat = next(tab);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(App.instance.getString(R.string.ai_help_question_1), chat.getStringExtra("my_question"));
    }
}
