/*
 * Shows one exam paper's details and page images, and handles favoriting and downloading. initData
 * reads the paper id from the intent and fills every field with placeholder text. It then asks the
 * presenter for the details, the images and, when logged in, the favorite state. The presenter
 * answers through the ExamPaperView callbacks, which store the model and redraw the screen. The
 * favorite flag flips as soon as it is tapped, and presenter callbacks can later overwrite it or
 * flip it back. Downloads need login and storage permission, then pass the paper id, file name and
 * byte size to PaperDownloader, which is released in onDestroy.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exam.ExamPaperView;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.ExamPaperModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.paperdetail.PaperDetailPresenter;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PaperDownloader;

import org.greenrobot.eventbus.Subscribe;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 试卷详情页：详情展示、收藏和下载触发。
 */
public class PaperDetailActivity extends BaseMvpActivity<PaperDetailPresenter> implements ExamPaperView {

    /**
     * Parallel to SUBJECT_ICONS: the name at index i selects the icon at index i, so both must
     * keep the same length and order.
     */
    public static final List<String> SUBJECT_NAMES = Arrays.asList(
            "道德与法治", "数学", "语文", "英语", "物理", "化学", "历史", "地理",
            "政治", "生物", "科学", "信息技术", "音乐", "美术"
    );

    public static final int[] SUBJECT_ICONS = new int[]{
            R.drawable.icon_subject_daode,
            R.drawable.icon_subject_shuxue,
            R.drawable.icon_subject_yuwen,
            R.drawable.icon_subject_english,
            R.drawable.icon_subject_wuli,
            R.drawable.icon_subject_huaxue,
            R.drawable.icon_subject_lishi,
            R.drawable.icon_subject_dili,
            R.drawable.icon_subject_zhengzhi,
            R.drawable.icon_subject_shengwu,
            R.drawable.icon_subject_kexue,
            R.drawable.icon_subject_xinxi,
            R.drawable.icon_subject_music,
            R.drawable.icon_subject_meishu
    };

    public ImageView subjectIcon;
    public TextView titleText;
    public TextView infoText;
    public TextView provinceText;
    public TextView gradeText;
    public TextView subjectText;
    public TextView paperTypeText;
    public TextView stageText;
    public TextView textbookText;
    public TextView schoolYearText;
    public TextView termText;
    public TextView analysisText;
    public TextView fileSizeText;
    public LinearLayout imageContainer;
    public View favoriteLayout;
    public ImageView favoriteIcon;
    public TextView favoriteText;
    public View downloadLayout;
    /**
     * Read from the "paper_id" extra; getSubject returns it, and the download and its fallback
     * file name use it.
     */
    public String paperId;
    public String onlineUrl;
    public String fileName;
    public String fallbackProvince;
    /**
     * Page count shown in the info line, taken from the presenter's image count or, failing that,
     * the list size.
     */
    public int count;
    /**
     * Local favorite state, copied into the star views by updateFavoriteView; toggleFavorite flips
     * it before the presenter reports back.
     */
    public boolean favorited;
    public ExamPaperModel paper;
    /**
     * Holds only the URLs actually shown (at most two for non-VIP users), so positions passed to
     * the full-screen viewer match the images on screen.
     */
    public List<String> photoUrls = new ArrayList<>();
    public final PaperDownloader downloader = new PaperDownloader();

    /**
     * Builds the extras for starting this screen; initData reads the same "paper_id" key.
     */
    public static Bundle buildArguments(String paperId) {
        return new IntentBundleBuilder().putString("paper_id", paperId).getBundle();
    }

    /**
     * The first substring match in list order wins; e.g. "初中数学" contains "数学" at index 1 and gets
     * icon_subject_shuxue. An empty or unmatched subject gets the default icon.
     */
    public static int subjectIconFor(String subject) {
        if (TextUtils.isEmpty(subject)) {
            return R.drawable.icon_subject_default;
        }
        for (int i = 0; i < SUBJECT_NAMES.size(); i++) {
            if (subject.contains(SUBJECT_NAMES.get(i))) {
                return SUBJECT_ICONS[i];
            }
        }
        return R.drawable.icon_subject_default;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_paper_detail;
    }

    @Override
    public PaperDetailPresenter createPresenter() {
        return new PaperDetailPresenter(this);
    }

    @Override
    public void initListeners() {
        // Sets the title only when the base class has supplied a title bar.
        if (titleBar != null) {
            titleBar.setTitleMainText(getString(R.string.paper_detail_title));
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        subjectIcon = findViewById(R.id.iv_subject_icon);
        titleText = findViewById(R.id.tv_title);
        infoText = findViewById(R.id.tv_info);
        provinceText = findViewById(R.id.tv_province);
        gradeText = findViewById(R.id.tv_grade);
        subjectText = findViewById(R.id.tv_subject);
        paperTypeText = findViewById(R.id.tv_type);
        stageText = findViewById(R.id.tv_stage);
        textbookText = findViewById(R.id.tv_edition);
        schoolYearText = findViewById(R.id.tv_year);
        termText = findViewById(R.id.tv_term);
        analysisText = findViewById(R.id.tv_parsing);
        fileSizeText = findViewById(R.id.tv_file_size);
        imageContainer = findViewById(R.id.ll_image);
        favoriteLayout = findViewById(R.id.fl_star);
        favoriteIcon = findViewById(R.id.iv_star2);
        favoriteText = findViewById(R.id.tv_star);
        downloadLayout = findViewById(R.id.ll_download);

        // A missing intent or missing extras falls back to an empty Bundle, so paperId becomes ""
        // rather than null.
        Bundle arguments = getIntent() == null ? null : getIntent().getExtras();
        if (arguments == null) {
            arguments = new Bundle();
        }
        paperId = arguments.getString("paper_id", "");

        // Draws placeholders first so the screen is readable before the presenter answers: the
        // default title when fileName is empty, the info line, and the empty-value text in every
        // detail field.
        titleText.setText(TextUtils.isEmpty(fileName) ? getString(R.string.paper_detail_title) : fileName);
        refreshInfoLine();
        bindPaperInfo(null);
        loadPhotos();

        favoriteLayout.setOnClickListener(
                this::onFavoriteClick
        );
        downloadLayout.setOnClickListener(
                this::onDownloadClick
        );

        if (getPresenter() != null) {
            getPresenter().getPaperDetail();
        }
        // Favorite status is requested only for logged-in users; otherwise the star stays
        // unselected until onUserChanged.
        if (isLogin() && getPresenter() != null) {
            getPresenter().favoriteStatus();
        }
    }

    @Override
    public String getSubject() {
        return paperId;
    }

    @Override
    public void showExamPaper(ExamPaperModel model) {
        if (model == null) {
            return;
        }
        // Stored before refreshInfoLine runs, because that method reads province, size and
        // download count from paper.
        paper = model;
        String title = model.getFileName();
        titleText.setText(TextUtils.isEmpty(title) ? getString(R.string.paper_detail_title) : title);
        fileName = title;
        onlineUrl = model.getOnlineUrl();
        subjectIcon.setImageResource(subjectIconFor(model.getSubject()));
        provinceText.setText(orEmptyText(model.getProvince()));
        gradeText.setText(orEmptyText(model.getGrade()));
        subjectText.setText(orEmptyText(model.getSubject()));
        paperTypeText.setText(orEmptyText(model.getPaperType()));
        bindPaperInfo(model);
        refreshInfoLine();
    }

    @Override
    public void showImages(List<String> imageList, int imgNum) {
        // imgNum wins when positive; e.g. imgNum 0 with 3 URLs gives count 3, while imgNum 8 with
        // 2 URLs gives 8. The info line can therefore report more pages than are displayed.
        count = imgNum > 0 ? imgNum : imageList == null ? 0 : imageList.size();
        refreshInfoLine();
        showPhotos(imageList);
    }

    @Override
    public void setSubject(String subjectId) {
        // Inverts the flag again, which undoes the flip made in toggleFavorite; an empty subjectId
        // shows a generic failure toast.
        favorited = !favorited;
        updateFavoriteView();
        showToast(TextUtils.isEmpty(subjectId) ? "修改失败" : subjectId);
    }

    @Override
    public void setSubmitEnabled(Boolean collect) {
        // Null and false both read as not favorited.
        favorited = Boolean.TRUE.equals(collect);
        updateFavoriteView();
    }

    @Override
    public void setRefreshing(Boolean shouldFavorite) {
        // A null value keeps the state set by toggleFavorite; the toast then reports whichever
        // state results.
        favorited = shouldFavorite == null ? favorited : shouldFavorite;
        updateFavoriteView();
        showToast(getString(favorited ? R.string.paper_favorite_added : R.string.paper_favorite_removed));
    }

    @Override
    public void showTitle(String title) {
        // Clears the image container and photoUrls, whatever title is passed in.
        showPhotos(null);
    }

    @Override
    public void showPaperMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void onPaperError(String msg) {
    }

    @Override
    public boolean shouldShowTitleDivider() {
        return false;
    }

    @Override
    public void onDestroy() {
        downloader.release();
        super.onDestroy();
    }

    public final void showPhotos(List<String> imageList) {
        // Rebuilds from scratch on every call, so repeated presenter callbacks or reloads from
        // onUserChanged never duplicate images.
        imageContainer.removeAllViews();
        if (imageList == null || imageList.isEmpty()) {
            photoUrls = new ArrayList<>();
            return;
        }
        boolean vip = isVip3();
        // 非会员最多显示两张，第二张加锁
        int availableCount = vip ? imageList.size() : Math.min(imageList.size(), 2);
        // Copies only the shown prefix; e.g. 5 URLs for a non-VIP user give availableCount 2, a
        // photoUrls list of 2, image 0 open and image 1 locked.
        photoUrls = new ArrayList<>(imageList.subList(0, availableCount));
        for (int i = 0; i < availableCount; i++) {
            boolean showLock = !vip && i == 1;
            // The last image gets no bottom margin; every other image gets 10dp of space below it.
            addPhotoView(imageList.get(i), i, showLock, i < availableCount - 1);
        }
    }

    public final void addPhotoView(String url, int position, boolean showLock, boolean spaced) {
        int bottomMargin = spaced ? DensityUtils.dpToPx(10f) : 0;
        // A locked image wraps the photo and a lock overlay in a FrameLayout, and clicking the
        // wrapper opens VipActivity.
        if (showLock) {
            FrameLayout itemView = new FrameLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = bottomMargin;
            itemView.setLayoutParams(lp);
            itemView.setOnClickListener(
                    this::onVipClick
            );
            // spaced is false because the 10dp margin is set on the FrameLayout wrapper instead.
            itemView.addView(createPhotoImage(url, false, position));

            ImageView lockView = new ImageView(this);
            lockView.setBackgroundResource(R.color.paper_lock_bg);
            lockView.setImageResource(R.mipmap.ic_paper_lock);
            lockView.setAdjustViewBounds(true);
            lockView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams lockParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Anchors the lock overlay to the bottom edge of the wrapper.
            lockParams.gravity = android.view.Gravity.BOTTOM;
            itemView.addView(lockView, lockParams);
            imageContainer.addView(itemView);
            return;
        }
        imageContainer.addView(createPhotoImage(url, spaced, position));
    }

    public final ImageView createPhotoImage(String url, boolean spaced, int position) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (spaced) {
            lp.bottomMargin = DensityUtils.dpToPx(10f);
        }
        imageView.setLayoutParams(lp);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder also serves as the error image, so a failed load looks the same as one
        // still in progress.
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.paper_image_placeholder)
                .error(R.drawable.paper_image_placeholder)
                .into(imageView);
        // The captured position indexes photoUrls in the viewer; it lines up because showPhotos
        // builds photoUrls from the same prefix it draws.
        imageView.setOnClickListener(
                v -> onPhotoClick(position, v)
        );
        return imageView;
    }

    /**
     * Photos come only from the presenter's image request; the result arrives in showImages.
     */
    public final void loadPhotos() {
        if (getPresenter() != null) {
            getPresenter().getPaperImages();
        }
    }

    public final void onVipClick(View view) {
        launchActivity(VipActivity.class);
    }

    public final void onPhotoClick(int position, View view) {
        launchActivityWithBundle(PaperPhotoActivity.class, PaperPhotoActivity.buildArguments(photoUrls, position));
    }

    private void onFavoriteClick(View view) {
        toggleFavorite();
    }

    private void onDownloadClick(View view) {
        onDownloadRequested();
    }

    public final void onDownloadRequested() {
        // A user who is not logged in is sent to login, and no permission is requested.
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // Passes startDownload as the callback of the storage permission request.
        requestStoragePermission(this::startDownload);
    }

    public final void startDownload() {
        showLoading(getString(R.string.loading_please_wait));
        // The size is null until the details arrive, and megabytesToBytes receives that null
        // unchanged.
        Double fileSizeMb = paper == null ? null : paper.getFileSizeMb();
        downloader.download(this, paperId, getDownloadFileName(), PaperDownloader.megabytesToBytes(fileSizeMb), new PaperDownloadCallback(this));
    }

    /**
     * The name comes from the paper, else the stored fileName, else the id plus ".pdf". A name
     * without any dot gets the paper's extension or "pdf"; e.g. "期中卷" with extension "docx"
     * becomes "期中卷.docx". Any dot counts as an extension, so "v1.2 卷" is left unchanged.
     */
    public final String getDownloadFileName() {
        String name = paper != null ? paper.getFileName() : fileName;
        if (TextUtils.isEmpty(name)) {
            name = (TextUtils.isEmpty(paperId) ? "paper" : paperId) + ".pdf";
        }
        if (!name.contains(".")) {
            String ext = paper != null ? paper.getExtension() : null;
            name = name + "." + (TextUtils.isEmpty(ext) ? "pdf" : ext);
        }
        return name;
    }

    public final void toggleFavorite() {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // Flipped before the presenter call so the star responds immediately; setRefreshing or
        // setSubject can later set or invert it.
        favorited = !favorited;
        updateFavoriteView();
        if (getPresenter() != null) {
            getPresenter().toggleFavorite();
        }
    }

    public final void updateFavoriteView() {
        favoriteIcon.setSelected(favorited);
        favoriteText.setSelected(favorited);
        favoriteText.setTextColor(favorited ? ContextCompat.getColor(this, R.color.paper_star_checked) : ContextCompat.getColor(this, R.color.paper_star_normal));
    }

    public final void bindPaperInfo(ExamPaperModel model) {
        // A null model writes the empty-value text into every field. File size shows only when
        // positive; e.g. 1.5 becomes "1.5MB".
        stageText.setText(orEmptyText(model == null ? null : model.getStage()));
        textbookText.setText(orEmptyText(model == null ? null : model.getTextbookVersion()));
        schoolYearText.setText(orEmptyText(model == null ? null : model.getSchoolYear()));
        termText.setText(orEmptyText(model == null ? null : model.getTerm()));
        analysisText.setText(orEmptyText(model == null ? null : model.getHasAnalysis()));
        Double fileSizeMb = model == null ? null : model.getFileSizeMb();
        String fileSizeValue = fileSizeMb != null && fileSizeMb > 0 ? fileSizeMb + "MB" : null;
        fileSizeText.setText(orEmptyText(fileSizeValue));
    }

    /**
     * Joins only the non-empty parts with " - ". E.g. province "浙江", count 4 and size 1.5 give
     * "浙江卷", then the page-count string for 4, then "1.5MB". Province falls back to
     * fallbackProvince until paper is set, and with nothing known the line is empty.
     */
    public final void refreshInfoLine() {
        List<String> items = new ArrayList<>();
        String provinceValue = paper != null ? paper.getProvince() : fallbackProvince;
        if (!TextUtils.isEmpty(provinceValue)) {
            items.add(provinceValue + "卷");
        }
        if (count > 0) {
            items.add(getString(R.string.paper_page_count, count));
        }
        if (paper != null) {
            Double fileSizeMb = paper.getFileSizeMb();
            if (fileSizeMb != null && fileSizeMb > 0) {
                items.add(fileSizeMb + "MB");
            }
            Long downloadCount = paper.getDownloadCount();
            if (downloadCount != null && downloadCount > 0) {
                items.add(getString(R.string.paper_download_count, downloadCount));
            }
        }
        infoText.setText(TextUtils.join(" - ", items));
    }

    public final String orEmptyText(String value) {
        return TextUtils.isEmpty(value) ? getString(R.string.paper_info_empty) : value;
    }

    /**
     * EventBus handler for user changes: after a login it reloads the favorite state and the
     * photos, because showPhotos checks isVip3 on every call.
     */
    @Subscribe
    public void onUserChanged(UserEntity user) {
        if (isLogin() && getPresenter() != null) {
            getPresenter().favoriteStatus();
            loadPhotos();
        }
    }

}
