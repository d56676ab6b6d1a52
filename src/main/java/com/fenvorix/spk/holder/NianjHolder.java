/*
 * Renders a list of grade models as single-choice tags laid out in six grid columns within one
 * item. Incoming models are copied into mList, which the inner adapter wraps directly. The first
 * bind builds the adapter, the grid manager and the spacing, and later binds only refresh. The
 * chosen tag is stored in each model's select flag, and references are shared, so a tap also
 * changes the objects the caller passed in.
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
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class NianjHolder extends BaseHolder<List<GradesModel>> {

    private RecyclerView rList;
    /**
     * This is the backing list given to the adapter. It must keep its identity, so it is cleared
     * and refilled rather than replaced.
     */
    private List<GradesModel> mList;
    private CommonAdapter<GradesModel> mNianjiAdapter;

    public NianjHolder(View itemView) {
        super(itemView);
        rList = itemView.findViewById(R.id.rtv_tag);
        mList = new ArrayList<>();
    }

    @Override
    public void init() {

    }

    @Override
    public void setData(int position, List<GradesModel> bean) {
        super.setData(position, bean);
        // An empty or null list exits early without clearing mList, so the tags shown last remain.
        if (bean==null||bean.size()==0){
            return;
        }
        mList.clear();
        mList.addAll(bean);
        if (mNianjiAdapter==null){
            mNianjiAdapter=new CommonAdapter<GradesModel>(mContext, R.layout.item_tag,mList) {

                @Override
                public void convert(ViewHolder holder, GradesModel s, int position) {
                    TextView tv_tag=holder.getView(R.id.tv_tag);
                    tv_tag.setText(s.getName());
                    // Both branches set background and weight explicitly, so a recycled tag view
                    // never keeps the bold or selected look of another model.
                    tv_tag.setBackgroundResource(s.isSelect()?R.drawable.bg_fffeea_30_radius:R.drawable.bg_FFF8D5_raduis);
                    tv_tag.setTypeface(Typeface.create(Typeface.DEFAULT,s.isSelect()?Typeface.BOLD:Typeface.NORMAL));
                }
            };
            mNianjiAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Clearing every flag before marking the tapped one keeps selection single. If
                    // the position is out of range, all flags end up cleared with no redraw or
                    // callback.
                    for (GradesModel nianjiModel : mList) {
                        nianjiModel.setSelect(false);
                    }
                    if (mList.size() > position) {
                        mList.get(position).setSelect(true);
                        mNianjiAdapter.notifyDataSetChanged();
                        if (mListener != null) {
                            mListener.onItemClick(view, position, mList.get(position));
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            GridLayoutManager manager = new GridLayoutManager(mContext,6);
            rList.setLayoutManager(manager);
            // The decoration is added only during first setup, since each addItemDecoration call
            // stacks another one. DensityUtils converts the 20 dp gap to pixels.
            rList.addItemDecoration(new GridSpacingItemDecoration(6, DensityUtils.dpToPx(20.0F), false));
            rList.setAdapter(mNianjiAdapter);
        }else{
            mNianjiAdapter.notifyDataSetChanged();
        }
    }
}
