/*
 * Binds a flat list of ChildBeanX items, showing each title, and decides how the chosen practice
 * opens when a row is tapped. The tap handler checks the logged-in user id first. It then checks a
 * trial counter read and written through SpUtils under "PRACTICE_TRY_NUMB", and finally an ad flag
 * and the user's VIP state. Only the trial and direct paths call StartPracticeActivity; the ad
 * path hands the choice to an EventBus subscriber through PracticeSelectEvent.
 */
package com.fenvorix.spk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.base.PracticeSelectEvent;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.ChildBeanX;
import com.fenvorix.spk.ui.aty.StartPracticeActivity;
import com.fenvorix.spk.utils.SpUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PracticeChildAdapter extends BaseAdapter<ChildBeanX, BaseViewHolder> {
    public PracticeChildAdapter(List<ChildBeanX> data) {
        super(data);
    }

    @Override
    public int getItemLayout(int viewType) {
        return 2131558575;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, int position) {
        holder.setText(R.id.tv_title,getData().get(position).getTitle());
        // The click listener is set again on every bind, so a recycled row reports the item it now
        // shows rather than the one it showed before.
        holder.itemView.setOnClickListener(view -> onItemClick(holder,position,view));
    }
    /**
     * Routes in a fixed order. An empty user id opens LoginByPhoneActivity and stops. A positive
     * trial count opens the trial and spends one. Otherwise, ads on for a non-VIP user posts the
     * event, and any other case opens the practice directly.
     */
    private void onItemClick(BaseViewHolder holder, int position, View view){
        //有未登录状态的
        if (TextUtils.isEmpty(App.getUserInfo().getId())){
            Intent intent = new Intent(holder.itemView.getContext(), LoginByPhoneActivity.class);
            holder.itemView.getContext().startActivity(intent);
            return;
        }
        // Example: a stored count of 3 starts a trial run and writes back 2. Once the count
        // reaches 0, the else branch decides instead.
        if (SpUtils.getInt(holder.itemView.getContext(), "PRACTICE_TRY_NUMB") > 0) {
            MobclickAgent.onEvent(holder.itemView.getContext(), "dati", "练习-进入答题页面");
            StartPracticeActivity.startTrial((Activity) holder.itemView.getContext(), getData().get(position).getId(), true);
            // The decrement re-reads the stored value rather than reusing the read above, and
            // happens after the start call.
            SpUtils.putInt(holder.itemView.getContext(), "PRACTICE_TRY_NUMB", SpUtils.getInt(holder.itemView.getContext(), "PRACTICE_TRY_NUMB") - 1);
        } else {
            if (SpUtils.getBoolean(holder.itemView.getContext(), "PREFERENCE_OPEN_ADV") && (App.getUserInfo() == null || !App.getUserInfo().isVip())) {
                // The event carries the item's id and title so the subscriber knows which item was
                // chosen. No activity is started here on this path.
                EventBus.getDefault().post(new PracticeSelectEvent(getData().get(position).getId(), getData().get(position).getTitle()));
            } else {
                MobclickAgent.onEvent(holder.itemView.getContext(), "dati", "练习-进入答题页面");
                // Unlike the trial path, start is called without the trial flag, and the stored
                // counter is left unchanged.
                StartPracticeActivity.start((Activity) holder.itemView.getContext(), getData().get(position).getId());
            }
        }
    }
}
