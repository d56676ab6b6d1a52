/*
 * Shows the user's course records for one day picked on a week calendar, loading pages of KbInfo
 * through CollectionPresenter. initData binds the views, then sets up refresh, the list and the
 * calendar in that order. onStart and login events reload page 1 when the user is logged in, and
 * otherwise show a login prompt. The presenter reads the date and its request values back through
 * the view getters. It delivers results to onCollectionLoaded or showListError, which share items,
 * pageData and the refresh layout's loading state to decide between replacing and appending rows.
 * Tapping a row logs an analytics event and opens a course detail screen chosen by a stored
 * preference.
 */
package com.fenvorix.spk.ui.aty;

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
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.event.StudyEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.collection.CollectionPresenter;
import com.fenvorix.spk.utils.DateUtils;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.ScreenMetrics;
import com.fenvorix.spk.utils.UrlUtils;
import com.fenvorix.spk.widget.WeekCalendarView;
import com.fenvorix.spk.widget.transform.CornerTransform;

import collection.RecordView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * 按日期展示记录的课程列表
 */
public class RecordActivity extends BaseMvpActivity<CollectionPresenter> implements RecordView {

    public WeekCalendarView weekCalendar;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public LinearLayout emptyLayout;
    public TextView emptyTitle;
    public RadiusTextView actionButton;
    public CommonAdapter<KbInfo> adapter;
    public List<KbInfo> items;
    public BasePage<KbInfo> pageData;

    public LinearLayout.LayoutParams itemLayoutParams;
    public String selectedDate;

    private void initRefresh() {
        // Starts on today's date from DateUtils; onDateSelected replaces it with the calendar's
        // string, and the presenter reads either one through getSelectedDate.
        selectedDate = DateUtils.getCurrentDate();
        // Pull-to-refresh is turned off, so the registered refresh listener stays idle. New data
        // comes from page-1 reloads triggered by date picks, login and retry, and load-more
        // appends later pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    private void initList() {
        // Image width is the screen width minus 40dp, and height is that width divided by 1.87.
        // For example, a 1080px screen at 3x density gives 1080-120=960 wide and
        // (int)(960/1.87)=513 tall. This single LayoutParams object is shared by every row.
        itemLayoutParams = new LinearLayout.LayoutParams(ScreenMetrics.getScreenWidth() - DensityUtils.dpToPx(40.0F), (int) ((ScreenMetrics.getScreenWidth() - DensityUtils.dpToPx(40.0F)) / 1.87));
        items = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // items is the list handed to the adapter; the load and error handlers change it in place
        // and then call notifyDataSetChanged instead of assigning a new list.
        adapter = new CommonAdapter<KbInfo>(this, R.layout.item_kb_info, items) {
            @Override
            public void convert(ViewHolder holder, KbInfo kbInfo, int position) {
                ImageView ivImg = holder.getView(R.id.ivImg);
                ivImg.setLayoutParams(itemLayoutParams);

                // The image URL goes through normalizeSlashes first. default_bg serves as both
                // placeholder and error image, and the image is center-cropped before the corner
                // transform is applied.
                Glide.with(mContext).load(UrlUtils.normalizeSlashes(kbInfo.getImg())).transform(new CenterCrop(), new CornerTransform(mContext)).error(R.drawable.default_bg).placeholder(R.drawable.default_bg).dontAnimate().into(ivImg);

                holder.setText(R.id.tvName, kbInfo.getName());

            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Builds the analytics payload for the "shipin" event, recording the clicked
                // course's name.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("event_title", "记录-课程点击");
                map.put("des", "点击去看课程视频");
                map.put("name", RecordActivity.this.items.get(position).getName());
                MobclickAgent.onEventObject(RecordActivity.this, "shipin", map);

                Bundle mBundle = new Bundle();
                // The clicked item's id is passed as "pId". When the PREFERENCE_OPEN_ADV flag
                // reads false, KcDetails0Activity opens; otherwise KcDetailsActivity opens.
                mBundle.putString("pId", RecordActivity.this.items.get(position).getId());

                if (!PrefsUtils.getBoolean2(RecordActivity.this, "PREFERENCE_OPEN_ADV")) {
                    launchActivityWithBundle(KcDetails0Activity.class, mBundle);
                } else {
                    launchActivityWithBundle(KcDetailsActivity.class, mBundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public CollectionPresenter createPresenter() {
        return new CollectionPresenter(this);
    }

    @Override
    public void initData(Bundle bundle) {
        // The views must be bound before the init calls, because initRefresh, initList and
        // initCalendar dereference them. initRefresh also sets selectedDate before any request can
        // read it.
        weekCalendar = findViewById(R.id.weekCalendar);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyTitle = findViewById(R.id.emptyTitle);
        actionButton = findViewById(R.id.actionButton);

        initRefresh();
        initList();
        initCalendar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void onCollectionLoaded(BaseModel<BasePage<KbInfo>> model) {
        try {
            // A page after the first that arrives while no load-more is running is dropped. For
            // example, pageNo 2 with isLoading false returns without touching the list or the
            // empty view.
            if (model.getData().getPageNo() > 1 && !refreshLayout.isLoading()) {
                return;
            }
            emptyLayout.setVisibility(View.GONE);
            pageData = model.getData();
            // Append path: the new page's rows are added after the existing ones. getCount is
            // treated as the total, so once it is no more than items.size() (say count 25 with 25
            // rows loaded), finishLoadMore(true) is called instead of the plain form.
            if (refreshLayout.isLoading() && pageData.getPageNo() > 1) {
                items.addAll(pageData.getList());
                adapter.notifyDataSetChanged();
                if (pageData.getCount() <= items.size()) {
                    refreshLayout.finishLoadMore(true);
                } else {
                    refreshLayout.finishLoadMore();
                }
            } else {
                // Page 1 always replaces the whole list; if a load-more spinner happens to be
                // open, it is closed as well.
                items.clear();
                items.addAll(pageData.getList());
                adapter.notifyDataSetChanged();
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore();
                }
            }
        } catch (NullPointerException e) {
            Log.e("SPK_REC", "variable not attached");
        }
    }

    @Override
    public void showListError(String message) {
        try {
            // A failed load-more only closes the spinner with false and keeps the rows already
            // shown. Any other error clears the rows and pageData, so onLoadMore stops requesting
            // further pages.
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore(false);
            } else {
                items.clear();
                pageData = null;
                adapter.notifyDataSetChanged();
                // The DATA_EMPTY marker shows the no-data title with a start-study button
                // (onBackClick). Any other message becomes the title, paired with a retry button
                // that reloads page 1.
                if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setText(R.string.title_no_data);
                    actionButton.setText(R.string.action_start_study);
                    actionButton.setOnClickListener(this::onBackClick);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setText(message);
                    actionButton.setText(R.string.action_retry);
                    actionButton.setOnClickListener(this::onRetryClick);
                }
            }
        } catch (NullPointerException e) {
            Log.e("SPK_REC", "variable not attached");
        }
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
    public void onDeleteSuccess(BaseModel<String> model) {
        // After a deletion, page 1 for the current date is requested again.
        showToast(R.string.collection_has_been_removed);
        if (getPresenter() != null) {
            getPresenter().getCollectionList(1);
        }
    }

    @Override
    public String getListKind() {
        return "1";
    }

    /**
     * Runs when a UserEntity is posted on EventBus and re-checks login the same way onStart does.
     */
    @Subscribe
    public void onLoginEvent(UserEntity entity) {
        updateLoginState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads page 1 for the selected date
        // when the user is logged in.
        updateLoginState();
    }

    public final void updateLoginState() {
        // Each view is null-checked because this method can be reached from the event subscriber
        // as well as from onStart.
        if (isLogin() && getPresenter() != null) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            getPresenter().getCollectionList(1);
        } else {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (emptyTitle != null) {
                emptyTitle.setText(R.string.title_no_login);
            }
            if (actionButton != null) {
                actionButton.setText(R.string.action_login);
                actionButton.setOnClickListener(this::onLoginClick);
            }
        }
    }

    public final void initCalendar() {
        // The selectable range runs from a fixed start day at 00:00 to the current moment, which
        // keeps later days out of the calendar's range.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2020, 3, 23, 0, 0);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date());
        weekCalendar.setDateRange(startDate, endDate);
        weekCalendar.setOnTimeClickListener(this::onDateSelected);
    }

    public final void onDateSelected(String date) {
        // The date is stored before the request because the presenter reads it through
        // getSelectedDate. When the user is logged out, the pick is only stored.
        selectedDate = date;
        if (isLogin() && getPresenter() != null) {
            getPresenter().getCollectionList(1);
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for pageNo+1 only while the total exceeds the rows loaded. For example, count 25
        // with 20 rows on page 1 requests page 2. With no page yet, or everything loaded, the
        // spinner is closed instead.
        if (null != pageData && pageData.getCount() > items.size() && getPresenter() != null) {
            getPresenter().getCollectionList(pageData.getPageNo() + 1);
        } else if (this.refreshLayout != null) {
            // The parameter shadows the field, hence the explicit this.refreshLayout.
            this.refreshLayout.finishLoadMore(true);
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (getPresenter() != null) {
            getPresenter().getCollectionList(1);
        }
    }

    public final void onLoginClick(View view) {
        gotoLogin();
    }

    public final void onRetryClick(View view) {
        if (getPresenter() != null) {
            getPresenter().getCollectionList(1);
        }
    }

    public final void onBackClick(View view) {
        // Posts a StudyEvent on the default bus before closing this screen.
        EventBus.getDefault().post(new StudyEvent());
        onBackPressed();
    }
}
