/*
 * Gates each question entry point behind login and a remaining-question count, then opens the
 * matching screen: the camera for image questions, the writing screen, or the chat screen for
 * typed, suggested or spoken questions. Camera entries go through a permission flow. It checks the
 * camera and image-read permissions and shows an explanation dialog while the system request runs.
 * It then falls back to a rationale dialog or the app settings page, and ends in openCamera with
 * questionType as the start tab. Voice input is press-and-hold: it asks for RECORD_AUDIO, loads
 * the speech key pair once into static fields, and runs StreamingAsrClient until release. The
 * final text opens the chat screen. questionNumber holds the remaining quota (-2 by default and
 * after logout); the presenter refreshes it, preferences store it, and onResume restores it.
 */
package com.fenvorix.spk.doubao.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.doubao.bean.QuestionStateInfo;
import com.fenvorix.spk.doubao.ui.activity.AILearningHistoryActivity;
import com.fenvorix.spk.doubao.ui.activity.AIWritingActivity;
import com.fenvorix.spk.doubao.ui.activity.CameraActivity;
import com.fenvorix.spk.doubao.ui.activity.ChatActivity;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.aihelpstudy.AiHelpStudyPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;

import doubao.sse.StreamingAsrClient;

import dialog.LoadingDialog;

import app.image.AuthConfigClient;
import app.image.KeyboardLayoutHelper;

import java.util.ArrayList;
import java.util.List;

import com.fenvorix.spk.permission.PermissionDialog;
import com.fenvorix.spk.permission.PermissionItem;
import com.fenvorix.spk.permission.PermissionRationaleDialog;

import helpstudy.AiHelpStudyView;

import org.greenrobot.eventbus.Subscribe;

import toast.ToastUtils;

public class AIHelpStudyFragment extends BaseMvpFragment<AiHelpStudyPresenter> implements AiHelpStudyView {
    /**
     * Shown while the input is empty and set to GONE once text is typed (see afterTextChanged); it
     * is also a camera entry point.
     */
    public ImageView micImage;

    /**
     * Set by the clicked entry before the permission flow (0 mic/banner, 1 question_seize, 2
     * photograph_seize, 3 photo_seize, 4 intelligent_answer) and read later in openCamera as the
     * camera's start position.
     */
    public int questionType = 0;

    /**
     * True only after speechRecognizer.start reported success; startVoiceInput ignores presses
     * while it is set, and stopVoiceInput clears it before stopping.
     */
    public boolean recording = false;

    /**
     * Tracks whether the finger is still down, so a key fetch that finishes after release does not
     * start recognition.
     */
    private boolean voicePressed = false;

    public EditText inputEditText;

    /**
     * For non-VIP users, 0 sends every gated entry to the VIP page; any other value, including the
     * default -2, lets them through and, when positive or -2, allows a server refresh.
     */
    public int questionNumber = -2;

    public StreamingAsrClient speechRecognizer;

    public LoadingDialog loadingDialog;

    /**
     * Static, so a fetched key pair survives fragment recreation and is fetched only while either
     * value is empty.
     */
    public static String apiKeyId;
    public static String apiKeySecret;

    /**
     * One field is shared by the camera and record flows; whichever flow is running replaces it,
     * and each permission result closes it.
     */
    public PermissionDialog permissionDialog = null;
    public PermissionRationaleDialog rationaleDialog = null;

    /**
     * Created as a field initializer, so registration happens while the fragment is being
     * constructed. Any denied entry ends the loop with the rationale dialog; only when none is
     * denied does the camera open.
     */
    public final ActivityResultLauncher<String[]> cameraPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // The system prompt has answered, so the explanation dialog shown next to
                        // it is no longer needed.
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                        boolean hasDenied = false;
                        for (String permission : result.keySet()) {
                            if (Boolean.FALSE.equals(result.get(permission))) {
                                // 特殊处理 READ_MEDIA_IMAGES 权限
                                if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission) &&
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                    // On Android 14+ a partial photo grant still counts. Example:
                                    // CAMERA true and READ_MEDIA_IMAGES false with
                                    // READ_MEDIA_VISUAL_USER_SELECTED granted skips this entry, so
                                    // hasDenied stays false and the camera opens.
                                    if (activity.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                                        continue;
                                    }
                                }
                                hasDenied = true;
                                showCameraRationale();
                                // Stop at the first real denial so only one rationale dialog is
                                // shown.
                                break;
                            }
                        }
                        if (!hasDenied) {
                            openCamera();
                        }
                    }
    );

    /**
     * Runs on return from the app settings page; the result code is ignored and every permission
     * is checked again, because the user may have changed any of them there.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        List<PermissionItem> permissionItems = buildPermissionItems();
                        List<String> stillDenied = new ArrayList<>();

                        for (PermissionItem item : permissionItems) {
                            String permission = item.getPermission();
                            // Uses isPermissionGranted so a partial photo grant on Android 14+
                            // counts here as well.
                            if (!isPermissionGranted(permission)) {
                                stillDenied.add(permission);
                            }
                        }

                        if (stillDenied.isEmpty()) {
                            openCamera();
                        } else {
                            onPermissionDenied();
                            ToastUtils.showToast("权限获取失败");
                        }
                    }
            );


    // ActivityResultLauncher 需要在 Fragment 中注册
    public final ActivityResultLauncher<String[]> recordPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                        // Only RECORD_AUDIO is requested through this launcher, so the first false
                        // entry decides between asking again and giving up.
                        boolean hasDenied = false;
                        for (String permission : result.keySet()) {
                            if (Boolean.FALSE.equals(result.get(permission))) {
                                hasDenied = true;
                                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                                    // 权限被拒绝，可以再次请求
                                    launchRecordPermission();
                                } else {
                                    // 用户选择了"不再询问"，提示无法使用语音输入
                                    onRecordPermissionDenied();
                                }
                                // Leave after handling the first denial so the request is not
                                // relaunched more than once per result.
                                break;
                            }
                        }
                        if (!hasDenied) {
                            // A grant here only shows a toast; recording starts on the user's next
                            // press, because voicePressed was cleared when the first press ended.
                            ToastUtils.showToast("权限已开启");
                        }
                    }
            );

    /**
     * Shows the item list beside the system prompt; it returns without rebuilding if a dialog is
     * already up. Confirm only closes it, while cancel ends the flow as a camera denial.
     */
    private void showPermissionDialogWithSettings(ArrayList<PermissionItem> items) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new PermissionDialog.Builder(activity)
                .setItems(items)
                .setListener(new PermissionDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        permissionDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        onPermissionDenied();
                        permissionDialog.dismiss();
                    }
                }).build();
        permissionDialog.show();
    }

    /**
     * Same as the settings variant, but cancel reports a record-permission denial so the
     * voice-specific message is shown.
     */
    private void showPermissionDialogWithRetry(ArrayList<PermissionItem> items) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new PermissionDialog.Builder(activity)
                .setItems(items)
                .setListener(new PermissionDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        permissionDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        onRecordPermissionDenied();
                        permissionDialog.dismiss();
                    }
                }).build();
        permissionDialog.show();
    }


    /**
     * Always returns two items: camera, plus the image-read permission that matches the running
     * API level (READ_MEDIA_IMAGES on 13+, READ_EXTERNAL_STORAGE below).
     */
    private ArrayList<PermissionItem> buildPermissionItems() {
        ArrayList<PermissionItem> items = new ArrayList<>();
        items.add(new PermissionItem(R.mipmap.icon_permission_photograph,
                Manifest.permission.CAMERA,
                "相机权限",
                "拍照需要相机权限"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            items.add(new PermissionItem(R.mipmap.icon_permission_photo,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    "读取图片列表",
                    "读取图片权限"));
        } else {
            items.add(new PermissionItem(R.mipmap.icon_permission_photo,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    "写入SD权限",
                    "读取图片文件"));
        }
        return items;
    }

    /**
     * Treats READ_MEDIA_IMAGES as granted on Android 14+ when only selected photos were allowed;
     * every other permission needs a real grant.
     */
    public final boolean isPermissionGranted(String permission) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // 处理 READ_MEDIA_IMAGES 权限
        if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return activity.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                        == PackageManager.PERMISSION_GRANTED;
            }
        }

        return false;
    }

    /**
     * 显示权限说明弹窗（二次询问）
     */
    public void showCameraRationale() {
        // 避免重复显示弹窗
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            return;
        }
        // 判断是否可以再次询问（未勾选"不再询问"）
        boolean hasRationale = false;
        // canAskAgain becomes true if any still-missing permission can still be prompted; when
        // none can (e.g. "don't ask again"), confirming sends the user to app settings instead.
        for (PermissionItem item : buildPermissionItems()) {
            if (!isPermissionGranted(item.getPermission()) &&
                    activity.shouldShowRequestPermissionRationale(item.getPermission())) {
                hasRationale = true;
                break;
            }
        }
        final boolean canAskAgain = hasRationale;
        rationaleDialog = new PermissionRationaleDialog.Builder(activity)
                .setListener(new PermissionRationaleDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        rationaleDialog.dismiss();
                        if (canAskAgain) {
                            // Passes false so the retry goes straight to the system prompt without
                            // the explanation dialog.
                            checkAndRequestPermissions(buildPermissionItems(), false);
                        } else {
                            openAppSettings();
                        }
                    }

                    @Override
                    public void onCancel() {
                        rationaleDialog.dismiss();
                    }
                }).build();
        rationaleDialog.show();
    }

    /**
     * 打开应用设置页面
     */
    private void openAppSettings() {
        Intent intent = buildAppSettingsIntent(activity.getPackageName());
        // Uses the settings launcher so the permission re-check runs when the user comes back.
        settingsLauncher.launch(intent);
    }

    /**
     * Builds the app-details settings intent with a URI of the form "package:" followed by the
     * given package name.
     */
    public static Intent buildAppSettingsIntent(String packageName) {
        Uri uri = Uri.parse("package:" + packageName);
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
    }

    /**
     * Keeps list order, so the array lines up index-for-index with the items.
     */
    private String[] toPermissionArray(ArrayList<PermissionItem> permissionItems) {
        String[] permissionArray = new String[permissionItems.size()];
        for (int i = 0; i < permissionItems.size(); i++) {
            permissionArray[i] = permissionItems.get(i).getPermission();
        }
        return permissionArray;
    }

    @Override
    public AiHelpStudyPresenter createPresenter() {
        return new AiHelpStudyPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ai_help_study_layout;
    }

    /**
     * Binds all views and listeners, then requests the question state for a logged-in user.
     */
    @Override
    public void loadData() {
        super.loadData();

        ImageView voiceImage = rootView.findViewById(R.id.voice_image);
        ImageView keyboardImage = rootView.findViewById(R.id.keyboard_image);
        ImageView sendImage = rootView.findViewById(R.id.send_image);

        SmartRefreshLayout refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.tty_blue, R.color.white);

        // 禁用加载更多和下拉刷新
        refreshLayout.setEnableLoadMore(false);
        // The refresh layout is kept only for its styling; both pull gestures are turned off.
        refreshLayout.setEnableRefresh(false);

        inputEditText = rootView.findViewById(R.id.input_editText);

        TextView holdToTalk = rootView.findViewById(R.id.hold_to_talk);

        RecyclerView chatRecyclerView = rootView.findViewById(R.id.chatRecyclerView);

        ConstraintLayout inputLayout = rootView.findViewById(R.id.input_layout);

        micImage = rootView.findViewById(R.id.mic_image);

        // History needs login only; it is not limited by the question count.
        rootView.findViewById(R.id.history_image).setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            activity.launchActivity(AILearningHistoryActivity.class);
        });

        // 拍照提问
        rootView.findViewById(R.id.mic_image).setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            // Gate shared by the quota-limited entries: login comes first, then a non-VIP user
            // with questionNumber 0 goes to the VIP page.
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            // Must be set before the permission check, since openCamera may run later from an
            // asynchronous permission result.
            questionType = 0;
            ArrayList<PermissionItem> permissionItems = buildPermissionItems();
            checkAndRequestPermissions(permissionItems, true);
        });

        rootView.findViewById(R.id.ai_banner).setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            questionType = 0;
            ArrayList<PermissionItem> permissionItems = buildPermissionItems();
            checkAndRequestPermissions(permissionItems, true);
        });

        // 截题提问
        rootView.findViewById(R.id.question_seize).setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            questionType = 1;
            ArrayList<PermissionItem> permissionItems = buildPermissionItems();
            checkAndRequestPermissions(permissionItems, true);
        });

        // Quota-gated like the others but needs no permissions, so it opens the writing screen
        // directly.
        rootView.findViewById(R.id.ai_generate).setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            activity.launchActivity(AIWritingActivity.class);
        });

        // 拍照搜题
        rootView.findViewById(R.id.photograph_seize).setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            questionType = 2;
            ArrayList<PermissionItem> permissionItems = buildPermissionItems();
            checkAndRequestPermissions(permissionItems, true);
        });

        // 选图搜题
        rootView.findViewById(R.id.photo_seize).setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            questionType = 3;
            ArrayList<PermissionItem> permissionItems = buildPermissionItems();
            checkAndRequestPermissions(permissionItems, true);
        });

        // 智能问答
        rootView.findViewById(R.id.intelligent_answer).setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            questionType = 4;
            ArrayList<PermissionItem> permissionItems = buildPermissionItems();
            checkAndRequestPermissions(permissionItems, true);
        });

        TextView question1 = rootView.findViewById(R.id.question_1);
        TextView question2 = rootView.findViewById(R.id.question_2);
        TextView question3 = rootView.findViewById(R.id.question_3);
        question1.setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            // Sends the suggestion's trimmed text under "my_question", the same key used by typed
            // and spoken questions.
            activity.launchActivityWithBundle(ChatActivity.class, new IntentBundleBuilder()
                    .putString("my_question", question1.getText().toString().trim())
                    .build());
        });
        question2.setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            activity.launchActivityWithBundle(ChatActivity.class, new IntentBundleBuilder()
                    .putString("my_question", question2.getText().toString().trim())
                    .build());
        });
        question3.setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            activity.launchActivityWithBundle(ChatActivity.class, new IntentBundleBuilder()
                    .putString("my_question", question3.getText().toString().trim())
                    .build());
        });

        // 语音输入按钮点击事件（切换语音/键盘模式）
        voiceImage.setOnClickListener(v -> {
            // Switches to voice mode: the text field and send button give way to the hold-to-talk
            // bar and the keyboard toggle.
            voiceImage.setVisibility(View.INVISIBLE);
            keyboardImage.setVisibility(View.VISIBLE);
            sendImage.setVisibility(View.INVISIBLE);
            inputEditText.setVisibility(View.INVISIBLE);
            holdToTalk.setVisibility(View.VISIBLE);
        });

        // 键盘输入按钮点击事件（切换语音/键盘模式）
        keyboardImage.setOnClickListener(v -> {
            // Send is shown only when the field already holds text, matching afterTextChanged.
            boolean hasText = inputEditText.length() > 0;
            voiceImage.setVisibility(hasText ? View.INVISIBLE : View.VISIBLE);
            keyboardImage.setVisibility(View.INVISIBLE);
            sendImage.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
            holdToTalk.setVisibility(View.INVISIBLE);
            inputEditText.setVisibility(View.VISIBLE);
        });

        // 发送按钮事件
        sendImage.setOnClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            if (!isVip() && questionNumber == 0) {
                gotoVip();
                return;
            }
            // The send button is visible only when the field has text, so an empty question is not
            // normally sent.
            activity.launchActivityWithBundle(ChatActivity.class, new IntentBundleBuilder()
                    .putString("my_question", inputEditText.getText().toString().trim())
                    .build());
            // Clearing the field triggers afterTextChanged, which restores the voice and mic
            // buttons and hides send.
            inputEditText.setText("");
        });

        // 按住说话按钮触摸事件：按下开始录音，抬起或取消时停止
        holdToTalk.setOnTouchListener((v, event) -> {
            // Returning true on ACTION_DOWN keeps the following UP/CANCEL events coming to this
            // view; performClick keeps accessibility click handling working.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startVoiceInput();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopVoiceInput();
                    v.performClick();
                    return true;
                default:
                    return false;
            }
        });

        // 监听输入框文字变化
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 文字改变前回调 - 一般无需实现
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文字改变时回调 - 若需实时监听可在此处理
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This switch makes send visible only while the field has text; the keyboard
                // toggle applies the same rule.
                if (editable.length() == 0) {
                    // 无文字时：显示语音按钮和麦克风，隐藏发送按钮
                    voiceImage.setVisibility(View.VISIBLE);
                    micImage.setVisibility(View.VISIBLE);
                    sendImage.setVisibility(View.INVISIBLE);
                } else {
                    // 有文字时：隐藏语音按钮和麦克风，显示发送按钮
                    voiceImage.setVisibility(View.INVISIBLE);
                    sendImage.setVisibility(View.VISIBLE);
                    micImage.setVisibility(View.GONE);
                }
            }
        });

        // Called after every listener is set, before the keyboard helper and the quota refresh.
        initLayoutStub();

        new KeyboardLayoutHelper(this, chatRecyclerView, inputLayout);

        // Fetches the quota on first load when the stored count is positive or unknown.
        refreshQuestionState();

    }

    /**
     * 语音识别服务密钥的查询标识
     */
    private static final String ASR_API_KEY_RESOURCE_ID = "DOUBAO_ASR_API_KEY_RESOURCE_ID";

    /**
     * 开始语音录制
     */
    private void startVoiceInput() {
        // Ignores a second press while a session is running.
        if (recording) {
            return;
        }
        // Set before the permission check, so a release during any later step can cancel the
        // start.
        voicePressed = true;

        // 检查录音权限，未授权则先请求
        if (activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Returns without recording; the permission flow runs instead, and the user must press
            // again once access is granted.
            requestRecordPermission();
            return;
        }

        // 确保 AppID 和 AccessToken 非空
        ensureApiKey(() -> {
            // The key fetch may finish after the finger was lifted; in that case voicePressed is
            // false and nothing starts.
            if (voicePressed) {
                startRecognition();
            }
        });
    }

    /**
     * 停止语音录制
     */
    private void stopVoiceInput() {
        // Cleared first so a key fetch still in flight will not start recognition; if no session
        // started, there is nothing else to stop.
        voicePressed = false;
        if (!recording || speechRecognizer == null) {
            return;
        }

        // Cleared before stop so a new press is accepted while the final result is still coming
        // back.
        recording = false;

        // 停止波形动画
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.showRecognizing();
        }

        // 设置回调，监听结果
        speechRecognizer.stop(new StreamingAsrClient.ResultListener() {
            @Override
            public void onResult(String text, String finalText, boolean isFinal) {
                // Results are passed to the UI thread before the dialog is touched or an activity
                // is started.
                activity.runOnUiThread(() -> {
                    if (isFinal) {
                        // 最终结果：关闭弹窗并进入问答页
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // An empty final result only closes the dialog; no chat screen is opened.
                        if (!TextUtils.isEmpty(text)) {
                            activity.launchActivityWithBundle(ChatActivity.class, new IntentBundleBuilder()
                                    .putString("my_question", text)
                                    .build());
                        }
                    } else {
                        // 临时结果 - 更新波形动画中的文字显示
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.updateResult(text, finalText);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                activity.runOnUiThread(() -> {
                    // 显示错误时才隐藏弹窗
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast("语音识别失败: " + error);
                });
            }
        });
    }

    /**
     * 开始语音识别核心流程
     */
    private void startRecognition() {
        // 初始化语音识别器
        if (speechRecognizer == null) {
            // Created once with the static key pair and reused across presses until onDestroyView
            // shuts it down.
            speechRecognizer = new StreamingAsrClient(apiKeyId, apiKeySecret);
        }

        // 显示波形动画对话框
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        loadingDialog.showListening();

        // Each volume sample is forwarded to the waveform; a false return means recording could
        // not start, so the dialog is closed and recording stays false.
        boolean started = speechRecognizer.start(volume -> {
            // 更新波形动画
            onVoiceVolume(volume);
        });

        if (started) {
            recording = true;
        } else {
            loadingDialog.dismiss();
            ToastUtils.showToast("启动录音失败，请检查权限");
        }
    }


    /**
     * 确保 API Key 已加载，加载完成后在主线程检查并执行回调。
     */
    private void ensureApiKey(final Runnable onReady) {
        // Fast path when both keys are already present; otherwise they are fetched asynchronously
        // and onReady runs later on the UI thread.
        if (!TextUtils.isEmpty(apiKeyId) && !TextUtils.isEmpty(apiKeySecret)) {
            onReady.run();
            return;
        }
        AuthConfigClient.fetchAppConfig(ASR_API_KEY_RESOURCE_ID, apiKeyList -> {
            // Only the first returned key pair is used; a null or empty list leaves the fields as
            // they were, and runIfApiKeyReady then shows the failure toast.
            if (apiKeyList != null && !apiKeyList.isEmpty()) {
                apiKeyId = apiKeyList.get(0).getKeyId();
                apiKeySecret = apiKeyList.get(0).getKeySecret();
            }

            // The fetch callback can arrive after the fragment has lost its activity; in that case
            // the result is stored but onReady is dropped.
            if (activity != null) {
                activity.runOnUiThread(() -> runIfApiKeyReady(onReady));
            }
        });
    }

    /**
     * Runs onReady only when both keys are present; otherwise it shows a retry toast.
     */
    public static void runIfApiKeyReady(final Runnable onReady) {
        if (TextUtils.isEmpty(apiKeyId) || TextUtils.isEmpty(apiKeySecret)) {
            ToastUtils.showToast("获取语音服务配置失败，请重试");
            return;
        }
        onReady.run();
    }

    /**
     * 请求录音权限
     */
    private void requestRecordPermission() {
        // A single RECORD_AUDIO item, shown with the camera icon.
        ArrayList<PermissionItem> items = new ArrayList<>();
        items.add(new PermissionItem(R.mipmap.icon_permission_photograph,
                android.Manifest.permission.RECORD_AUDIO, "录音权限", "语音输入需要录音权限"));
        requestPermissions(items);
    }

    /**
     * Unlike the camera path, this checks permissions directly, with no partial-grant rule. A null
     * list or activity is treated as granted.
     */
    private void requestPermissions(ArrayList<PermissionItem> permissionItems) {
        if (permissionItems == null || activity == null) {
            onRecordPermissionGranted();
            return;
        }

        ArrayList<PermissionItem> needRequest = new ArrayList<>();

        for (PermissionItem item : permissionItems) {
            String permission = item.getPermission();

            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                needRequest.add(item);
            }
        }

        if (needRequest.isEmpty()) {
            onRecordPermissionGranted();
        } else {
            // Marks a permission flow as running; onRecordPermissionGranted, onPermissionDenied,
            // onRecordPermissionDenied and openCamera set it back to true.
            activity.permissionFlowActive = false;
            showPermissionDialogWithRetry(needRequest);
            // Launched right after the explanation dialog so both are on screen together; the
            // launcher result closes the dialog.
            recordPermissionLauncher.launch(toPermissionArray(needRequest));
        }
    }

    public void onRecordPermissionGranted() {
        activity.permissionFlowActive = true;
        // Starts input again; startVoiceInput rechecks the permission and the recording flag
        // itself.
        startVoiceInput();
    }

    public void onPermissionDenied() {
        activity.permissionFlowActive = true;
        ToastUtils.showToast("权限获取失败");
    }

    public void onRecordPermissionDenied() {
        activity.permissionFlowActive = true;
        ToastUtils.showToast("录音权限被拒绝，无法使用语音输入功能");
    }


    /**
     * 重新请求录音权限（供二次询问重试）
     */
    public final void launchRecordPermission() {
        recordPermissionLauncher.launch(new String[]{android.Manifest.permission.RECORD_AUDIO});
    }

    /**
     * 接收语音波峰值并更新UI/逻辑
     *
     * @param volume 波峰值
     */
    public final void onVoiceVolume(int volume) {
        // Called from the recognizer's volume callback; a sample is posted to the UI thread only
        // while the dialog is visible, so it is dropped once the dialog closes.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            activity.runOnUiThread(() -> updateVoiceVolume(volume));
        }
    }

    public final void updateVoiceVolume(int volume) {
        loadingDialog.updateVolume(volume);
    }

    public final void initLayoutStub() {
    }


    /**
     * showRationale true is the first request (explanation dialog, flow flag cleared); false is
     * the retry from the rationale dialog, which only relaunches the system prompt.
     */
    public void checkAndRequestPermissions(ArrayList<PermissionItem> permissionItems, boolean showRationale) {
        if (permissionItems == null || activity == null) {
            // A null list or activity skips the checks and opens the camera directly.
            openCamera();
            return;
        }

        ArrayList<PermissionItem> needRequest = new ArrayList<>();

        for (PermissionItem item : permissionItems) {
            String permission = item.getPermission();

            // 特殊处理 READ_MEDIA_IMAGES 权限
            if (!isPermissionGranted(permission)) {
                needRequest.add(item);
            }
        }

        if (needRequest.isEmpty()) {
            openCamera();
        } else {
            if (showRationale) {
                activity.permissionFlowActive = false;
                showPermissionDialogWithSettings(needRequest);
                cameraPermissionLauncher.launch(toPermissionArray(needRequest));
            } else {
                cameraPermissionLauncher.launch(toPermissionArray(needRequest));
            }
        }
    }

    /**
     * Ends any permission flow and opens the camera at tab questionType; for example, photo_seize
     * passes 3.
     */
    public void openCamera() {
        activity.permissionFlowActive = true;
        activity.launchActivityWithBundle(CameraActivity.class, new IntentBundleBuilder()
                .putInt("currentPosition", questionType)
                .putBoolean("hide_tab", false)
                .putString("dialogue_type", "")
                .build());
    }

    /**
     * EventBus handler for login changes: on logout the count goes back to -2 in memory and in
     * preferences, so the next login refetches it.
     */
    @Subscribe
    public void onLoginEvent(UserEntity userEntity) {
        if (!isLogin()) {
            questionNumber = -2;
            PrefsUtils.putInt2(activity, "questionNumber", -2);
        }
        refreshQuestionState();
    }

    private void refreshQuestionState() {
        // Only a positive or unknown (-2) count triggers a request; at 0 (or any other value) no
        // refetch happens, even when logged in.
        if (questionNumber > 0 || questionNumber == -2) {
            if (isLogin()) {
                getPresenter().getQuestionState();
            }
        }
    }

    @Override
    public void showQuestionState(QuestionStateInfo stateInfo) {
        if (stateInfo == null || activity == null) {
            return;
        }
        // Saved to preferences so onResume can restore it after the fragment is recreated.
        questionNumber = stateInfo.getQuestionNumber();
        PrefsUtils.putInt2(activity, "questionNumber", questionNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the saved count on every resume; it defaults to -2 when nothing is stored.
        questionNumber = PrefsUtils.getIntOrDefault(getContext(), "questionNumber", -2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 释放语音识别器
        if (speechRecognizer != null) {
            // Shut down and nulled so the next press after the view is recreated builds a new
            // client.
            speechRecognizer.shutdown();
            speechRecognizer = null;
        }
        // 关闭弹窗
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
