/*
 * Collects picture paths in selectedImages from two sources, the camera writing to a new file in
 * the pick cache and the multi-picker whose uris ImageFileUtils copies there, previewing the
 * latest and adding a tappable thumbnail for each. onBeforeContentView resolves the mode once: a
 * known "dialogue_type" overrides the "currentPosition" extra, and the result is clamped into
 * MODES. done() then branches on hideTab and the chosen mode. Both launchers are registered as
 * fields, so they exist before the activity starts, as the Activity Result API requires.
 */
package com.fenvorix.spk.doubao.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.doubao.adapter.CameraTabAdapter;
import com.fenvorix.spk.utils.IntentBundleBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.image.ImageFileUtils;
import toast.ToastUtils;

/**
 * Takes photos or picks pictures for one mode of the AI helper (tabs 0–4, extra "currentPosition"). Opened by
 * ChatActivity with "hide_tab" true and its "dialogue_type": returns the pictures as "selectedImages". Opened by the AI
 * helper tab: sends them on to the chat of the chosen mode, or to TranslationActivity for photo translation.
 */
public class CameraActivity extends BaseActivity {

    /**
     * Order matters: tab index, clamping and the translation check all use this list, and
     * ChatActivity receives the label itself as "dialogue_type".
     */
    public static final List<String> MODES = Arrays.asList("拍照解题", "作业批改", "拍照翻译", "作文批改", "作文润色");

    public String dialogueType;
    public boolean hideTab;
    public int currentPosition;
    public final ArrayList<String> selectedImages = new ArrayList<>();
    public File photoFile;
    public TextView titleView;
    public ImageView previewView;
    public LinearLayout pickedContainer;

    public final ActivityResultLauncher<Uri> takePictureLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), this::onPictureTaken);
    public final ActivityResultLauncher<String> pickLauncher =
            registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), this::onPicturesPicked);

    @Override
    public void onBeforeContentView() {
        super.onBeforeContentView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras dialogueType stays null; MODES.contains(null) is false, so
            // currentPosition keeps its default of 0.
            dialogueType = bundle.getString("dialogue_type", "");
            hideTab = bundle.getBoolean("hide_tab", false);
            currentPosition = bundle.getInt("currentPosition", 0);
        }
        if (MODES.contains(dialogueType)) {
            // Example: "作文批改" gives position 3, whatever the "currentPosition" extra said.
            currentPosition = MODES.indexOf(dialogueType);
        }
        // Clamps a bad extra: 7 becomes 4 and -1 becomes 0.
        currentPosition = Math.max(0, Math.min(MODES.size() - 1, currentPosition));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ai_camera;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleView = findViewById(R.id.tv_camera_title);
        previewView = findViewById(R.id.iv_camera_preview);
        pickedContainer = findViewById(R.id.ll_camera_picked);
        RecyclerView tabs = findViewById(R.id.rv_camera_tabs);
        CameraTabAdapter tabAdapter = new CameraTabAdapter(MODES);
        tabAdapter.setSelectedPosition(currentPosition);
        // A tab tap only changes the mode and title; pictures already collected stay in the list.
        tabAdapter.setOnTabSelectedListener(position -> {
            currentPosition = position;
            showTitle();
        });
        tabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tabs.setAdapter(tabAdapter);
        // A chat already has its mode: no tabs there.
        tabs.setVisibility(hideTab ? View.GONE : View.VISIBLE);
        showTitle();
        findViewById(R.id.iv_camera_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_camera_shutter).setOnClickListener(v -> takePicture());
        findViewById(R.id.tv_camera_album).setOnClickListener(v -> pickLauncher.launch("image/*"));
        findViewById(R.id.tv_camera_done).setOnClickListener(v -> done());
    }

    private void showTitle() {
        // Inside a chat the title shows the chat's own dialogue type, even one outside MODES;
        // otherwise it shows the tab label.
        titleView.setText(hideTab && !TextUtils.isEmpty(dialogueType) ? dialogueType : MODES.get(currentPosition));
    }

    public void takePicture() {
        // A new file per shot keeps earlier shots in the list intact; getUriForFile throws unless
        // the "<package>.fileprovider" authority exposes the pick cache.
        photoFile = new File(ImageFileUtils.getPickCacheDir(this), "photo_" + System.currentTimeMillis() + ".jpg");
        takePictureLauncher.launch(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
    }

    public void onPictureTaken(Boolean saved) {
        // A cancelled shot reports false, and the length check also rejects an empty file, so
        // neither enters the list.
        if (Boolean.TRUE.equals(saved) && photoFile != null && photoFile.length() > 0) {
            addPicture(photoFile.getAbsolutePath());
        }
    }

    public void onPicturesPicked(List<Uri> uris) {
        if (uris == null) {
            return;
        }
        for (Uri uri : uris) {
            String path = ImageFileUtils.getFilePath(this, uri);
            // A uri that could not be copied gives an empty path and is skipped without a message.
            if (!TextUtils.isEmpty(path)) {
                addPicture(path);
            }
        }
    }

    private void addPicture(String path) {
        selectedImages.add(path);
        findViewById(R.id.tv_camera_hint).setVisibility(View.GONE);
        Glide.with(this).load(path).into(previewView);
        // Thumbnails are 56 dp square with a gap of one eighth of that; at density 3 that is 168
        // px with a 21 px margin.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        ImageView thumb = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMarginEnd(size / 8);
        thumb.setLayoutParams(lp);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setBackgroundResource(R.drawable.bg_view_5);
        Glide.with(this).load(path).into(thumb);
        thumb.setOnClickListener(v -> Glide.with(this).load(path).into(previewView));
        pickedContainer.addView(thumb);
        // The thumbnail strip stays hidden until the first picture arrives.
        findViewById(R.id.hsv_camera_picked).setVisibility(View.VISIBLE);
    }

    public void done() {
        if (selectedImages.isEmpty()) {
            ToastUtils.show(R.string.ai_camera_none);
            return;
        }
        if (hideTab) {
            // A chat caller gets only the paths back, since it already knows its mode.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedImages", selectedImages));
        } else if ("拍照翻译".equals(MODES.get(currentPosition))) {
            // Translation gets the whole list plus the first picture as the one to show first.
            launchActivityWithBundle(TranslationActivity.class, new IntentBundleBuilder()
                    .putStringArrayList("imageList", selectedImages)
                    .putString("currentImagePath", selectedImages.get(0))
                    .getBundle());
        } else {
            launchActivityWithBundle(ChatActivity.class, new IntentBundleBuilder()
                    .putString("dialogue_type", MODES.get(currentPosition))
                    .putStringArrayList("imageList", selectedImages)
                    .getBundle());
        }
        // finish runs in every branch once a picture exists, so this screen does not stay on the
        // back stack behind the chat or translation screen.
        finish();
    }
}
