/*
 * Binds each XkwVideoInfo of one group to a cover image and a title in item_preparation_video. The
 * constructor keeps the group's position, id and keyword alongside the list, and the click handler
 * passes the video's own position and parentPosition to VideoPlayPickActivity.start together with
 * the video id, title and special id.
 */
package app.adapter;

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

/**
 * Video grid inside one video group (the newer PreparationSecondListAdapter). A tap opens VideoPlayPickActivity with
 * the video index and the index of its group.
 */
public class VideoAdapter extends BaseAdapter<XkwVideoInfo, BaseViewHolder> {
    /**
     * Index of this adapter's group in the outer list, sent with each click beside the video's own
     * position.
     */
    public int parentPosition;
    public String groupId;
    public String keyword;

    public VideoAdapter(List<XkwVideoInfo> data, int parentPosition, String groupId, String keyword) {
        super(data);
        this.parentPosition = parentPosition;
        this.groupId = groupId;
        this.keyword = keyword;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_preparation_video;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View itemView) {
        return new BaseViewHolder(itemView);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, int position) {
        XkwVideoInfo video = getData().get(position);
        // The placeholder color shows while loading and stays on failure; dontAnimate skips the
        // fade so a recycled cell swaps covers at once.
        Glide.with(holder.itemView.getContext()).load(video.getCoverUrl()).error(R.color.img_placeholder)
                .placeholder(R.color.img_placeholder).dontAnimate().into((ImageView) holder.getView(R.id.iv_imgUrl));
        holder.setText(R.id.tv_video_title, video.getTitle());
        // String concatenation turns the special id into text; a null object id would be sent as
        // "null".
        holder.itemView.setOnClickListener(v -> VideoPlayPickActivity.start(holder.itemView.getContext(), 2,
                video.getVideoId(), video.getTitle(), video.getSpecialId() + "", position, parentPosition));
    }
}
