/*
 * Shows the practice section as tabs over a ViewPager, with one page for each top-level node of a
 * category tree fetched over HTTP. The fetch starts in onAttach through loadTabTree, and loadData
 * binds the views once the layout exists. The pager is configured by whichever of these finishes
 * second. The response handler stores the tree in tabs and calls setupTabs on the UI thread, which
 * returns early while the views are unbound. loadData calls setupTabs itself when tabs is already
 * filled. A NetEvent repeats the fetch while tabs is still empty.
 */
package com.fenvorix.spk.ui.frag;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.base.ResponseDecoder;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.PracticeTabModel;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.tab.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import eventbus.Subscribe;

public class PracticeFragment extends BaseFragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Top-level nodes of the tree. The list stays empty until a successful response, and
     * onTreeLoaded replaces it by reference rather than filling it. loadData and onNet both treat
     * an empty list as "not loaded yet".
     */
    public List<PracticeTabModel> tabs = new ArrayList<>();

    @Override
    public void loadData() {
        // Views must be bound first, because setupTabs returns without doing anything while
        // tabLayout is null.
        bindViews();
        if (!tabs.isEmpty()) {
            setupTabs();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_practice;
    }

    /**
     * 查找并绑定界面控件。
     */
    private void bindViews() {
        tabLayout = rootView.findViewById(R.id.tab);
        viewPager = rootView.findViewById(R.id.pager);
    }

    /**
     * 配置 Tab 与 ViewPager 的绑定逻辑。
     */
    private void setupTabs() {
        // Tabs can arrive from the network before loadData has bound the views; in that case the
        // tree is stored in tabs and loadData configures the pager once the views are bound.
        if (null == tabLayout) {
            return;
        }
        tabLayout.setTabMode(0);
        // The indicator width is 40dp, converted to pixels for the current screen density.
        tabLayout.setIndicatorWidth(DensityUtils.dp2px(40.0F));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return false;
            }
        });
        final FragmentManager fm = getChildFragmentManager();
        // The adapter uses the child fragment manager, so the page fragments belong to this
        // fragment. getCount reads tabs each time it is called.
        viewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each page receives the id of the first child of its tab, its position, and the
                // whole tree as JSON. For position 2 that is
                // tabs.get(2).getChild().get(0).getId(). This requires every tab to have at least
                // one child.
                return PracticeChildFragment.newInstance(tabs.get(position).getChild().get(0).getId(),position,new Gson().toJson(tabs));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getTitle();
            }
        });

        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The old custom view is cleared first so that a fresh TextView replaces it. If
                // the fragment is detached, the tab is left without a custom view.
                tab.setCustomView(null);
                if (PracticeFragment.this.getActivity() == null) {
                    return;
                }
                TextView tv = new TextView(PracticeFragment.this.getActivity());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14, PracticeFragment.this.getActivity().getResources().getDisplayMetrics()));
                tv.setTypeface(Typeface.DEFAULT);
                tv.setTextColor(ContextCompat.getColor(PracticeFragment.this.getActivity(), R.color.tab_tv_color));
                tv.setText(tab.getText());
                tv.setGravity(Gravity.CENTER);
                tab.setCustomView(tv);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The view is cleared before the selection check, so a tab that still reports
                // itself as selected keeps its default look.
                tab.setCustomView(null);
                if (tab.isSelected()) {
                    return;
                }
                if (PracticeFragment.this.getActivity() == null) {
                    return;
                }
                TextView tv = new TextView(PracticeFragment.this.getActivity());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14, PracticeFragment.this.getActivity().getResources().getDisplayMetrics()));
                tv.setTypeface(Typeface.DEFAULT);
                tv.setTextColor(ContextCompat.getColor(PracticeFragment.this.getActivity(), R.color.tab_tv_color));
                tv.setText(tab.getText());
                tv.setGravity(Gravity.CENTER);
                tab.setCustomView(tv);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Subscribe
    public void onNet(NetEvent event) {
        // The fetch is retried only while nothing has loaded and an activity is attached. Once
        // tabs is filled, later NetEvents are ignored.
        if (tabs.isEmpty() && getActivity() != null) {
            loadTabTree();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fetch starts before any views exist, which is why setupTabs checks whether they are
        // bound.
        loadTabTree();
    }

    /**
     * 加载分类树，构建练习版块的动态标签。
     */
    public final void loadTabTree() {
        // A new client is created for each call. The request is a POST with an empty form body.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody request = new FormBody
                .Builder()
                .build();
        Request request1 = new Request.Builder()
                .url("http://api.service.example/appManage/app/exam/u/exTypeTree")
                .post(request)
                .build();
        // enqueue runs the callback on an OkHttp background thread, so the view work is posted
        // back with runOnUiThread.
        okHttpClient.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Failures are only logged. tabs stays empty, so a later NetEvent can retry the
                // fetch.
                Log.e("PracticeFragment", "Error msg:" + e.getMessage(), e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read whatever the HTTP status is, then decoded by ResponseDecoder
                // before JSON parsing. An empty decoded result ends the callback without a log.
                String rawResponse = response.body().string();
                if (!TextUtils.isEmpty(rawResponse)) {
                    String plainResponse = ResponseDecoder.decode(rawResponse);
                    if (TextUtils.isEmpty(plainResponse)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = JSON.parseObject(plainResponse);
                        if (null != jsonObject) {
                            // getInteger returns an Integer that is unboxed here, so a missing
                            // statusCode throws. That exception lands in the catch below and is
                            // logged.
                            int statusCode = jsonObject.getInteger("statusCode");
                            // The tree is accepted only when success is true and statusCode is 1.
                            // In that case the "data" field is parsed by Gson into a list of
                            // PracticeTabModel.
                            if (jsonObject.getBoolean("success") && statusCode == 1) {
                                List<PracticeTabModel> tree = new Gson().fromJson(jsonObject.getString("data"),new TypeToken<List<PracticeTabModel>>() {}.getType());
                                // activity comes from BaseFragment. When it is null, the parsed
                                // tree is dropped.
                                if (activity != null) {
                                    activity.runOnUiThread(() -> onTreeLoaded(tree));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PracticeFragment", new StringBuilder().append("Error msg:").append(e.getMessage()).toString(), e);
                    }
                }
            }

            private void onTreeLoaded(List<PracticeTabModel> tree) {
                // The list reference is replaced before setupTabs builds a new adapter that reads
                // from it.
                tabs = tree;
                setupTabs();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same fixed page name for analytics.
        MobclickAgent.onPageStart("PracticeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PracticeFragment");
    }
}
