/*
 * Shows one practice tab. The tab tree arrives as JSON in the arguments and is parsed in
 * onPreCreate; loadData binds views and calls selectTab, which fills the chapter sources and picks
 * selectedId. requestTree posts selectedId to the knowledge-tree endpoint, and ExamTreeCallback
 * writes the reply into remoteTabs and the list adapter through the static accessors. The request
 * is sent on resume and on network events while remoteTabs is empty, and again after a chapter is
 * picked from the dialog.
 */
package com.fenvorix.spk.ui.frag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.DialogHolder;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.widget.NormalListDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.adapter.PracticeListAdapter;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.ChildBeanX;
import com.fenvorix.spk.model.PracticeTabModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import events.Subscribe;

public class PracticeChildFragment extends BaseFragment {

    /**
     * tabs comes from the arguments; remoteTabs holds the server reply and is swapped whole by
     * setRemoteTabs.
     */
    public List<PracticeTabModel> tabs = new ArrayList<>();
    public List<PracticeTabModel> remoteTabs = new ArrayList<>();
    public String dataJson;         //传入的Json字符串
    /**
     * Stays null until selectTab finds a child, and requestTree sends nothing while it is null.
     */
    public String selectedId;
    public List<ChildBeanX> dialogItems = new ArrayList<>();//弹窗数据源
    public List<ChildBeanX> chapterItems = new ArrayList<>();//章节数据源
    public PracticeListAdapter listAdapter;
    public int tabPosition;
    public TextView titleText;
    public TextView chapterSelector;
    public RecyclerView tabRecycler;

    public DialogHolder dialogHolder;

    @Override
    public int getLayoutId() {
        return R.layout.practice_child_fragment;
    }

    /**
     * These static accessors are how ExamTreeCallback reaches the adapter and remote tabs from the
     * network reply.
     */
    public static PracticeListAdapter getListAdapter(PracticeChildFragment fragment) {
        return fragment.listAdapter;
    }

    public static List<PracticeTabModel> getRemoteTabs(PracticeChildFragment fragment) {
        return fragment.remoteTabs;
    }

    public static void setRemoteTabs(PracticeChildFragment fragment, List<PracticeTabModel> remoteTabs) {
        fragment.remoteTabs = remoteTabs;
    }

    /**
     * The JSON and position are read back in onPreCreate; the position decides which tab selectTab
     * opens.
     */
    public static PracticeChildFragment newInstance(String id, int position, String dataJson) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_ID", id);
        bundle.putString("PARAM_DATA", dataJson);
        bundle.putInt("PARAM_POSITION", position);
        PracticeChildFragment fragment = new PracticeChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPreCreate() {
        Bundle args = getArguments();
        if (null != args) {
            dataJson = args.getString("PARAM_DATA");
            tabPosition = args.getInt("PARAM_POSITION", 0);
        }
        // Without JSON, tabs keeps whatever it already held.
        if (!TextUtils.isEmpty(dataJson)) {
            Gson gson = new Gson();
            tabs = gson.fromJson(dataJson, new TypeToken<List<PracticeTabModel>>() {
            }.getType());
        }
    }

    @Override
    public void loadData() {
        tabRecycler = rootView.findViewById(R.id.practice_item_list);
        titleText = rootView.findViewById(R.id.practice_title);
        chapterSelector = rootView.findViewById(R.id.jiezhangxuaze);
        listAdapter = new PracticeListAdapter(new ArrayList<>());
        tabRecycler.setLayoutManager(new LinearLayoutManager(activity));
        tabRecycler.setAdapter(listAdapter);
        // selectTab writes to titleText and chapterSelector, so it must run after they are found.
        selectTab(tabPosition);
        chapterSelector.setOnClickListener(this::onSelectorClick);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lists are nulled on teardown; selectTab, onNet and onResume all check for null before
        // use.
        if (null != tabs) {
            tabs.clear();
            tabs = null;
        }
        if (null != remoteTabs) {
            remoteTabs.clear();
            remoteTabs = null;
        }
        if (null != dialogItems) {
            dialogItems.clear();
            dialogItems = null;
        }
        if (null != chapterItems) {
            chapterItems.clear();
            chapterItems = null;
        }
        listAdapter = null;
        if (null != dialogHolder) {
            dialogHolder.cancel();
            dialogHolder = null;
        }
    }

    @Subscribe
    public void onNet(NetEvent event) {
        // Network events only trigger a fetch while there is no server data yet, so existing
        // results are not re-requested.
        if (remoteTabs == null || remoteTabs.isEmpty()) requestTree();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PracticeChildFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PracticeChildFragment");
        if (remoteTabs == null || remoteTabs.isEmpty()) requestTree();
    }

    private void requestTree() {
        if (null == selectedId) return;
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("id", selectedId)
                .build();
        Request request = new Request.Builder()
                .url("http://api.example/appManage/app/exam/u/exKnowTree")
                .post(formBody)
                .build();
        // The reply is handled on OkHttp's background thread; ExamTreeCallback posts the UI work
        // to the main thread.
        client.newCall(request).enqueue(new ExamTreeCallback(this));
    }

    public final void selectTab(int i) {
        // After onDestroyView has nulled tabs, the arguments are parsed again to restore them.
        if (null == tabs) onPreCreate();
        if (null == dialogItems) dialogItems = new ArrayList<>();
        dialogItems.clear();
        if (null == chapterItems) chapterItems = new ArrayList<>();
        chapterItems.clear();
        chapterSelector.setText("");
        //如果这个菜单有子节点，显示章节选择框
        if (tabs.get(i).getChild() != null) {
            if (tabs.get(i).getIsNnext() == 0) {
                if (!tabs.get(i).getChild().isEmpty()) {
                    for (int j = 0; j < tabs.get(i).getChild().size(); j++) {
                        dialogItems.addAll(tabs.get(i).getChild().get(j).getChild());
                    }
                }
                chapterItems.addAll(tabs.get(i).getChild());
            }
            titleText.setText(tabs.get(i).getChild().get(0).getTitle());
            selectedId = tabs.get(i).getChild().get(0).getId();
            if (dialogItems != null && !dialogItems.isEmpty()) {
                chapterSelector.setVisibility(View.VISIBLE);
                chapterSelector.setText(dialogItems.get(0).getTitle());
                selectedId = dialogItems.get(0).getId();
            } else {
                chapterSelector.setVisibility(View.GONE);
            }
        } else {
            chapterSelector.setVisibility(View.GONE);
        }
    }

    private void onSelectorClick(View view) {
        showChapterDialog();
    }

    public final ArrayList<DialogMenuItem> buildDialogItems() {
        ArrayList<DialogMenuItem> alistItem = new ArrayList<DialogMenuItem>();
        for (ChildBeanX item : dialogItems) {
            // Dialog rows keep dialogItems' order, which onChapterPicked relies on to map the
            // clicked index back to an item.
            alistItem.add(new DialogMenuItem(item.getTitle(), 0));
        }
        return alistItem;
    }

    public final void onChapterPicked(NormalListDialog alertDialogNormalListDialog, AdapterView<?> adapterView, View view, int i, long l) {
        alertDialogNormalListDialog.dismiss();
        // Index i refers to the same position in dialogItems because buildDialogItems preserves
        // order.
        selectedId = dialogItems.get(i).getId();
        chapterSelector.setText(dialogItems.get(i).getTitle());
        requestTree();
    }

    public final void showChapterDialog() {
        // With no activity there are no theme colours to resolve, so no dialog is shown.
        if (null == getActivity()) return;
        NormalListDialog alertDialogNormalListDialog = new NormalListDialog(activity, buildDialogItems());
        alertDialogNormalListDialog.title("请选择").titleTextSize_SP(18)
                .titleBgColor(
                        ContextCompat.getColor(getActivity(), R.color.base_blue))
                .itemPressColor(
                        ContextCompat.getColor(getActivity(), R.color.gray_3))
                .itemTextColor(
                        ContextCompat.getColor(getActivity(), R.color.dark))
                .itemTextSize(15).cornerRadius(5)
                .layoutAnimation(null)
                .widthScale(0.8f)
                .showAnim(null)
                .dismissAnim(null)
                .show();
        // The click listener is attached after show() and sends the picked chapter to
        // onChapterPicked, which dismisses the dialog and refetches the tree.
        alertDialogNormalListDialog.setOnOperItemClickL((adapterView, view, i, l) -> onChapterPicked(alertDialogNormalListDialog, adapterView, view, i, l));
    }
}
