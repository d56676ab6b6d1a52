/*
 * Lists leaf sections whose rows start a practice session when tapped, gated by login, a stored
 * trial counter and an ad setting. A tap with no user id opens phone login. Otherwise a positive
 * PRACTICE_TRY_NUMB starts practice with the extra true flag and spends one trial. With no trials
 * left, practice starts directly when ads are switched off or the user is VIP. In any other case
 * the section's id and title are posted as a StringPair on the default EventBus.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseRecyclerAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.base.StringPair;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.ChildBeanX;
import com.fenvorix.spk.ui.aty.StartPracticeActivity;
import com.fenvorix.spk.utils.PrefsUtils;

import java.util.List;

public class SectionItemAdapter extends BaseRecyclerAdapter<ChildBeanX, BaseViewHolder> {

    public SectionItemAdapter(List<ChildBeanX> dataList) {
        super(dataList);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_section;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        holder.setText(R.id.tv_content, getData().get(position).getTitle());
        // The handler reads the row's item through the position captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if(TextUtils.isEmpty(App.getUserEntity().getId())) {
                Intent loginByPhoneActivity = new Intent(holder.itemView.getContext(), LoginByPhoneActivity.class);
                holder.itemView.getContext().startActivity(loginByPhoneActivity);
            } else {
                if (PrefsUtils.getInt2(holder.itemView.getContext(), "PRACTICE_TRY_NUMB") > 0) {
                    MobclickAgent.onEvent(holder.itemView.getContext(), "dati", "练习-进入答题页面");
                    // The item view's context is cast to Activity, so this list must be shown
                    // inside an activity context.
                    StartPracticeActivity.start((Activity) holder.itemView.getContext(), getData().get(position).getId(), true);
                    // Re-reads the counter after starting practice and stores it minus one: 3
                    // becomes 2. At 1 it becomes 0, and the next tap falls into the else branch.
                    PrefsUtils.putInt2(holder.itemView.getContext(),"PRACTICE_TRY_NUMB",PrefsUtils.getInt2(holder.itemView.getContext(), "PRACTICE_TRY_NUMB") - 1);
                } else {
                    if (!PrefsUtils.getBoolean2(holder.itemView.getContext(), "PREFERENCE_OPEN_ADV") || (App.getUserEntity() != null && App.getUserEntity().isVip())) {
                        MobclickAgent.onEvent(holder.itemView.getContext(), "dati", "练习-进入答题页面");
                        StartPracticeActivity.start((Activity) holder.itemView.getContext(), getData().get(position).getId());
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new StringPair(getData().get(position).getId(), getData().get(position).getTitle()));
                    }
                }
            }
        });
    }
}
