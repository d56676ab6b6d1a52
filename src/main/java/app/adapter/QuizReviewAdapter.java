/*
 * Builds the review list of answered questions, one row per item, laid out by the item's topic
 * type code. sc and mc rows show the title, the answer (with the user's picks first for mc), the
 * analysis and a nested option list. That list is marked by OptionCompareAdapter for exact
 * matching or by OptionListAdapter for substring matching. bk rows show answer and parse text. qa
 * and multi rows either build their sub-questions into llAnalysis at bind time or show answer and
 * parse. All rich text goes through RichText as HTML, and image taps reach the single
 * OnOptionClickListener with the tapped image's URL.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseRecyclerAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.MultiItem;
import com.fenvorix.spk.model.SelectBean;
import com.fenvorix.spk.model.SelectOptionsListBean;
import com.zzhoujay.richtext.CacheType;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.RichType;
import com.zzhoujay.richtext.callback.ImageFixCallback;

import androidx.core.content.ContextCompat;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class QuizReviewAdapter extends BaseRecyclerAdapter<SelectOptionsListBean, BaseViewHolder> {

    /**
     * Used for string resources and for the layout managers of the top-level option list.
     */
    public Context context;
    /**
     * Holds the constructor's list. bindItem reads rows from here, not from getData().
     */
    public List<SelectOptionsListBean> items = new ArrayList<>();
    public OnOptionClickListener listener;

    /**
     * The same list goes to the base class and into items. bindItem indexes items with the adapter
     * position, so both must refer to the same rows.
     */
    public QuizReviewAdapter(List<SelectOptionsListBean> data, Context context) {
        super(data);
        this.items = data;
        this.context = context;
    }

    /**
     * Receives the URL of a tapped image and that image's index within the list RichText gives for
     * the tapped text, not the adapter position.
     */
    public interface OnOptionClickListener {
        void onOptionClick(String url,int position);
    }

    /**
     * Replaces any earlier listener. With none set, image taps are dropped.
     */
    public void setListener(OnOptionClickListener listener) {
        this.listener = listener;
    }
    @Override
    public int getLayoutResId(int position) {
        return R. layout.item_quiz_review;
    }

    @Override
    public BaseViewHolder createViewHolder(int position, View itemView) {
        return new BaseViewHolder(itemView);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, int position) {
        SelectOptionsListBean item = items.get(position);
        if (item == null) return;
        TextView tvTitle = holder.itemView.findViewById(R.id.tvTitle);
        TextView tvTopicType = holder.itemView.findViewById(R.id.tvTopicType);
        TextView tvAnalysis = holder.itemView.findViewById(R.id.tvAnalysis);
        TextView tvAnswerTitle = holder.itemView.findViewById(R.id.tvAnswerTitle);
        TextView tvAnswer = holder.itemView.findViewById(R.id.tvAnswer);

        View line1 = holder.itemView.findViewById(R.id.line1);
        LinearLayout llQa = holder.itemView.findViewById(R.id.llQa);
        RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerView);
        LinearLayout llAnalysis = holder.itemView.findViewById(R.id.llAnalysis);

        // Only sc and mc show a type label. Any other code, including bk, qa and multi, hides it.
        if ("sc".equals(item.getTopicType())) {
            tvTopicType.setText(R.string.option_sc); // 单选题
            tvTopicType.setVisibility(View.VISIBLE);
        } else if ("mc".equals(item.getTopicType())) {
            tvTopicType.setText(R.string.option_mc); // 多选题
            tvTopicType.setVisibility(View.VISIBLE);
        } else {
            tvTopicType.setVisibility(View.GONE);
        }

        // These calls end with the answer title, answer, analysis and llQa hidden and line1 shown.
        // Each type branch below shows only the views it uses, so a row with an unknown type keeps
        // them hidden.
        tvAnswerTitle.setVisibility(View.GONE);
        tvAnswer.setVisibility(View.VISIBLE);
        tvAnalysis.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        llQa.setVisibility(View.GONE);
        tvAnswerTitle.setVisibility(View.GONE);
        tvAnswer.setVisibility(View.GONE);
        tvAnalysis.setVisibility(View.GONE);
        // An empty title or an unknown type sets no title, so the previous question's is cleared.
        tvTitle.setText("");

        // 2.标题
        List<SelectBean> selectList = new ArrayList<>();

        String title = item.getSubjectTitle();
        // sc and mc: the sub-question container is hidden and the option list comes from the item.
        // That list may be null, which the check after the branches handles.
        if ("sc".equals(item.getTopicType()) || "mc".equals(item.getTopicType())) {
            llAnalysis.setVisibility(View.GONE);
            renderTitle(title, tvTitle);

            selectList = item.getSelectOptionsList();
            tvAnswerTitle.setVisibility(View.VISIBLE);
            tvAnswer.setVisibility(View.VISIBLE);
            tvAnalysis.setVisibility(View.VISIBLE);
            // The answer comes from getAnswer(), while the option marking at the end compares
            // against getSAnswer().
            String answer = cleanText(item.getAnswer());
            // Only mc gets a line of the user's picks; sc answers are shown as stored.
            if ("mc".equals(item.getTopicType())) {
                // 去掉作答记录中 JSON 数组的括号、引号和空格
                String sAnswer = cleanText(item.getMyAnswer());
                // A missing record and a bare "null" both arrive here as empty text and get the
                // not-answered line.
                if (!TextUtils.isEmpty(sAnswer)) {
                    // Turns a stored array into a plain list, e.g. ["A", "C"] becomes A,C.
                    // cleanText has already turned a "null" record into empty text.
                    String ss = sAnswer.replace("[", "")
                            .replace("]", "")
                            .replace("\"", "")
                            .replace(" ", "");
                    ss = ss.trim();
                    // When stripping leaves nothing, as with a record of "[]", no picks line is
                    // added at all, unlike the not-answered case.
                    if (!TextUtils.isEmpty(ss)) {
                        // The picks line is HTML, so the <br/> puts it above the answer when
                        // rendered.
                        answer = "<span>我的选项：" + ss + "</span><br/>" + answer;
                    }
                }else{
                    answer = "<span>我的选项：未作答" + "</span><br/>" + answer;
                }
            }
            RichText.from(answer)
                    .fix(new ImageFixCallback() {
                        @Override
                        public void onInit(ImageHolder holder) {

                        }

                        @Override
                        public void onLoading(ImageHolder holder) {

                        }

                        // Sizes the image holder to the reported image dimensions. The other
                        // callbacks are no-ops.
                        @Override
                        public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                            holder.setSize(imageWidth, imageHeight);
                        }

                        @Override
                        public void onImageReady(ImageHolder holder, int width, int height) {
                            holder.setSize(width, height);
                        }

                        @Override
                        public void onFailure(ImageHolder holder, Exception e) {

                        }
                    })
                    .imageClick((imageUrls, position1) -> {
                        forwardOptionImageClick(imageUrls, position1);
                    })
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(tvAnswer);

            // Cleared first because renderAnalysis writes nothing for empty text, which would
            // leave a recycled row's old analysis visible.
            tvAnalysis.setText("");
            renderAnalysis(item.getParse(), tvAnalysis);
        } else if ("bk".equals(item.getTopicType())) {
            // Cleared so that no sub-question views from a recycled qa or multi row remain. The
            // container is shown although it stays empty here.
            llAnalysis.removeAllViews();
            llAnalysis.setVisibility(View.VISIBLE);
            renderTitle(title, tvTitle);

            tvAnswerTitle.setVisibility(View.VISIBLE);
            tvAnswer.setVisibility(View.VISIBLE);
            tvAnalysis.setVisibility(View.VISIBLE);

            // Answer and parse go straight to RichText without an empty check. cleanText has
            // turned a null or bare "null" into empty text.
            RichText.from(cleanText(item.getAnswer())).fix(new ImageFixCallback() {
                @Override
                public void onInit(ImageHolder holder) {

                }
                @Override
                public void onLoading(ImageHolder holder) {

                }
                @Override
                public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                    holder.setSize(imageWidth, imageHeight);
                }
                @Override
                public void onImageReady(ImageHolder holder, int width, int height) {
                    holder.setSize(width, height);
                }
                @Override
                public void onFailure(ImageHolder holder, Exception e) {

                }
            }) .imageClick((imageUrls, position1) -> {
                forwardBookAnswerImageClick(imageUrls, position1);
            })
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(tvAnswer);

            RichText.from(cleanText(item.getParse())).fix(new ImageFixCallback() {
                @Override
                public void onInit(ImageHolder holder) {

                }
                @Override
                public void onLoading(ImageHolder holder) {

                }
                @Override
                public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                    holder.setSize(imageWidth, imageHeight);
                }
                @Override
                public void onImageReady(ImageHolder holder, int width, int height) {
                    holder.setSize(width, height);
                }
                @Override
                public void onFailure(ImageHolder holder, Exception e) {

                }
            }) .imageClick((imageUrls, position1) -> {
                forwardBookParseImageClick(imageUrls, position1);
            })
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(tvAnalysis);
        } else if ("qa".equals(item.getTopicType())||"multi".equals(item.getTopicType())) {
            // The title is rendered the same way for both layouts below.
            renderTitle(title, tvTitle);
            // Views added for an earlier bind are removed first, so a rebound row does not
            // repeat its sub-questions.
            llAnalysis.removeAllViews();
            // Each custom entry with a subtitle adds that subtitle. sc or mc entries with options
            // also add a nested option list, the sub-answer line and the sub-analysis. An entry
            // with an empty subtitle adds nothing, even when it has options.
            if (item.getCustomList() != null && !item.getCustomList().isEmpty()) {
                for (int i = 0; i < item.getCustomList().size(); i++) {
                    MultiItem multiItem = item.getCustomList().get(i);
                    if (!TextUtils.isEmpty(multiItem.getSubTitle())) {
                        // Subtitle views are made and styled in code each bind, then rendered as
                        // HTML through renderTitle.
                        TextView tvSubTitle = new TextView(holder.itemView.getContext());
                        tvSubTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.gray33));
                        tvSubTitle.setLineSpacing(1.0f, 1.2f);
                        renderTitle(multiItem.getSubTitle(), tvSubTitle);
                        llAnalysis.addView(tvSubTitle);
                        // Visibility is set per entry and settled after the loop from the
                        // views that were added.
                        llAnalysis.setVisibility(View.VISIBLE);

                        // 小题选项列表
                        if(("sc".equals(multiItem.getSubType()) || "mc".equals(multiItem.getSubType()))
                                 && multiItem.getSubOpList() != null && !multiItem.getSubOpList().isEmpty()){
                            // "sc" sub-questions use exact-match marking. "mc" sub-questions use
                            // the contains-based OptionListAdapter, as top-level "mc" does.
                            RecyclerView recyclerViewM = new RecyclerView(holder.itemView.getContext());
                            // Built for every sc or mc entry, but attached only when the entry is
                            // sc.
                            OptionCompareAdapter optionCompareAdapter = new OptionCompareAdapter(
                                           multiItem.getSubOpList(),
                                           cleanText(multiItem.getSubAnswer()),
                                           cleanText(multiItem.getMyAnswer()),
                                           cleanText(multiItem.getMyOptionContent())
                                   );
                            // Each entry gets a fresh RecyclerView and adapter on every bind.
                            // removeAllViews on the next bind drops them.
                            recyclerViewM.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                            if ("mc".equals(multiItem.getSubType())) {
                                recyclerViewM.setAdapter(new OptionListAdapter(
                                        multiItem.getSubOpList(),
                                        cleanText(multiItem.getSubAnswer()),
                                        cleanText(multiItem.getMyAnswer()),
                                        cleanText(multiItem.getMyOptionContent())));
                            } else {
                                recyclerViewM.setAdapter(optionCompareAdapter);
                            }
                            llAnalysis.addView(recyclerViewM);
                            // subAnswer
                            TextView tvMAnswer = new TextView(holder.itemView.getContext());
                            // The sub-answer line uses the same gray as the subtitle, in bold at
                            // 16sp.
                            tvMAnswer.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.gray33));
                            tvMAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tvMAnswer.setLineSpacing(1.0f, 1.4f); // 行间距
                            tvMAnswer.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 加粗
                            // Fills the resource's format argument with the cleaned sub-answer,
                            // shown as plain text rather than HTML.
                            tvMAnswer.setText(context.getString(R.string.option_answer_text, cleanText(multiItem.getSubAnswer())));
                            llAnalysis.addView(tvMAnswer);
                            // Parse
                            TextView tvMAnalysis = new TextView(holder.itemView.getContext());
                            tvMAnalysis.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.gray99));
                            // The appended newline ends the sub-analysis. A null sub-analysis
                            // gives "null\n", which cleans to empty text and renders nothing.
                            renderAnalysis( multiItem.getSubAnalysis() + "\n", tvMAnalysis);
                            tvMAnalysis.setLineSpacing(1f, 1.3f); // 行间距
                            llAnalysis.addView(tvMAnalysis);
                        }
                    }else{
                        // Affects the container only until the check after the loop sets the final
                        // visibility.
                        llAnalysis.setVisibility(View.GONE);
                    }
                }
                // Shown when at least one entry added views, hidden otherwise.
                llAnalysis.setVisibility(llAnalysis.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            }else {
                // 我的解析
                tvAnswerTitle.setVisibility(View.VISIBLE);
                tvAnswer.setVisibility(View.VISIBLE);
                tvAnalysis.setVisibility(View.VISIBLE);

                RichText.from(cleanText(item.getAnswer())).fix(new ImageFixCallback() {
                    @Override
                    public void onInit(ImageHolder holder) {

                    }
                    @Override
                    public void onLoading(ImageHolder holder) {

                    }
                    @Override
                    public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                        holder.setSize(imageWidth, imageHeight);
                    }
                    @Override
                    public void onImageReady(ImageHolder holder, int width, int height) {
                        holder.setSize(width, height);
                    }
                    @Override
                    public void onFailure(ImageHolder holder, Exception e) {

                    }
                }) .imageClick((imageUrls, position1) -> {
                    forwardQaAnswerImageClick(imageUrls, position1);
                })
                        .cache(CacheType.all)
                        .type(RichType.html)
                        .scaleType(ImageHolder.ScaleType.fit_xy)
                        .sync(false)
                        .resetSize(true)
                        .singleLoad(false)
                        .into(tvAnswer);

                RichText.from(cleanText(item.getParse())).fix(new ImageFixCallback() {
                    @Override
                    public void onInit(ImageHolder holder) {

                    }
                    @Override
                    public void onLoading(ImageHolder holder) {

                    }
                    @Override
                    public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                        holder.setSize(imageWidth, imageHeight);
                    }
                    @Override
                    public void onImageReady(ImageHolder holder, int width, int height) {
                        holder.setSize(width, height);
                    }
                    @Override
                    public void onFailure(ImageHolder holder, Exception e) {

                    }
                }) .imageClick((imageUrls, position1) -> {
                    forwardQaParseImageClick(imageUrls, position1);
                })
                        .cache(CacheType.all)
                        .type(RichType.html)
                        .scaleType(ImageHolder.ScaleType.fit_xy)
                        .sync(false)
                        .resetSize(true)
                        .singleLoad(false)
                        .into(tvAnalysis);
            }

        }


        // 4. 选项列表（非问答题才显示）
        if ("qa".equals(item.getTopicType())||"multi".equals(item.getTopicType())) {
            // qa and multi rows never show the option list, even when the item carries options.
            recyclerView.setVisibility(View.GONE);
        } else {
            // Only sc and mc can reach here with options, because other types leave selectList
            // empty. mc rows use substring marking, and sc rows use the exact matching of
            // OptionCompareAdapter.
            if (selectList != null && !selectList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                if ("mc".equals(item.getTopicType())) {
                    // These values are cleaned here and again by the adapter's own cleanText,
                    // which also strips "null" inside text.
                    OptionListAdapter myAdapter = new OptionListAdapter(selectList,
                            cleanText(item.getSAnswer()),
                            cleanText(item.getMyAnswer()),
                            cleanText(item.getMyOptionContent())
                    );
                    // A new layout manager and adapter are set on every bind, replacing those left
                    // from the row's earlier item.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(myAdapter);
                } else {
                    OptionCompareAdapter myAdapter = new OptionCompareAdapter(selectList,
                            cleanText(item.getSAnswer()),
                            cleanText(item.getMyAnswer()),
                            cleanText(item.getMyOptionContent())
                    );
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(myAdapter);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }


    }
    /**
     * Renders analysis HTML only when the cleaned text is non-empty. Otherwise the view keeps its
     * current content, so callers clear it first when a row may be recycled.
     */
    public final void renderAnalysis(String content, TextView textView) {
        String text = cleanText(content);
        if (!TextUtils.isEmpty(text)) {
            RichText.from(text)
                    .fix(new ImageFixCallback() {
                        @Override
                        public void onInit(ImageHolder holder) {

                        }

                        @Override
                        public void onLoading(ImageHolder holder) {

                        }

                        @Override
                        public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                            holder.setSize(imageWidth, imageHeight);
                        }

                        @Override
                        public void onImageReady(ImageHolder holder, int width, int height) {
                            holder.setSize(width, height);
                        }

                        @Override
                        public void onFailure(ImageHolder holder, Exception e) {

                        }
                    })
                    .imageClick((imageUrls, position) -> {
                        forwardAnalysisImageClick(imageUrls,position);
                    })
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(textView);
        }
    }
    /**
     * Works as renderAnalysis does, but sends image taps through forwardTitleImageClick. bindItem
     * clears tvTitle before calling it, and new subtitle views start empty.
     */
    public final void renderTitle(String title, TextView textView) {
        String text = cleanText(title);
        if (!TextUtils.isEmpty(text)) {
            RichText.from(text)
                    .fix(new ImageFixCallback() {
                        @Override
                        public void onInit(ImageHolder holder) {

                        }

                        @Override
                        public void onLoading(ImageHolder holder) {

                        }

                        @Override
                        public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                            holder.setSize(imageWidth, imageHeight);
                        }

                        @Override
                        public void onImageReady(ImageHolder holder, int width, int height) {
                            holder.setSize(width, height);
                        }

                        @Override
                        public void onFailure(ImageHolder holder, Exception e) {

                        }
                    })
                    .imageClick((imageUrls, position) -> {
                        forwardTitleImageClick(imageUrls,position);
                    })
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(textView);
        }
    }

    /**
     * Each forward method here does the same thing: it looks up the tapped image's URL by index
     * and passes both to the listener, or does nothing when no listener is set. They differ only
     * in which rendered text they are wired to.
     */
    public final void forwardAnalysisImageClick(List<String> imageUrls,int position){
        if (listener != null) {
            listener.onOptionClick(imageUrls.get(position), position);
        }
    }
    public final void forwardTitleImageClick(List<String> imageUrls,int position){
        if (listener != null) {
            listener.onOptionClick(imageUrls.get(position), position);
        }
    }
    public final void forwardOptionImageClick(List<String> imageUrls,int position){
        if (listener != null) {
            listener.onOptionClick(imageUrls.get(position), position);
        }
    }
    public final void forwardBookAnswerImageClick(List<String> imageUrls,int position){
        if (listener != null) {
            listener.onOptionClick(imageUrls.get(position), position);
        }
    }
    public final void forwardBookParseImageClick(List<String> imageUrls,int position){
        if (listener != null) {
            listener.onOptionClick(imageUrls.get(position), position);
        }
    }
    public final void forwardQaAnswerImageClick(List<String> imageUrls,int position){
        if (listener != null) {
            listener.onOptionClick(imageUrls.get(position), position);
        }
    }
    public final void forwardQaParseImageClick(List<String> imageUrls,int position){
        if (listener != null) {
            listener.onOptionClick(imageUrls.get(position), position);
        }
    }
    // 空值或内容仅为 "null" 时返回空串
    public final String cleanText(String text) {
        // The trim is only for the test. Other text keeps its spaces, so " note " is returned
        // unchanged, while " null " becomes empty.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Only a whole value of "null" is dropped; the word inside other text is kept.
        return "null".equals(text.trim()) ? "" : text;
    }
}
