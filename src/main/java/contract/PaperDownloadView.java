/*
 * The exam paper download list contract. The getter methods supply the current filter values from
 * the screen, and the callbacks deliver filter options, regions under a parent, a page of papers,
 * or errors.
 */
package contract;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.DataFiltersModel;
import com.fenvorix.spk.model.ExamPaperModel;
import com.fenvorix.spk.model.ExamProvinceRegionModel;

import java.util.List;

/**
 * 试卷下载列表：筛选条件由页面提供，结果回调给页面。
 */
public interface PaperDownloadView extends BaseView {

    String getProvinceName();

    String getCityName();

    String getYear();

    String getHalfYear();

    String getPaperTypeName();

    String getSubjectName();

    String getSortOrder();

    String getDefaultValue();

    String getFilterTag();

    String getSearchKeyword();

    String getPaperSource();

    String getSearchHint();

    void onFiltersLoaded(BaseModel<DataFiltersModel> response);

    /**
     * parentId is passed back with the list so the screen knows which level of the region tree the
     * result belongs to.
     */
    void onRegionsLoaded(String parentId, List<ExamProvinceRegionModel> regionList);

    void onRegionsFailed(String message);

    void onPaperListLoaded(BaseModel<BasePage<ExamPaperModel>> response);

    void onLoadError(String error);

    void showErrorMessage(String error);
}
