/*
 * Lets the user pick a grade, then a subject, then browse and filter its knowledge points, and
 * opens ZsdChapterActivity for the point that is tapped. loadData finds the views, builds both
 * adapters and the search box, then asks the presenter for the grade list. Each loaded callback
 * asks the presenter for the next level: by the grade's stage id, then by the subject's id. The
 * full knowledge-point list stays in allZsdList while zsdList holds what the adapter shows, so
 * typing filters locally without a request. A layout listener on the activity's content view
 * notices the soft keyboard closing and clears search focus, which collapses the box.
 */
package com.fenvorix.spk.ui.frag;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.model.xkw.XkwZsdInfo;
import com.fenvorix.spk.mvp.xkw_zsd.XkwZsdChosePresenter;
import com.fenvorix.spk.ui.aty.ZsdChapterActivity;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.BundleBuilder;
import com.fenvorix.spk.utils.ScreenUtils;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.CenterLayoutManager;
import com.fenvorix.spk.widget.KeyboardCloseEditText;

import java.util.ArrayList;
import java.util.List;

import contract.ZsdView;

import event.Subscribe;

public class ZsdFragment extends BaseMvpFragment<XkwZsdChosePresenter> implements ZsdView {
    public TextView subjectText;
    public RecyclerView xkRecycler;
    public RecyclerView zsdRecycler;
    public KeyboardCloseEditText searchEditText;
    public ImageView hintImage;

    public List<XkwNjInfo> njList;
    public BottomSheetDialog njDialog;
    public XkwNjInfo selectedNj;
    public List<XkwXkInfo> xkList;
    /**
     * Index into xkList of the highlighted subject; the adapter's convert compares each row
     * position to it.
     */
    public int selectedXkIndex = 0;
    public CommonAdapter<XkwXkInfo> xkAdapter;

    public List<XkwZsdInfo> zsdList;
    /**
     * Unfiltered knowledge points of the current subject, the source for every search. An error
     * clears it, and while it is null or empty, typing changes nothing.
     */
    public List<XkwZsdInfo> allZsdList;
    public CommonAdapter<XkwZsdInfo> zsdAdapter;

    public int searchWidth;
    /**
     * Width in dp of the search box when it has no focus.
     */
    public final int collapsedWidthDp = 90;
    /**
     * marginDp plus itemSizeDp, 55 dp, is the part of the screen width the focused search box
     * leaves free.
     */
    public final int marginDp = 15;
    public final int itemSizeDp = 40;
    /**
     * Last keyboard state seen by onGlobalLayout, so that focus is cleared only on an
     * open-to-closed change.
     */
    public boolean keyboardVisible = false;
    public View rootView2;
    /**
     * Held in a field so that onDestroyView can remove the same listener instance it added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = this::onGlobalLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zsd;
    }

    @Override
    public void loadData() {
        // 初始化控件
        subjectText = rootView.findViewById(R.id.subjectText);
        xkRecycler = rootView.findViewById(R.id.xkRecycler);
        zsdRecycler = rootView.findViewById(R.id.zsdRecycler);
        searchEditText = rootView.findViewById(R.id.searchEditText);
        hintImage = rootView.findViewById(R.id.noDataElement);
        // 初始化数据
        njList = new ArrayList<>();

        // 设置年级选择点击事件
        subjectText.setOnClickListener(this::showNjDialog);

        initXkAdapter();
        initZsdAdapter();
        // initSearch must run after the adapters exist, because its text watcher refills zsdList
        // and refreshes zsdAdapter.
        initSearch();

        if (getPresenter() != null) {
            getPresenter().getXkwNjList();
        }
    }

    @Override
    public XkwZsdChosePresenter createPresenter() {
        return new XkwZsdChosePresenter(this);
    }

    @Override
    public void onNjListLoaded(BaseModel<List<XkwNjInfo>> njInfos) {
        // Callbacks can arrive after onDestroyView has nulled the lists and views; the
        // NullPointerException catch logs instead of crashing.
        try {
            njList.clear();
            njList.addAll(njInfos.getData());
            // With no Nj entry there is nothing to select; tapping the grade asks again.
            if (njList.isEmpty()) return;
            // 更新年级选择器
            selectedNj = App.getSelectedNj();
            if (TextUtils.isEmpty(selectedNj.getId())) {
                selectedNj = njInfos.getData().get(0);
            } else {
                for (XkwNjInfo njInfo : njList) {
                    if (selectedNj.getStageId().equals(njInfo.getStageId())) {
                        selectedNj = njInfo;
                        break;
                    }
                }
            }
            subjectText.setText(selectedNj.getName());
            if (getPresenter() != null) {
                getPresenter().getKmLists(selectedNj.getStageId());
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onXkListLoaded(BaseModel<List<XkwXkInfo>> xkInfos) {
        try {
            xkList.clear();
            xkList.addAll(xkInfos.getData());
            // 选择第一个学科
            selectedXkIndex = 0;
            xkAdapter.notifyDataSetChanged();
            xkRecycler.smoothScrollToPosition(selectedXkIndex);
            // 加载该学科下子单元目录
            if (getPresenter() != null && !xkList.isEmpty()) {
                getPresenter().getKbLists(xkList.get(selectedXkIndex).getId());
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onZsdListLoaded(BaseModel<List<XkwZsdInfo>> zsdResult) {
        try {
            // Keeps the response list itself as the search source, while zsdList gets a copy of
            // its items to display.
            allZsdList = zsdResult.getData();
            zsdList.clear();
            zsdList.addAll(zsdResult.getData());
            zsdAdapter.notifyDataSetChanged();
            zsdRecycler.scrollToPosition(0);
            // A success hides the no-data image even if the list is empty; only the search watcher
            // and onZsdListError show it.
            hintImage.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onNoData(String message) {
    }

    @Override
    public void onZsdListError(String error) {
        try {
            if (allZsdList != null) allZsdList.clear();
            zsdList.clear();
            zsdAdapter.notifyDataSetChanged();
            hintImage.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onLoadError(String error) {
    }

    private void showNjDialog(View v) {
        // Until grades have loaded, a tap re-requests them instead of opening a dialog.
        if (njList == null || njList.isEmpty() || activity == null) {
            if (getPresenter() != null) {
                getPresenter().getXkwNjList();
            }
            return;
        }
        if (njDialog == null) {
            // The dialog is built once, with the grade id selected at that moment, and reused for
            // later taps.
            njDialog = DialogUtils.createNjDialog(activity, njList, selectedNj.getId(), this::onNjSelected);
        }
        njDialog.show();
    }

    public final void onNjSelected(XkwNjInfo njInfo) {
        // Clearing the search first stops the old filter from being applied to the next subject's
        // points.
        searchEditText.setText("");
        // 关闭年级选择
        njDialog.dismiss();

        // 更新选中项
        selectedNj = njInfo;
        // 更新年级选择器
        subjectText.setText(njInfo.getName());

        if (getPresenter() != null) {
            // Asks for the subjects of the new grade's stage; onXkListLoaded then resets the
            // subject highlight.
            getPresenter().getKmLists(selectedNj.getStageId());
        }
    }

    // 初始化学科适配器
    private void initXkAdapter() {
        if (getContext() == null) return;
        xkList = new ArrayList<>();
        xkAdapter = new CommonAdapter<XkwXkInfo>(getContext(), R.layout.item_xk, xkList) {
            @Override
            public void convert(ViewHolder holder, XkwXkInfo item, int position) {
                TextView textView = holder.getView(R.id.xkText);
                holder.setText(R.id.xkText, item.getName());
                if (selectedXkIndex == position) {
                    textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.blue));
                } else {
                    textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.txt_disable));
                }
            }
        };
        xkAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Rebinding every row moves the blue highlight from the old index to the tapped
                // one.
                selectedXkIndex = position;
                xkAdapter.notifyDataSetChanged();
                xkRecycler.smoothScrollToPosition(position);
                // The search text is reset before the new subject's points are requested.
                searchEditText.setText("");
                // 加载对应学科子单元
                if (getPresenter() != null) {
                    getPresenter().getKbLists(xkList.get(position).getId());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        CenterLayoutManager layoutManager = new CenterLayoutManager(getContext(), CenterLayoutManager.HORIZONTAL, false, true);
        xkRecycler.setLayoutManager(layoutManager);
        xkRecycler.setAdapter(xkAdapter);
    }

    // 初始化知识点适配器
    public final void initZsdAdapter() {
        if (getContext() == null) return;
        zsdList = new ArrayList<>();
        zsdAdapter = new CommonAdapter<XkwZsdInfo>(getContext(), R.layout.item_knowledge, zsdList) {
            @Override
            public void convert(ViewHolder holder, XkwZsdInfo item, int position) {
                if (ZsdFragment.this.getContext() == null) return;
                holder.setText(R.id.knowledgeText, item.getName());
            }
        };
        zsdAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (activity != null) {
                    // position indexes zsdList, the filtered list on screen, so the id and name
                    // passed on belong to the row that was tapped.
                    Bundle bundle = new BundleBuilder().put("kpointId", zsdList.get(position).getId()).put("kpointName", zsdList.get(position).getName()).build();
                    activity.openActivity(ZsdChapterActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        zsdRecycler.setAdapter(zsdAdapter);
    }

// 搜索实现
    public final void initSearch() {
        View clearButton = rootView.findViewById(R.id.clearButton);

        // 计算展开后的宽度（屏幕宽度 - 边距）
        searchWidth = ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(marginDp + itemSizeDp);
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(clearButton, v, hasFocus));
        // 点击清除按钮
        clearButton.setOnClickListener(this::onClearClick);

        // 手动关闭键盘监听
        searchEditText.setOnKeyboardCloseListener(this::onKeyboardClose);

        // 监听键盘显示/隐藏事件
        if (getActivity() != null) {
            // The listener goes on the activity's content view, which outlives this fragment's
            // view, so onDestroyView must remove it.
            rootView2 = getActivity().findViewById(android.R.id.content);
        }
        if (rootView2 != null) {
            rootView2.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }

        // 设置 EditText 的监听器，用于搜索功能
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (allZsdList == null || allZsdList.isEmpty()) return;

                // 更新 zsdList 数据
                zsdList.clear();
                // A name matches when it contains the typed text as a case-sensitive substring;
                // empty text restores the full list.
                if (s.length() > 0) {
                    for (XkwZsdInfo zsd : allZsdList) {
                        // 如果知识点名称包含搜索文本，则添加到列表中
                        if (zsd.getName().contains(s)) {
                            zsdList.add(zsd);
                        }
                    }
                } else {
                    zsdList.addAll(allZsdList);
                }

                // 更新 RecyclerView 显示
                zsdAdapter.notifyDataSetChanged();
                zsdRecycler.scrollToPosition(0);

                // The no-data image shows when nothing matches the text and hides again once
                // something does.
                if (zsdList.isEmpty()) {
                    hintImage.setVisibility(View.VISIBLE);
                } else {
                    hintImage.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void onSearchFocusChanged(View clearButton, View v, boolean hasFocus) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) searchEditText.getLayoutParams();
        if (hasFocus) {
            clearButton.setVisibility(View.VISIBLE);               // 显示清除按钮
            // The focused width is searchWidth; the unfocused width is 90 dp converted to pixels.
            params.width = searchWidth;                     // 展开宽度
        } else {
            clearButton.setVisibility(View.GONE);                  // 隐藏清除按钮
            params.width = DensityUtils.dpToPx(collapsedWidthDp);  // 收起宽度
        }
        searchEditText.setLayoutParams(params);
    }

    public final void onClearClick(View v) {
        // This only drops focus, which collapses the box, and hides the keyboard; the typed text
        // and the filter stay.
        searchEditText.clearFocus();
        hideKeyboard();
    }

    public final void onKeyboardClose() {
        searchEditText.clearFocus();
        hideKeyboard();
    }

    public final void hideKeyboard() {
        // Needs a non-null activity; it uses the window token of the search box.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    public final void onGlobalLayout() {
        Rect r = new Rect();
        rootView2.getWindowVisibleDisplayFrame(r);
        // Height lost at the bottom of the visible frame. Example: with a root 2000 px tall, a
        // frame bottom of 1200 gives 800, which is above 300 (15%), so the keyboard counts as
        // open; a bottom of 1950 gives 50, so it counts as closed.
        int heightDiff = rootView2.getRootView().getHeight() - r.bottom;
        boolean isOpen = heightDiff > rootView2.getRootView().getHeight() * 0.15;
        if (isOpen != keyboardVisible) {
            keyboardVisible = isOpen;
            // Only a close clears focus; an open leaves focus untouched.
            if (!isOpen) {
                searchEditText.clearFocus();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (njDialog != null) {
            // Cancelling and dropping the dialog keeps it from holding the old grade list once the
            // view is gone.
            njDialog.cancel();
            njDialog = null;
        }
        if (rootView2 != null) {
            rootView2.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            rootView2 = null;
        }
        subjectText = null;
        xkRecycler = null;
        zsdRecycler = null;
        if (njList != null) {
            njList.clear();
            njList = null;
        }
        if (xkList != null) {
            xkList.clear();
            xkList = null;
        }
        xkAdapter = null;
        if (zsdList != null) {
            zsdList.clear();
            zsdList = null;
        }
        zsdAdapter = null;
        selectedNj = null;
    }

    @Subscribe
    public void onEvent(XkwNjInfo selectedNj) {
        // The event is ignored when it says to skip this class. It is also ignored when it matches
        // the current id or no Nj list has loaded yet. this.selectedNj must be non-null once the
        // Nj list has loaded.
        if (selectedNj.shouldSkip(this.getClass().getSimpleName())) return;
        // The incoming object is swapped below for the loaded grade that shares its stage id; if
        // no grade matches, the incoming object itself is kept.
        if (njList.size() <= 0 || this.selectedNj.getId().equals(selectedNj.getId())) return;
        this.selectedNj = selectedNj;
        for (XkwNjInfo item : njList) {
            if (this.selectedNj.getStageId().equals(item.getStageId())) {
                this.selectedNj = item;
                break;
            }
        }
        subjectText.setText(this.selectedNj.getName());

        if (getPresenter() != null) {
            // As in onNjSelected, the subject list for the new stage is requested. The search text
            // is not cleared here.
            getPresenter().getKmLists(this.selectedNj.getStageId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page tracking is keyed by the full class name and paired with onPageStart in
        // onResume.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
}
