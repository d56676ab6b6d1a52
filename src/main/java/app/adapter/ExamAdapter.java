/*
 * Shows exam records in a RecyclerView, one item_paper_exam row per ExamItem, with an icon picked
 * by matching the item's subject name against a fixed table of subject names. Callers replace the
 * list with setItems or extend it with appendItems, and register two listeners. Taps on a row go
 * through onItemClicked or onActionClicked, which look up the row's current position and hand that
 * ExamItem and its index to the matching listener.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamViewHolder> {

    public final List<ExamItem> items = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    public OnItemActionListener actionListener;

    /**
     * Parallel to subjectIcons: entry i of this list selects icon i, so both must keep the same
     * length and order.
     */
    public final List<String> subjectNames =
            Arrays.asList("道德与法治", "数学", "语文", "英语", "物理", "化学", "历史", "地理", "政治", "生物", "科学", "信息技术", "音乐", "美术");
    // icon for each entry of subjectNames
    public final int[] subjectIcons = {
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

    /**
     * Returns the icon of the first subject, in list order, whose name occurs anywhere in
     * courseName. For example "初中数学" fails index 0, matches "数学" at index 1, and yields
     * icon_subject_shuxue. Null or empty names, and names that match no entry, fall back to the
     * default icon.
     */
    private int getIconResByCourseName(String courseName) {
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

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paper_exam, parent, false);
        return new ExamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        ExamItem item = items.get(position);
        holder.icon.setImageResource(getIconResByCourseName(item.subjectName));
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
        holder.countText.setText(holder.itemView.getContext().getString(R.string.exam_create_time, item.createTime));
        holder.actionIcon.setOnClickListener(v -> onItemClicked(holder, v));
        holder.itemView.setOnClickListener(v -> onActionClicked(holder, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list, and null simply clears it; a full refresh is used because old and
     * new rows are not compared.
     */
    public void setItems(List<ExamItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Notifies only the inserted range, so existing rows are not rebound. For example, with 10
     * items and 5 new ones it reports an insert at 10 of count 5. Null or empty input returns
     * before any notify.
     */
    public void appendItems(List<ExamItem> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Reads the position at click time instead of capturing the bind position, so the index stays
     * right after later inserts. NO_POSITION, seen while a row is removed or awaiting layout,
     * drops the click, so items.get is never called with -1.
     */
    public final void onItemClicked(ExamViewHolder holder, View v) {
        if (itemClickListener != null) {
            int index = holder.getBindingAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(items.get(index), index);
            }
        }
    }

    public final void onActionClicked(ExamViewHolder holder, View v) {
        if (actionListener != null) {
            int index = holder.getBindingAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                actionListener.onItemAction(items.get(index), index);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ExamItem item, int position);
    }

    public interface OnItemActionListener {
        void onItemAction(ExamItem item, int position);
    }

    /**
     * Plain data holder; binding reads only subjectName, title, subtitle and createTime, and the
     * whole object is what listeners receive.
     */
    public static class ExamItem {
        public String examId;
        public String title;
        public String subtitle;
        public String description;
        public String subjectName;
        public String author;
        public Double score;
        public String status;
        public String type;
        public long createTime;
    }

    public static class ExamViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView countText;
        public ImageView actionIcon;

        public ExamViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_exam_icon);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_exam_subtitle);
            countText = itemView.findViewById(R.id.tv_exam_count);
            actionIcon = itemView.findViewById(R.id.iv_exam_download);
        }
    }
}
