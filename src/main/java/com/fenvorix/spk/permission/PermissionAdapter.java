/*
 * Shows permission entries as rows, each with a name, a description and an icon taken from a
 * PermissionItem. setPermissions rebuilds the whole list from its argument, dropping any entry for
 * READ_MEDIA_VISUAL_USER_SELECTED, and then redraws every row.
 */
package com.fenvorix.spk.permission;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;

import java.util.ArrayList;


public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

    /**
     * Owned by the adapter: setPermissions copies entries into it, so the caller's list is never
     * kept.
     */
    public final ArrayList<PermissionItem> items = new ArrayList<>();
    
    public void setPermissions(ArrayList<PermissionItem> permissions) {
        // Cleared first, so a null or empty argument leaves the adapter with no rows.
        items.clear();
        if (permissions != null && !permissions.isEmpty()) {
            // 添加其他权限
            for (int i = 0; i < permissions.size(); i++) {
                PermissionItem permission = permissions.get(i);
                // Compared constant-first, so an item whose permission string is null is kept
                // rather than throwing.
                if (!"android.permission.READ_MEDIA_VISUAL_USER_SELECTED".equals(permission.getPermission())) {
                    items.add(permission);
                }
            }
        }
        // A full refresh, since any row may have been added or removed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载权限项布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false);
        return new PermissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        // 绑定数据到视图
        PermissionItem item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.descView.setText(item.getDesc());
        // getIcon is used directly as a drawable resource id.
        holder.iconView.setImageResource(item.getIcon());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

    // ViewHolder类，缓存视图引用
    public static class PermissionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView descView;
        public ImageView iconView;
        
        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.permission_name);
            descView = itemView.findViewById(R.id.permission_desc);
            iconView = itemView.findViewById(R.id.permission_icon);
        }
    }
    }
