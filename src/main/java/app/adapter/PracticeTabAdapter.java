/*
 * Top level of a three-level list. Each row shows a title and, when it is the one open row, hosts
 * a ChapterAdapter for its children, which in turn opens SectionItemAdapter lists. The adapter is
 * its own click listener, and only rows with children react to a tap. setSelectedPosition records
 * the tapped row, toggles whether it is open and refreshes every row, and bindItem draws each row
 * from those two fields.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseRecyclerAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.PracticeTabModel;

import java.util.List;

public class PracticeTabAdapter extends BaseRecyclerAdapter<PracticeTabModel, BaseViewHolder> implements BaseRecyclerAdapter.ItemClickListener<PracticeTabModel> {

    /**
     * Last tapped row, -1 until a tap; every other row always binds collapsed.
     */
    public int selectedPosition = -1;
    public int expandedPosition = -1; // 当前展开的项
    public PracticeTabAdapter(List<PracticeTabModel> dataList) {
        super(dataList);
        super.setItemClickListener(this);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_chapter_list;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        PracticeTabModel bean = getData().get(position);
        holder.setText(R.id.tv_content, bean.getTitle());
        ImageView tvDesc = holder.itemView.findViewById(R.id.iv_icon);
        RecyclerView childRecyclerView = holder.itemView.findViewById(R.id.child_list);

        // Expansion is toggled on tap; binding only reflects expandedPosition. This way a
        // second tap on the same row closes it, and rebinding keeps the current state.
        if (selectedPosition == position) {
            // 点的是当前项
            if (expandedPosition != selectedPosition) {
                // 再次点击，收起
                childRecyclerView.setVisibility(View.GONE);
                tvDesc.setImageResource(R.mipmap.ic_index_right);
            } else {
                // 展开，且只展开一个
                if (bean.getChild() != null && !bean.getChild().isEmpty()) {
                    childRecyclerView.setVisibility(View.VISIBLE);
                    tvDesc.setImageResource(R.mipmap.ic_index_down);
                    // A new ChapterAdapter is created on each bind of the open row, so its own
                    // selected and expanded positions start again at -1 after every refresh.
                    ChapterAdapter adapter = new ChapterAdapter(getData().get(position).getChild());
                    childRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                    childRecyclerView.setAdapter(adapter);
                }
            }
        } else {
            // 其他项始终收起
            tvDesc.setImageResource(R.mipmap.ic_index_right);
            childRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position, PracticeTabModel item) {
        if(getData().get(position).getChild() != null &&
                !getData().get(position).getChild().isEmpty()) {
            setSelectedPosition(position);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Setting selectedPosition first does not affect this line, which compares the old
        // expandedPosition. With row 1 open, tapping 1 gives -1 and closes it. Tapping 4 gives 4:
        // row 4 opens and row 1 closes through its else branch.
        this.expandedPosition = (expandedPosition == position) ? -1 : position;
        // A full refresh is needed so the row that was open rebinds and closes.
        notifyDataSetChanged();
    }
}
