/*
 * Binds the videos of one preparation group, loading each cover with Glide and showing each title,
 * and opens VideoPlayPickActivity when a video is tapped. The parent row's index, fixed at
 * construction, is sent with each tap together with the video's own index.
 */
package com.fenvorix.spk.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.xkw.XkwVideoInfo;
import com.fenvorix.spk.ui.video_play.VideoPlayPickActivity;

import java.util.List;

public class PreparationSecondListAdapter extends BaseAdapter<XkwVideoInfo, BaseViewHolder>{
    // 所属一级列表项的位置
    public int position;

    public PreparationSecondListAdapter(List<XkwVideoInfo> data,int position) {
        super(data);
        this.position = position;
    }

    @Override
    public int getItemLayout(int viewType) {
        return 2131558736;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, int position) {
        XkwVideoInfo video = getData().get(position);
        Glide.with(holder.itemView.getContext()).load(video.getCoverUrl()).j(2131755089)
                .Y(2131755089).h().into((ImageView) holder.getView(R.id.iv_imgUrl));
        holder.setText(2131362927,video.getTitle());
        // In onItemClick, the parameter position is the video's index in this list, while
        // this.position is the enclosing group's index. The lambda passes the former.
        holder.itemView.setOnClickListener(view -> onItemClick(holder,video,position,view));
    }
    private void onItemClick(BaseViewHolder holder, XkwVideoInfo video,int position,View v){
        if (holder.itemView.getContext()!=null) {
            // The special id is turned into a string by concatenation with an empty literal before
            // it is passed on.
            VideoPlayPickActivity.start(holder.itemView.getContext(),2,
                    video.getVideoId(),video.getTitle(),video.getSpecialId()+"",position,this.position);
        }
    }
}
