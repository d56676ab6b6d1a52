/*
 * Follows a picture from the photo-translation camera screen through the language choice to a
 * chat, with a user logged in on a shared local server. A small JPEG is written to the cache dir
 * and returned as the album pick's result. The picture must then show on the camera and
 * translation screens. Choosing French and sending must open a chat whose question names the
 * language. The chat must answer with the image and store it on the server under its address.
 */
package com.fenvorix.spk.doubao.ui.activity;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.showsPicture;
import static com.fenvorix.spk.doubao.AiTests.answered;
import static com.fenvorix.spk.doubao.AiTests.records;
import static com.fenvorix.spk.doubao.AiTests.settle;
import static com.fenvorix.spk.doubao.AiTests.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvorix.spk.App;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import server.AppServer;

/** I4: a picture picked for photo translation goes through the language choice to a chat that answers with it. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Started once for the class and shared by its single test.
     */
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
    public void aPickedPictureIsTranslatedInAChatWithTheImage() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13400001111");
        // A 64 by 48 JPEG in the app cache dir, so its file Uri can be returned as the picked
        // picture.
        File page = new File(App.instance.getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // as the AI helper tab opens it for 拍照翻译 (questionType 2)
        Intent open = new Intent(App.instance, CameraActivity.class).putExtra("currentPosition", 2)
                .putExtra("hide_tab", false).putExtra("dialogue_type", "");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        // The album button starts an activity for a result. The test answers that same intent with
        // RESULT_OK and the file Uri, as a picker would.
        click(camera.contentView, R.id.tv_camera_album);
        ShadowActivity shadow = shadowOf(camera);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(page)));
        // Waits until Glide has decoded the file into the first picked thumbnail; before that the
        // view holds the placeholder.
        settle(() -> showsPicture((ImageView) camera.pickedContainer.getChildAt(0)));
        click(camera.contentView, R.id.tv_camera_done);
        Intent translate = shadow.getNextStartedActivity();
        assertEquals(TranslationActivity.class.getName(), translate.getComponent().getClassName());

        // The translation screen is built from the intent the camera started and must show the
        // same picture.
        TranslationActivity translation = Robolectric.buildActivity(TranslationActivity.class, translate).setup().get();
        settle(() -> showsPicture(translation.imageView));
        // French is chosen before send, and the question in the chat intent names that language.
        click(translation.contentView, R.id.tv_french);
        click(translation.contentView, R.id.tv_send);
        Intent next = shadowOf(translation).getNextStartedActivity();
        assertEquals("请将图片中的内容翻译成法语", next.getStringExtra("my_question"));

        ChatActivity chat = AiTests.openChat(next);
        settle(() -> answered(chat));
        // The answer must count exactly one received image.
        assertTrue(shown(chat.chatList, 1).contains("已收到你发送的 1 张图片"));
        // The first image entry starts as a local file Uri and must turn into an http address once
        // uploaded, while both turns reach the server.
        settle(() -> {
            try {
                return records(server, user, chat.chatId).size() == 2
                        && chat.messages.get(0).getImageList().get(0).startsWith("http");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the bubble shows the picture from its address on the server
        settle(() -> showsPicture((ImageView) ((ViewGroup) chat.chatList.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.llUserImages)).getChildAt(0)));
        JsonObject question = records(server, user, chat.chatId).get(0).getAsJsonObject();
        assertEquals("photo_translate", question.get("chatType").getAsString());
        // The stored question uses the photo translation type, and its image field equals the
        // address in the bubble.
        assertEquals(chat.messages.get(0).getImageList().get(0), question.get("userImage").getAsString());
    }
}
