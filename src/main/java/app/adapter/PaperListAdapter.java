/*
 * Shows exam papers in a RecyclerView, one item_paper row per PaperItem, with a subject icon,
 * title, joined info line and topic count. toPaperItem flattens a PaperListModel into the
 * PaperItem the adapter binds, and callers pass lists of those to setItems or appendItems. A row
 * tap resolves the row's current position and reports the item and its index to the single
 * OnPaperClickListener.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.model.PaperListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaperListAdapter extends RecyclerView.Adapter<PaperListAdapter.PaperViewHolder> {

    /**
     * Static so iconForSubject works without an adapter instance; index i here pairs with index i
     * of subjectIcons, so both must keep the same order and length.
     */
    public static final List<String> subjectNames =
            Arrays.asList("道德与法治", "数学", "语文", "英语", "物理", "化学", "历史", "地理", "政治", "生物", "科学", "信息技术", "音乐", "美术");

    // icon for each entry of subjectNames
    public static final int[] subjectIcons = {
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

    public final List<PaperItem> items = new ArrayList<>();
    public OnPaperClickListener listener;

    /**
     * Skips null and empty strings so the join in toPaperItem never produces an empty segment
     * between two separators.
     */
    public static void addIfNotEmpty(List<String> values, String value) {
        if (!TextUtils.isEmpty(value)) {
            values.add(value);
        }
    }

    /**
     * First match in list order wins, by substring test on the course name; null, empty or
     * unmatched names get the default icon.
     */
    public static int iconForSubject(String courseName) {
        if (!TextUtils.isEmpty(courseName)) {
            for (int i = 0; i < subjectNames.size(); i++) {
                if (courseName.contains(subjectNames.get(i))) {
                    return subjectIcons[i];
                }
            }
        }
        // default paper icon
        return R.drawable.icon_subject_default;
    }

    /**
     * Copies id, title, course name and topic count, then builds info from area, course, paper
     * type and year in that order, dropping empty ones. For example, with only area A and course B
     * present the result is "A · B". The year passes through String.valueOf before the emptiness
     * check.
     */
    public static PaperItem toPaperItem(PaperListModel paper) {
        PaperItem item = new PaperItem();
        item.paperId = paper.getId();
        item.title = paper.getPaperTitle();
        item.courseName = paper.getCourseName();
        List<String> parts = new ArrayList<>();
        addIfNotEmpty(parts, paper.getAreaName());
        addIfNotEmpty(parts, paper.getCourseName());
        addIfNotEmpty(parts, paper.getPaperType());
        addIfNotEmpty(parts, String.valueOf(paper.getYearStr()));
        item.info = TextUtils.join(" · ", parts);
        item.topicCount = paper.getTopicNum();
        return item;
    }

    @Override
    public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paper, parent, false);
        return new PaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaperViewHolder holder, int position) {
        PaperItem item = items.get(position);
        holder.icon.setImageResource(iconForSubject(item.courseName));
        holder.title.setText(item.title);
        holder.subtitle.setText(item.info);
        // The count field is the paper_topic_count string resource formatted with topicCount.
        holder.countText.setText(holder.itemView.getContext().getString(R.string.paper_topic_count, item.topicCount));
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<PaperItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps existing rows but still refreshes every row with notifyDataSetChanged, and does so
     * even when data is null.
     */
    public void appendItems(List<PaperItem> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setListener(OnPaperClickListener listener) {
        this.listener = listener;
    }

    /**
     * Position is read at tap time so it reflects inserts since binding; a missing listener or
     * NO_POSITION drops the tap.
     */
    public final void onItemClicked(PaperViewHolder holder, View v) {
        int pos = holder.getBindingAdapterPosition();
        if (listener != null && pos != RecyclerView.NO_POSITION) {
            listener.onPaperClick(items.get(pos), pos);
        }
    }

    public static class PaperItem {
        public String paperId;
        public String title;
        public String info;
        public String courseName;
        public int topicCount;
    }

    public static class PaperViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView countText;
        public ImageView actionIcon;

        public PaperViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subTitle);
            countText = itemView.findViewById(R.id.tv_count);
            actionIcon = itemView.findViewById(R.id.iv_go);
        }
    }

    public interface OnPaperClickListener {
        void onPaperClick(PaperItem item, int position);
    }
}
