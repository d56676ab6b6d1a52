/*
 * Shows the course service's grades in a three-column grid and makes the tapped one the current
 * grade. initData builds the adapter over the grades list and asks the presenter for grades;
 * getCriteriaListSuccess then replaces the list contents and refreshes the grid. A tap stores the
 * grade, reloads the app's grade, renews the grade matches, posts the grade on EventBus and closes
 * the screen.
 */
package com.fenvorix.spk.gankao.page.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.gankao.mvp.criteria.CriteriaPresenter;
import com.fenvorix.spk.gankao.mvp.criteria.CriteriaView;
import com.fenvorix.spk.utils.PrefsUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.homebook.GradesPopup;
import app.jalvilio.match.JalvilioMatchPresenter;
import mirobex.XkwGradeMatcher;

/**
 * Grade choice of the home tab: the grades of the course service; the picked one is stored and posted
 * (Home1Fragment reloads its subjects) and matched again for micro-lessons, knowledge points and preparation.
 */
public class CriteriaChoseActivity extends BaseMvpActivity<CriteriaPresenter> implements CriteriaView {

    /**
     * The adapter's backing list; it is refilled in place, so the adapter keeps holding the same
     * list object.
     */
    public final List<GradesModel> grades = new ArrayList<>();
    public CommonAdapter<GradesModel> adapter;

    @Override
    public CriteriaPresenter createPresenter() {
        return new CriteriaPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_criteria_chose;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setTitleMainText(getString(R.string.criteria_chose_title));
        GradesModel current = App.getGradesModel();
        RecyclerView gradeList = findViewById(R.id.rv_grades);
        gradeList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CommonAdapter<GradesModel>(this, R.layout.item_criteria_grade, grades) {
            @Override
            public void convert(ViewHolder holder, GradesModel grade, int position) {
                TextView name = holder.getView(R.id.tv_grade);
                name.setText(grade.getName());
                // Highlights the row whose id equals the current grade's id, which is read once
                // when the screen opens; with no current grade, no row is selected.
                name.setSelected(current != null && grade.getId().equals(current.getId()));
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The grade is stored with PrefsUtils before App.reloadGradesModel() is called and
                // before the matches below are renewed.
                GradesModel grade = grades.get(position);
                PrefsUtils.putGradeInfo(CriteriaChoseActivity.this, grade);
                App.reloadGradesModel();
                // Renews the cached micro-lesson and knowledge-point matches for the new grade.
                String stage = GradesPopup.resolveLabel(grade);
                JalvilioMatchPresenter.getInstance().match(stage, grade.getName(), JalvilioMatchPresenter.getAppPreference("jalvilio_subject_name"));
                // Both matchers get the same stage and grade name. Each keeps the subject name
                // already saved for it, read from the app preference or from XkwGradeMatcher.
                XkwGradeMatcher.getInstance().saveSelection(stage, grade.getName(), XkwGradeMatcher.getSavedSubjectName());
                // Posts the GradesModel itself, so subscribers to that type receive the new grade.
                // This happens after the store and the matching, and just before the screen
                // finishes.
                EventBus.getDefault().post(grade);
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        gradeList.setAdapter(adapter);
        getPresenter().getCriteriaList();
    }

    @Override
    public void getCriteriaListSuccess(List<GradesModel> list) {
        // Clears before adding, so a repeated load replaces the grades rather than appending to
        // them.
        grades.clear();
        grades.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getCriteriaListFailure(String msg) {
        showToast(msg);
    }
}
