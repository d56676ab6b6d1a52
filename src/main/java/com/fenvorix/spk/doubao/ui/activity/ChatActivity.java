/*
 * Runs an AI chat screen. A new chat sends its opening question and images as soon as it loads; an
 * existing chat (non-empty chatId) loads its stored records through the presenter instead. Each
 * send builds a short history, appends a user bubble and a loading AI placeholder to messages,
 * then streams the reply through the SSE client. Its callbacks hop to the UI thread, grow
 * streamBuffer and patch the visible row until finishStreaming renders Markdown and saves the
 * reply. Keys for streaming and speech recognition live in static fields fetched on demand, and
 * voice input sends its recognized text as an ordinary message.
 */
package com.fenvorix.spk.doubao.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.photoview.PhotoView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.doubao.bean.AiRecordInfo;
import com.fenvorix.spk.doubao.bean.ChatMessage;
import com.fenvorix.spk.doubao.bean.QuestionStateInfo;
import com.fenvorix.spk.event.CloseAskEvent;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.aichat.AiChatRecordPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.MarkdownLatexRenderer;
import com.fenvorix.spk.utils.PrefsUtils;

import app.image.AuthConfigClient;
import app.image.ImageCompressUtils;
import app.image.ImageFileUtils;
import app.image.KeyboardLayoutHelper;
import app.image.LatexMarkdownConverter;

import chatrecord.AiChatRecordView;

import dialog.LoadingDialog;

import doubao.sse.DoubaoSseClient;
import doubao.sse.StreamingAsrClient;

import welvevik.ChatAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.fenvorix.spk.permission.PermissionGuideDialog;
import com.fenvorix.spk.permission.PermissionItem;
import com.fenvorix.spk.permission.PermissionRationaleDialog;

import toast.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 聊天主界面
 */
public class ChatActivity extends BaseMvpActivity<AiChatRecordPresenter>
        implements DoubaoSseClient.ChatCallback,AiChatRecordView {

    // ========== 核心组件 ==========
    public final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Adapter over messages; every change to messages here is followed by a matching insert,
     * change or remove notification on it.
     */
    public ChatAdapter chatAdapter;
    /**
     * Created once per screen. Its isRequesting flag blocks a second send or regenerate while a
     * reply is still streaming, and onDestroy cancels any request in flight.
     */
    public DoubaoSseClient chatClient;
    public SmartRefreshLayout refreshLayout;
    public KeyboardLayoutHelper layoutHelper;
    /**
     * Main-thread handler used only to schedule clearClipboardTask after a copy.
     */
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    /**
     * Wipes the clipboard 60 seconds after onCopy. From API 28 it calls clearPrimaryClip, while
     * older systems get an empty plain-text clip instead. Any exception is swallowed so the
     * delayed task cannot crash the screen.
     */
    public final Runnable clearClipboardTask = new Runnable() {
        @Override
        public void run() {
            try {
                ClipboardManager cm = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm == null) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cm.clearPrimaryClip();
                } else {
                    cm.setPrimaryClip(ClipData.newPlainText("", ""));
                }
            } catch (Exception ignored) {
            }
        }
    };

    // ========== UI 控件 ==========
    public RecyclerView chatList;
    /**
     * Full-screen image viewer shown by onImagePreview and showPreview; while it is visible the
     * back callback hides it instead of finishing the activity.
     */
    public ConstraintLayout previewOverlay;
    public PhotoView previewImageView;

    // 底部输入栏
    public EditText inputEdit;
    public ImageView sendButton;
    public ImageView pickImageButton;
    public ImageView toVoiceButton;
    public ImageView toTextButton;
    public TextView voiceHoldButton;

    // 图片预览区域
    public HorizontalScrollView imagePreviewScroll;
    public LinearLayout imagePreviewContainer;
    public ImageView closeOverlayButton;

    // ========== 传递参数 ==========
    public String dialogueType = "";
    public String myQuestion;
    /**
     * Images chosen for the next send. sendMessage moves them into sentImages and clears this
     * list, regenerateMessage refills it from the earlier user bubbles, and onImagesPicked
     * replaces it.
     */
    public List<String> pendingImages;
    /**
     * Images of the latest send; compression reads them, and the adapter's regenerate action
     * copies them back into pendingImages.
     */
    public List<String> sentImages;
    /**
     * Empty for a new chat. onChatInfo and onChatInfoWithImages fill it only while it is still
     * empty, so an id that came with the intent is never replaced.
     */
    public String chatId;
    public String chatTitle;
    public String chatSubTitle;
    /**
     * Fixed in onBeforeContentView. True when chatId arrived non-empty, which suppresses the
     * automatic first send and the input image strip and triggers the history load instead.
     */
    public boolean isExistingChat;

    // ========== 流式渲染 ==========
    public final StringBuilder streamBuffer = new StringBuilder();
    /**
     * Response id of the latest reply. It is passed as prev on the next send so the service
     * continues the same conversation, and it is restored from history in onChatRecordPage.
     */
    public String previousResponseId;

    /**
     * Holds the most recently posted render Runnable for the streaming row, so the next chunk,
     * finishStreaming, showNetworkError or onDestroy can remove it before it runs.
     */
    public Runnable timeoutTask;

    // ========== 重发：保存用户消息参数（请求发出后清空 pendingImages） ==========
    public String pendingQuestion;
    /**
     * Read by saveUserMessage after pendingImages has been cleared. It is a copy of pendingImages
     * for a normal send, and the list collected from the bubbles (or null) for a regenerate.
     */
    public List<String> pendingImagePaths;

    // ========== 语音 ==========
    public boolean isRecording = false;
    public LoadingDialog loadingDialog;
    public StreamingAsrClient asrClient;
    /**
     * Tracks whether the hold button is still down, so a key fetch that finishes after the finger
     * lifted does not start recording.
     */
    private boolean voiceHoldPressed = false;

    /**
     * Static and volatile: the config callback writes them and the UI thread reads them. They are
     * shared by every ChatActivity instance for the life of the process, so a fetch happens only
     * while a value is still empty.
     */
    public static volatile String sseApiKey;
    public static volatile String asrKeyId;
    public static volatile String asrKeySecret;

    // ========== 权限 / 页面跳转 ==========
    public PermissionRationaleDialog permissionDialog = null;
    /**
     * The launchers are final and created in the constructor because AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> cameraLauncher;
    public final ActivityResultLauncher<String[]> audioPermissionLauncher;
    public final ActivityResultLauncher<String[]> cameraPermissionLauncher;
    public PermissionGuideDialog settingsDialog;
    public final ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Wires each launcher to its handler. The camera result goes to onImagesPicked, the two
     * permission requests to their result methods, and the return from the settings screen to
     * onSettingsReturned.
     */
    public ChatActivity() {
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onImagesPicked);
        audioPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onAudioPermissionResult);
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraPermissionResult);
        settingsDialog = null;
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onSettingsReturned);
    }

    // ========== 生命周期：初始化 ==========

    @Override
    public void onBeforeContentView() {
        super.onBeforeContentView();

        // Both lists are created before the intent is read, so they are not null afterwards even
        // when the activity starts without extras.
        pendingImages = new ArrayList<>();
        sentImages = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dialogueType = bundle.getString("dialogue_type", "");
            myQuestion = bundle.getString("my_question", "");
            // Images passed by the launcher become the first send's attachments; a missing or
            // empty list leaves pendingImages empty.
            List<String> imageList = bundle.getStringArrayList("imageList");
            if (imageList != null && !imageList.isEmpty()) {
                pendingImages.addAll(imageList);
            }
            chatId = bundle.getString("chatId", "");
            chatTitle = bundle.getString("chatTitle", "");
            chatSubTitle = bundle.getString("chatSubTitle", "");
        }
        // TextUtils.isEmpty treats null and "" alike, so a chatId missing from the bundle and an
        // explicit empty one both mean a new chat.
        isExistingChat = !TextUtils.isEmpty(chatId);
    }

    /**
     * Remaining question count reported by the server. -2 is the starting value and the preference
     * default when nothing is stored; 0 sends a non-VIP user to the VIP page on send or
     * regenerate.
     */
    public int questionNumber = -2;
    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public AiChatRecordPresenter createPresenter() {
        return new AiChatRecordPresenter(this);
    }


    @Override
    public void onLoadError(String msg) {

    }

    /**
     * Rebuilds the visible conversation from stored records, sorted ascending by getRecordTime so
     * the oldest shows first. A user record with image paths becomes a type 2 bubble even if it
     * also has text, and a text-only user record becomes type 0. An AI record with a reply becomes
     * type 1. Records with neither text nor images are dropped.
     */
    @Override
    public void onChatRecordPage(List<AiRecordInfo> list) {
        if (list == null || list.isEmpty()){
            return;
        }
        list.sort((o1, o2) -> compareRecordTime(o1, o2));
        List<ChatMessage> chatMessages = new ArrayList<>();
        for (AiRecordInfo record : list) {
            if ("user".equals(record.getSenderType())) {
                String userImage = record.getUserImage();
                if (!TextUtils.isEmpty(userImage)) {
                    // The stored image field is a comma-separated list. For example " a.jpg,
                    // ,b.jpg" yields ["a.jpg", "b.jpg"], because each piece is trimmed and empty
                    // pieces are skipped.
                    String[] paths = userImage.split(",");
                    List<String> imageList = new ArrayList<>();
                    for (String p : paths) {
                        p = p.trim();
                        if (!p.isEmpty()) {
                            imageList.add(p);
                        }
                    }
                    chatMessages.add(new ChatMessage(2,
                            !TextUtils.isEmpty(record.getUserContent()) ? record.getUserContent() : "",
                            !TextUtils.isEmpty(record.getChatId()) ? record.getChatId() : "", imageList));
                } else if (!TextUtils.isEmpty(record.getUserContent())) {
                    chatMessages.add(new ChatMessage(0,
                            record.getUserContent(),
                            !TextUtils.isEmpty(record.getChatId()) ? record.getChatId() : ""));
                }
            } else if ("ai".equals(record.getSenderType())) {
                if (!TextUtils.isEmpty(record.getAiReply())) {
                    // LaTeX 转为 Markdown 后作为显示内容
                    String rawContent = LatexMarkdownConverter.convertLatexToMarkdown(record.getAiReply());
                    // The converted text is what the adapter shows; the untouched reply goes into
                    // rawContent, which buildHistory, share and finishStreaming read.
                    ChatMessage aiMsg = new ChatMessage(1, rawContent,record.getChatId());
                    aiMsg.setPreviousResponseId(record.getLastResponseId());
                    aiMsg.setRawContent(record.getAiReply()); // 保留原始内容用于复制/重发
                    chatMessages.add(aiMsg);
                }
            }
        }
        // Records are appended to whatever messages already holds. Scrolling is posted so it runs
        // after the RecyclerView has laid out the new rows.
        if (!chatMessages.isEmpty()) {
            messages.addAll(chatMessages);
            chatAdapter.notifyDataSetChanged();
            chatList.post(this::scrollToLastItem);
        }
        // 提取最后一条 AI 消息的 previousResponseId，用于继续对话
        ChatMessage lastAi = null;
        // Searches the whole list for the newest AI message, not just the loaded records. If that
        // message has no response id, previousResponseId keeps its current value.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getType() == 1) {
                lastAi = messages.get(i);
                break;
            }
        }
        if (lastAi != null && !TextUtils.isEmpty(lastAi.getPreviousResponseId())) {
            previousResponseId = lastAi.getPreviousResponseId();
        }
    }

    @Override
    public void onChatInfo(AiRecordInfo data) {
        // 本地为空时保存 chatId/chatTitle，用于后续保存
        if (data != null) {
            if (!TextUtils.isEmpty(data.getChatId()) && TextUtils.isEmpty(chatId)) {
                chatId = data.getChatId();
            }
            if (!TextUtils.isEmpty(data.getChatTitle()) && TextUtils.isEmpty(chatTitle)) {
                chatTitle = data.getChatTitle();
            }
        }
    }

    /**
     * Fills a missing chatId and chatTitle like onChatInfo, then swaps local paths for server
     * copies. Only the newest image bubble whose first path starts with "/" is changed, and it
     * receives every trimmed piece of the returned image field that starts with "http". If no
     * piece qualifies, or no bubble matches, nothing changes.
     */
    @Override
    public void onChatInfoWithImages(AiRecordInfo data) {
        if (data != null) {
            if (!TextUtils.isEmpty(data.getChatId()) && TextUtils.isEmpty(chatId)) {
                chatId = data.getChatId();
            }
            if (!TextUtils.isEmpty(data.getChatTitle()) && TextUtils.isEmpty(chatTitle)) {
                chatTitle = data.getChatTitle();
            }
            // 重新获取图片 URL，替换旧的本地缓存路径
            if (!TextUtils.isEmpty(data.getUserImage())) {
                List<String> imageList = new ArrayList<>();
                for (String p : data.getUserImage().split(",")) {
                    if (!TextUtils.isEmpty(p) && p.trim().startsWith("http")) {
                        imageList.add(p.trim());
                    }
                }
                if (!imageList.isEmpty()) {
                    // 找到最后一条 IMAGE 类型消息并更新
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        ChatMessage msg = messages.get(i);
                        if (msg.getType() == 2 && msg.getImageList() != null
                                && !msg.getImageList().isEmpty()
                                && msg.getImageList().get(0).startsWith("/")) {
                            msg.setImageList(imageList);
                            chatAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 绑定控件
        inputEdit = findViewById(R.id.etInput);
        sendButton = findViewById(R.id.ivSend);
        toVoiceButton = findViewById(R.id.ivToVoice);
        toTextButton = findViewById(R.id.ivToText);
        voiceHoldButton = findViewById(R.id.tvVoiceHold);
        pickImageButton = findViewById(R.id.ivPickImage);
        chatList = findViewById(R.id.rvChat);
        ConstraintLayout bottomInputLayout = findViewById(R.id.layoutInput);
        imagePreviewScroll = findViewById(R.id.hsv_imagePreview);
        imagePreviewContainer = findViewById(R.id.ll_imagePreviewContainer);
        closeOverlayButton = findViewById(R.id.ivCloseOverlay);
        previewImageView = findViewById(R.id.ivPreviewImage);
        previewOverlay = findViewById(R.id.overlay);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.main_color, R.color.main_primary);
        // Pull-to-refresh and load-more are both disabled; the listener only ends a refresh at
        // once if one is ever triggered.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshLayout.finishRefresh();
        });
        // 关闭预览按钮
        closeOverlayButton.setOnClickListener(this::hidePreviewOverlay);
        // 监听物理返回手势
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // 拦截返回键：首先判断图片预览框是否存在且显示
                        if (previewOverlay.getVisibility() == View.VISIBLE) {
                            previewOverlay.setVisibility(View.GONE);
                        } else {
                            finish();
                        }
                    }
                });

        // 初始化
        chatClient = new DoubaoSseClient();

        // 检查功能支持
        boolean supportsImage = !("AI写作".equals(dialogueType) ||
                "写作指导".equals(dialogueType));
        // Only the modes "AI写作" and "写作指导" lose the image button. updateSendButtons applies the
        // same rule again each time it re-shows the picker.
        if (!supportsImage)             pickImageButton.setVisibility(View.GONE);
        // 按钮事件
        final boolean canPickImage = supportsImage;
        pickImageButton.setOnClickListener(v -> onImageButtonClick(canPickImage, v));
        toVoiceButton.setOnClickListener(this::switchToVoiceInput);
        toTextButton.setOnClickListener(this::switchToTextInput);
        sendButton.setOnClickListener(this::onSendClick);
        voiceHoldButton.setOnTouchListener(this::onVoiceTouch);

        // Every edit re-evaluates the buttons through updateSendButtons, so clearing the input
        // after a send brings back the voice and image buttons.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtons();
            }
        });

        // Adapter 初始化
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatAdapter(this, messages, new ChatAdapter.ActionListener() {
            @Override
            public void onRegenerate(int position) {
                // 重发时恢复已发送的图片
                if (!sentImages.isEmpty()) {
                    // Restores the last sent images first, although regenerateMessage then clears
                    // pendingImages and refills it from the bubbles above the reply.
                    pendingImages.clear();
                    pendingImages.addAll(sentImages);
                }
                // The response id comes from the AI message before the one being regenerated, so
                // the new reply continues from that earlier turn. With no earlier AI message, prev
                // is null.
                int prevAiIdx = findLastAssistantIndex(position - 1);
                regenerateMessage(position,
                        prevAiIdx >= 0 ? messages.get(prevAiIdx).getPreviousResponseId() : null);
            }

            @Override
            public void onCopy(String text) {
                try {
                    ClipboardManager cm = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("app_clip", text));
                    showToast(R.string.copy_success);
                    // Removing first keeps a single pending clear: copying twice within a minute
                    // restarts the 60 second wait from the second copy.
                    mainHandler2.removeCallbacks(clearClipboardTask);
                    mainHandler2.postDelayed(clearClipboardTask, 60_000L);
                } catch (Exception e) {
                    showToast(R.string.copy_failure);
                }
            }

            @Override
            public void onImagePreview(String imagePath) {
                previewOverlay.setVisibility(View.VISIBLE);
                Glide.with(ChatActivity.this)
                        .load(imagePath)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                       Target<Drawable> target,
                                                       boolean isFirstResource) {
                                LogUtils.logDebug("SPK_ERROR", "image preview load failed: "
                                        + model + " " + (e != null ? e.toString() : ""));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                          Target<Drawable> target,
                                                          DataSource dataSource,
                                                          boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(previewImageView);
            }

            @Override
            public void onShare(int position) {
                // Ignores positions outside the current list.
                if (position < 0 || position >= messages.size()) return;
                ChatMessage msg = messages.get(position);
                // Prefers rawContent, the unconverted reply, and falls back to the displayed
                // content, as for user bubbles or error rows whose raw content is empty or null.
                String shareText = !TextUtils.isEmpty(msg.getRawContent())
                        ? msg.getRawContent() : msg.getContent();
                if (TextUtils.isEmpty(shareText)) {
                    ToastUtils.showToast(R.string.share_no_content);
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "AI助手分享");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        });
        chatList.setAdapter(chatAdapter);

        // 历史对话不需要预览
        if (isExistingChat) {
            // An existing chat starts with the input image strip hidden.
            imagePreviewScroll.setVisibility(View.GONE);
        }
        // 生成 chatTitle（接口返回无会话标题时作为兜底）
        if (TextUtils.isEmpty(chatTitle)
                && (!TextUtils.isEmpty(myQuestion) || !pendingImages.isEmpty())) {
            // Fallback title when none came with the intent: the question text, or "图片提问" for an
            // image-only start, cut to 50 characters. A 70-character question keeps its first 50.
            chatTitle = TextUtils.isEmpty(myQuestion) ? "图片提问" : myQuestion;
            if (chatTitle.length() > 50) {
                chatTitle = chatTitle.substring(0, 50);
            }
        }

        // 有初始问题或图片 → 自动发送
        if (!TextUtils.isEmpty(myQuestion) || (pendingImages != null && !pendingImages.isEmpty())) {
            // Only a new chat sends automatically, with previousResponseId still null. An existing
            // chat loads its history instead, and any question passed with it is left unsent.
            if (!isExistingChat) {
                sendMessage(myQuestion, previousResponseId,false);
            }
        }

        // 加载历史记录
        if (isExistingChat) {
            // The records arrive later through onChatRecordPage.
            getPresenter().getChatRecordPage(chatId);
        }

        // 键盘监听
        layoutHelper = new KeyboardLayoutHelper(this, chatList, bottomInputLayout);
    }

    @Override
    public void initListeners() {
        // Sets the title texts per mode. The default branch also rewrites dialogueType to "AI答疑",
        // so an empty or unrecognised type is saved under "ai_qa" by modeToKey.
        switch (dialogueType) {
            case "拍照解题":
                titleBar.setRightText(getString(R.string.PHOTO_TO_ANSWER))
                        .setTitleMainText(getString(R.string.PHOTO_TO_ANSWER3));
                break;
            case "作业批改":
                titleBar.setRightText(getString(R.string.HOMEWORK_CHECK))
                        .setTitleMainText(getString(R.string.HOMEWORK_CHECK2));
                break;
            case "AI写作":
                titleBar.setRightText(getString(R.string.SO_TO_WRITE))
                        .setTitleMainText(getString(R.string.SO_TO_WRITE2));
                break;
            case "写作指导":
                titleBar.setRightText(getString(R.string.WRITING_GUIDE))
                        .setTitleMainText(getString(R.string.WRITING_GUIDE2));
                break;
            case "拍照翻译":
                titleBar.setRightText(getString(R.string.TRANSLATE_PHOTO))
                        .setTitleMainText(getString(R.string.TRANSLATE_PHOTO2));
                break;
            case "作文批改":
                titleBar.setRightText(getString(R.string.WRITTEN_COMMENTARY))
                        .setTitleMainText(getString(R.string.WRITTEN_COMMENTARY7));
                break;
            case "作文润色":
                titleBar.setRightText(getString(R.string.BEAUTY_COLOR))
                        .setTitleMainText(getString(R.string.BEAUTY_COLOR7));
                break;
            default:
                titleBar.setRightText(getString(R.string.AI_ANSWER))
                        .setTitleMainText(getString(R.string.AI_ANSWER2));
                dialogueType = "AI答疑";
                break;
        }
        titleBar.setOnRightTextClickListener(this::openHistory);
    }

    // ========== 语音输入 ==========

    private void startVoiceInput() {
        startRecording();
    }

    // ========== 点击事件 ==========

    public void switchToVoiceInput(View v) {
        // INVISIBLE keeps each view's layout space, so swapping between text and voice does not
        // resize the input bar.
        toVoiceButton.setVisibility(View.INVISIBLE);
        toTextButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        inputEdit.setVisibility(View.INVISIBLE);
        voiceHoldButton.setVisibility(View.VISIBLE);
    }

    public void switchToTextInput(View v) {
        toVoiceButton.setVisibility(View.VISIBLE);
        toTextButton.setVisibility(View.INVISIBLE);
        voiceHoldButton.setVisibility(View.INVISIBLE);
        inputEdit.setVisibility(View.VISIBLE);
        // The send button is re-derived from the text and pending images rather than forced
        // visible.
        updateSendButtons();
    }

    public void onSendClick(View v) {
        // The text is trimmed, so whitespace-only input counts as empty and is sent only when
        // images are pending.
        String text = inputEdit.getText().toString().trim();
        sendMessage(text, previousResponseId,false);
    }

    /**
     * 点击图片按钮
     * "AI写作"/"写作指导" 不支持图片；其余检查相机权限后打开拍照页
     */
    public void onImageButtonClick(boolean canPickImage, View anchor) {
        // canPickImage was fixed in initData; otherwise the camera permission is checked with a
        // rationale dialog first.
        if (!canPickImage) return;
        requestPermissionList(buildCameraPermissions(), true);
    }

    public void hidePreviewOverlay(View v) {
        previewOverlay.setVisibility(View.GONE);
    }

    // ========== 语音长按 ==========

    public boolean onVoiceTouch(View v, MotionEvent e) {
        // ACTION_DOWN starts a session and ACTION_UP or ACTION_CANCEL ends it. Returning true
        // claims the gesture so the later UP reaches this listener. performClick keeps the view's
        // click and accessibility handling working.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                voiceHoldPressed = true;
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                voiceHoldPressed = false;
                stopRecording();
                v.performClick();
                return true;
        }
        return false;
    }

    // ========== 发送消息 ==========

    public void sendMessage(String text, String prev,boolean isReGenerate) {
        // 非会员且剩余提问次数为 0 时跳转开通会员
        if (!isVip3() && questionNumber==0){
            gotoVip();
            return;
        }
        // 内容校验
        if (TextUtils.isEmpty(text) && (pendingImages == null || pendingImages.isEmpty())) {
            Toast.makeText(this, R.string.enter_questions_understood, Toast.LENGTH_SHORT).show();
            return;
        }
        // 正在请求中
        if (chatClient.isRequesting()) {
            // A send while a reply is still streaming is refused. Like the quota and empty-content
            // checks above, this returns before anything is added, so the list and pending images
            // stay untouched.
            ToastUtils.showToast(R.string.wait_question);
            return;
        }
        // 构建 messages 数组
        List<DoubaoSseClient.ChatMessage2> messages2 = buildHistory();

        // History was built just above, before the new bubble and placeholder exist, so it ends at
        // the last finished AI reply and the question travels separately as text. A regenerate
        // already has its bubbles on screen and its snapshot set by regenerateMessage, so it only
        // moves pendingImages into sentImages.
        if(!isReGenerate) {
            // 保存用户消息参数（清空前）
            pendingQuestion = text;
            pendingImagePaths = (pendingImages != null) ? new ArrayList<>(pendingImages) : null;

            // 显示用户消息气泡
            int posBefore = messages.size();
            // With images the bubble is type 2 and carries the text as a caption; text alone gives
            // type 0. posBefore makes the insert notification cover exactly the rows added.
            if (pendingImages != null && !pendingImages.isEmpty()) {
                messages.add(new ChatMessage(2, text, "", pendingImages));
            } else if (!text.isEmpty()) {
                messages.add(new ChatMessage(0, text));
            }
            chatAdapter.notifyItemRangeInserted(posBefore, messages.size() - posBefore);
            scrollToBottom();
            inputEdit.setText("");
            sentImages.clear();
            sentImages.addAll(pendingImages);
            pendingImages.clear();
            hidePreviews();
            // Runs after pendingImages was cleared, which is why it reads the pendingQuestion and
            // pendingImagePaths snapshot.
            saveUserMessage();
        }else{
            sentImages.clear();
            sentImages.addAll(pendingImages);
            pendingImages.clear();
        }

        // 创建 AI 占位消息
        ChatMessage aiMsg = new ChatMessage(1, "");
        // This placeholder is the row streaming fills. appendStreamChunk, finishStreaming,
        // showNetworkError, ensureSseKeyThen and showImageError all act on the last element of
        // messages.
        aiMsg.setLoading(true);
        // 刷新上一条 AI 消息
        if (!messages.isEmpty()) {
            // Rebinds the previous AI row before the placeholder is appended, while the index
            // found here still points at it.
            int prevAiIdx = findLastAssistantIndex(messages.size() - 1);
            if (prevAiIdx >= 0) {
                chatAdapter.notifyItemChanged(prevAiIdx);
            }
        }
        messages.add(aiMsg);
        chatAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
        // A question without images needs no compression: its text is sent alone.
        if (sentImages.isEmpty()) {
            ensureSseKey(() -> chatClient.send(text, null, "", prev, sseApiKey, messages2, ChatActivity.this));
            return;
        }
        // Compression runs asynchronously. showImageError is wrapped in runOnUiThread because it
        // touches the adapter, and both send paths go through ensureSseKey, which hops to the UI
        // thread after a fetch.
        ImageCompressUtils.compressImages(this, sentImages, new ImageCompressUtils.CompressCallback() {
            @Override
            public void onSuccess(List<String> compressedPaths) {
                // An empty result means no image survived compression: the placeholder becomes an
                // error text and nothing is sent. A compression error instead falls back to
                // sending the text without images.
                if (compressedPaths.isEmpty()) {
                    runOnUiThread(() -> showImageError());
                } else {
                    ensureSseKey(() ->
                            sendWithImages(text, compressedPaths, prev, messages2));
                }
            }

            @Override
            public void onError(String message) {
                ensureSseKey(() ->
                        sendTextOnly(text, prev, messages2));
            }

            // Only replaces the last row while it is still loading, so a row that already has
            // content is left alone.
            public void showImageError() {
                ToastUtils.showToast(R.string.image_param_processing);
                if (messages.isEmpty()) return;
                if (messages.get(messages.size() - 1).isLoading()) {
                    messages.get(messages.size() - 1).setLoading(false);
                    messages.get(messages.size() - 1).setContent("图片参数处理失败");
                    chatAdapter.notifyItemChanged(messages.size() - 1);
                }
            }

            public void sendWithImages(String text, List<String> paths, String prev,
                                        List<DoubaoSseClient.ChatMessage2> messages2) {
                // Every send path passes "" as the third argument. It reads sseApiKey only after
                // ensureSseKey or ensureSseKeyThen has seen it non-empty.
                chatClient.send(text, paths, "", prev, sseApiKey, messages2, ChatActivity.this);
            }

            public void sendTextOnly(String text, String prev,
                                      List<DoubaoSseClient.ChatMessage2> messages2) {
                chatClient.send(text, null, "", prev, sseApiKey, messages2, ChatActivity.this);
            }
        });
    }

    /**
     * 构建历史 messages 数组：截止到最后一条 AI 消息，
     * 最多向前取 11 条，并跳过开头连续的 AI 消息。
     */
    public List<DoubaoSseClient.ChatMessage2> buildHistory() {
        // 找最后一条 AI 消息
        int lastAiIdx = -1;
        // Returns null, not an empty list, when there is no AI message yet or when every candidate
        // is skipped. This means the first question of a chat is sent without history.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getType() == 1) {
                lastAiIdx = i;
                break;
            }
        }
        if (lastAiIdx < 0) return null;

        // 向前最多取 11 条，跳过开头的 AI 消息
        int startIdx = Math.max(0, lastAiIdx - 11);
        // Window example: with the last AI message at index 15, startIdx is 4, so indices 4 to 15
        // are considered. If indices 4 and 5 are AI messages, this loop moves startIdx to 6 so the
        // history opens with a user turn. Math.max keeps startIdx at 0 for short chats.
        while (startIdx < lastAiIdx) {
            if (messages.get(startIdx).getType() != 1) break;
            startIdx++;
        }

        List<DoubaoSseClient.ChatMessage2> messages2 = new ArrayList<>();
        for (int i = startIdx; i <= lastAiIdx; i++) {
            ChatMessage msg = messages.get(i);
            if (msg.getType() == 1) {
                // AI turns use rawContent, so rows whose raw content is empty or null, such as
                // network-error rows, are left out. Each text is cut to 2000 characters.
                String content = msg.getRawContent();
                if (TextUtils.isEmpty(content)) continue;
                messages2.add(new DoubaoSseClient.ChatMessage2("assistant", truncateText(content, 2000)));
            } else {
                // 用户消息：无文字时用图片占位文本
                String content = msg.getContent();
                if (TextUtils.isEmpty(content)) {
                    // An image bubble without a caption is sent as the text "[用户发送了图片]"; a user
                    // row with neither text nor images is skipped.
                    if (hasImages(msg)) content = "[用户发送了图片]";
                    else continue;
                }
                messages2.add(new DoubaoSseClient.ChatMessage2("user", truncateText(content, 2000)));
            }
        }
        return messages2.isEmpty() ? null : messages2;
    }

    /**
     * Null becomes "". A longer text keeps its first maxLen characters plus "…", so a
     * 2500-character reply with maxLen 2000 becomes 2001 characters.
     */
    public static String truncateText(String text, int maxLen) {
        if (text == null) return "";
        return text.length() > maxLen ? text.substring(0, maxLen) + "…" : text;
    }

    public static boolean hasImages(ChatMessage msg) {
        // Checks both the image list used by bubbles built here and the single imagePath field.
        return (msg.getImageList() != null && !msg.getImageList().isEmpty())
                || !TextUtils.isEmpty(msg.getImagePath());
    }

    // ========== 权限检查 ==========

    /**
     * 构建相机权限列表
     */
    public ArrayList<PermissionItem> buildCameraPermissions() {
        // Only CAMERA is listed. onSettingsReturned rebuilds this same list to check the result
        // after the settings screen.
        ArrayList<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(
                R.drawable.x_tuxiang_quan_2,
                Manifest.permission.CAMERA,
                "相机权限",
                "拍照需要相机权限"));
        return permissions;
    }

    /**
     * 展示相机权限说明弹窗
     */
    public void showCameraPermissionDialog(ArrayList<PermissionItem> permissions) {
        // Returns when a rationale dialog is already showing, so repeated taps do not stack
        // dialogs; permissionDialog is shared with the audio dialog.
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        permissionDialog = new PermissionRationaleDialog.Builder(this)
                .setPermissions(permissions)
                .setListener(new PermissionRationaleDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        // Confirm launches the system request, whose result goes to
                        // onCameraPermissionResult. Cancel only shows a toast and leaves the
                        // camera closed.
                        cameraPermissionLauncher.launch(toPermissionNames(permissions));
                        permissionDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        showPermissionDeniedToast();
                        permissionDialog.dismiss();
                    }
                }).build();
        permissionDialog.show();
    }

    // ========== 相机 / 图片选择 ==========

    public void requestPermissionList(ArrayList<PermissionItem> permissions,
                                         boolean isShouldShowDialog) {
        // A null list skips every check and opens the camera directly.
        if (permissions == null) {
            openCamera();
            return;
        }
        ArrayList<PermissionItem> deniedList = new ArrayList<>();
        for (PermissionItem item : permissions) {
            // Only still-denied items go to the dialog or launcher; when all are granted the
            // camera opens without any prompt.
            if (checkSelfPermission(item.getPermission()) == PackageManager.PERMISSION_DENIED) {
                deniedList.add(item);
            }
        }
        if (deniedList.isEmpty()) {
            openCamera();
        } else {
            if (isShouldShowDialog) {
                showCameraPermissionDialog(deniedList);
            } else {
                cameraPermissionLauncher.launch(toPermissionNames(deniedList));
            }
        }
    }

    /**
     * Maps items to the permission strings the RequestMultiplePermissions launcher expects,
     * keeping their order.
     */
    public String[] toPermissionNames(ArrayList<PermissionItem> permissions) {
        String[] names = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            names[i] = permissions.get(i).getPermission();
        }
        return names;
    }

    /**
     * 打开拍照页面
     */
    public void openCamera() {
        // 跳转拍照页面，hide_tab=true 隐藏底部导航
        Intent intent = new Intent(this, CameraActivity.class);
        // The camera screen receives the mode. Its "selectedImages" result comes back through
        // cameraLauncher to onImagesPicked.
        intent.putExtra("dialogue_type",dialogueType);
        intent.putExtra("hide_tab", true);
        cameraLauncher.launch(intent);
    }

    /**
     * 跳转应用详情设置页
     */
    public void openAppSettings() {
        settingsLauncher.launch(buildAppSettingsIntent(getPackageName()));
    }

    public static Intent buildAppSettingsIntent(String packageName) {
        // The "package:" URI points the system app-details screen at this app; returning from it
        // lands in onSettingsReturned.
        Uri uri = Uri.parse("package:" + packageName);
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
    }

    // ========== 语音识别 ==========

    public void startRecording() {
        // Three conditions must hold before audio is captured: no session running, RECORD_AUDIO
        // granted, and ASR keys available. A missing permission starts the request flow and
        // returns, so the user must press again after granting.
        if (isRecording) return;
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestRecordPermission();
            return;
        }
        ensureAsrKeys(() -> {
            // A key fetch can outlast the press. Re-checking voiceHoldPressed means a release
            // during the fetch cancels the start, and the isRecording check blocks a second
            // session.
            if (voiceHoldPressed && !isRecording) startRecordingNow();
        });
    }

    /**
     * 请求录音权限
     * 构建 RECORD_AUDIO 权限项并交给权限申请流程
     */
    public void requestRecordPermission() {
        ArrayList<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(
                R.drawable.x_tuxiang_quan_2,
                Manifest.permission.RECORD_AUDIO,
                "录音权限",
                "语音输入需要录音权限"));
        requestAudioPermission(permissions);
    }

    /**
     * 请求录音权限（语音输入需要）
     */
    public void requestAudioPermission(ArrayList<PermissionItem> permissions) {
        // Null skips the check and starts voice input at once. Otherwise any denied item opens the
        // rationale dialog rather than requesting directly.
        if (permissions == null) {
            startVoiceInput();
            return;
        }
        ArrayList<PermissionItem> deniedList = new ArrayList<>();
        for (PermissionItem item : permissions) {
            if (checkSelfPermission(item.getPermission()) == PackageManager.PERMISSION_DENIED) {
                deniedList.add(item);
            }
        }
        if (deniedList.isEmpty()) {
            startVoiceInput();
        } else {
            showAudioPermissionDialog(deniedList);
        }
    }

    public void stopRecording() {
        // isRecording is true only after startRecordingNow succeeded, so there is nothing to stop
        // when start failed or never ran. Clearing it before stop means a second release cannot
        // stop the session twice.
        if (!isRecording || asrClient == null) return;
        isRecording = false;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.showRecognizing();
        }

        // Results and errors are posted to the UI thread before the dialog or the message list is
        // touched.
        asrClient.stop(new StreamingAsrClient.ResultListener() {
            @Override
            public void onResult(String text, String reqid, boolean isOk) {
                runOnUiThread(() -> handleResult(isOk, text, reqid));
            }

            @Override
            public void onError(String errorMsg) {
                runOnUiThread(() -> showError(errorMsg));
            }

            public void handleResult(boolean isOk, String content, String reqId) {
                // A not-ok result keeps the dialog open and shows the returned text and request id
                // in it instead of sending anything.
                if (!isOk) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.updateResult(content,reqId);
                    }
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Recognized text is sent exactly like typed text, with the current
                // previousResponseId; an empty result only closes the dialog.
                if (!TextUtils.isEmpty(content)) {
                    sendMessage(content, previousResponseId,false);
                }
            }

            public void showError(String error) {
                if (loadingDialog != null &&
                        loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToastText(getString(R.string.voice_recognition_failed, error));
            }
        });
    }

    public void startRecordingNow() {
        // The client is created once from the static keys and reused for later sessions until
        // onDestroy shuts it down.
        if (asrClient == null) {
            asrClient = new StreamingAsrClient(asrKeyId, asrKeySecret);
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The dialog is shown in listening state before start, so a failed start can dismiss it
        // and report the error.
        loadingDialog.show();
        loadingDialog.showListening();

        // Volume levels feed updateDialogProgress; isRecording is set only when start reports
        // success.
        boolean started = asrClient.start(rmsdB -> updateDialogProgress(rmsdB));
        if (!started) {
            loadingDialog.dismiss();
            ToastUtils.showToast(R.string.recording_failed_start);
            return;
        }
        isRecording = true;
    }

    public void updateDialogProgress(final int level) {
        // Skips volume updates once the dialog is gone, and posts the rest to the UI thread.
        if (loadingDialog == null || !loadingDialog.isShowing()) return;
        runOnUiThread(() -> updateLoadingProgress(level));
    }

    public void updateLoadingProgress(int level) {
        loadingDialog.updateVolume(level);
    }

    public void ensureAsrKeys(Runnable onReady) {
        // Cached keys run the action at once. Otherwise the speech config is fetched, and its
        // first entry supplies both the id and the secret.
        if (!TextUtils.isEmpty(asrKeyId) && !TextUtils.isEmpty(asrKeySecret)) {
            onReady.run();
            return;
        }
        AuthConfigClient.fetchAppConfig("DOUBAO_ASR_API_KEY_RESOURCE_ID", list -> {
            if (list != null && !list.isEmpty()) {
                asrKeyId = list.get(0).getKeyId();
                asrKeySecret = list.get(0).getKeySecret();
            }
            // runWithAsrKeys re-checks on the UI thread, so an empty or failed fetch shows a toast
            // instead of running the action with missing keys.
            runOnUiThread(() -> runWithAsrKeys(onReady));
        });
    }

    public static void runWithAsrKeys(Runnable onReady) {
        if (TextUtils.isEmpty(asrKeyId) || TextUtils.isEmpty(asrKeySecret)) {
            ToastUtils.showToast(R.string.failed_cloud_recognized);
            return;
        }
        onReady.run();
    }

    public void ensureSseKey(Runnable onReady) {
        // Only getKeySecret of the first config entry is kept. Once non-empty, the key is not
        // fetched again.
        if (!TextUtils.isEmpty(sseApiKey)) {
            onReady.run();
            return;
        }
        AuthConfigClient.fetchAppConfig("DOUBAO_SSE_API_KEY", list -> {
            if (list != null && !list.isEmpty()) {
                sseApiKey = list.get(0).getKeySecret();
            }
            runOnUiThread(() -> ensureSseKeyThen(onReady));
        });
    }

    public void ensureSseKeyThen(Runnable onReady) {
        if (!TextUtils.isEmpty(sseApiKey)) {
            onReady.run();
        } else {
            // On failure the send is dropped. The loading placeholder, if it is still the last
            // row, becomes an error text so the chat does not keep showing the loading dots.
            ToastUtils.showToast(R.string.no_sse_key);
            if (!messages.isEmpty() && messages.get(messages.size() - 1).isLoading()) {
                messages.get(messages.size() - 1).setLoading(false);
                messages.get(messages.size() - 1).setContent("获取服务配置失败");
                chatAdapter.notifyItemChanged(messages.size() - 1);
            }
        }
    }

    // ========== DoubaoSseClient.ChatCallback 回调 ==========

    @Override
    public void onRequestStart() {
        // Resets streamBuffer at the start of each request so the new reply does not append to the
        // previous one. saveAiReply reads the same buffer, so a save must happen before the next
        // request starts.
        streamBuffer.setLength(0);
    }

    @Override
    public void onContent(final String chunk, final String responseId) {
        // Stream callbacks are posted to the UI thread because they change views and the message
        // list.
        runOnUiThread(() -> appendStreamChunk(chunk, responseId));
    }

    @Override
    public void onComplete() {
        runOnUiThread(this::finishStreaming);
    }

    @Override
    public void onError2(String msg) {
        // The received message is not shown; the last row gets a fixed network error text instead.
        runOnUiThread(this::showNetworkError);
    }

    public void onSaveError(String msg) {
    }

    // ========== 流式响应处理 ==========

    public void appendStreamChunk(String chunk, String responseId) {
        // Chunks arriving while the screen is closing are dropped.
        if (isFinishing() || isDestroyed()) return;

        streamBuffer.append(chunk);
        if (messages.isEmpty()) return;

        ChatMessage lastMsg = messages.get(messages.size() - 1);
        // Only the first chunk of a reply finds the placeholder still loading. It records the
        // response id both on the screen and on the message, then ends the loading state; later
        // chunks only extend the text.
        if (lastMsg.isLoading()) {
            previousResponseId = responseId;
            lastMsg.setPreviousResponseId(responseId);
            lastMsg.setLoading(false);
        }
        // 同步原始文本，供复制使用
        lastMsg.setRawContent(streamBuffer.toString());

        // 只保留最新一次渲染任务
        if (timeoutTask != null) {
            chatList.removeCallbacks(timeoutTask);
        }

        // The index and a snapshot of the whole text are captured now. If three chunks arrive
        // before the queue runs, only the last task survives, and it shows all three.
        final int lastIndex = messages.size() - 1;
        final String content = streamBuffer.toString();
        timeoutTask = () -> refreshStreamingContent(lastIndex, content);
        chatList.post(timeoutTask);

        scrollToBottom();
    }

    /**
     * 流式过程中直接更新该位置的 TextView，不经过 Adapter 刷新
     */
    public void refreshStreamingContent(int position, String content) {
        updateStreamingView(position, content);
    }

    public void updateStreamingView(int position, String content) {
        // Only a row currently laid out can be patched. Off-screen, just the model is updated, and
        // the adapter shows it when the row is bound again.
        View itemView = chatList.getLayoutManager().findViewByPosition(position);
        if (itemView != null) {
            // 同步停止加载动画和隐藏加载区域
            View loadingDots = itemView.findViewById(R.id.loadingDots);
            TextView loadingText = itemView.findViewById(R.id.tvAiContent);
            // The first visible chunk hides the three-dot indicator, clears the dots' animations
            // and reveals the text view; later calls only set the text.
            if (loadingDots != null && loadingDots.getVisibility() == View.VISIBLE) {
                loadingDots.setVisibility(View.GONE);
                // 停止动画
                View dot1 = itemView.findViewById(R.id.dot1);
                View dot2 = itemView.findViewById(R.id.dot2);
                View dot3 = itemView.findViewById(R.id.dot3);
                if (dot1 != null) dot1.clearAnimation();
                if (dot2 != null) dot2.clearAnimation();
                if (dot3 != null) dot3.clearAnimation();
                loadingText.setVisibility(View.VISIBLE);
            }
            // Plain text is shown while streaming; Markdown and LaTeX rendering happen once, in
            // finishStreaming.
            loadingText.setText(content);
        }
        // 更新部分数据状态
        if (position >= 0 && position < messages.size()) {
            // The bounds check keeps a stale index from a row that was removed from throwing.
            ChatMessage msg = messages.get(position);
            msg.setContent(content);
        }
    }

    /**
     * 流式结束：渲染最终内容并保存 AI 回复
     */
    public void finishStreaming() {
        if (isFinishing() || isDestroyed()) return;

        // A render still queued is run now, so the final text is on screen and in the model before
        // Markdown rendering replaces it.
        if (timeoutTask != null) {
            chatList.removeCallbacks(timeoutTask);
            timeoutTask.run();
            timeoutTask = null;
        }

        int lastIndex = messages.size() - 1;
        if (lastIndex < 0 || lastIndex >= messages.size()) return;

        ChatMessage lastMsg = messages.get(lastIndex);
        // Markdown rendering applies only to an AI row that has raw text and is currently visible.
        if (lastMsg.getType() == 1 && !TextUtils.isEmpty(lastMsg.getRawContent())) {
            View itemView = chatList.getLayoutManager().findViewByPosition(lastIndex);
            if (itemView != null) {
                TextView textView = itemView.findViewById(R.id.tvAiContent);
                if (textView != null) {
                    MarkdownLatexRenderer.getInstance(this).renderMarkdown(textView, lastMsg.getRawContent());
                }
            }
        }
        lastMsg.setLoading(false);
        // 空响应提示
        if (TextUtils.isEmpty(lastMsg.getRawContent()) && TextUtils.isEmpty(lastMsg.getContent())) {
            // A completed reply with no text at all is replaced by a prompt to ask again.
            // saveAiReply then returns early because streamBuffer is empty.
            lastMsg.setContent("本次回复为空，请重新提问");
        }
        // Rebinds the row from the model, now that loading is false.
        chatAdapter.notifyItemChanged(lastIndex);
        saveAiReply();
    }

    /**
     * Returns the nearest AI index at or before startFrom, or -1. A negative startFrom returns -1
     * without reading the list, and startFrom must be below messages.size().
     */
    public int findLastAssistantIndex(int startFrom) {
        for (int i = startFrom; i >= 0; i--) {
            if (messages.get(i).getType() == 1) return i;
        }
        return -1;
    }

    // ========== 发送失败恢复 ==========

    public void showNetworkError() {
        if (isFinishing() || isDestroyed()) return;

        // Drops the queued render so a late text snapshot cannot overwrite the error text.
        if (timeoutTask != null) {
            chatList.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        if (messages.isEmpty()) return;
        ChatMessage lastMsg = messages.get(messages.size() - 1);
        lastMsg.setContent("网络链接有误，请重试");
        // Clearing rawContent keeps this row out of buildHistory and makes share fall back to the
        // error text.
        lastMsg.setRawContent(null);
        lastMsg.setLoading(false);
        chatAdapter.notifyItemChanged(messages.size() - 1);

    }

    // ========== 消息操作 ==========

    /**
     * 保存 AI 回复消息，并刷新剩余提问次数
     */
    public void saveAiReply() {
        // Saves the streamed text rather than the displayed content, so the stored reply is
        // unconverted. An empty reply is neither saved nor followed by a quota refresh.
        String aiText = streamBuffer.toString();
        if (TextUtils.isEmpty(aiText)) return;

        String modeKey = modeToKey(dialogueType);
        getPresenter().saveAiMessage(getUid(), modeKey, aiText,
                previousResponseId, chatId, chatTitle, chatSubTitle);
        refreshQuestionState();
    }

    /**
     * 重生成消息：删除当前 AI 消息，向上找到对应的用户问题重新发送
     */
    public void regenerateMessage(int position, String previousResponseId) {
        if (position < 0 || position >= messages.size()) return;

        // 向上收集连续的用户消息内容（含图片），遇到 AI 消息即停止
        List<String> userImages = new ArrayList<>();
        String userText = "";
        // Walks upward from the row above the reply and stops at the first non-user row. userText
        // ends as the topmost non-empty caption in that run, and images are prepended to keep
        // screen order. For rows [AI, text "x", image bubble, AI at position], the result is "x"
        // plus the bubble's images.
        for (int i = position - 1; i >= 0; i--) {
            ChatMessage m = messages.get(i);
            if (m.getType() != 0 && m.getType() != 2) break;
            if (!TextUtils.isEmpty(m.getContent())) userText = m.getContent();
            if (m.getImageList() != null && !m.getImageList().isEmpty()) {
                userImages.addAll(0, m.getImageList());
            } else if (!TextUtils.isEmpty(m.getImagePath())) {
                userImages.add(0, m.getImagePath());
            }
        }
        // Nothing to resend if the run had neither text nor images; the reply stays on screen.
        if (TextUtils.isEmpty(userText) && userImages.isEmpty()) return;

        // The quota and busy checks come before removal, so a blocked regenerate leaves the old
        // reply in place.
        if (!isVip3() && questionNumber==0){
            gotoVip();
            return;
        }
        if (chatClient.isRequesting()) {
            ToastUtils.showToast(R.string.wait_question);
            return;
        }

        // 删除当前 AI 消息
        messages.remove(position);
        // The old reply is removed before sendMessage builds its history, and the new placeholder
        // is appended at the end of the list.
        chatAdapter.notifyItemRemoved(position);

        // 记录本次提问的文字和图片
        pendingQuestion = userText;
        pendingImagePaths = userImages.isEmpty() ? null : userImages;
        // 恢复 pendingImages 供重新发送使用
        pendingImages.clear();
        if (!userImages.isEmpty()) {
            pendingImages.addAll(userImages);
        }
        // isReGenerate true skips adding another user bubble and saving the user message a second
        // time.
        sendMessage(userText,previousResponseId,true);
    }

    /**
     * Unrecognised types, including "AI答疑", map to "ai_qa".
     */
    private String modeToKey(String dialogueType) {
        if ("作业批改".equals(dialogueType)) return "homework_correct";
        if ("拍照解题".equals(dialogueType)) return "photo_solve";
        if ("AI写作".equals(dialogueType)) return "ai_write";
        if ("写作指导".equals(dialogueType)) return "essay_guidance";
        if ("拍照翻译".equals(dialogueType)) return "photo_translate";
        if ("作文批改".equals(dialogueType)) return "essay_correct";
        if ("作文润色".equals(dialogueType)) return "essay_polish";
        return "ai_qa";
    }

    public void saveUserMessage(){
        // Nothing is saved when the snapshot holds neither text nor images.
        if (TextUtils.isEmpty(pendingQuestion) && (pendingImagePaths == null || pendingImagePaths.isEmpty())) return;

        String modeKey = modeToKey(dialogueType);
        if (pendingImagePaths != null && !pendingImagePaths.isEmpty()) {
            List<MultipartBody.Part> parts = new ArrayList<>();
            for (String path : pendingImagePaths) {
                // Paths that are not existing local files, such as http URLs from a history
                // bubble, are skipped. If none remain, the text is saved without images.
                File f = new File(path);
                if (f.exists()) {
                    RequestBody body = RequestBody.create(MediaType.parse("image/*"), f);
                    parts.add(MultipartBody.Part.createFormData("files", f.getName(), body));
                }
            }
            if (!parts.isEmpty()) {
                getPresenter().saveUserMessageWithImages(getUid(), modeKey, pendingQuestion,
                        chatId, chatTitle, chatSubTitle, parts);
            } else {
                getPresenter().saveUserMessage(getUid(), modeKey, pendingQuestion,
                        chatId, chatTitle, chatSubTitle);
            }
        } else {
            getPresenter().saveUserMessage(getUid(), modeKey, pendingQuestion,
                    chatId, chatTitle, chatSubTitle);
        }
    }

    @Override
    public void onQuestionState(QuestionStateInfo state) {
        if (state != null) {
            // The count is also written to preferences, from which registerEventBus restores it
            // later.
            questionNumber = state.getQuestionNumber();
            PrefsUtils.putInt2(this,"questionNumber",questionNumber);
        }
    }

    // ========== UI 辅助 ==========

    /**
     * 刷新剩余提问次数（仅非会员）
     */
    public void refreshQuestionState() {
        // Refreshes only for non-VIP users whose count is positive or still -2. At 0 nothing is
        // requested, and sendMessage keeps sending those users to the VIP page.
        if (questionNumber > 0 || questionNumber == -2) {
            if (!isVip3()) {
                getPresenter().getQuestionState();
            }
        }
    }

    public void renderImagePreviews() {
        // With nothing pending, the strip is hidden and emptied rather than rebuilt.
        if (pendingImages == null || pendingImages.isEmpty()) {
            hidePreviews();
            updateSendButtons();
            return;
        }
        imagePreviewContainer.removeAllViews();
        // Sizes are converted from dp by screen density. At density 2.0 the image is 96 px, the
        // delete icon 32 px, the offset 16 px and the gap 8 px, so each wrapper is 112 by 112 px.
        int dp = (int) (48 * getResources().getDisplayMetrics().density);
        int delPad = (int) (16 * getResources().getDisplayMetrics().density);
        int deleteOffset = delPad / 2;
        int dpMargin = (int) (4 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < pendingImages.size(); i++) {
            // 外层容器：负责宽高定义，子View可以溢出它
            FrameLayout wrapper = new FrameLayout(this);
            wrapper.setClipChildren(false); // 关键：允许子view超出父view边界
            wrapper.setClipToPadding(false);

            LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(dp + deleteOffset, dp + deleteOffset);
            wlp.setMargins(0, 0, dpMargin, 0);
            wrapper.setLayoutParams(wlp);

            // 图片视图
            ImageView itemIv = new ImageView(this);
            FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(dp, dp);
            ilp.setMargins(deleteOffset, deleteOffset, 0, 0); // 让图片右下角偏下，为删除图标留空间
            itemIv.setLayoutParams(ilp);
            itemIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemIv.setBackgroundResource(R.drawable.bg_view_5);
            itemIv.setClipToOutline(true);

            String imgPath = pendingImages.get(i);
            Glide.with(this).load(imgPath).centerCrop().into(itemIv);

            // 点击看大图
            int finalI = i;
            // finalI is the index at build time. removeImage calls renderImagePreviews, which
            // rebuilds every wrapper, so indices match pendingImages again after each delete.
            itemIv.setOnClickListener(v -> showPreview(imgPath, v));

            // 删除按钮
            ImageView delIv = new ImageView(this);
            FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(delPad, delPad);
            // The image is pushed down and right by the offset, so the icon at the wrapper's
            // top-right overlaps the image's top-right corner by half its size.
            dlp.gravity = Gravity.TOP | Gravity.END;
            delIv.setLayoutParams(dlp);
            delIv.setImageResource(R.mipmap.wenben_yuyin_2);
            delIv.setBackgroundResource(R.drawable.bg_view_8);
            // This padding is in raw pixels, unlike the density-scaled sizes above.
            delIv.setPadding(12, 12, 12, 12);
            delIv.setOnClickListener(v -> removeImage(finalI, v));

            wrapper.addView(itemIv);
            wrapper.addView(delIv);
            imagePreviewContainer.addView(wrapper);
        }
        imagePreviewScroll.setVisibility(View.VISIBLE);
        updateSendButtons();
    }

    public void scrollToLastItem() {
        if (chatList.getAdapter() == null) return;
        int count = chatList.getAdapter().getItemCount();
        if (count > 0) chatList.scrollToPosition(count - 1);
    }

    public void scrollToBottom() {
        if (chatList.getAdapter() == null) return;
        int count = chatList.getAdapter().getItemCount();
        if (count > 0) chatList.smoothScrollToPosition(count);
    }

    public void hidePreviews() {
        imagePreviewScroll.setVisibility(View.GONE);
        imagePreviewContainer.removeAllViews();
        updateSendButtons();
    }

    /**
     * 更新发送/语音切换按钮的显示状态
     * <p>
     * - 有文字或有图片且不在语音模式 → 显示发送按钮 - 否则显示语音/键盘切换按钮
     */
    public void updateSendButtons() {
        // Any text or pending image while the text field shows gives only the send button and
        // hides the image picker. Otherwise the voice or keyboard toggle matches the visible
        // input, and the picker follows the mode rule.
        boolean hasText = inputEdit.getText().length() > 0;
        boolean hasImages = pendingImages != null && !pendingImages.isEmpty();
        boolean hasContent = hasText || hasImages;
        boolean voiceVisible = voiceHoldButton.getVisibility() == View.VISIBLE;

        if (hasContent && !voiceVisible) {
            toTextButton.setVisibility(View.INVISIBLE);
            toVoiceButton.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            pickImageButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
            if (voiceVisible) {
                // 语音区域可见 → 显示键盘切换图标
                toVoiceButton.setVisibility(View.INVISIBLE);
                toTextButton.setVisibility(View.VISIBLE);
            } else {
                // 语音区域不可见 → 显示语音切换图标
                toVoiceButton.setVisibility(View.VISIBLE);
                toTextButton.setVisibility(View.INVISIBLE);
            }
            // AI写作/写作指导不支持图片：隐藏图片按钮
            boolean canPickImage = !"AI写作".equals(dialogueType) && !"写作指导".equals(dialogueType);
            pickImageButton.setVisibility(canPickImage ? View.VISIBLE : View.GONE);
        }
    }

    public void removeImage(int index, View anchor) {
        // The size check ignores a tap on a wrapper whose image index is no longer in the list.
        if (pendingImages != null && index < pendingImages.size()) {
            pendingImages.remove(index);
            renderImagePreviews();
        }
    }

    public void showPreview(String imagePath, View anchor) {
        previewOverlay.setVisibility(View.VISIBLE);
        Glide.with(this).load(imagePath).into(previewImageView);
    }

    // ========== 权限结果回调 ==========

    /**
     * 录音权限申请回调
     */
    public void onAudioPermissionResult(Map<String, Boolean> result) {
        // Any denied entry shows the denial toast. A full grant only confirms with a toast, and
        // recording starts on the next press.
        if (permissionDialog != null) permissionDialog.dismiss();

        for (String key : result.keySet()) {
            if (Boolean.FALSE.equals(result.get(key))) {
                showAudioDeniedToast();
                return;
            }
        }
        ToastUtils.showToast(R.string.recording_authorization_success);
    }

    // ========== ActivityResult 处理 ==========

    public void onImagesPicked(ActivityResult result) {
        // Only a successful result with a non-empty "selectedImages" list is used; a cancel keeps
        // the current pending images.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            ArrayList<String> selected = result.getData()
                    .getStringArrayListExtra("selectedImages");
            if (selected != null && !selected.isEmpty()) {
                // The new selection replaces, rather than adds to, earlier pending images.
                pendingImages.clear();
                pendingImages.addAll(selected);
                renderImagePreviews();
                inputEdit.requestFocus();
            }
        }
    }

    public void onSettingsReturned(ActivityResult result) {
        // Permissions are checked again on return, whatever the result code. All granted opens the
        // camera; otherwise two toasts are shown.
        ArrayList<PermissionItem> permissions = buildCameraPermissions();
        ArrayList<String> missing = new ArrayList<>();
        for (PermissionItem item : permissions) {
            String perm = item.getPermission();
            if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }

        if (missing.isEmpty()) {
            openCamera();
        } else {
            showPermissionDeniedToast();
            ToastUtils.showToast(R.string.permission_rule2);
        }
    }

    public void onCameraPermissionResult(Map<String, Boolean> result) {
        if (permissionDialog != null) permissionDialog.dismiss();

        // 检查是否有被拒绝的权限，有则引导前往设置
        for (String key : result.keySet()) {
            if (Boolean.FALSE.equals(result.get(key))) {
                showSettingsDialog();
                return;
            }
        }
        // Every requested permission was granted.
        openCamera();
    }

    // ========== 对话记录 / 历史 ==========

    public void openHistory(View anchor) {
        // Posts a CloseAskEvent naming AILearningHistoryActivity, then opens that screen with
        // mName set to the current dialogueType.
        EventBus.getDefault().post(new CloseAskEvent(AILearningHistoryActivity.class.getName()));
        launchActivityWithBundle(AILearningHistoryActivity.class,
                new IntentBundleBuilder()
                        .putString("mName", dialogueType)
                        .getBundle());
    }

    // ========== 生命周期 ==========

    @Override
    public void onDestroy() {
        // Each step below cancels or releases something that could still call back into the closed
        // screen. Removing clearClipboardTask means a pending clipboard wipe no longer runs.
        super.onDestroy();

        // 主动清理对话缓存图片
        ImageFileUtils.clearPickCache(this);

        // 清理 Handler 回调
        mainHandler2.removeCallbacks(clearClipboardTask);

        // 移除待执行的渲染任务
        if (timeoutTask != null) {
            chatList.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        // 移除键盘布局监听，防止内存泄漏
        if (layoutHelper != null) {
            layoutHelper.removeLayoutListener();
            layoutHelper = null;
        }

        // 取消进行中的 SSE 请求
        if (chatClient != null) {
            chatClient.cancel();
        }

        if (asrClient != null) {
            asrClient.shutdown();
            asrClient = null;
        }

        // The dialog reference is cleared only when the dialog was still showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // ========== 权限描述 ==========

    public void showAudioPermissionDialog(ArrayList<PermissionItem> permissions) {
        // Mirrors the camera dialog and shares permissionDialog, so one rationale dialog shows at
        // a time; confirm requests through audioPermissionLauncher.
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        permissionDialog = new PermissionRationaleDialog.Builder(this)
                .setPermissions(permissions)
                .setListener(new PermissionRationaleDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        audioPermissionLauncher.launch(toPermissionNames(permissions));
                        permissionDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        showAudioDeniedToast();
                        permissionDialog.dismiss();
                    }
                }).build();
        permissionDialog.show();
    }

    public void showSettingsDialog() {
        // Shown after a camera denial. Confirm opens the app-details settings through
        // settingsLauncher, and cancel only closes the dialog.
        if (settingsDialog != null && settingsDialog.isShowing()) return;
        settingsDialog = new PermissionGuideDialog.Builder(this)
                .setListener(new PermissionGuideDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        settingsDialog.dismiss();
                        openAppSettings();
                    }

                    @Override
                    public void onCancel() {
                        settingsDialog.dismiss();
                    }
                }).build();
        settingsDialog.show();
    }

    private void showAudioDeniedToast() {
        ToastUtils.showToast(R.string.no_record_permissions);
    }

    public void showPermissionDeniedToast() {
        ToastUtils.showToast(R.string.permission_rule2);
    }

    // ========== 历史记录排序 ==========
    public int compareRecordTime(AiRecordInfo left, AiRecordInfo right) {
        // Ascending order, so older records come first.
        return Long.compare(getRecordTime(left), getRecordTime(right));
    }

    public long getRecordTime(AiRecordInfo record) {
        // Fallback order: last chat time, start time, create date, update date. The first that
        // parses to a positive value wins, and 0 if none do, which sorts such records first.
        long time = parseTimestamp(record.getChatLastTime());
        if (time > 0) {
            return time;
        }
        time = parseTimestamp(record.getChatStartTime());
        if (time > 0) {
            return time;
        }
        time = parseTimestamp(record.getCreateDate());
        if (time > 0) {
            return time;
        }
        return parseTimestamp(record.getUpdateDate());
    }

    public long parseTimestamp(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Values must match "yyyy-MM-dd HH:mm:ss" and are read in the default time zone;
            // anything unparseable gives 0. SimpleDateFormat is not thread-safe, and a fresh
            // instance per call means none is shared.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(value);
            return date == null ? 0 : date.getTime();
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public boolean allowsProjectionDisplay() {
        return false;
    }

    @Override
    public void registerEventBus() {
        super.registerEventBus();
        // Restores the last stored question count, or -2 when none was stored.
        questionNumber = PrefsUtils.getIntOrDefault(this,"questionNumber",-2);
    }

    // ========== EventBus ==========

    @Subscribe
    public void onFinishEvent(CloseAskEvent event) {
        // Finishes only when the event names this class; events for other screens are ignored.
        if (getClass().getName().equals(event.getClassName())) {
            finish();
        }
    }
    @Subscribe
    public void onLoginEvent(UserEntity userEntity) {
        // A login event triggers a quota refresh for non-VIP users.
        refreshQuestionState();
    }

}
