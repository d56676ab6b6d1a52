/*
 * Shows one formula page in an embedded AgentWeb WebView inside a pull-to-refresh container.
 * loadData reads the "mId" argument into formulaId and checks both it and the URL built from it.
 * If either check fails it shows an empty state; otherwise it creates the web view through
 * initAgentWeb. When the WebView render process dies, webViewClient tears down the old view and
 * its AgentWeb and, while the fragment is still live, posts a fresh initAgentWeb. Pause, resume
 * and destroy are passed on to the AgentWeb lifecycle whenever an instance exists.
 */
package com.fenvorix.spk.ui.frag;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.utils.ProgressUtils;
import com.fenvorix.spk.utils.UrlUtils;

public class WebFragment extends BaseFragment {
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    public LinearLayout webContainer;
    public AgentWeb agentWeb;
    public String formulaId;

    /**
     * The id comes from formulaId, so the URL is only meaningful after loadData has set it.
     */
    public String getUrl() {
        return "http://api.host.example/appManage/app/formula/u/formulaInfo?id=" + formulaId;
    }

    /**
     * Counts the render-process losses handled by webViewClient. The first three trigger a
     * rebuild; the fourth and later ones only show a toast.
     */
    public int retryCount = 0;

    public static WebFragment newInstance(Bundle args) {
        WebFragment fragment = new WebFragment();
        // With null args the fragment has no arguments, and loadData then shows the empty state.
        if (args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    public final WebViewClient webViewClient = new WebViewClient() {
        // 重写渲染进程崩溃回调
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // 1. 立即销毁旧的WebView
            destroyWebView(view);
            // 彻底释放AgentWeb内部资源
            try {
                if (agentWeb != null) {
                    agentWeb.getWebLifeCycle().onDestroy();  // 销毁AgentWeb生命周期
                }
            } catch (Exception ignored) {
            }
            // Cleared so that onRefresh and the lifecycle forwards skip the dead instance until
            // initAgentWeb assigns a new one.
            agentWeb = null;
            // 2. 获取Activity，检查是否有效
            Activity activity = getBaseActivity();
            if (activity == null ||
                    activity.isFinishing() ||
                    isDetached() ||
                    isRemoving()
            ) {
                // Returning true tells WebView the loss was handled, so the app process is not
                // killed, even when no rebuild follows.
                return true;
            }

            // 3. 限制重试次数，避免无限重试
            retryCount++;
            // Worked count: losses 1, 2 and 3 raise retryCount to 1–3 and rebuild; loss 4 makes it
            // 4, which exceeds 3 and ends in the toast.
            if (retryCount > 3) {  // 最多重试3次
                Toast.makeText(activity, "页面渲染异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return true;
            }

            // 4. 投递到消息队列中重新加载
            webContainer.post(() -> {
                // The checks run again because the activity may finish, or the fragment may
                // detach, between posting and running. Posting also delays the rebuild until after
                // this crash callback has returned.
                if (activity != null && !activity.isFinishing() && !WebFragment.this.isDetached()
                        && !WebFragment.this.isRemoving() && webContainer != null) {
                    initAgentWeb();
                }
            });

            return true;
        }
    };

    // 安全销毁WebView
    private void destroyWebView(WebView webView) {
        if (webView == null) return;
        try {
            // The view is detached from webContainer before destroy, and any exception is
            // swallowed so the recovery in onRenderProcessGone still goes on.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);  // 从父容器移除
            }
            webView.destroy();               // 销毁WebView
        } catch (Exception ignored) {
        }
    }

    @Override
    public void loadData() {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        webContainer = rootView.findViewById(R.id.web_container);
        Bundle bundle = getArguments();
        if (bundle == null) {
            loadingLayout.setEmptyText("数据有误！");
            loadingLayout.setStatus(LoadingLayout.Empty);
            return;
        }
        formulaId = bundle.getString("mId", "");
        // A missing id and a URL that UrlUtils rejects both end in the same empty state, with no
        // web view created.
        if (TextUtils.isEmpty(formulaId) || !UrlUtils.isValidUrl(getUrl())) {
            loadingLayout.setEmptyText("数据有误！");
            loadingLayout.setStatus(LoadingLayout.Empty);
            return;
        }
        ProgressUtils.show(getBaseActivity());
        loadingLayout.setStatus(LoadingLayout.Success);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        initAgentWeb();
    }

    // 创建WebView并加载页面
    private void initAgentWeb() {
        if (webContainer == null) return;
        // Each call builds a new AgentWeb that fills webContainer (-1 is MATCH_PARENT) with
        // webViewClient attached, so every rebuilt view keeps the crash recovery.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(webViewClient)
                .createAgentWeb()
                .ready()
                .go(getUrl());
    }

    public final void onRefresh(RefreshLayout refreshLayout) {
        if (agentWeb != null) {
            agentWeb.getUrlLoader().reload();
        }
        // The refresh indicator is finished at once rather than when the reload completes; with no
        // agentWeb the pull simply ends.
        refreshLayout.finishRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        // Analytics page tracking uses a fixed page name, paired with onPageStart in onResume.
        MobclickAgent.onPageEnd("WebFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WebFragment");
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
    }
}
