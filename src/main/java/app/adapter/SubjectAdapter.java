/*
 * Lists subject cards, each with an icon picked from the subject text, a title, a subtitle and a
 * count. Separate listeners handle a tap on the whole card and a tap on its action view. items
 * belongs to the adapter: setItems replaces its contents, addItems appends, and both redraw
 * everything. The row layout chosen by setCompact is read only when holders are created, so
 * existing holders keep the layout they were inflated with.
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

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectHolder> {

    /**
     * Matched in order as substrings of a subject. Index i selects subjectIcons[i], so both arrays
     * must keep the same order and the same length of 14.
     */
    public static final List<String> subjectNames = Arrays.asList(
            "道德与法治", "数学", "语文", "英语", "物理", "化学", "历史", "地理", "政治", "生物", "科学", "信息技术", "音乐", "美术");
    public static final int[] subjectIcons = {
            R.drawable.sub_tag_01, R.drawable.sub_tag_02, R.drawable.sub_tag_03, R.drawable.sub_tag_04,
            R.drawable.sub_tag_05, R.drawable.sub_tag_06, R.drawable.sub_tag_07, R.drawable.sub_tag_08,
            R.drawable.sub_tag_09, R.drawable.sub_tag_10, R.drawable.sub_tag_11, R.drawable.sub_tag_12,
            R.drawable.sub_tag_13, R.drawable.sub_tag_14
    };

    /**
     * Entries are copied in by setItems and addItems; the caller's list object itself is not kept.
     */
    public final List<SubjectItem> items = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    public OnActionClickListener actionListener;
    /**
     * Layout inflated for each new holder, switched by setCompact between item_subject_compact and
     * item_review.
     */
    public int layoutId = R.layout.item_review;

    public interface OnItemClickListener {
        void onItemClick(SubjectItem item, int position);
    }

    public interface OnActionClickListener {
        void onActionClick(SubjectItem item, int position);
    }

    /**
     * Plain row data. This adapter displays only subject, title, subtitle and count.
     */
    public static class SubjectItem {
        public String id;
        public String cover;
        public String title;
        public String subject;
        public String grade;
        public String subtitle;
        public String description;
        public String code;
        public Double score;
        public long count;
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SubjectHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectHolder holder, int position) {
        SubjectItem subjectItem = items.get(position);
        // Layouts may lack the icon view, so it is null-checked; the title, subtitle and count
        // views are used without a check.
        if (holder.iconView != null) {
            holder.iconView.setImageResource(iconFor(subjectItem.subject));
        }
        holder.titleView.setText(subjectItem.title);
        holder.subtitleView.setText(subjectItem.subtitle);
        // count is the single format argument of the num_html_format string resource.
        holder.countView.setText(holder.itemView.getContext().getString(R.string.num_html_format, subjectItem.count));
        // The action listener goes on tv_ok when the layout has one, and otherwise on the arrow
        // view. If neither exists, only the whole-card click remains.
        if (holder.actionView != null) {
            holder.actionView.setOnClickListener(view -> {
                // The position is read at tap time and NO_POSITION taps are dropped, so a moved
                // row reports its current index.
                int pos = holder.getBindingAdapterPosition();
                if (actionListener != null && pos != RecyclerView.NO_POSITION) {
                    actionListener.onActionClick(items.get(pos), pos);
                }
            });
        } else if (holder.arrowView != null) {
            holder.arrowView.setOnClickListener(view -> {
                int pos = holder.getBindingAdapterPosition();
                if (actionListener != null && pos != RecyclerView.NO_POSITION) {
                    actionListener.onActionClick(items.get(pos), pos);
                }
            });
        }
        holder.itemView.setOnClickListener(view -> {
            int pos = holder.getBindingAdapterPosition();
            if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(items.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list just clears the items.
     */
    public void setItems(List<SubjectItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<SubjectItem> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setActionListener(OnActionClickListener listener) {
        actionListener = listener;
    }

    /**
     * Affects only holders created afterwards, because layoutId is read in onCreateViewHolder.
     */
    public void setCompact(boolean compact) {
        // item_subject is the option row of DialogUtils and PracticeRecordActivity; the compact paper row has its own.
        layoutId = compact ? R.layout.item_subject_compact : R.layout.item_review;
    }

    /**
     * Returns the icon of the first listed name contained in the subject. For example, 初中数学
     * contains 数学 at index 1 and gets sub_tag_02. A null, empty or unmatched subject gets
     * sub_tag_all.
     */
    private static int iconFor(String subject) {
        if (!TextUtils.isEmpty(subject)) {
            for (int i = 0; i < subjectNames.size(); i++) {
                if (subject.contains(subjectNames.get(i))) {
                    return subjectIcons[i];
                }
            }
        }
        return R.drawable.sub_tag_all;
    }

    /**
     * Ids are looked up in whichever layout was inflated. iconView, arrowView and actionView may
     * be null and are checked before use.
     */
    public static class SubjectHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView countView;
        public ImageView arrowView;
        public TextView actionView;

        public SubjectHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.video_list_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.video_list_subtitle);
            countView = itemView.findViewById(R.id.video_list_num);
            arrowView = itemView.findViewById(R.id.iv_arrow);
            actionView = itemView.findViewById(R.id.tv_ok);
        }
    }
}
