/*
 * Lists video groups where at most one group, the one at selectedPosition, can show its videos in
 * a nested two-column grid. The adapter registers itself as its own item click listener. A tap
 * flips the tapped group's expand flag, clears the previously selected group's flag and moves the
 * selection when the group has videos. bindItem then combines selectedPosition with each item's
 * flag to draw either the open grid or the collapsed arrow, recording the open position in
 * expandedPosition.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseRecyclerAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.xkw.XkwPreparationVideoInfo;
import com.fenvorix.spk.utils.DensityUtils;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import java.util.List;

public class ExpandableVideoAdapter extends BaseRecyclerAdapter<XkwPreparationVideoInfo, BaseViewHolder> implements BaseRecyclerAdapter.ItemClickListener<XkwPreparationVideoInfo> {

    /**
     * Only the group at this index may show its grid. It starts at 0, so the first group opens on
     * first bind if its flag is already set.
     */
    public int selectedPosition = 0;

    /**
     * Written only during binding: set to selectedPosition while that group binds open, and to -1
     * when it binds closed.
     */
    public int expandedPosition = -1;
    public String keyword = "";

    public ExpandableVideoAdapter(List<XkwPreparationVideoInfo> dataBeans) {
        super(dataBeans);
        super.setItemClickListener(this);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_chplist_expandable_adapter;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View itemView) {
        return new BaseViewHolder(itemView);
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        XkwPreparationVideoInfo item = getData().get(position);
        holder.setText(R.id.tv_title, item.getTitle());
        RecyclerView rv_cp = holder.itemView.findViewById(R.id.rv_video);
        ImageView iv_cp_details = holder.itemView.findViewById(R.id.iv_video);
        // Rows other than the selected one always bind collapsed, whatever their own expand flag
        // says.
        if (selectedPosition == position) {
            if (item.isExpand()) {
                expandedPosition = selectedPosition;
                if (item.getVideos() != null && item.getVideos().size() > 0) {
                    rv_cp.setVisibility(View.VISIBLE);
                    // Add the grid spacing only once per RecyclerView
                    boolean setSpace = true;
                    for (int i = 0; i < rv_cp.getItemDecorationCount(); i++) {
                        if (rv_cp.getItemDecorationAt(i) instanceof GridSpacingItemDecoration) {
                            setSpace = false;
                            break;
                        }
                    }
                    if (setSpace) {
                        // Two columns with 12dp spacing between cells.
                        rv_cp.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(12.0F), false));
                    }
                    iv_cp_details.setImageResource(R.mipmap.arrow_down);
                    // Rotation 0 makes the arrow point down for the open group; collapsed rows use
                    // -90.
                    iv_cp_details.setRotation(0);
                    // A new nested adapter is built on every bind. It receives the group's videos,
                    // the selected index, the group id and the current keyword.
                    VideoAdapter cpAdapter = new VideoAdapter(getData().get(position).getVideos(), selectedPosition, getData().get(position).getId(), keyword);
                    rv_cp.setAdapter(cpAdapter);
                }
            } else {
                expandedPosition = -1;
                rv_cp.setVisibility(View.GONE);
                iv_cp_details.setImageResource(R.mipmap.arrow_down);
                iv_cp_details.setRotation(-90);
            }
        } else {
            iv_cp_details.setImageResource(R.mipmap.arrow_down);
            iv_cp_details.setRotation(-90);
            rv_cp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position, XkwPreparationVideoInfo xkwPreparationVideoInfo) {
        // Clears the old selection's flag first, so a click on another group leaves at most the
        // tapped one flagged. Tapping the selected group again only flips its own flag.
        if (selectedPosition != position) {
            getData().get(selectedPosition).setExpand(false);
            notifyDataSetChanged();
        }
        getData().get(position).setExpand(!getData().get(position).isExpand());
        boolean hasVideos = getData().get(position).getVideos() != null && getData().get(position).getVideos().size() > 0;
        // The selection moves only to a group that has videos. Example: with group 0 open, tapping
        // group 2 (which has videos) clears group 0's flag, sets group 2's flag and selects group
        // 2.
        if (hasVideos) {
            setSelectedPosition(position);
        }
    }

    /**
     * Redraws every row, because both the old and the new selected rows change.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        // null becomes an empty string. No redraw happens here, so only nested adapters created by
        // later binds receive the new value.
        this.keyword = keyword == null ? "" : keyword;
    }


}
