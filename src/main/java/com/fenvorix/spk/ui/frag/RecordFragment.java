/*
 * Shows the logged-in user's course records for one day picked on a week calendar, as a paged list
 * of course cards. loadData binds the views and sets up the refresh layout, adapter and calendar;
 * onStart and login events then call refreshLoginState, which either asks the presenter for page 1
 * or shows a login prompt. The presenter reads getSelectedDate, getListKind and getType and
 * answers through onCollectionLoaded or showListError. mData is the adapter's backing list, and
 * resp, the last page received, decides whether load-more asks for another page.
 */
package com.fenvorix.spk.ui.frag;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusTextView;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.collection.CollectionPresenter;
import com.fenvorix.spk.ui.aty.KcDetails0Activity;
import com.fenvorix.spk.ui.aty.KcDetailsActivity;
import com.fenvorix.spk.ui.aty.MainActivity;
import com.fenvorix.spk.utils.DateUtils;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.ScreenMetrics;
import com.fenvorix.spk.utils.UrlUtils;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.WeekCalendarView;
import com.fenvorix.spk.widget.transform.CornerTransform;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import collection.RecordView;

public class RecordFragment extends BaseMvpFragment<CollectionPresenter> implements RecordView {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public LinearLayout emptyLayout;
    public TextView emptyText;
    public RadiusTextView actionButton;
    public CommonAdapter<KbInfo> mCommonAdapter;
    public List<KbInfo> mData;
    public LinearLayout.LayoutParams lp;
    public BasePage<KbInfo> resp;
    public WeekCalendarView calendarView;
    public String selectedDate;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collection;
    }

    private void initViews() {
        calendarView = rootView.findViewById(R.id.calendarView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        emptyText = rootView.findViewById(R.id.emptyText);
        actionButton = rootView.findViewById(R.id.actionButton);
    }

    private void initRefresh() {
        // Starts at the current date from DateUtils; onDateSelected replaces it and the presenter
        // reads it back through getSelectedDate.
        selectedDate = DateUtils.getCurrentDate();

        // Pull-down is off, so page 1 is requested from login state, date choice, retry and delete
        // rather than from this gesture.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    private void refreshLoginState() {
        if (isLogin()) {
            emptyLayout.setVisibility(View.GONE);
            getPresenter().getCollectionList(1);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("您还没有登录~");
            actionButton.setText("去登录");
            actionButton.setOnClickListener(this::onLoginClick);
        }
    }

    private void initAdapter() {
        // One LayoutParams instance shared by every row: width is screen width minus 40dp and
        // height is width / 1.87, truncated to int; e.g. a 1080px screen at density 3 gives 1080 -
        // 120 = 960 wide and 513 high.
        lp = new LinearLayout.LayoutParams(ScreenMetrics.getScreenWidth()
                - DensityUtils.dpToPx(40),
                (int) ((ScreenMetrics.getScreenWidth()
                        - DensityUtils.dpToPx(40))
                        / 1.87));

        mData = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        mData = new ArrayList<>();
        mCommonAdapter = new CommonAdapter<KbInfo>(activity, R.layout.item_course, mData) {
            @Override
            public void convert(ViewHolder holder, KbInfo item, int position) {
                ImageView imageView = holder.getView(R.id.imageView);
                // Forces the shared size so every cover is the same box whatever the image's own
                // dimensions.
                imageView.setLayoutParams(lp);
                // Centre-crops before CornerTransform runs, uses the same drawable for placeholder
                // and error, and skips the fade so recycled rows don't flicker.
                Glide.with(mContext)
                        .load(UrlUtils.getImageUrl(item.getImg()))
                        .transform(new CenterCrop(),
                        new CornerTransform(mContext))
                        .error(R.drawable.zhanwei)
                        .placeholder(R.drawable.zhanwei)
                        .dontAnimate()
                        .into(imageView);
                holder.setText(R.id.course_name, item.getName());
            }
        };
        mCommonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Sends an analytics event carrying the course name before navigating.
                Map<String, Object> map = new HashMap<>();
                map.put("event_title", "记录-课程点击"); // 事件标题
                map.put("des", "点击去看课程视频"); // 事件描述
                map.put("name", mData.get(position).getName()); // 自定义参数名与值

                MobclickAgent.onEventObject(activity, "shipin", map);

                Bundle bundle = new Bundle();
                bundle.putString("pId", mData.get(position).getId());
                // The detail screen depends on the stored PREFERENCE_OPEN_ADV flag: with an
                // activity and the flag false it opens KcDetails0Activity, otherwise
                // KcDetailsActivity, both with the course id under "pId".
                if (activity != null && !PrefsUtils.getBoolean2(activity, "PREFERENCE_OPEN_ADV")) {
                    activity.launchActivityWithBundle(KcDetails0Activity.class, bundle);
                } else {
                    activity.launchActivityWithBundle(KcDetailsActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(mCommonAdapter);
    }

    private void initCalendar() {
        // 设置日期范围
        Calendar minDate = Calendar.getInstance();
        // The earliest selectable day is fixed in code, and the range ends at the current moment.
        minDate.set(2020, Calendar.MARCH, 3, 0, 0);
        Calendar maxDate = Calendar.getInstance();
        maxDate.setTime(new Date());

        calendarView.setDateRange(minDate, maxDate);

        // 设置日期选择监听
        calendarView.setOnTimeClickListener(this::onDateSelected);
    }

    /**
     * Used by the empty-records button; it assumes the host is MainActivity and switches it to tab
     * 0.
     */
    private void openStudy(View v) {
        ((MainActivity) activity).selectTab(0);
    }

    private void retryLoad(View v) {
        getPresenter().getCollectionList(1);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        getPresenter().getCollectionList(1);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the next page only while the server's total exceeds the rows held; e.g. count
        // 25, 20 rows and pageNo 2 requests page 3. The field is written as this.refreshLayout
        // because the parameter shadows it.
        if (resp != null && resp.getCount() > mData.size()) {
            getPresenter().getCollectionList(resp.getPageNo() + 1);
        } else if (this.refreshLayout != null) {
            // Nothing left to fetch, so the load-more spinner is closed without a request.
            this.refreshLayout.finishLoadMore(true);
        }
    }

    private void onLoginClick(View v) {
        gotoLogin();
    }

    private void onDateSelected(String date) {
        selectedDate = date;
        // A date change while logged out is only stored; it is used once a later page-1 request
        // runs.
        if (isLogin()) {
            getPresenter().getCollectionList(1);
        }
    }

    @Override
    public void showListError(String error) {
        try {
            // A failed load-more only closes the spinner as failed and keeps the rows and resp
            // already shown.
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore(false);
            } else {
                mData.clear();
                // Dropping resp means onLoadMore won't ask for further pages until a new page 1
                // arrives.
                resp = null;
                mCommonAdapter.notifyDataSetChanged();
                // The DATA_EMPTY marker is a normal empty day and offers the study tab; any other
                // text is shown as the error and its button retries page 1.
                if ("com.fenvorix.spk.DATA_EMPTY".equals(error)) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("您今天没有学习记录~");
                    actionButton.setText("开始学习");
                    actionButton.setOnClickListener(this::openStudy);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(error);
                    actionButton.setText("再试一次");
                    actionButton.setOnClickListener(this::retryLoad);
                }
            }
        } catch (NullPointerException e) {
            Log.e("SPK_REC", "variable not attached");
        }
    }

    @Override
    public CollectionPresenter createPresenter() {
        return new CollectionPresenter(this);
    }

    @Override
    public void loadData() {
        initViews();
        initRefresh();
        initAdapter();
        initCalendar();
    }

    @Override
    public String getListKind() {
        return "1";
    }

    @Override
    public String getSelectedDate() {
        return selectedDate;
    }

    @Override
    public String getType() {
        return "2";
    }

    @Override
    public void onCollectionLoaded(BaseModel<BasePage<KbInfo>> event) {
        try {
            // A page above 1 that arrives while no load-more is running is ignored, so it can't be
            // appended onto a list that a page-1 result has since replaced.
            if (event.getData().getPageNo() > 1 && !refreshLayout.isLoading()) {
                return;
            }
            emptyLayout.setVisibility(View.GONE);
            resp = event.getData();
            // A later page is appended while loading more; a page-1 result replaces the whole
            // list.
            if (refreshLayout.isLoading() && resp.getPageNo() > 1) {
                mData.addAll(resp.getList());
                mCommonAdapter.notifyDataSetChanged();
                // After appending, compares the total with rows now held; e.g. count 25 with 25
                // rows goes to the second branch.
                if (resp.getCount() > mData.size()) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMore(true);
                }
            } else {
                mData.clear();
                mData.addAll(resp.getList());
                mCommonAdapter.notifyDataSetChanged();
                // A page-1 result that lands during a load-more still closes that spinner.
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore();
                }
            }
        } catch (NullPointerException e) {
            Log.e("SPK_REC", "variable not attached");
        }
    }

    @Override
    public void onDeleteSuccess(BaseModel<String> deleteEntity) {
        // After a delete the list is reloaded from page 1, replacing all rows.
        showToast("删除成功");
        getPresenter().getCollectionList(1);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onLoginEvent(UserEntity loginEntity) {
        refreshLoginState();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so analytics times this page while it is in the
        // foreground.
        MobclickAgent.onPageEnd("RecordFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecordFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rechecks login each time the fragment starts, so coming back from the login screen or
        // elsewhere reloads page 1.
        refreshLoginState();
    }
}
