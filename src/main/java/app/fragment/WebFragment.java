/*
 * Shows one web page for the id passed in the arguments under "mId", hosted in an AgentWeb view,
 * with pull-to-refresh reloading it. loadData validates the id and the URL built from it, then
 * createAgentWeb builds the web view with webClient. That client blocks links that
 * LinkSafetyChecker marks for external opening, and it recovers from a crashed renderer. After a
 * renderer crash the dead view is removed and destroyed, agentWeb is cleared, and a new instance
 * is posted for creation, up to MAX_RETRY_COUNT times. The lifecycle callbacks forward pause,
 * resume and destroy to whatever agentWeb currently holds.
 */
package app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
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
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.utils.ContentHeightWorkaround;
import com.fenvorix.spk.utils.LinkSafetyChecker;
import com.fenvorix.spk.utils.WebViewUtils;

public class WebFragment extends BaseFragment {

    /**
     * retryCount is only ever increased, so this limit applies across the fragment's whole life;
     * the fourth crash shows a toast and no new view is built.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout webContainer;
    /**
     * AgentWeb根对象
     */
    private AgentWeb agentWeb;
    /**
     * Holds the id from the arguments, not a full address; getUrl appends it to the fixed
     * endpoint.
     */
    private String url;

    /**
     * web页面，键盘等
     */
    private ContentHeightWorkaround webHelper;

    private int retryCount = 0;

    public static WebFragment newInstance(Bundle bundle) {
        WebFragment fragment = new WebFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_material_link_web;
    }

    /**
     * 链接
     */
    public String getUrl() {
        // The id is appended as it is, so id 42 yields "...formulaInfo?id=42" before serverUrl is
        // applied.
        return ApiClients.serverUrl("http://api.formula.example/appManage/app/formula/u/formulaInfo?id=" + url);
    }

    private final WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Flagged links are not followed: returning true keeps the current page and shows a
            // toast. Both overloads are handled because platforms differ in which one they call.
            if (LinkSafetyChecker.shouldOpenExternally(url)) {
                Toast.makeText(view.getContext(), R.string.invalid_add_url, Toast.LENGTH_SHORT).show();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A missing request or URL passes null to the checker.
            String clickedUrl = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
            if (LinkSafetyChecker.shouldOpenExternally(clickedUrl)) {
                Toast.makeText(view.getContext(), R.string.invalid_add_url, Toast.LENGTH_SHORT).show();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        // 渲染进程崩溃后释放WebView并重建，超过重试次数则提示
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed WebView is detached and destroyed first. Returning true from this method
            // tells the platform the crash was handled, so the app process is not ended.
            releaseWebView(view);
            try {
                if (agentWeb != null) {
                    agentWeb.getWebLifeCycle().onDestroy();
                }
            } catch (Exception ignored) {
            }
            // agentWeb is cleared so that lifecycle calls and refresh skip the destroyed instance
            // until createAgentWeb assigns a new one.
            agentWeb = null;

            Activity activity = getBaseActivity();
            // No rebuild happens while the host is finishing or the fragment is leaving, but true
            // is still returned.
            if (activity == null || activity.isFinishing() || isDetached() || isRemoving()) {
                return true;
            }

            retryCount++;
            if (retryCount > MAX_RETRY_COUNT) {
                Toast.makeText(activity, R.string.web_render_failed, Toast.LENGTH_SHORT).show();
                return true;
            }

            // The rebuild is posted to the container's queue, so it runs after this callback has
            // returned rather than inside it.
            webContainer.post(this::retryInit);
            return true;
        }

        public final void retryInit() {
            Activity activity = getBaseActivity();
            // The checks are repeated because the host or fragment state can change between the
            // post and its run.
            if (activity == null || activity.isFinishing() || isDetached() || isRemoving() || webContainer == null) {
                return;
            }
            createAgentWeb();
        }
    };

    @Override
    public void loadData() {
        loadingLayout = rootView.findViewById(R.id.mLoadingLayout);
        refreshLayout = rootView.findViewById(R.id.mRefreshLayout);
        webContainer = rootView.findViewById(R.id.web_container);

        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("mId", "");
            // An empty id, or a built URL that fails the trusted-HTTP check, shows the no-url
            // message and skips all web setup. In that case agentWeb stays null and no refresh
            // listener is set.
            if (TextUtils.isEmpty(url) || !LinkSafetyChecker.isTrustedHttpUrl(getUrl())) {
                loadingLayout.setEmptyText(getString(R.string.msg_no_url));
                loadingLayout.setStatus(1);
                return;
            }

            // The helper is created only when a page will load; onDestroy removes its layout
            // listener.
            webHelper = ContentHeightWorkaround.assistForActivity(getBaseActivity());
            loadingLayout.setStatus(0);
            refreshLayout.setOnRefreshListener(this::refreshWeb);
            createAgentWeb();
        } else {
            loadingLayout.setEmptyText(getString(R.string.msg_no_url));
            loadingLayout.setStatus(1);
        }

    }

    /**
     * 创建WEB对象并配置
     */
    private void createAgentWeb() {
        if (webContainer == null) {
            return;
        }
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(webClient)
                .createAgentWeb()
                .ready()
                .go(getUrl());

        WebView webCreatorWebView = agentWeb.getWebCreator().getWebView();
        WebViewUtils.applyWebView(webCreatorWebView);
    }

    private void releaseWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        } catch (Exception ignored) {
        }
    }


    /**
     * 刷新
     */
    private void refreshWeb(RefreshLayout refreshLayout) {
        // Reload is skipped while agentWeb is null, such as during a crash rebuild. The refresh
        // indicator is closed at once rather than when the page finishes loading.
        if (agentWeb != null) {
            agentWeb.getUrlLoader().reload();
        }
        refreshLayout.finishRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // agentWeb may be null here if the page never loaded or the last crash was not rebuilt.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }

        if (webHelper != null) {
            webHelper.removeGlobalLayoutListener();
            webHelper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        MobclickAgent.onPageEnd("WebFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面埋点
        MobclickAgent.onPageStart("WebFragment");
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
    }
}
