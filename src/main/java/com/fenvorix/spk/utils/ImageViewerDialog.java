/*
 * Shows a list of image URLs in a full-screen black dialog and pages through them with ViewPager2,
 * starting at the given index. Each page is a ZoomImageView that fills the pager and is loaded by
 * Glide on bind, and the page count follows the list size.
 */
package com.fenvorix.spk.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.widget.ZoomImageView;

import java.util.List;

/**
 * 全屏看图：左右滑动切换，双指缩放，返回键关闭。
 */
public class ImageViewerDialog {

    public static void showImages(Context context, List<String> imageUrls, int index) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager2 pager = new ViewPager2(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Pages are built in code, so viewType is not used and each holder wraps one
                // ZoomImageView.
                ZoomImageView image = new ZoomImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Glide.with(holder.itemView).load(imageUrls.get(position)).into((ZoomImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return imageUrls.size();
            }
        });
        // Set after the adapter so the pager knows the item count; false jumps straight to the
        // opening page with no scroll animation.
        pager.setCurrentItem(index, false);
        dialog.setContentView(pager);
        dialog.show();
    }
}
