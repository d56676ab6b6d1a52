/*
 * Shows a learning history screen with eight tabs, one per AI feature, each backed by a history
 * page fragment built for that feature's record code. The caller may pass a tab title in the mName
 * extra, and initTitles turns it into currentPosition so the pager opens on that tab. The
 * horizontal tab list and the ViewPager2 stay in step both ways: tapping a tab moves the pager,
 * and the page callback stores the new index, redraws the tabs and scrolls the list to it. A
 * CloseAskEvent carrying this class's name closes the screen.
 */
package com.fenvorix.spk.doubao.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FragmentListStateAdapter;
import history.LearningHistoryFragment;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.event.CloseAskEvent;
import com.fenvorix.spk.widget.CenterLayoutManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AILearningHistoryActivity extends BaseActivity{

    public ViewPager2 viewPager;
    public RecyclerView recyclerView;
    public CommonAdapter<String> adapter;
    public List<String> titles;
    /**
     * Index of the selected tab. The tab adapter reads it when styling rows, and initTitles and
     * the page callback write it.
     */
    public int currentPosition=0;
    public String targetName="";
    public ViewPager2.OnPageChangeCallback pageChangeListener=new ViewPager2.OnPageChangeCallback(){
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPosition=position;
            // A full redraw is needed because each row's style depends on currentPosition, so both
            // the old and the new selected tab must be rebound.
            adapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(currentPosition);
        }
    };

    @Override
    public void initListeners() {

    }

    @Override
    public void onBeforeContentView() {
        super.onBeforeContentView();
        Bundle bundle=getIntent().getExtras();
        // Without extras, targetName stays empty and the screen opens on the first tab.
        if(bundle!=null){
            targetName=bundle.getString("mName","");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ai_learning_history;
    }

    @Override
    public void initData(Bundle bundle) {
        recyclerView=findViewById(R.id.rlv_data);
        viewPager = findViewById(R.id.vp2);
        // Order matters here. Titles must exist before createTabAdapter, whose setupPager builds
        // one fragment per title, and viewPager must already be found because setupPager sets its
        // adapter.
        initTitles();
        adapter = createTabAdapter();
        CenterLayoutManager layoutManager = new CenterLayoutManager(this,LinearLayoutManager.HORIZONTAL, false,true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        // Page 0 is shown by default, so the pager only jumps when a later tab was chosen. The
        // callback is registered just above so that it also reacts to this jump.
        if(currentPosition>0){
            viewPager.setCurrentItem(currentPosition);
        }
    }

    public final CommonAdapter<String> createTabAdapter() {
        CommonAdapter<String> adapter = createAdapter();
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    @Subscribe
    public void onFinishEvent(CloseAskEvent event){
        // Only an event whose class name equals this activity's fully qualified name closes it.
        // Events aimed at other screens are ignored.
        if(getClass().getName().equals(event.getClassName())){
            finish();
        }
    }

    public final CommonAdapter<String> createAdapter() {
        setupPager();
        return new CommonAdapter<String>(this, R.layout.item_ai_learning_title, titles) {
            @Override
            public void convert(ViewHolder holder, String s, int position) {
                TextView tv= holder.getView(R.id.tv_num);
                // The selected tab gets bold 16sp primary-colour text with its underline shown.
                // Every other tab gets regular 15sp grey text with the underline hidden, and these
                // must be set explicitly because rows are recycled.
                if (currentPosition==position){
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setTextSize(16);
                    tv.setTextColor(ContextCompat.getColor(AILearningHistoryActivity.this,R.color.colorPrimary));
                    holder.setVisible(R.id.tv_underline,true);
                }else{
                    tv.setTypeface(Typeface.DEFAULT);
                    tv.setTextSize(15);
                    tv.setTextColor(ContextCompat.getColor(AILearningHistoryActivity.this,R.color.color_666666));
                    holder.setVisible(R.id.tv_underline,false);
                }
                tv.setText(s);
            }
        };
    }


    public final void initTitles() {
        titles=new ArrayList<>();
        titles.add("AI答疑");
        titles.add("作业批改");
        titles.add("拍照解题");
        titles.add("AI写作");
        titles.add("写作指导");
        titles.add("拍照翻译");
        titles.add("作文批改");
        titles.add("作文润色");
        if(!TextUtils.isEmpty(targetName)){
            // The loop does not break, but with unique titles at most one can match. For example,
            // 拍照翻译 gives currentPosition 5, while an unknown name leaves the value unchanged,
            // which is 0 on first use.
            for (int i = 0; i < titles.size(); i++) {
                if(targetName.equals(titles.get(i))){
                    currentPosition=i;
                }
            }
        }
    }
    public final void setupPager() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            // Fragments are added in the same order as titles, so pager page i and tab i always
            // refer to the same feature.
            fragments.add(LearningHistoryFragment.newInstance(mapTypeToCode(titles.get(i))));
        }
        viewPager.setAdapter(new FragmentListStateAdapter(this,fragments));
    }

    // Maps a tab title to the record type code used by the history page.
    private String mapTypeToCode(String title) {
        switch (title) {
            case "AI答疑":
                return "ai_qa";
            case "作业批改":
                return "homework_correct";
            case "拍照解题":
                return "photo_solve";
            case "AI写作":
                return "ai_write";
            case "写作指导":
                return "essay_guidance";
            case "拍照翻译":
                return "photo_translate";
            case "作文批改":
                return "essay_correct";
            case "作文润色":
                return "essay_polish";
            default:
        }
        // Any title not listed falls through to ai_qa, the same code as the first tab.
        return "ai_qa";
    }
}
