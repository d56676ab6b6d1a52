/*
 * One tab of the AI history, listing the user's past chats of a single mode as pages from
 * AiChatPagePresenter. Pull-to-refresh and the reload button fetch page 1, and load-more asks for
 * the page after pageNo. showRecords replaces or extends chats, which is the list the adapter
 * displays, and showError picks an empty, error or toast state depending on whether anything is
 * shown yet. hideProgress ends both the refresh and the load-more spinners. Tapping a row opens
 * the chat in ChatActivity, with the mode name given by codeToType.
 */
package history;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.doubao.bean.AiRecordInfo;
import com.fenvorix.spk.doubao.ui.activity.ChatActivity;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.mvp.aichat.AiChatPagePresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import aichat.AiChatPageView;

/**
 * One tab of the AI history: the user's past chats of one mode (record type code, e.g. "ai_write"), paged, the latest
 * first. A tap reopens the chat in ChatActivity.
 */
public class LearningHistoryFragment extends BaseMvpFragment<AiChatPagePresenter> implements AiChatPageView {

    /**
     * The record type code sent with every page request, set in loadData from the fragment
     * arguments.
     */
    public String code;
    /**
     * The last page received, as reported by the server response; load-more asks for the page
     * after it.
     */
    public int pageNo = 1;
    /**
     * The adapter holds this same list, so changes here show up after notifyDataSetChanged.
     */
    public final List<AiRecordInfo> chats = new ArrayList<>();
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public CommonAdapter<AiRecordInfo> adapter;

    public static LearningHistoryFragment newInstance(String code) {
        LearningHistoryFragment fragment = new LearningHistoryFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_include_text;
    }

    @Override
    public AiChatPagePresenter createPresenter() {
        return new AiChatPagePresenter(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        // If there are no arguments or no "code" entry, the tab falls back to "ai_qa", which
        // codeToType maps to its default mode.
        code = getArguments() == null ? "ai_qa" : getArguments().getString("code", "ai_qa");
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_list);
        loadingLayout.setEmptyText(getString(R.string.ai_history_empty));
        loadingLayout.setOnReloadListener(v -> refresh());
        adapter = new CommonAdapter<AiRecordInfo>(getContext(), R.layout.item_ai_history, chats) {
            @Override
            public void convert(ViewHolder holder, AiRecordInfo chat, int position) {
                // A chat without a title is shown as an image question, and one without a subtitle
                // shows the user's own message in its place.
                holder.setText(R.id.tv_title, TextUtils.isEmpty(chat.getChatTitle()) ? "图片提问" : chat.getChatTitle());
                holder.setText(R.id.tv_content, TextUtils.isEmpty(chat.getChatSubTitle()) ? chat.getUserContent() : chat.getChatSubTitle());
                holder.setText(R.id.tv_time, chat.getChatLastTime());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes chats directly, because the adapter was given this list and
                // adds no header rows.
                openChat(chats.get(position));
            }

            @Override
            public boolean onItemLongClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(layout -> refresh());
        // Load-more requests pageNo + 1 and does not change pageNo itself; showRecords updates it
        // once the page arrives.
        refreshLayout.setOnLoadMoreListener(layout -> getPresenter().getChatPage(code, pageNo + 1));
        refresh();
    }

    public void refresh() {
        // The full-screen loading state is shown only when the list is empty, so a refresh with
        // rows on screen uses just the pull-down spinner.
        if (chats.isEmpty()) {
            loadingLayout.setStatus(LoadingLayout.Loading);
        }
        getPresenter().getChatPage(code, 1);
    }

    /** Reopens the chat with its id, title and mode; ChatActivity loads its turns. */
    public void openChat(AiRecordInfo chat) {
        activity.launchActivityWithBundle(ChatActivity.class, new IntentBundleBuilder()
                .putString("chatId", chat.getChatId())
                .putString("chatTitle", chat.getChatTitle())
                .putString("chatSubTitle", chat.getChatSubTitle())
                .putString("dialogue_type", codeToType(code))
                .getBundle());
    }

    /** The mode's name as ChatActivity knows it, for a record type code. */
    public static String codeToType(String code) {
        // A null code would throw here. loadData never stores null, because getString falls back
        // to "ai_qa" when the key is missing. Any code not listed, "ai_qa" included, maps to the
        // AI Q&A mode.
        switch (code) {
            case "homework_correct":
                return "作业批改";
            case "photo_solve":
                return "拍照解题";
            case "ai_write":
                return "AI写作";
            case "essay_guidance":
                return "写作指导";
            case "photo_translate":
                return "拍照翻译";
            case "essay_correct":
                return "作文批改";
            case "essay_polish":
                return "作文润色";
            default:
                return "AI答疑";
        }
    }

    @Override
    public void showRecords(BasePage<AiRecordInfo> pageData) {
        // The page number comes from the response rather than the request, so page 1 (or a missing
        // page number reported as 0 or less) replaces the list, and any later page adds to it.
        pageNo = pageData.getPageNo();
        if (pageNo <= 1) {
            chats.clear();
        }
        chats.addAll(pageData.getList());
        adapter.notifyDataSetChanged();
        loadingLayout.setStatus(LoadingLayout.Success);
        // Load-more stays enabled while fewer rows are held than the total count. For example, 20
        // rows of 45 leave it on, while 45 of 45 turn it off.
        refreshLayout.setEnableLoadMore(chats.size() < pageData.getCount());
    }

    @Override
    public void showError(String msg) {
        // The server's empty marker shows the empty state only when nothing is on screen yet; on a
        // later page it just switches off load-more.
        if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            if (chats.isEmpty()) {
                loadingLayout.setStatus(LoadingLayout.Empty);
            }
            refreshLayout.setEnableLoadMore(false);
            return;
        }
        // Any other error takes over the whole screen when the list is empty, using a generic
        // message if none is given. Otherwise it appears as a toast, so the rows already loaded
        // stay visible.
        if (chats.isEmpty()) {
            loadingLayout.setErrorText(TextUtils.isEmpty(msg) ? getString(R.string.request_error) : msg);
            loadingLayout.setStatus(LoadingLayout.Error);
        } else {
            showToast(msg);
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages take the same route as errors, so they get the same empty, error or toast
        // handling.
        showError(message);
    }

    @Override
    public void hideProgress() {
        // Both spinners are finished because the same callback ends a refresh and a load-more, and
        // this code does not track which one is running.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }
}
