/*
 * Tests hold-to-talk in ChatActivity against a local AppServer that does both the speech
 * recognition and the answer. microphone installs an audio source for Robolectric's AudioRecord.
 * speak logs in, grants RECORD_AUDIO, opens the chat, switches to voice input and holds the button
 * for about 800 ms before releasing it. A tone makes the recognized question the first message and
 * an answer quoting it the second. Silence, at amplitude 0, ends in a failure toast and no
 * messages.
 */
package doubao.sse;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.doubao.AiTests.answered;
import static com.fenvorix.spk.doubao.AiTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.doubao.AiTests;
import com.fenvorix.spk.doubao.ui.activity.ChatActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import server.AppServer;

/** I6: hold-to-talk in the chat streams audio to the speech stand-in; its text is asked; silence is refused. */
@RunWith(RobolectricTestRunner.class)
public class StreamingAsrClientTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void noMicrophone() {
        // Removes the audio source after each test, so no later test reads the previous tone.
        ShadowAudioRecord.clearSource();
    }

    /** The stand-in microphone: 16 kHz 16-bit PCM in real time, a 440 Hz tone of the given amplitude. */
    private static void microphone(int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample index runs across reads, so the sine keeps its phase from one buffer to
            // the next.
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps so audio arrives in real time: 16000 samples a second at 2 bytes each
                    // is 32 bytes per ms, so a 3200-byte read waits 100 ms. An interrupt returns 0
                    // bytes.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Writes each 16-bit sample little-endian, low byte first, and the bound i + 1 <
                // offset + size leaves a final odd byte unwritten. Amplitude 0 gives all-zero
                // samples.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    // For example, at sample 10 the angle is 2π·440·10/16000 ≈ 1.728, whose sine
                    // is about 0.988, so amplitude 8000 gives about 7902.
                    short s = (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample++ / 16000));
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
    }

    private static ChatActivity speak(int amplitude) throws Exception {
        TestSupport.logIn(server, "13200001111");
        // RECORD_AUDIO is granted and the source installed before the chat opens.
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone(amplitude);
        ChatActivity chat = AiTests.openChat(new Intent(App.instance, ChatActivity.class).putExtra("dialogue_type", ""));
        click(chat.contentView, R.id.ivToVoice);
        chat.voiceHoldButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The press is held only after recording has started, then for 800 ms, about 25600 bytes
        // of audio, before release.
        settle(() -> chat.isRecording);
        Thread.sleep(800);
        chat.voiceHoldButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return chat;
    }

    @Test
    public void aHeldVoiceQuestionIsRecognizedAndAsked() throws Exception {
        ChatActivity chat = speak(8000);
        // Once answered, message 0 is the recognized question and message 1 is the answer that
        // repeats it.
        settle(() -> answered(chat));
        assertEquals("三角形的内角和是多少度", chat.messages.get(0).getContent());
        assertTrue(chat.messages.get(1).getContent().contains("三角形的内角和是多少度"));
    }

    @Test
    public void silenceIsReportedAsEmptyAudio() throws Exception {
        ChatActivity chat = speak(0);
        // Silence must give a toast starting with 语音识别失败 that names 空音频, with no message added and
        // the loading dialog hidden.
        settle(() -> TestSupport.toastText() != null && TestSupport.toastText().startsWith("语音识别失败"));
        assertTrue(TestSupport.toastText().contains("空音频"));
        assertTrue(chat.messages.isEmpty());
        assertTrue(!chat.loadingDialog.isShowing());
    }
}
