/*
 * Displays course models as a three-column grid of selectable tags inside one item. setData copies
 * the models into mList, which the inner adapter reads directly. The adapter, the grid and the
 * spacing are built on the first bind, and later binds only notify. A tap clears the select flag
 * of every model, sets it on the tapped one, redraws and passes the model to the shared listener.
 * The flags live on the caller's objects, because only references are copied.
 */
package com.fenvorix.spk.holder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseHolder;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.gankao.model.response.CoursesModel;
import com.fenvorix.spk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class XkwKbHolder extends BaseHolder<List<CoursesModel>> {

    private RecyclerView rList;
    /**
     * The adapter keeps a reference to this list, so it is only ever cleared and refilled.
     */
    private List<CoursesModel> mList;
    private CommonAdapter<CoursesModel> mkbAdapter;

    public XkwKbHolder(View itemView) {
        super(itemView);
        rList = itemView.findViewById(R.id.rtv_tag);
        mList = new ArrayList<>();
    }

    @Override
    public void init() {

    }

    @Override
    public void setData(int position, List<CoursesModel> bean) {
        super.setData(position, bean);
        // Null or empty input leaves mList as it was, so earlier tags remain visible.
        if (bean==null||bean.size()==0){
            return;
        }
        mList.clear();
        mList.addAll(bean);
        if (mkbAdapter==null){
            mkbAdapter=new CommonAdapter<CoursesModel>(mContext, R.layout.item_tag,mList) {
                @Override
                public void convert(ViewHolder holder, CoursesModel s, int position) {
                    TextView tv_tag=holder.getView(R.id.tv_tag);
                    tv_tag.setText(s.getName());
                    tv_tag.setBackgroundResource(s.isSelect()?R.drawable.bg_fffeea_30_radius:R.drawable.bg_FFF8D5_raduis);
                    tv_tag.setTypeface(Typeface.create(Typeface.DEFAULT,s.isSelect()?Typeface.BOLD:Typeface.NORMAL));
                }
            };
            mkbAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    for (CoursesModel kbModel : mList) {
                        kbModel.setSelect(false);
                    }
                    if (mList.size() > position) {
                        mList.get(position).setSelect(true);
                        mkbAdapter.notifyDataSetChanged();
                        if (mListener != null) {
                            mListener.onItemClick(view, position, mList.get(position));
                        }
                    }
                }

                // Long presses return false and so are not consumed.
                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            // Three spans: seven courses, for instance, lay out as rows of 3, 3 and 1. The
            // decoration is added only here, since adding it on each bind would stack spacing.
            GridLayoutManager manager = new GridLayoutManager(mContext,3);
            rList.setLayoutManager(manager);
            rList.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(20.0F), false));
            rList.setAdapter(mkbAdapter);
        }else{
            mkbAdapter.notifyDataSetChanged();
        }
    }
}
