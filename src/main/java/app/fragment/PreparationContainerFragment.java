/*
 * Hosts the preparation list for one stage id. After the view loads, it moves the child container
 * below the status bar plus 48 dp. It then uses the stage id saved by XkwGradeMatcher, or, when
 * none is saved, matches the app's current grade and saved subject name asynchronously to get one.
 * Either way the stage id goes to addPreparationFragment, which replaces the child list fragment.
 */
package app.fragment;

import app.homebook.GradesPopup;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import mirobex.GradeMatcher;
import mirobex.XkwGradeMatcher;

import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.StatusBarUtils;

public class PreparationContainerFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preparation_container;
    }

    @Override
    public void loadData() {
        super.loadData();
        adjustTopMargin();
        loadPreparation();
    }

    public final void adjustTopMargin() {
        // Returns when there is no view or context, because the margin calculation needs both.
        if (rootView == null || getContext() == null) return;
        View contentView = rootView.findViewById(R.id.preparation_fragment_container);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The top margin is the status bar height plus 48 dp converted to pixels.
        params.topMargin = StatusBarUtils.getStatusBarHeightFromInternal(getContext()) + DensityUtils.dpToPx(48.0f);
        rootView.findViewById(R.id.preparation_fragment_container).setLayoutParams(params);
    }

    private void loadPreparation() {
        String cachedStageId = XkwGradeMatcher.getSavedStageId();
        // A saved stage id skips the grade match and its network call.
        if (!TextUtils.isEmpty(cachedStageId)) {
            addPreparationFragment(cachedStageId);
        } else {
            loadPreparationFromGrade();
        }
    }

    private void loadPreparationFromGrade() {
        GradesModel grade = App.getGradesModel();
        String subjectName = XkwGradeMatcher.getSavedSubjectName();
        // Matching needs a grade name; without it, a toast is shown and no list is added. An empty
        // subject name makes the matcher pick 语文 or the first subject.
        if (grade == null || TextUtils.isEmpty(grade.getName())) {
            showToast3(R.string.data_net_failed);
            return;
        }
        String gradeCode = GradesPopup.resolveLabel(grade);
        // String.valueOf followed by replace removes any literal "null" text from the grade name
        // before it is matched.
        String gradeName = String.valueOf(grade.getName()).replace("null", "");

        XkwGradeMatcher.getInstance().saveAndMatch(gradeCode, gradeName, subjectName, new GradeMatcher.Callback2() {
            @Override
            public void onSuccess(GradeMatcher.MatchResult matchResult) {
                // The matched stage becomes the xdId argument of the new list fragment.
                addPreparationFragment(matchResult.stage);
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast3(R.string.get_stage_info_failed);
            }
        });
    }

    public final void addPreparationFragment(String stageId) {
        // Does nothing after detach, before the view exists, or once state is saved. Because an
        // async match callback can arrive after any of these, commitAllowingStateLoss is then used
        // for the replace.
        if (!isAdded() || rootView == null || getChildFragmentManager().isStateSaved()) return;
        PreparationListFragment fragment = PreparationListFragment.newInstance(stageId);
        getChildFragmentManager().beginTransaction().replace(R.id.preparation_fragment_container, fragment).commitAllowingStateLoss();
    }

    public final void showToast3(int resId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume, so each visible period is reported
        // once under the same page name.
        MobclickAgent.onPageEnd("PreparationFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PreparationFragment");
    }
}
