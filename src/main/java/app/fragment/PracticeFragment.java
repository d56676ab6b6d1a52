/*
 * Builds a tab strip with one pager page per practice category fetched from the server. The
 * request starts in onAttach and can finish before or after the views exist. loadData builds the
 * tabs if the list has already arrived, and the network callback builds them on the UI thread,
 * skipping setup while the tab view is still unbound. tabsList is the shared state read by the
 * pager adapter. A network event triggers a new fetch only while that list is empty. Each page is
 * a child fragment that receives its category's first sub-category id, its position and the whole
 * list as JSON.
 */
package app.fragment;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.base.ResponseDecoder;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.PracticeTabModel;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.widget.tab.TabLayout;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PracticeFragment extends BaseFragment {

    public TabLayout viewPager_Tab;
    public ViewPager viewPager_content;
    /**
     * Starts as an empty list, not null, so the isEmpty checks in loadData and onNet work before
     * any response. A successful response replaces the whole list.
     */
    public List<PracticeTabModel> tabsList = new ArrayList<>();

    @Override public int getLayoutId() { return R.layout.fragment_practice; }

    private void bindViews() {
        viewPager_Tab = rootView.findViewById(R.id.practice_tab);
        viewPager_content = rootView.findViewById(R.id.viewPager);
    }

    @Override
    public void loadData() {
        bindViews();
        // Covers a response that arrived before the view was created. Otherwise the callback
        // builds the tabs later.
        if (!tabsList.isEmpty()) {
            setupTabs();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fetch starts at attach time, before the view exists, which is why both loadData and
        // the callback may build the tabs.
        loadTabTree();
    }

    private static final String PRACTICE_MENU_URL =
            "http://api.practice.example/appManage/app/exam/u/exTypeTree";

    public final void loadTabTree() {
        OkHttpClient client = ApiClients.getPlainClient();
        // The POST carries an empty form body.
        FormBody body = new FormBody.Builder().build();
        Request strRequest = new Request.Builder()
                .url(ApiClients.serverUrl(PRACTICE_MENU_URL)).post(body)
                .build();
        client.newCall(strRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logInfo("SPK_ERROR", "Error msg:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String decStr;
                // Runs on an OkHttp background thread. The body can be read only once, so it is
                // kept in resp.
                String resp = response.body().string();
                if (!TextUtils.isEmpty(resp)) {
                    // The raw text is decoded before parsing. An empty decode result ends the
                    // callback without logging.
                    decStr = ResponseDecoder.decodeResponse(resp);
                    if (TextUtils.isEmpty(decStr))
                        return;
                    try {
                        JSONObject dataObject = JSONObject.parseObject(decStr);
                        if (dataObject != null) {
                            // Both conditions must hold. For example, success true with statusCode
                            // 0 is ignored. A missing statusCode or success field makes unboxing
                            // throw, which the catch below logs.
                            int stateCode = dataObject.getInteger("statusCode");
                            boolean isSuccess = dataObject.getBoolean("success");
                            if (isSuccess && stateCode == 1) {
                                Gson gson = new Gson();
                                String str = dataObject.getString("data");
                                // Gson needs the TypeToken to build a List of PracticeTabModel
                                // rather than a list of generic maps.
                                final List<PracticeTabModel> tabs = gson.fromJson(str, new TypeToken<List<PracticeTabModel>>() {
                                }.getType());
                                // Switch to UI thread
                                if (activity != null) {
                                    // The list is swapped and the tabs are built on the main
                                    // thread, so the adapter only reads tabsList there. A null
                                    // activity discards the response.
                                    activity.runOnUiThread(() -> {
                                        tabsList = tabs;
                                        setupTabs();
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logInfo("SPK_ERROR", "Error msg:" + e.getMessage());
                    }
                }
            } });
    }

    private void setupTabs() {
        if (viewPager_Tab != null) {
            viewPager_Tab.setTabMode(0);
            viewPager_Tab.setIndicatorWidth(DensityUtils.dpToPx(40f));
            // Each call installs a new adapter, so a later response rebuilds every page from the
            // new list.
            viewPager_content.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public int getCount() { return tabsList.size(); }
                @Override
                public Fragment getItem(int position) {
                    PracticeTabModel tabItem = tabsList.get(position);
                    // Uses the first child's id, or an empty string when the category has no
                    // children or the first child is null.
                    String firstChildId = (tabItem != null && tabItem.getChild() != null && !tabItem.getChild().isEmpty()
                            && tabItem.getChild().get(0) != null) ? tabItem.getChild().get(0).getId() : "";
                    // Every page receives the full list serialized to JSON, not just its own
                    // category.
                    return PracticeChildFragment.newInstance(firstChildId, position, new Gson().toJson(tabsList));
                }
                @Override
                public CharSequence getPageTitle(int position) {
                    return tabsList.get(position).getTitle();
                }
            });

            // The tab titles come from getPageTitle, so they follow the order of tabsList.
            viewPager_Tab.setupWithViewPager(viewPager_content);

            viewPager_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrollStateChanged(int state) { }
                @Override public void onPageScrolled(int arg0, float arg1, int arg2) { }
                @Override
                public void onPageSelected(int index) {
                }
            });
            // Only unselected and reselected tabs get a custom TextView. onTabSelected does
            // nothing.
            viewPager_Tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override public void onTabSelected(TabLayout.Tab arg0) { }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    addCustomViewForTab(tab);
                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    tab.setCustomView(null);
                    if (getActivity() == null) return;
                    TextView tabTextView = new TextView(getActivity());
                    // applyDimension with COMPLEX_UNIT_PX returns 14 unchanged, so the text size
                    // ends up as 14 sp.
                    tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            14, getActivity().getResources().getDisplayMetrics()));
                    tabTextView.setTypeface(Typeface.DEFAULT);
                    tabTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_text_color));
                    tabTextView.setText(tab.getText());
                    tabTextView.setGravity(Gravity.CENTER);
                    tab.setCustomView(tabTextView);
                } });
        } }

    private void addCustomViewForTab(TabLayout.Tab tab) {
        // The old custom view is cleared first, and a new one is added only if the tab is no
        // longer selected.
        tab.setCustomView(null);
        if (!tab.isSelected()) {
            if (getActivity() == null) return;
            TextView tabTextView = new TextView(getActivity());
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    14, getActivity().getResources().getDisplayMetrics()));
            tabTextView.setTypeface(Typeface.DEFAULT);
            tabTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_text_color));
            tabTextView.setText(tab.getText());
            tabTextView.setGravity(Gravity.CENTER);
            tab.setCustomView(tabTextView);
        }
    }

    @Subscribe
    public void onNet(NetEvent event) {
        // Fetches again only when no tabs have loaded yet and the fragment still has an activity,
        // so later network events do not rebuild tabs that already loaded.
        if (tabsList.isEmpty() && getActivity() != null)
            loadTabTree();
    }

    /**
     * Page start and end are paired with onResume and onPause for analytics page timing.
     */
    @Override public void onResume() { super.onResume(); MobclickAgent.onPageStart("PracticeFragment"); }
    @Override public void onPause() { super.onPause(); MobclickAgent.onPageEnd("PracticeFragment"); }
}
