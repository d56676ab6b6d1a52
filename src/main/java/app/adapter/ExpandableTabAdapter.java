/*
 * Flattens a three-level tree of grades, their children and their grandchildren into the nodes
 * list that RecyclerView shows, using each node's level as its view type. Which branches are open
 * is stored only as ids in expandedIds. Every toggle edits that set, and rebuildNodes then
 * regenerates the whole list from tabs and redraws everything. setData replaces the tree and
 * clears expandedIds, so every branch starts closed. Taps on level 0 and level 1 rows toggle them,
 * while level 2 rows report their id and title to the listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.model.ChildBeanX;
import com.fenvorix.spk.model.PracticeTabModel;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpandableTabAdapter extends RecyclerView.Adapter<ExpandableTabAdapter.NodeHolder> {

    /**
     * Tree as handed to setData. The same reference is read again on every rebuild.
     */
    public List<PracticeTabModel> tabs = new ArrayList<>();
    /**
     * Rows in display order: each grade, followed by its children and grandchildren only while
     * those branches are open. RecyclerView positions index straight into this list.
     */
    public final List<TreeNode> nodes = new ArrayList<>();
    /**
     * Ids of open grades and children, held in one set for both levels, so a grade and a child
     * with equal ids open and close together. A node with a null id is never shown expanded.
     */
    public final Set<String> expandedIds = new HashSet<>();
    public OnTabClickListener listener;

    public interface OnTabClickListener {
        void onTabClick(String id, String title);
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type equals tree depth: 0 is a grade, 1 a child and 2 a grandchild.
        return nodes.get(position).level;
    }

    @Override
    public NodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than 0 or 1 uses the knowledge layout.
        int layoutId = viewType == 0 ? R.layout.item_tab_grade : viewType == 1 ? R.layout.item_tab_subject : R.layout.item_tab_knowledge;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new NodeHolder(view);
    }

    @Override
    public void onBindViewHolder(NodeHolder holder, int position) {
        TreeNode node = nodes.get(position);
        holder.titleView.setText(node.title);

        boolean hasChildren = node.children != null && !node.children.isEmpty();
        // A row closes its group when it is the last row or the next row is a grade. Example: for
        // rows [grade, child, grandchild, grade], the grandchild at index 2 is last, so it gets
        // the last-row background and 10dp bottom padding.
        boolean lastInParent = position == nodes.size() - 1 || nodes.get(position + 1).level == 0;

        if (node.level == 0) {
            holder.rowView.setBackgroundResource(node.expanded ? R.drawable.item_tab_grade_background
                    : R.drawable.item_tab_knowledge_background);
            holder.topView.setBackgroundResource(node.expanded ? R.drawable.item_tab_grade_top_round_bg
                    : R.drawable.item_tab_knowledge_background);
            holder.rowView.setPadding(0, 0, 0, 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.rowView.getLayoutParams();
            // An open grade drops its bottom margin so its rows sit flush under it, while a closed
            // grade keeps 12dp. The top margin is 12dp when the row above belongs to an open
            // grade's group, and 5dp otherwise, including at position 0.
            params.bottomMargin = node.expanded ? 0 : dpToPx(holder.rowView, 12);
            params.topMargin = position > 0 && nodes.get(position - 1).level != 0 ? dpToPx(holder.rowView, 12) : dpToPx(holder.rowView, 5);
            holder.rowView.setLayoutParams(params);
        } else {
            holder.rowView.setBackgroundResource(lastInParent ? R.drawable.item_tab_subject_last_background
                    : R.drawable.item_tab_subject_background);
            holder.rowView.setPadding(0, 0, 0, lastInParent ? dpToPx(holder.rowView, 10) : 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.rowView.getLayoutParams();
            // Child and grandchild rows always carry zero vertical margins.
            params.topMargin = 0;
            params.bottomMargin = 0;
            holder.rowView.setLayoutParams(params);
        }

        if (node.level == 1) {
            // An open child gets the highlight background and a 25dp left inset instead of 33dp.
            holder.subView.setBackgroundResource(node.expanded ? R.drawable.item_tab_cp_subject_h_bg : android.R.color.transparent);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.subView.getLayoutParams();
            params.leftMargin = dpToPx(holder.subView, node.expanded ? 25 : 33);
            holder.subView.setLayoutParams(params);
        } else if (node.level == 2) {
            holder.subView.setBackgroundResource(R.drawable.item_tab_knowledge_s_background);
        }
        if (node.level == 0 || node.level == 1) {
            updateArrow(holder.arrowView, node.expanded, hasChildren);
            // toggleNode looks the node up again by the position captured at bind time.
            holder.rowView.setOnClickListener(v -> toggleNode(position));
        } else {
            holder.rowView.setOnClickListener(v -> onNodeClicked(node, v));
        }
    }

    public void setData(List<PracticeTabModel> data) {
        // A null list is treated as empty. Clearing expandedIds means a new tree always starts
        // fully collapsed.
        this.tabs = data != null ? data : new ArrayList<>();
        expandedIds.clear();
        rebuildNodes();
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /**
     * Recreates every TreeNode rather than inserting or removing rows, then calls
     * notifyDataSetChanged so all visible rows rebind. Each node's open state is read back from
     * expandedIds.
     */
    private void rebuildNodes() {
        nodes.clear();
        if (tabs != null) {
            for (PracticeTabModel grade : tabs) {
                TreeNode gradeNode = new TreeNode();
                gradeNode.level = 0;
                gradeNode.id = grade.getId();
                gradeNode.title = grade.getTitle();
                gradeNode.children = grade.getChild();
                gradeNode.expanded = grade.getId() != null && expandedIds.contains(grade.getId());
                nodes.add(gradeNode);
                expandChildren(gradeNode);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Must run right after its grade is added, because it appends directly behind it: the children
     * of an open grade, and for each open child its grandchildren. Null beans are skipped.
     * Grandchildren get no children or expanded flag, so they are always leaves.
     */
    public final void expandChildren(TreeNode parent) {
        if (!parent.expanded || parent.children == null) {
            return;
        }
        for (ChildBeanX child : parent.children) {
            if (child == null) {
                continue;
            }
            TreeNode subjectNode = new TreeNode();
            subjectNode.level = 1;
            subjectNode.id = child.getId();
            subjectNode.title = child.getTitle();
            subjectNode.children = child.getChild();
            subjectNode.expanded = child.getId() != null && expandedIds.contains(child.getId());
            nodes.add(subjectNode);
            if (!subjectNode.expanded || subjectNode.children == null) {
                continue;
            }
            for (ChildBeanX knowledge : subjectNode.children) {
                if (knowledge == null) {
                    continue;
                }
                TreeNode knowledgeNode = new TreeNode();
                knowledgeNode.level = 2;
                knowledgeNode.id = knowledge.getId();
                knowledgeNode.title = knowledge.getTitle();
                nodes.add(knowledgeNode);
            }
        }
    }

    private void toggleNode(int position) {
        TreeNode node = nodes.get(position);
        // Grandchildren and nodes with null or empty children cannot open, so tapping them changes
        // nothing.
        if (node.level == 2 || node.children == null || node.children.isEmpty()) {
            return;
        }
        // Only the id set changes here; rebuildNodes discards the old nodes and reads the new
        // state from the set.
        if (node.expanded) {
            expandedIds.remove(node.id);
        } else {
            expandedIds.add(node.id);
        }
        rebuildNodes();
    }

    /**
     * Reports the tapped grandchild's id and title, or does nothing when no listener is set. The
     * view argument is not used.
     */
    public final void onNodeClicked(TreeNode currentNode, View v) {
        if (listener != null) {
            listener.onTabClick(currentNode.id, currentNode.title);
        }
    }

    private void updateArrow(ImageView arrowView, boolean expanded, boolean hasChildren) {
        // A childless node always shows the unrotated arrow tinted color_F6F6F6. A node with
        // children rotates the arrow 90 degrees and tints it colorPrimary while open.
        if (!hasChildren) {
            arrowView.setRotation(0f);
            arrowView.setColorFilter(ContextCompat.getColor(arrowView.getContext(), R.color.color_F6F6F6));
            return;
        }
        arrowView.setRotation(expanded ? 90f : 0f);
        arrowView.setColorFilter(ContextCompat.getColor(arrowView.getContext(), expanded ? R.color.colorPrimary : R.color.color_F6F6F6));
    }

    private static int dpToPx(View view, int dp) {
        // Scales by screen density and rounds to the nearest pixel. At density 2.75, 12dp becomes
        // 33px.
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    /**
     * One flattened row. children keeps the raw beans so the row can be expanded later, and it
     * stays null for grandchildren.
     */
    public static class TreeNode {
        public int level;
        public String id;
        public String title;
        public boolean expanded;
        public List<ChildBeanX> children;
    }

    /**
     * The same ids are looked up for every level. Only grade rows use topView, and only grade and
     * child rows use arrowView.
     */
    public static class NodeHolder extends RecyclerView.ViewHolder {
        public View topView;
        public View rowView;
        public View subView;
        public ImageView arrowView;
        public TextView titleView;

        public NodeHolder(View itemView) {
            super(itemView);
            topView = itemView.findViewById(R.id.item_tab_item_view);
            rowView = itemView.findViewById(R.id.ll_tree);
            subView = itemView.findViewById(R.id.ll_childen);
            arrowView = itemView.findViewById(R.id.iv_tab_child);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
