/*
 * Full-screen pager for a list of paper image URLs. buildArguments packs the URLs and a starting
 * index into extras. initData reads them back, clamps the index and finishes at once when the list
 * is empty; otherwise it hands the list to PhotoAdapter on a ViewPager2. Each page loads its URL
 * into a ZoomImageView through Glide, and a page-change callback keeps the "n/total" counter and
 * the page title in step.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏浏览试卷图片。
 */
public class PaperPhotoActivity extends BaseActivity {

    public ViewPager2 photoPager;
    public TextView pageIndexText;
    public TextView pageTitleText;
    public View topBar;
    public List<String> photoUrls;
    /**
     * Copies into an ArrayList because the extras store an ArrayList. A null list becomes empty,
     * which makes the viewer close itself as soon as it opens.
     */
    public static Bundle buildArguments(List<String> photoUrls, int position) {
        ArrayList<String> urls = new ArrayList<>();
        if (photoUrls != null) {
            urls.addAll(photoUrls);
        }
        return new IntentBundleBuilder()
                .putStringArrayList("photo_urls", urls)
                .putInt("photo_position", position)
                .getBundle();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_paper_photo;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        photoPager = findViewById(R.id.vp_photos);
        pageIndexText = findViewById(R.id.tv_page_index);
        pageTitleText = findViewById(R.id.tv_page_title);
        topBar = findViewById(R.id.rl_top_bar);

        findViewById(R.id.ll_back).setOnClickListener(this::onBackClick);

        // Content is drawn under a transparent status bar, so the top bar is padded by the status
        // bar height below to keep its buttons out from under it.
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

        int statusBarHeight = getStatusBarHeight();
        topBar.setPadding(
                topBar.getPaddingLeft(),
                topBar.getPaddingTop() + statusBarHeight,
                topBar.getPaddingRight(),
                topBar.getPaddingBottom()
        );

        Bundle arguments = getIntent() == null ? null : getIntent().getExtras();
        photoUrls = arguments == null ? null : arguments.getStringArrayList("photo_urls");
        if (photoUrls == null) {
            photoUrls = new ArrayList<>();
        }
        int startPosition = arguments == null ? 0 : arguments.getInt("photo_position", 0);
        // An out-of-range position resets to 0; e.g. position 5 with 3 URLs opens the first page.
        if (startPosition < 0 || startPosition >= photoUrls.size()) {
            startPosition = 0;
        }

        // Checked before the adapter is set, so an empty list closes the screen with nothing
        // shown.
        if (photoUrls.isEmpty()) {
            finish();
            return;
        }

        photoPager.setAdapter(new PhotoAdapter(photoUrls));
        // false jumps straight to the page with no scroll animation. The page callback is
        // registered only afterwards, so the first indicator update is made directly.
        photoPager.setCurrentItem(startPosition, false);
        updatePageIndicator(startPosition);
        photoPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updatePageIndicator(position);
            }
        });
    }

    public final int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when that
        // resource is absent.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    public void initListeners() {
    }

    private void onBackClick(View view) {
        finish();
    }

    public final void updatePageIndicator(int position) {
        int total = photoUrls.size();
        // Converts the zero-based page to one-based; e.g. position 0 of 3 shows "1/3" and "第 1 页，共
        // 3 页".
        int current = position + 1;
        pageIndexText.setText(current + "/" + total);
        pageTitleText.setText("第 " + current + " 页，共 " + total + " 页");
    }

    public static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        /**
         * Shares the activity's list reference, so the item count and the URLs come straight from
         * it.
         */
        public final List<String> photoUrls;

        public PhotoAdapter(List<String> photoUrls) {
            this.photoUrls = photoUrls;
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The root of the item layout must be a ZoomImageView, or this cast fails.
            ZoomImageView imageView = (ZoomImageView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_paper_photo, parent, false);
            return new PhotoViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            ZoomImageView imageView = holder.imageView;
            // Called on every bind, before the new image is requested, because holders are reused
            // across pages.
            imageView.resetFit();
            Glide.with(imageView)
                    .load(photoUrls.get(position))
                    .placeholder(R.drawable.paper_image_placeholder)
                    .error(R.drawable.paper_image_placeholder)
                    .into(imageView);
        }

        @Override
        public int getItemCount() {
            return photoUrls.size();
        }

        public static class PhotoViewHolder extends RecyclerView.ViewHolder {

            public final ZoomImageView imageView;

            public PhotoViewHolder(@NonNull ZoomImageView itemView) {
                super(itemView);
                imageView = itemView;
            }
        }
    }
}
