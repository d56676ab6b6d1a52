/*
 * Shows a filterable, paged list of exam papers and lets the user open or download one. initData
 * binds the views, wires click and refresh listeners, and applies optional launch extras (course,
 * paper type, grade) as starting filter values. It then asks the presenter for filter options and
 * page 1 of papers. The filter state (region, year, half year, subject, paper type, sort order,
 * page) lives in this activity's fields; loadPaperList receives only the page number, and the rest
 * is exposed through the PaperDownloadView getters of this activity, which the presenter is built
 * with. Results come back through onFiltersLoaded, onPaperListLoaded, onRegionsLoaded and the
 * error callbacks, and every filter change restarts at page 1 through reloadPapers.
 */
package com.fenvorix.spk.ui.aty;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.title.TitleBarView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.DataFiltersModel;
import com.fenvorix.spk.model.ExamPaperModel;
import com.fenvorix.spk.model.ExamPaperTypeModel;
import com.fenvorix.spk.model.ExamProvinceRegionModel;
import com.fenvorix.spk.model.ExamSubjectModel;
import com.fenvorix.spk.mvp.paperdownload.PaperDownloadPresenter;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.PaperDownloader;
import com.fenvorix.spk.widget.RequestResultStatusView;

import contract.PaperDownloadView;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PaperDownloadActivity extends BaseMvpActivity<PaperDownloadPresenter> implements PaperDownloadView {

    /**
     * View references bound in initData; nothing may touch them before that call.
     */
    public TextView regionTextView;
    public TextView yearTextView;
    public TextView subjectTextView;
    public ImageView filterIconView;
    public RecyclerView filterRecyclerView;
    public TextView countTextView;
    public TextView sortTextView;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView paperRecyclerView;
    public RequestResultStatusView statusView;

    public FilterAdapter filterAdapter;
    public PaperAdapter paperAdapter;

    /**
     * Subject choices for the option sheet, rebuilt by onFiltersLoaded with an empty-id "all
     * subjects" entry first; while the list is still empty, showOptionSheet returns without
     * showing anything.
     */
    public final List<OptionItem> subjectOptions = new ArrayList<>();
    /**
     * Paper-type chips; entry 0 always has an empty id meaning "all". FilterAdapter keeps its own
     * copy, so a change here only shows after filterAdapter.setData.
     */
    public final List<OptionItem> paperTypeOptions = new ArrayList<>();

    /**
     * Filter values for list requests; an empty string means that dimension is unfiltered, which
     * is why choosing an "all" option stores "" as the name.
     */
    public String provinceName = "";
    public String cityName = "";
    public String yearValue = "";
    /**
     * Set only by the year picker, to either the upper or the lower half marker; it stays empty
     * when the year comes from the gradeName extra.
     */
    public String halfYear = "";
    public String subjectId = "";
    public String subjectName = "";
    public String paperTypeId = "";
    public String paperTypeName = "";
    /**
     * Either "latest" or "download"; showSortMenu and onSortMenuItem treat any value other than
     * "download" as "latest".
     */
    public String sortOrder = "latest";
    /**
     * 1-based page of the paper list; reset to 1 by refresh and reloadPapers, incremented by
     * load-more, and stepped back by onLoadError when a load-more fails.
     */
    public int pageNumber = 1;
    /**
     * Values from the launch extras; the course and paper-type names are cleared in
     * onFiltersLoaded once their ids are resolved, so they apply only to the first filter
     * response.
     */
    public String initialCourseName = "";
    public String initialPaperTypeName = "";
    public String initialGradeName = "";

    /**
     * Raw province/region list from the filter response, null until onFiltersLoaded;
     * showProvincePicker derives the province column from it.
     */
    public List<ExamProvinceRegionModel> allProvinces;

    /**
     * The open region sheet, or null once it is dismissed; onRegionsLoaded and onRegionsFailed use
     * it to ignore responses that arrive after the sheet closed.
     */
    public BottomSheetDialog bottomSheetDialog;
    public CommonAdapter<ExamProvinceRegionModel> provinceAdapter;
    public CommonAdapter<ExamProvinceRegionModel> regionAdapter;
    /**
     * Backing lists handed by reference to the province and city adapters, so they are cleared and
     * refilled in place and followed by notifyDataSetChanged; assigning new lists would leave the
     * adapters showing stale data.
     */
    public final List<ExamProvinceRegionModel> provinces = new ArrayList<>();
    public final List<ExamProvinceRegionModel> regions = new ArrayList<>();
    /**
     * Selected rows in the province and city columns, -1 for none; the adapters compare these with
     * the bound position to pick the highlighted style.
     */
    public int selectedProvinceIndex = -1;
    public int selectedRegionIndex = -1;
    /**
     * Id of the province whose cities were last requested; a region response with another parent
     * id is dropped, so a slow reply for a province tapped earlier cannot replace the current city
     * list.
     */
    public String selectedProvinceId;
    /**
     * City name to reselect when the current province's cities arrive; set only when the sheet
     * reopens with a saved city, and consumed by the next accepted region response.
     */
    public String pendingRegionName;

    /**
     * Download helper kept for the activity's lifetime; its disposables are cleared in onDestroy.
     */
    public final PaperDownloader downloader = new PaperDownloader();

    public PaperDownloadActivity() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_paper_download;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        regionTextView = findViewById(R.id.tv_region_filter);
        yearTextView = findViewById(R.id.y_year);
        subjectTextView = findViewById(R.id.t_subject);
        filterIconView = findViewById(R.id.iv_filter);
        filterRecyclerView = findViewById(R.id.rv_filters);
        countTextView = findViewById(R.id.tv_count);
        sortTextView = findViewById(R.id.tv_sort_type);
        refreshLayout = findViewById(R.id.refresh_layout);
        paperRecyclerView = findViewById(R.id.rv_papers);
        statusView = findViewById(R.id.status_view);

        // Method references keep the View parameter, which most handlers ignore.
        regionTextView.setOnClickListener(this::onProvinceClick);
        yearTextView.setOnClickListener(this::showYearPicker);
        subjectTextView.setOnClickListener(this::onSubjectClick);
        filterIconView.setOnClickListener(this::onSearchClick);
        sortTextView.setOnClickListener(this::onSortClick);

        // The adapters must exist before the presenter is called below, because the filter and
        // list callbacks write straight into filterAdapter and paperAdapter.
        initFilterList();
        initPaperList();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        // Missing extras leave every initial value as "", so none of the blocks below apply.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initialCourseName = bundle.getString("courseName", "");
            initialPaperTypeName = bundle.getString("paperTypeName", "");
            initialGradeName = bundle.getString("gradeName", "");
        }
        // The grade extra is used as the year filter and shown on the year label; halfYear stays
        // empty until the user picks from the year picker.
        if (!TextUtils.isEmpty(initialGradeName)) {
            yearValue = initialGradeName;
            yearTextView.setText(yearValue);
        }
        // Only the name is known here; the matching subjectId is looked up later in
        // onFiltersLoaded against the loaded subject options.
        if (!TextUtils.isEmpty(initialCourseName)) {
            subjectName = initialCourseName;
            subjectTextView.setText(subjectName);
        }
        // The first list request already carries this name, while the highlighted chip still reads
        // paperTypeId, which onFiltersLoaded resolves from the same name.
        if (!TextUtils.isEmpty(initialPaperTypeName)) {
            paperTypeName = initialPaperTypeName;
        }

        // Filters and the first page are requested together; both response paths call hide so the
        // loading dialog is closed whichever returns.
        showLoading(getString(R.string.request_result));
        getPresenter().loadFilters();
        reloadPapers();
    }

    @Override
    public PaperDownloadPresenter createPresenter() {
        return new PaperDownloadPresenter(this);
    }

    @Override
    public void initListeners() {
        // Guarded because the inherited titleBar can be null.
        TitleBarView titleView = this.titleBar;
        if (titleView != null) {
            titleView.setTitleMainText(getString(R.string.data_title_download));
        }
    }

    /**
     * Seeds a single "all" chip so the row is not empty before filters arrive; onFiltersLoaded
     * clears the list and adds the same seed again before the server types.
     */
    public final void initFilterList() {
        paperTypeOptions.add(new OptionItem("", getString(R.string.all_situations)));
        filterAdapter = new FilterAdapter();
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterAdapter);
        filterAdapter.setData(paperTypeOptions);
        filterAdapter.setOnItemClickListener(this::onFilterSelected);
    }

    private void initPaperList() {
        paperAdapter = new PaperAdapter();
        paperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        paperRecyclerView.setAdapter(paperAdapter);
        paperAdapter.setOnItemClickListener(this::onPaperClick);
        paperAdapter.setOnDownloadListener(this::onPaperDownloadClick);
    }

    private void onProvinceClick(View view) {
        showProvincePicker();
    }

    private void showYearPicker(View view) {
        DialogUtils.showPairPicker(this, yearValue, (year, semester) -> {
            yearValue = year;
            // A null semester or one without the upper-half marker maps to the lower half, so
            // halfYear is always one of the two markers after a pick.
            halfYear = semester != null && semester.contains("上") ? "上" : "下";
            yearTextView.setText(year);
            reloadPapers();
        });
    }

    private void onSubjectClick(View view) {
        // The current subjectId preselects its option; with "" the "all subjects" entry at index 0
        // is preselected.
        showOptionSheet(getString(R.string.subject), subjectOptions, subjectId, item -> {
            subjectId = item.id;
            // Choosing the empty-id "all" entry clears subjectName so no subject filter is sent,
            // while the label shows the all-subjects text instead of "".
            subjectName = TextUtils.isEmpty(item.id) ? "" : item.name;
            subjectTextView.setText(TextUtils.isEmpty(item.id) ? getString(R.string.all_subjects) : item.name);
            reloadPapers();
        });
    }

    private void onSearchClick(View view) {
        launchActivity(SearchPaperActivity.class);
    }

    private void onSortClick(View view) {
        showSortMenu();
    }

    /**
     * Only the id is stored for the highlight; notifyDataSetChanged rebinds every chip because
     * each chip's selected style is computed from paperTypeId in onBindViewHolder, and the
     * position argument is unused.
     */
    public final void onFilterSelected(OptionItem item, int position) {
        paperTypeId = item.id;
        paperTypeName = TextUtils.isEmpty(item.id) ? "" : item.name;
        filterAdapter.notifyDataSetChanged();
        reloadPapers();
    }

    public final void onPaperClick(PaperItem item, int position) {
        openPaperDetail(item);
    }

    /**
     * Goes through the login and storage-permission checks rather than downloading directly.
     */
    public final void onPaperDownloadClick(PaperItem item, int position) {
        downloadPaperChecked(item.id, item.fileName, item.fileSizeMb);
    }

    /**
     * Pull-to-refresh skips showLoading; the refresh header is closed by finishRefresh in
     * onPaperListLoaded or onLoadError.
     */
    public final void onRefresh(RefreshLayout layout) {
        pageNumber = 1;
        getPresenter().loadPaperList(pageNumber);
    }

    /**
     * The page is advanced before the request; onLoadError moves it back if this load fails, and
     * onPaperListLoaded appends because refreshLayout.isLoading() is true during load-more.
     */
    public final void onLoadMore(RefreshLayout layout) {
        pageNumber++;
        getPresenter().loadPaperList(pageNumber);
    }

    /**
     * Used by every filter change and by the retry buttons; it starts again at page 1, and since
     * no load-more is running the response replaces the list instead of appending.
     */
    private void reloadPapers() {
        pageNumber = 1;
        showLoading(getString(R.string.request_result));
        getPresenter().loadPaperList(pageNumber);
    }

    public final void openPaperDetail(PaperItem item) {
        launchActivityWithBundle(PaperDetailActivity.class, PaperDetailActivity.buildArguments(item.id));
    }

    /**
     * fileSizeMb is a boxed Double and is converted to bytes by PaperDownloader.megabytesToBytes;
     * the outcome goes to a PaperDownloadCallback built with this activity.
     */
    public final void downloadPaperFile(String paperId, String fileName, Double fileSizeMb) {
        showLoading(getString(R.string.request_result));
        downloader.download(this, paperId, fileName, PaperDownloader.megabytesToBytes(fileSizeMb),
                new PaperDownloadCallback(this));
    }

    private void downloadPaperChecked(String paperId, String fileName, Double fileSizeMb) {
        // Without a login the user is sent to the login screen and the download is not queued;
        // otherwise the download starts from the requestStoragePermission callback.
        if (isLogin()) {
            requestStoragePermission(() -> downloadPaperFile(paperId, fileName, fileSizeMb));
        } else {
            gotoLogin();
        }
    }

    private void showProvincePicker() {
        // The province column is rebuilt from allProvinces on every opening, so it follows the
        // latest filter response.
        provinces.clear();
        if (allProvinces != null) {
            Set<String> provinceIds = new HashSet<>();
            for (ExamProvinceRegionModel province : allProvinces) {
                if (province == null || province.getName() == null) {
                    continue;
                }
                // Entries with a null level or level 1 count as provinces; a repeated getid is
                // dropped and the first one kept, so two level-1 rows with the same id give one
                // row.
                if (province.getLevel() == null || province.getLevel() == 1L) {
                    if (provinceIds.add(province.getid())) {
                        provinces.add(province);
                    }
                }
            }
        }
        // With no provinces, for example before onFiltersLoaded has run, only a toast is shown and
        // no sheet opens.
        if (provinces.isEmpty()) {
            showToast(getString(R.string.loading_failed));
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
        dialog.setContentView(R.layout.bottom_sheet_region);
        dialog.setCanceledOnTouchOutside(true);
        // Clearing the field on dismiss is what makes late region callbacks see the sheet as
        // closed.
        dialog.setOnDismissListener(dialogInterface -> bottomSheetDialog = null);
        bottomSheetDialog = dialog;

        RecyclerView provinceRecycler = dialog.findViewById(R.id.rv_province);
        RecyclerView regionRecycler = dialog.findViewById(R.id.rv_city);

        // Clears cities left from the previous opening before the city adapter binds the shared
        // list.
        regions.clear();
        provinceAdapter = new CommonAdapter<ExamProvinceRegionModel>(this, R.layout.item_province, provinces) {
            @Override
            public void convert(ViewHolder holder, ExamProvinceRegionModel item, int position) {
                TextView textView = holder.getView(R.id.tv_province_name);
                applyItemStyle(textView, item.getName(), position == selectedProvinceIndex, true);
            }
        };
        provinceAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tapping the already selected province does nothing, keeping its loaded cities
                // and chosen city instead of requesting them again.
                if (selectedProvinceIndex == position) {
                    return;
                }
                selectedProvinceIndex = position;
                provinceAdapter.notifyDataSetChanged();
                // A new province's cities start at the top instead of keeping the old scroll
                // offset.
                regionRecycler.scrollToPosition(0);
                loadRegions(provinces.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        provinceRecycler.setLayoutManager(new LinearLayoutManager(this));
        provinceRecycler.setAdapter(provinceAdapter);

        regionAdapter = new CommonAdapter<ExamProvinceRegionModel>(this, R.layout.item_city, regions) {
            @Override
            public void convert(ViewHolder holder, ExamProvinceRegionModel item, int position) {
                TextView textView = holder.getView(R.id.tv_province_name);
                applyItemStyle(textView, item.getName(), position == selectedRegionIndex, false);
            }
        };
        regionAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // A city tap only records the index; filters change only when Confirm runs
                // onRegionConfirm.
                selectedRegionIndex = position;
                regionAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        regionRecycler.setLayoutManager(new LinearLayoutManager(this));
        regionRecycler.setAdapter(regionAdapter);

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(view -> onRegionConfirm(dialog, view));
        dialog.show();

        // Opened fully expanded and made non-hideable so dragging cannot hide it; it closes
        // through Cancel, Confirm or a touch outside.
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
        }

        // Restores the saved province by name after the sheet is shown; if provinceName is
        // "Province B" at index 4, index 4 is selected and its cities are requested.
        selectedProvinceIndex = -1;
        for (int i = 0; i < provinces.size(); i++) {
            if (provinceName.equals(provinces.get(i).getName())) {
                selectedProvinceIndex = i;
                break;
            }
        }
        if (selectedProvinceIndex >= 0) {
            loadRegions(provinces.get(selectedProvinceIndex));
            // Must follow loadRegions, which resets pendingRegionName to null; the saved city is
            // then reselected in onRegionsLoaded by name.
            pendingRegionName = TextUtils.isEmpty(cityName) ? null : cityName;
        } else {
            // No saved province matched, so the city column starts empty with nothing selected.
            selectedRegionIndex = -1;
            regions.clear();
            if (regionAdapter != null) {
                regionAdapter.notifyDataSetChanged();
            }
        }
        // Rebinds the province column so the restored highlight shows.
        provinceAdapter.notifyDataSetChanged();
    }

    public final void onRegionConfirm(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        // Indices are bounds-checked against the current lists, so a stale index yields "" instead
        // of throwing.
        String newProvince = selectedProvinceIndex >= 0 && selectedProvinceIndex < provinces.size()
                ? provinces.get(selectedProvinceIndex).getName() : "";
        String newCity = selectedRegionIndex >= 0 && selectedRegionIndex < regions.size()
                ? regions.get(selectedRegionIndex).getName() : "";
        // With nothing selected in either column the previous region filter stays as it was and no
        // reload happens.
        if (TextUtils.isEmpty(newProvince) && TextUtils.isEmpty(newCity)) {
            return;
        }
        // A province with no city chosen stores cityName as "", widening the filter to the whole
        // province; the label prefers the city and falls back to the province.
        provinceName = newProvince;
        cityName = newCity;
        regionTextView.setText(!TextUtils.isEmpty(newCity) ? newCity : newProvince);
        reloadPapers();
    }

    /**
     * Resets the city selection and list before requesting, so the city column is never briefly
     * shown for the wrong province; the province id sent is the one onRegionsLoaded compares
     * against.
     */
    public final void loadRegions(ExamProvinceRegionModel province) {
        if (province == null) {
            return;
        }
        selectedProvinceId = province.getid();
        selectedRegionIndex = -1;
        pendingRegionName = null;
        regions.clear();
        if (regionAdapter != null) {
            regionAdapter.notifyDataSetChanged();
        }
        getPresenter().loadRegionList(selectedProvinceId);
    }

    /**
     * Sets every style attribute in every branch because row views are recycled; a selected
     * province is bold blue on white, a selected city is red on a drawable, and unselected rows of
     * both use a transparent background.
     */
    public final void applyItemStyle(TextView textView, String text, boolean selected, boolean province) {
        textView.setText(text);
        int colorTransparent = ContextCompat.getColor(this, android.R.color.transparent);
        if (province) {
            if (selected) {
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextColor(ContextCompat.getColor(this, R.color.blue1));
                textView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            } else {
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setTextColor(ContextCompat.getColor(this, R.color.gray10));
                textView.setBackgroundColor(colorTransparent);
            }
        } else if (selected) {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextColor(ContextCompat.getColor(this, R.color.red2));
            textView.setBackgroundResource(R.drawable.bg_bg_cccccc);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextColor(ContextCompat.getColor(this, R.color.gray99));
            textView.setBackgroundColor(colorTransparent);
        }
    }

    public final void scrollToSelectedPaperType() {
        // Looks for the chip matching a non-empty paperTypeId; "all" (index 0) or no match keeps
        // the row at its start, so no scroll is needed.
        int selectedIndex = -1;
        for (int i = 0; i < paperTypeOptions.size(); i++) {
            if (paperTypeOptions.get(i).id.equals(paperTypeId) && !TextUtils.isEmpty(paperTypeId)) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex <= 0) {
            return;
        }
        int position = selectedIndex;
        // Posted so the scroll runs after the chips from the preceding setData have been laid out.
        filterRecyclerView.post(() -> scrollFilterTo(position));
    }

    public final void scrollFilterTo(int position) {
        // The cast relies on the LinearLayoutManager set in initFilterList; the chip is placed 8dp
        // from the row's start edge.
        LinearLayoutManager layoutManager = (LinearLayoutManager) filterRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, DensityUtils.dpToPx(8f));
        }
    }

    /**
     * Opens a three-column grid sheet that changes nothing until Confirm, which dismisses the
     * sheet and passes the chosen item to the listener; an empty or null list opens nothing.
     */
    public final void showOptionSheet(String title, List<OptionItem> items, String selectedId, OnOptionSelectedListener listener) {
        if (items == null || items.isEmpty()) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
        dialog.setContentView(R.layout.dialog_option_select);
        TextView titleView = dialog.findViewById(R.id.tv_title);
        RecyclerView optionRecycler = dialog.findViewById(R.id.rv_options);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (dialog.findViewById(R.id.btn_close) != null) {
            dialog.findViewById(R.id.btn_close).setOnClickListener(view -> dialog.dismiss());
        }
        // A one-element array lets the adapter and listeners share a mutable selection; it
        // defaults to 0, so an unknown selectedId preselects the first entry, the "all" option in
        // both option lists.
        final int[] selectedPosition = {0};
        for (int i = 0; i < items.size(); i++) {
            // Every OptionItem id must be non-null, since equals is called on it.
            if (items.get(i).id.equals(selectedId)) {
                selectedPosition[0] = i;
                break;
            }
        }
        // The adapter reads the caller's list directly, so items must not change while the sheet
        // is open.
        CommonAdapter<OptionItem> adapter = new CommonAdapter<OptionItem>(this, R.layout.item_option, items) {
            @Override
            public void convert(ViewHolder holder, OptionItem item, int position) {
                TextView textView = holder.getView(R.id.tv_option_name);
                textView.setText(item.name);
                boolean isSelected = selectedPosition[0] == position;
                textView.setSelected(isSelected);
                if (isSelected) {
                    textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red1));
                    textView.setBackgroundResource(R.drawable.bg_option_text_selected);
                } else {
                    textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.gray99));
                    textView.setBackgroundResource(R.drawable.bg_option_text_frame);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Selection changes only inside this sheet; the caller's fields are untouched
                // until Confirm.
                selectedPosition[0] = position;
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        optionRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Each call builds a new dialog and RecyclerView, so the decoration is added once per
        // sheet and does not stack.
        optionRecycler.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(16f), true));
        optionRecycler.setAdapter(adapter);
        if (dialog.findViewById(R.id.btn_confirm) != null) {
            dialog.findViewById(R.id.btn_confirm).setOnClickListener(view -> {
                // The item is read before dismiss, and the listener then runs with the sheet
                // already closed.
                OptionItem selected = items.get(selectedPosition[0]);
                dialog.dismiss();
                listener.onOptionSelected(selected);
            });
        }
        dialog.show();
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        if (behavior != null) {
            // Peek height is three quarters of the screen, for example 1500 px on a 2000 px
            // display, and the sheet opens expanded and cannot be dragged away.
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.75f);
            behavior.setPeekHeight(height);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
        }
    }

    public final void showSortMenu() {
        PopupMenu popupMenu = new PopupMenu(this, sortTextView);
        Menu menu = popupMenu.getMenu();
        // Item ids 0 and 1 are the ones onSortMenuItem maps back to a sort order; the exclusive
        // checkable group shows one check, chosen from sortOrder.
        menu.add(0, 0, 0, getString(R.string.sort_latest)).setChecked(!"download".equals(sortOrder));
        menu.add(0, 1, 1, getString(R.string.sort_downloads)).setChecked("download".equals(sortOrder));
        menu.setGroupCheckable(0, true, true);
        popupMenu.setOnMenuItemClickListener(this::onSortMenuItem);
        popupMenu.show();
    }

    public final boolean onSortMenuItem(MenuItem item) {
        // Id 1 selects "download", any other id "latest"; the label copies the menu title, and
        // returning true marks the click as handled.
        sortOrder = item.getItemId() == 1 ? "download" : "latest";
        sortTextView.setText(item.getTitle());
        reloadPapers();
        return true;
    }

    /**
     * PaperDownloadView getters that return the current filter fields as they are, "" meaning
     * unset.
     */
    @Override
    public String getProvinceName() {
        return provinceName;
    }

    @Override
    public String getCityName() {
        return cityName;
    }

    @Override
    public String getYear() {
        return yearValue;
    }

    @Override
    public String getHalfYear() {
        return halfYear;
    }

    @Override
    public String getPaperTypeName() {
        return paperTypeName;
    }

    @Override
    public String getSubjectName() {
        return subjectName;
    }

    @Override
    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * These getters return fixed empty strings; this screen never supplies a keyword, tag, source
     * or hint.
     */
    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    public String getFilterTag() {
        return "";
    }

    @Override
    public String getSearchKeyword() {
        return "";
    }

    @Override
    public String getPaperSource() {
        return "";
    }

    @Override
    public String getSearchHint() {
        return "";
    }

    @Override
    public void onFiltersLoaded(BaseModel<DataFiltersModel> response) {
        // Closes the loading dialog opened in initData even when the data below is null.
        hide(-1, "");
        DataFiltersModel filtersData = response.getData();
        if (filtersData == null) {
            return;
        }
        // Kept raw; province filtering and de-duplication happen each time the picker opens.
        allProvinces = filtersData.getProvinceList();

        subjectOptions.clear();
        // The empty-id "all subjects" entry is always first, which is what showOptionSheet falls
        // back to when subjectId is "" or unknown.
        subjectOptions.add(new OptionItem("", getString(R.string.all_subjects)));
        if (filtersData.getSubjectList() != null) {
            for (ExamSubjectModel subject : filtersData.getSubjectList()) {
                if (subject == null) {
                    continue;
                }
                subjectOptions.add(new OptionItem(subject.getid(), subject.getSubject()));
            }
        }
        // Resolves the launch course name to an id by exact display-name match, first match wins;
        // clearing the name afterwards stops a later filter response from overriding the user's
        // choice.
        if (!TextUtils.isEmpty(initialCourseName)) {
            for (OptionItem item : subjectOptions) {
                if (initialCourseName.equals(item.name)) {
                    subjectId = item.id;
                    break;
                }
            }
            initialCourseName = "";
        }

        paperTypeOptions.clear();
        paperTypeOptions.add(new OptionItem("", getString(R.string.all_situations)));
        if (filtersData.getPaperTypeList() != null) {
            for (ExamPaperTypeModel paperType : filtersData.getPaperTypeList()) {
                if (paperType == null) {
                    continue;
                }
                paperTypeOptions.add(new OptionItem(paperType.getid(), paperType.getPaperType()));
            }
        }
        // Cleared here so that a launch paper-type name with no matching option leaves the "all"
        // chip highlighted.
        paperTypeId = "";
        if (!TextUtils.isEmpty(initialPaperTypeName)) {
            for (OptionItem item : paperTypeOptions) {
                if (initialPaperTypeName.equals(item.name)) {
                    paperTypeId = item.id;
                    break;
                }
            }
            initialPaperTypeName = "";
        }
        // Copies the rebuilt options into the chip row, then scrolls to the resolved chip if it is
        // not the first.
        filterAdapter.setData(paperTypeOptions);
        scrollToSelectedPaperType();
    }

    @Override
    public void onRegionsLoaded(String parentId, List<ExamProvinceRegionModel> regionList) {
        // Drops stale responses: sheet closed, no parent id, or a parent different from
        // selectedProvinceId; after tapping A then B, a late reply for A fails the id check and is
        // ignored.
        if (bottomSheetDialog == null || !bottomSheetDialog.isShowing()
                || TextUtils.isEmpty(parentId) || !parentId.equals(selectedProvinceId)) {
            return;
        }
        regions.clear();
        if (regionList != null) {
            regions.addAll(regionList);
        }
        // The saved city is matched by name against the new list; with no match the index stays
        // -1, and the pending name is cleared either way.
        if (pendingRegionName != null) {
            for (int i = 0; i < regions.size(); i++) {
                if (pendingRegionName.equals(regions.get(i).getName())) {
                    selectedRegionIndex = i;
                    break;
                }
            }
            pendingRegionName = null;
        }
        if (regionAdapter != null) {
            regionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegionsFailed(String message) {
        // The city list is cleared only while the sheet is open; the message is toasted whenever
        // it is non-empty.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            regions.clear();
            if (regionAdapter != null) {
                regionAdapter.notifyDataSetChanged();
            }
        }
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    @Override
    public void onPaperListLoaded(BaseModel<BasePage<ExamPaperModel>> response) {
        // The status view is hidden on each successful response so a previous empty or error state
        // disappears.
        hide(-1, "");
        statusView.setVisibility(View.GONE);
        if (response == null || response.getData() == null) {
            return;
        }
        BasePage<ExamPaperModel> page = response.getData();
        List<PaperItem> items = new ArrayList<>();
        if (page.getList() != null) {
            for (ExamPaperModel paper : page.getList()) {
                // Null entries are skipped, so a page may show fewer rows than it returned.
                if (paper == null) {
                    continue;
                }
                // A missing download count shows as 0; intValue narrows the Long to int.
                Long downloadCount = paper.getDownloadCount();
                PaperItem item = new PaperItem(
                        paper.getid(),
                        paper.getFileName(),
                        buildPaperInfo(paper),
                        downloadCount == null ? 0 : downloadCount.intValue(),
                        paper.getSubject(),
                        paper.getProvince(),
                        paper.getGrade(),
                        paper.getPaperType(),
                        paper.getOnlineUrl()
                );
                // Set after construction because the PaperItem constructor has no size parameter;
                // it may remain null.
                item.fileSizeMb = paper.getFileSizeMb();
                items.add(item);
            }
        }
        // The count label shows the page's total count from the server, not the number of rows
        // loaded.
        countTextView.setText(getString(R.string.count_2, page.getCount()));
        // isLoading() is true only during load-more, so those results are appended; refresh and
        // reloadPapers results replace the list.
        if (refreshLayout.isLoading()) {
            paperAdapter.appendData(items);
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishRefresh();
            paperAdapter.setData(items);
        }
    }

    @Override
    public void onLoadError(String error) {
        hide(-1, "");
        // A failed load-more keeps the rows already shown and steps the page back, never below 1;
        // if page 3 fails, pageNumber becomes 2 so the next pull asks for 3 again.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
            pageNumber = pageNumber > 1 ? pageNumber - 1 : 1;
            return;
        }
        // A failed first page empties the list, sets the count to 0 and shows the status view.
        refreshLayout.finishRefresh();
        statusView.setVisibility(View.VISIBLE);
        paperAdapter.setData(new ArrayList<>());
        countTextView.setText(getString(R.string.count_2, 0));
        // The data-empty and no-network marker strings get retry buttons that call reloadPapers;
        // any other error text is shown with an error icon and no retry.
        if ("com.fenvorix.spk.DATA_EMPTY".equals(error)) {
            statusView.showEmptyWithRetry(this::reloadPapers).setVisibility(View.VISIBLE);
        } else if ("com.fenvorix.spk.NO_NET".equals(error)) {
            statusView.showErrorWithRetry(this::reloadPapers).setVisibility(View.VISIBLE);
        } else {
            statusView.showStatusText(R.drawable.ic_request_error, error).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showErrorMessage(String error) {
        // Only a toast; the list and status view are left unchanged.
        hide(-1, "");
        showToast(error);
    }

    /**
     * Joins the non-empty fields in a fixed order with " · "; province "P", empty grade, subject
     * "S" and type "T" give "P · S · T", and all empty gives "".
     */
    public final String buildPaperInfo(ExamPaperModel paper) {
        List<String> parts = new ArrayList<>();
        addIfNotEmpty(parts, paper.getProvince());
        addIfNotEmpty(parts, paper.getGrade());
        addIfNotEmpty(parts, paper.getSubject());
        addIfNotEmpty(parts, paper.getPaperType());
        return TextUtils.join(" · ", parts);
    }

    private void addIfNotEmpty(List<String> parts, String value) {
        if (!TextUtils.isEmpty(value)) {
            parts.add(value);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before the superclass teardown so download work stops with the screen.
        downloader.clearDisposables();
        super.onDestroy();
    }

    /**
     * One choice in the chip row or option sheet; an empty id marks the "all" entry, and the id
     * must never be null because several comparisons call equals on it.
     */
    public static class OptionItem {
        public String id;
        public String name;

        public OptionItem(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Receives the item confirmed in showOptionSheet.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(OptionItem item);
    }

    /**
     * Receives a chip tap with the chip's position at tap time.
     */
    public interface OnFilterClickListener {
        void onFilterClick(OptionItem item, int position);
    }

    /**
     * Shared by row taps and download taps on a paper row.
     */
    public interface OnPaperActionListener {
        void onPaperAction(PaperItem item, int position);
    }

    /**
     * Display row flattened from ExamPaperModel by onPaperListLoaded; fileSizeMb is assigned after
     * construction and may be null.
     */
    public static class PaperItem {
        public String id;
        public String fileName;
        public String info;
        public int downloadCount;
        public String subject;
        public String province;
        public String grade;
        public String paperType;
        public String onlineUrl;
        public Double fileSizeMb;

        public PaperItem(String id, String fileName, String info, int downloadCount,
                         String subject, String province, String grade,
                         String paperType, String onlineUrl) {
            this.id = id;
            this.fileName = fileName;
            this.info = info;
            this.downloadCount = downloadCount;
            this.subject = subject;
            this.province = province;
            this.grade = grade;
            this.paperType = paperType;
            this.onlineUrl = onlineUrl;
        }
    }

    /**
     * Inner class so each chip can read the activity's paperTypeId when bound; it holds its own
     * copy of the options made by setData.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        public final List<OptionItem> items = new ArrayList<>();
        public OnFilterClickListener clickListener;

        public void setData(List<OptionItem> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
            OptionItem item = items.get(position);
            // The chip whose id equals paperTypeId is highlighted, so the "all" chip is
            // highlighted while paperTypeId is "".
            boolean selected = item.id.equals(getSelectedPaperTypeId(PaperDownloadActivity.this));
            holder.textView.setText(item.name);
            holder.textView.setBackgroundResource(selected ? R.drawable.bg_tabl_blura : R.drawable.bg_tabl_blur);
            holder.textView.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.text_normal));
            holder.itemView.setOnClickListener(view -> {
                // The position is read at tap time instead of captured at bind time, and taps
                // during a layout change, when it is NO_POSITION, are ignored.
                int currentPosition = holder.getBindingAdapterPosition();
                if (clickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                    clickListener.onFilterClick(items.get(currentPosition), currentPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setOnItemClickListener(OnFilterClickListener listener) {
            clickListener = listener;
        }

        public class FilterViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public FilterViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_tag);
            }
        }
    }

    /**
     * Static helper reading paperTypeId from the given activity.
     */
    private static String getSelectedPaperTypeId(PaperDownloadActivity activity) {
        return activity.paperTypeId;
    }

    /**
     * Paper rows with an icon, title, info line and download count; row and download-button taps
     * go to separate listeners.
     */
    public class PaperAdapter extends RecyclerView.Adapter<PaperAdapter.PaperViewHolder> {

        public final List<PaperItem> papers = new ArrayList<>();
        public OnPaperActionListener itemClickListener;
        public OnPaperActionListener downloadListener;

        /**
         * subjectNames and subjectIcons are parallel arrays of 14 entries each, pairing name i
         * with icon i; adding a subject needs an entry in both at the same index.
         */
        public final List<String> subjectNames = Arrays.asList(
                "道德与法治", "数学", "语文", "英语", "物理", "化学", "历史", "地理",
                "政治", "生物", "科学", "信息技术", "音乐", "美术"
        );
        public final int[] subjectIcons = {
                R.drawable.icon_subject_daode, R.drawable.icon_subject_shuxue, R.drawable.icon_subject_yuwen,
                R.drawable.icon_subject_english, R.drawable.icon_subject_wuli, R.drawable.icon_subject_huaxue,
                R.drawable.icon_subject_lishi, R.drawable.icon_subject_dili, R.drawable.icon_subject_zhengzhi,
                R.drawable.icon_subject_shengwu, R.drawable.icon_subject_kexue, R.drawable.icon_subject_xinxi,
                R.drawable.icon_subject_music, R.drawable.icon_subject_meishu
        };

        /**
         * Unlike FilterAdapter.setData there is no null check, so callers must pass a list,
         * possibly empty.
         */
        public void setData(List<PaperItem> list) {
            papers.clear();
            papers.addAll(list);
            notifyDataSetChanged();
        }

        public void appendData(List<PaperItem> list) {
            papers.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paper, parent, false);
            return new PaperViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PaperViewHolder holder, int position) {
            PaperItem item = papers.get(position);
            holder.titleView.setText(item.fileName);
            holder.subtitleView.setText(item.info);
            holder.countView.setText(PaperDownloadActivity.this.getString(R.string.count, item.downloadCount));
            // Chooses the icon from the subject text at bind time.
            holder.iconView.setImageResource(getSubjectIcon(item.subject));
            // The handlers capture the item bound here; the position passed may be NO_POSITION
            // during a change, and the activity's handlers ignore it.
            holder.itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onPaperAction(item, holder.getBindingAdapterPosition());
                }
            });
            holder.downloadButton.setOnClickListener(view -> {
                if (downloadListener != null) {
                    downloadListener.onPaperAction(item, holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return papers.size();
        }

        public void setOnItemClickListener(OnPaperActionListener listener) {
            itemClickListener = listener;
        }

        public void setOnDownloadListener(OnPaperActionListener listener) {
            downloadListener = listener;
        }

        /**
         * Substring match in list order, so the first listed name contained in the subject wins; a
         * subject containing "数学" gets the second icon, and an empty or unmatched subject gets
         * ic_add_image.
         */
        private int getSubjectIcon(String subject) {
            if (!TextUtils.isEmpty(subject)) {
                for (int i = 0; i < subjectNames.size(); i++) {
                    if (subject.contains(subjectNames.get(i))) {
                        return subjectIcons[i];
                    }
                }
            }
            return R.drawable.ic_add_image;
        }

        public class PaperViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public TextView subtitleView;
            public TextView countView;
            public ImageView downloadButton;

            /**
             * Looks up the row's child views once so onBindViewHolder can reuse them for each
             * bound paper.
             */
            public PaperViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.img_iocn);
                titleView = itemView.findViewById(R.id.tv_title);
                subtitleView = itemView.findViewById(R.id.tv_people);
                countView = itemView.findViewById(R.id.tv_num);
                downloadButton = itemView.findViewById(R.id.frame_download);
            }
        }
    }
}
