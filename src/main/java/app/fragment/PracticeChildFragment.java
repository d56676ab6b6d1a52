/*
 * Shows one practice tab's knowledge tree. The arguments carry the JSON list of tabs and this
 * tab's position. updateTree picks the tab's first child, or its first grandchild when one exists,
 * as selectedId and fills the titles. loadKnowTree posts that id, and KnowTreeCallback later fills
 * tabList and treeAdapter on the UI thread. onResume and each NetEvent repeat the request while no
 * tree has arrived. Tapping the subtitle lists the grandchildren to switch selectedId and reload,
 * and a StringPair event shows a VIP prompt.
 */
package app.fragment;

import androidx.core.content.ContextCompat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PracticeTabAdapter;
import app.dialog.ImageChoiceDialog;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.widget.NormalListDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.base.StringPair;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.ChildBeanX;
import com.fenvorix.spk.model.PracticeTabModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PracticeChildFragment extends BaseFragment {

    /**
     * Tabs parsed from the PARAM_DATA argument; position indexes into this list.
     */
    public List<PracticeTabModel> practiceTabs = new ArrayList<>();
    /**
     * Tree last delivered by KnowTreeCallback. While it is null or empty, onResume and onNet
     * request it again.
     */
    public List<PracticeTabModel> tabList = new ArrayList<>();
    /**
     * Grandchildren of the selected tab, flattened in order. Dialog item positions map directly
     * onto this list.
     */
    public List<ChildBeanX> childList = new ArrayList<ChildBeanX>();
    /**
     * The tab's direct children, filled only when the tab's getIsNnext() is 0.
     */
    public List<ChildBeanX> childListAll = new ArrayList<ChildBeanX>();
    public String paramData;
    public PracticeTabAdapter treeAdapter;
    public RecyclerView treeRecycler;
    public TextView mainTitleView;
    public TextView subTitleView;
    /**
     * Id posted to the knowledge-tree endpoint; while it is null, loadKnowTree sends nothing.
     */
    public String selectedId;
    public int position;
    /**
     * Prompt built once by onPracticeLocked, reused for later events and cancelled in
     * onDestroyView.
     */
    public ImageChoiceDialog loadingDialog;

    public PracticeChildFragment() {
        // Required empty public constructor
    }


    /**
     * paramData is a JSON array of PracticeTabModel, and position selects this fragment's tab
     * within it.
     */
    public static PracticeChildFragment newInstance(String title,int position,String paramData) {
        PracticeChildFragment fragment = new PracticeChildFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_ID", title);
        args.putString("PARAM_DATA", paramData);
        args.putInt("PARAM_POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onBeforeViewCreated() {

        // When paramData is empty, practiceTabs keeps its current value. updateTree also calls
        // this method to rebuild the list after onDestroyView has nulled it.
        if (getArguments() != null) {
            paramData = getArguments().getString("PARAM_DATA");
            position = getArguments().getInt("PARAM_POSITION", 0);
        }
        if (!TextUtils.isEmpty(paramData)) {
            practiceTabs = new Gson().fromJson(paramData, new TypeToken<List<PracticeTabModel>>() {
            }.getType());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_practice_child;
    }


    /**
     * Posts selectedId as the form field "id" through the client from ApiClients. The call is
     * asynchronous, and its result arrives in KnowTreeCallback.
     */
    private void loadKnowTree() {
        if (selectedId == null) {
            return;
        }
        OkHttpClient okHttpClient = ApiClients.getPlainClient();
        FormBody requestBody = new FormBody.Builder()
              .add("id", selectedId)
              .build();
        Request request = new Request.Builder()
              .url(ApiClients.serverUrl("http://api.practice-service.example/appManage/app/exam/u/exKnowTree"))
              .post(requestBody)
              .build();
        okHttpClient.newCall(request).enqueue(new KnowTreeCallback(this));
    }

    /**
     * Example: a tab with getIsNnext() 0 and children A(a1, a2) and B(b1) gives childList [a1, a2,
     * b1] and childListAll [A, B]. The main title becomes A, the subtitle a1, and selectedId a1's
     * id. With any other getIsNnext() value, childList stays empty, the subtitle is hidden, and
     * selectedId is A's id. With no children, the titles and selectedId are left as they were.
     */
    public final void updateTree(int position) {
        if (practiceTabs == null) {
            onBeforeViewCreated();
        }
        // onDestroyView nulls these lists, so they are recreated before use when a new view is
        // built.
        if (childList == null) {
            childList = new ArrayList<ChildBeanX>();
        }
        if (childListAll == null) {
            childListAll = new ArrayList<ChildBeanX>();
        }
        childList.clear();
        childListAll.clear();
        subTitleView.setText("");
        if (practiceTabs.get(position).getChild() == null || practiceTabs.get(position).getChild().isEmpty()) {
            subTitleView.setVisibility(View.GONE);
        } else {
            if (practiceTabs.get(position).getIsNnext() == 0) {
                if (!practiceTabs.get(position).getChild().isEmpty()) {
                    for (int i = 0; i < practiceTabs.get(position).getChild().size(); i++) {
                        if (practiceTabs.get(position).getChild().get(i).getChild() != null) {
                            childList.addAll(practiceTabs.get(position).getChild().get(i).getChild());
                        }
                    }
                }
                childListAll.addAll(practiceTabs.get(position).getChild());
            }
            mainTitleView.setText(practiceTabs.get(position).getChild().get(0).getTitle());
            selectedId = practiceTabs.get(position).getChild().get(0).getId();
            if (childList != null && !childList.isEmpty()) {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(childList.get(0).getTitle());
                selectedId = childList.get(0).getId();
            } else {
                subTitleView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds one menu item per childList entry, in the same order, so a tapped dialog position is
     * also a childList index.
     */
    public final ArrayList<DialogMenuItem> buildDialogItems() {

        ArrayList<DialogMenuItem> dialogMenuItems = new ArrayList<>();

        DialogMenuItem dialogMenuItem;

        for (ChildBeanX book : childList) {
            dialogMenuItem = new DialogMenuItem(book.getTitle(), 0);
            dialogMenuItems.add(dialogMenuItem);
        }

        return dialogMenuItems;
    }

    /**
     * The adapter starts empty, and updateTree runs only after the title views are bound because
     * it writes to them. The tree request itself comes from onResume or onNet.
     */
    @Override
    public void loadData() {

        treeRecycler = rootView.findViewById(R.id.tree_recycler);
        mainTitleView = rootView.findViewById(R.id.main_title_tv);
        subTitleView = rootView.findViewById(R.id.sub_title_tv);
        treeAdapter = new PracticeTabAdapter(new ArrayList<>());
        treeRecycler.setLayoutManager(new LinearLayoutManager(activity));
        treeRecycler.setAdapter(treeAdapter);
        updateTree(position);
        subTitleView.setOnClickListener(this::onSubTitleClick);


    }

    private void onSubTitleClick(View v) {

        showSelectDialog();
    }

    public final void showSelectDialog() {
        // The dialog and its colors need an attached activity.
        if (getActivity() == null) {
            return;
        }
        final NormalListDialog dialog = new NormalListDialog(activity, buildDialogItems());

        dialog.title("请选择")
              .titleTextSize_SP(18)
              .titleBgColor(ContextCompat.getColor(getActivity(), R.color.color_28))
              .itemPressColor(ContextCompat.getColor(getActivity(), R.color.color_ED))
              .itemTextColor(ContextCompat.getColor(getActivity(), R.color.color_3F))
              .itemTextSize(15)
              .cornerRadius(5)
              .layoutAnimation(null)
              .widthScale(0.8f)
              .showAnim(null)
              .dismissAnim(null)
              .show();

        dialog.setOnOperItemClickL(
              (parent, view, position1, id) -> {
                  onDialogItemClick(dialog, parent, view, position1, id);
              });
    }

    /**
     * Takes the grandchild at the tapped position, shows its title, and reloads the tree for its
     * id.
     */
    public final void onDialogItemClick(NormalListDialog dialog, AdapterView<?> parent, View view, final int position, long id) {
        dialog.dismiss();
        selectedId = childList.get(position).getId();
        subTitleView.setText(childList.get(position).getTitle());
        loadKnowTree();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PracticeChildFragment");
        // Fetches only while no tree has arrived, so returning to the tab does not repeat a loaded
        // request.
        if (tabList == null || tabList.isEmpty()) {
            loadKnowTree();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PracticeChildFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears and nulls the lists. A later updateTree or onBeforeViewCreated rebuilds them, and
        // a null tabList makes onResume request the tree again.
        if (practiceTabs != null) {
            practiceTabs.clear();
            practiceTabs = null;
        }
        if (tabList != null) {
            tabList.clear();
            tabList = null;
        }
        if (childList != null) {
            childList.clear();
            childList = null;
        }
        if (childListAll != null) {
            childListAll.clear();
            childListAll = null;
        }
        treeAdapter = null;
        if(loadingDialog != null){
            loadingDialog.cancel();
            loadingDialog = null;
        }


    }

    /**
     * A practice row tapped with no trials left (SectionItemAdapter) asks for the VIP dialog. The
     * ViewPager keeps neighbouring tabs registered too, so only the tab on screen shows it. The
     * dialog is built once; choice 0 sends a logged-out user to login, a logged-in one to the VIP page.
     */
    @Subscribe
    public void onPracticeLocked(StringPair row) {
        if (!getUserVisibleHint() || getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ImageChoiceDialog(getContext(), R.style.popUpDialog,
                    new ImageChoiceDialog.ImageChoiceListener() {
                        @Override
                        public void onChoice(int index) {
                            if (index == 0) {
                                if (!isLogin()) {
                                    gotoLogin();
                                    return;
                                }
                                gotoVip();
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Dismissing rather than cancelling keeps the instance ready for the
                            // next event.
                            loadingDialog.dismiss();
                        }
                    });
            // Taps outside do not close the prompt; only its own choices do.
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    /**
     * Each NetEvent retries the tree load while none has arrived.
     */
    @Subscribe
    public void onNet(NetEvent event) {
        if (tabList == null || tabList.isEmpty()) {
            loadKnowTree();
        }
    }
}
