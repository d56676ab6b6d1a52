/*
 * Shows grades in a bottom sheet, split into primary, junior and senior school sections, each a
 * three-column grid of tappable cells. show() builds the sheet, groups the list with groupByStage,
 * and adds one section from buildGroupView per non-empty group. A tap passes the chosen
 * GradesModel to the listener and closes the sheet. A grade's stage comes from its numeric id: 7
 * to 9 is junior, 10 to 12 is senior, and anything else, including ids that do not parse, counts
 * as primary. The static helpers turn stage keys or grades into labels and numeric codes.
 */
package app.homebook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvorix.spk.R;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 年级选择浮层组件。
 */
public class GradesPopup {
    public final Context context;
    public final List<GradesModel> grades;
    public final GradesModel selectedGrade;
    /**
     * When false, no cell is highlighted even if selectedGrade is given.
     */
    public final boolean useSelectedGrade;
    public BottomSheetDialog dialog;
    public final OnGradeSelectedListener listener;


    public interface OnGradeSelectedListener {

        void onSelected(GradesModel gradesModel);
    }


    public GradesPopup(Context context, List<GradesModel> grades, GradesModel selectedGrade, boolean useSelectedGrade, OnGradeSelectedListener listener) {
        this.context = context;
        this.grades = grades;
        this.selectedGrade = selectedGrade;
        this.useSelectedGrade = useSelectedGrade;
        this.listener = listener;
    }

    public void show() {

        try {

            BottomSheetDialog sheetDialog = new BottomSheetDialog(context, R.style.AppSheetStyle);
            this.dialog = sheetDialog;
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.popup_grade_picker, null);

            // The peek height is 80% of the system display height, while the content view itself
            // wraps its height.
            int maxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.8);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(params);

            sheetDialog.setContentView(root);
            sheetDialog.getBehavior().setPeekHeight(maxHeight);

            TextView closeView = root.findViewById(R.id.tv_close);
            ScrollView scrollView = root.findViewById(R.id.scroll_content);
            LinearLayout groupsContainer = root.findViewById(R.id.group_container);


            closeView.setOnClickListener(this::onCloseClicked);

            // Falls back to an empty string when highlighting is off or no id is known.
            // buildGroupView compares each cell's id against this value.
            String selectedId = (useSelectedGrade && selectedGrade != null && selectedGrade.getId() != null)
                    ? selectedGrade.getId() : "";

            List<GradeGroup> groups = groupByStage(grades);


            for (GradeGroup group : groups) {

                groupsContainer.addView(buildGroupView(group, selectedId));
            }

            scrollView.setSmoothScrollingEnabled(true);
            sheetDialog.show();


        } catch (Exception ex) {
            LogUtils.logInfo("SPK_ERROR", "HomeGradesPopup show error: " + ex.getMessage());
        }

    }

    public void dismiss() {

        if (this.dialog != null && this.dialog.isShowing()) {
            dialog.dismiss();
        }

        this.dialog = null;

    }


    /**
     * Builds one section: a header row with a small dot and the stage label, then a three-column
     * grid of grade cells. The cell whose id equals selectedId gets the "on" background and white
     * bold text, and the others get grey normal text.
     */
    public final View buildGroupView(GradeGroup group, String selectedId) {

        LinearLayout groupLayout = new LinearLayout(context);

        groupLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headerLayout = new LinearLayout(context);

        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        headerParams.bottomMargin = dpToPx(10);

        headerLayout.setLayoutParams(headerParams);

        View dot = new View(context);

        int d = dpToPx(6);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(d, d);

        dotParams.rightMargin = dpToPx(6);
        dot.setLayoutParams(dotParams);

        dot.setBackgroundResource(R.drawable.bg_pop_dot);
        headerLayout.addView(dot);

        TextView tvLabel = new TextView(context);
        tvLabel.setText(group.label);
        tvLabel.setTextColor(Color.parseColor("#1A1A1A"));
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvLabel.setIncludeFontPadding(false);
        headerLayout.addView(tvLabel);

        groupLayout.addView(headerLayout);

        GridLayout grid = new GridLayout(context);

        grid.setColumnCount(3);

        for (GradesModel grade : group.grades) {

            TextView tvGrade = (TextView) LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_grade_grid, grid, false);

            tvGrade.setText(grade.getName());
            // A grade with a null id is never shown as selected.
            boolean isSelected = grade.getId() != null && grade.getId().equals(selectedId);

            tvGrade.setBackgroundResource(isSelected ? R.drawable.bg_pop_grade_on : R.drawable.bg_pop_grade_off);
            tvGrade.setTextColor(Color.parseColor(isSelected ? "#FFFFFF" : "#666666"));
            tvGrade.getPaint().setFakeBoldText(isSelected);

            // A width of 0 with column weight 1 makes the three columns share the row width
            // equally, whatever the grade name lengths.
            GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));

            cellParams.width = 0;
            cellParams.height = dpToPx(36);
            cellParams.leftMargin = dpToPx(3);
            cellParams.rightMargin = dpToPx(3);
            cellParams.bottomMargin = dpToPx(10);
            tvGrade.setLayoutParams(cellParams);

            tvGrade.setOnClickListener(view -> this.onGradeClicked(grade, view));
            grid.addView(tvGrade);


        }

        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        gridParams.bottomMargin = dpToPx(8);

        grid.setLayoutParams(gridParams);
        groupLayout.addView(grid);

        return groupLayout;
    }

    /**
     * The listener is called before dismiss, so it runs while the sheet is still open.
     */
    public final void onGradeClicked(GradesModel grade, View v) {
        if (listener != null) listener.onSelected(grade);
        dismiss();
    }


    public final void onCloseClicked(View view) {
        dismiss();
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: at density 2.75, 6dp
     * gives 16.5 + 0.5 = 17 px.
     */
    public final int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Pre-seeds the three groups in a LinkedHashMap, so sections always appear in the order
     * primary, junior, senior whatever the input order. Grades keep their input order within a
     * group, and groups left empty are dropped. A null list yields an empty result.
     */
    public static List<GradeGroup> groupByStage(List<GradesModel> grades) {

        Map<String, GradeGroup> map = new LinkedHashMap<>();
        map.put("p2", new GradeGroup("p2", "小学"));
        map.put("p3", new GradeGroup("p3", "初中"));
        map.put("p4", new GradeGroup("p4", "高中"));
        if (grades != null) {
            for (GradesModel g : grades) {
                // stageKey only returns p2, p3 or p4, so every grade lands in one of the seeded
                // groups.
                GradeGroup g2 = map.get(stageKey(g));
                if (g2 != null) g2.grades.add(g);
            }
        }

        List<GradeGroup> r = new ArrayList<>();
        for (GradeGroup g3 : map.values()) {
            if (!g3.grades.isEmpty()) r.add(g3);
        }
        return r;
    }


    /**
     * String.valueOf turns a null id into "null", which is stripped to an empty string. That, a
     * non-numeric id, or a null grade throws inside the try and leaves id at 0, which falls
     * through to primary. Example: " 8 " trims to 8 and maps to p3.
     */
    public static String stageKey(GradesModel g) {

        int id = 0;

        try {

            id = Integer.parseInt(String.valueOf(g.getId()).replace("null", "").trim());

        } catch (Exception e) {
        }

        if (id >= 7 && id <= 9) return "p3";
        if (id >= 10 && id <= 12) return "p4";
        return "p2";
    }

    /**
     * Accepts both the key form (p3) and the bare code (3). Any other value, including null, gives
     * the primary label.
     */
    public static String stageLabel(String stage) {
        if ("p3".equals(stage) || "3".equals(stage)) return "初中";
        if ("p4".equals(stage) || "4".equals(stage)) return "高中";
        return "小学";
    }

    /**
     * Maps a stage key to its numeric code. Keys other than p3 and p4, including null, give "2".
     */
    public static String stageCode(String stage) {
        if ("p3".equals(stage)) return "3";
        if ("p4".equals(stage)) return "4";
        return "2";
    }


    /**
     * Key and label are fixed at creation. groupByStage fills grades.
     */
    public static class GradeGroup {
        public final String key;
        public final String label;
        public final List<GradesModel> grades = new ArrayList<>();

        public GradeGroup(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    /**
     * Every id outside 7 to 12 maps to p2, so for those grades the name is checked: senior
     * keywords first, then junior ones such as 七年级. A name matching neither keeps the primary
     * label. A null name becomes "null" and is stripped before matching.
     */
    public static String resolveLabel(GradesModel g) {
        if (g == null) return "";
        String stage = stageKey(g);
        if ("p2".equals(stage)) {
            String name = String.valueOf(g.getName()).replace("null", "");
            if (name.contains("高一") || name.contains("高二")
                    || name.contains("高三") || name.contains("高中")) return "高中";
            if (name.contains("初一") || name.contains("初二")
                    || name.contains("初三") || name.contains("初中")
                    || name.contains("七年级") || name.contains("八年级")
                    || name.contains("九年级")) return "初中";
        }
        return stageLabel(stage);
    }
}
