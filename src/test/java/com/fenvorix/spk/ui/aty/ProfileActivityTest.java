/*
 * Checks the profile screen, where a logged-in user changes the nickname in an input dialog, the
 * region in a province, city and district sheet, and the avatar through the picture selector and
 * the crop screen. Each change is then read back from the server, and the region also from App's
 * stored user, to show it reached both. The avatar test acts as the picker and the crop screen
 * itself: it passes a local file to the picture callback and delivers the crop result. A user who
 * is not logged in and taps a field is sent to phone login instead.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.toastText;
import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.AccountTests.dialog;
import static com.fenvorix.spk.ui.aty.AccountTests.tap;
import static com.fenvorix.spk.ui.aty.AccountTests.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.UserEntity;
import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import app.fragment.MineFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

import server.AppServer;

/** A2: the profile: nickname, region (city list) and avatar (picker + crop). */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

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
     * The result is assigned to TextView, so an id that names another kind of view fails with a
     * ClassCastException.
     */
    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void userChangesNicknameAndRegion() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13700001111");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The phone number is masked, showing only its first three and last four digits.
        assertEquals("137****1111", text(profile, R.id.tv_phone).getText().toString());

        click(profile.contentView, R.id.ll_nickname);
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("小明同学");
        tap(input, R.id.btn_confirm);
        // The label changes only after the server has saved the nickname, so the test waits for
        // it.
        waitFor(() -> "小明同学".equals(text(profile, R.id.tv_nickname).getText().toString()));

        // Waits for the screen's region data so that the sheet has provinces to show.
        waitFor(() -> profile.regions != null);
        click(profile.contentView, R.id.ll_area);
        tap(dialog(), R.id.btn_confirm); // the sheet starts on the first province, city and district
        waitFor(() -> "北京市-北京市-东城区".equals(text(profile, R.id.tv_area).getText().toString()));

        JsonObject stored = userInfo(server, user.getId()).getAsJsonObject("data");
        assertEquals("小明同学", stored.get("nickname").getAsString());
        // The default district is stored on the server by its code.
        assertEquals("110101", stored.get("districtId").getAsString());
        assertEquals("北京市-北京市-东城区", App.getUserEntity().getCityName());
    }

    @Test
    public void pickedAndCroppedAvatarIsUploaded() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13700002222");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile.contentView, R.id.ll_avatar);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the selector ignores taps within 600 ms of boot
        tap(dialog(), R.id.tv_album);
        assertNotNull(shadowOf(profile).getNextStartedActivity()); // the picture selector

        File picked = new File(profile.getCacheDir(), "picked.png");
        writePicture(picked);
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getAbsolutePath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // Delivers the picked file as the selector would; the screen answers by starting the crop
        // screen for a result.
        profile.pictureCallback.onResult(result);

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop must be started with UCrop's request code, or its result would not be handled
        // as a crop.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writes a real 64×64 JPEG to the output URI given to the crop screen, since the upload
        // reads the picture from there.
        try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning RESULT_OK with the output URI starts the upload, which ends with a "saved"
        // toast.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        waitFor(() -> "保存成功".equals(toastText()));

        String avatar = userInfo(server, user.getId()).getAsJsonObject("data").get("avatar").getAsString();
        // The stored avatar is a URL on the test server that carries the user id.
        assertTrue(avatar.startsWith(server.url() + "/") && avatar.contains("uid=" + user.getId()));
        waitFor(() -> TestSupport.showsPicture(profile.avatarView));
        // Opens the main screen on its fourth tab (index 3) to check that the new avatar also
        // reaches the mine page through the stored user.
        MainActivity main = HomeScreens.openMain();
        main.navigationController.setSelect(3);
        MineFragment mine = (MineFragment) main.fragments.get(3);
        HomeScreens.await(main, () -> avatar.equals(App.getUserEntity().getAvatar()) && TestSupport.showsPicture(mine.avatarView));
    }

    @Test
    public void loggedOutUserIsSentToLogIn() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Every profile field needs a login, so the tap starts phone login.
        click(profile.contentView, R.id.ll_nickname);

        assertEquals(LoginByPhoneActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    private static void writePicture(File file) throws Exception {
        // A 32×32 PNG is enough for the selector's result.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
