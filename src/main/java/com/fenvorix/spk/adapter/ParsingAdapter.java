/*
 * Binds one question row per SelectOptionsListBean, filling the title, answer and analysis
 * TextViews with HTML through RichText and choosing which parts appear from the bean's topic type.
 * The choice types sc and mc also get a nested options list, driven by ParsingAnswerSingleAdapter
 * or ParsingAnswerMultiAdapter. For qa and multi rows, sub-questions are built as views created on
 * the fly inside a LinearLayout. Rows are recycled, so each bind first resets visibility and
 * clears the title, and each branch then turns back on only what it fills. Text passes through
 * toSafeText, and every image tap inside rendered HTML goes to the one OnOptionClickListener as
 * the tapped URL and its index.
 */
package com.fenvorix.spk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.MultiItem;
import com.fenvorix.spk.model.SelectBean;
import com.fenvorix.spk.model.SelectOptionsListBean;
import com.zzhoujay.richtext.CacheType;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.RichType;
import com.zzhoujay.richtext.callback.ImageFixCallback;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Each position is one question. All types share one row layout, and convert decides for each row
 * which of its views appear.
 */
public class ParsingAdapter extends BaseAdapter<SelectOptionsListBean, BaseViewHolder> {
    /**
     * convert reads rows by index from this list, so it must hold the same entries, in the same
     * order, as the data given to the base adapter. The constructor sets it to that same list
     * reference.
     */
    public List<SelectOptionsListBean> items2 = new ArrayList<>();
    /**
     * Used only to build the LinearLayoutManager of the top-level options list. Sub-question views
     * use the row's own context instead.
     */
    public Context context;

    public ParsingAdapter(List<SelectOptionsListBean> data, Context context) {
        super(data);
        items2 = data;
        this.context = context;
    }

    @Override
    public int getItemLayout(int i) {
        return R.layout.item_each_parsing_subject_recycler;
    }

    @Override
    public BaseViewHolder createViewHolder(int i, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, int position) {
        SelectOptionsListBean bean = items2.get(position);
        // A null entry returns before any reset, so the recycled row keeps whatever it showed
        // last.
        if (bean == null) return;
        //题干
        TextView tvSubjectTitle = holder.itemView.findViewById(R.id.tv_subject_title);
        //题型名称
        TextView tvSubjectName = holder.itemView.findViewById(R.id.tv_subject_name);
        //题目答案
        TextView tvSubjectAnswer = holder.itemView.findViewById(R.id.tv_subject_answer);
        // Only its visibility is changed in this class. Its text is never set here.
        TextView tvSubjectAnswer2 = holder.itemView.findViewById(R.id.tv_subject_answer2);
        //题目解析
        TextView tvSubjectAnalysis = holder.itemView.findViewById(R.id.tv_subject_analysis);

        // Made visible on every bind and never hidden by this method.
        View view = holder.itemView.findViewById(R.id.v_bh);
        //问答题内容
        LinearLayout llSubjectKeywords = holder.itemView.findViewById(R.id.ll_subject_keywords);
        //选项列表数据
        RecyclerView rvSubjects = holder.itemView.findViewById(R.id.rv_subjects);
        //随机答案
        LinearLayout llRandomSubjectAnswers = holder.itemView.findViewById(R.id.ll_random_subject_answers);
        // topicType picks the branch below. sc and mc go to the choice branch, bk to its own
        // branch, and qa and multi to the sub-question branch.
        String topicType = bean.getTopicType();
        //单选题//多选题选项
        List<SelectBean> list = new ArrayList<>();
        String title = bean.getSubjectTitle();

        // Only sc and mc get a type heading; every other type hides it.
        if ("sc".equals(topicType)) {
            tvSubjectName.setText(R.string.single_text);
            tvSubjectName.setVisibility(View.VISIBLE);
        } else if ("mc".equals(topicType)) {
            tvSubjectName.setText(R.string.multi_text);
            tvSubjectName.setVisibility(View.VISIBLE);
        } else {
            tvSubjectName.setVisibility(View.GONE);
        }
        // Reset carried over from the previous bind. The answer and analysis views are shown and
        // then hidden again, so after these lines the three answer areas and the random-answers
        // block are gone, and only v_bh is visible.
        tvSubjectAnswer2.setVisibility(View.GONE);
        tvSubjectAnswer.setVisibility(View.VISIBLE);
        tvSubjectAnalysis.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        llRandomSubjectAnswers.setVisibility(View.GONE);
        tvSubjectAnswer.setVisibility(View.GONE);
        tvSubjectAnalysis.setVisibility(View.GONE);
        // An empty title or an unknown type sets no title, so the previous question's is cleared.
        tvSubjectTitle.setText("");

        // Choice branch. The answer HTML is the bean's answer, and for mc a line with the user's
        // picks is put in front of it.
        if ("sc".equals(bean.getTopicType()) ||
                "mc".equals(bean.getTopicType())) {
            llSubjectKeywords.setVisibility(View.GONE);
            setTitleRichText(title, tvSubjectTitle);
            list = bean.getSelectOptionsList();
            tvSubjectAnswer2.setVisibility(View.VISIBLE);
            tvSubjectAnswer.setVisibility(View.VISIBLE);
            tvSubjectAnalysis.setVisibility(View.VISIBLE);

            // toSafeText turns a null answer, or the text null, into an empty string, so the HTML
            // below never shows the word null.
            String tmp = toSafeText(bean.getAnswer());
            String myAnswer = "";
            // Only mc rows show the user's picks in the answer text; sc rows show just the answer.
            if ("mc".equals(bean.getTopicType())) {
                myAnswer = toSafeText(bean.getMyAnswer());
                // Example: a stored answer of ["A", "C"] becomes A,C after the brackets, quotes
                // and spaces are stripped. That gives <span>我的选项：A,C</span><br/> ahead of the
                // answer.
                if (!TextUtils.isEmpty(myAnswer)) {
                    // 处理字符串，去掉方括号、引号和空格
                    myAnswer = myAnswer.replace("[", "")
                            .replace("]", "")
                            .replace("\"", "")
                            .replace(" ", "")
                            .trim();

                    // A value made only of brackets, such as [], is empty after stripping, so no
                    // line is added. An empty or null value instead gets the 未作答 line.
                    if (!TextUtils.isEmpty(myAnswer)) {  // 再次检查是否为空
                        tmp = "<span>我的选项：" + myAnswer + "</span><br/>" + tmp;
                    }
                } else {
                    tmp = "<span>我的选项：" + "未作答" + "</span><br/>" + tmp;
                }
            }
            // The combined HTML is rendered into tvSubjectAnswer with sync(false). Each image is
            // given the width and height its callbacks report, and taps go to onOptionImageClick.
            RichText.from(tmp)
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
                    .imageClick((imageUrls, position1) -> onOptionImageClick(imageUrls, position1))
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(tvSubjectAnswer);
            // Cleared first because setRichText leaves the view untouched when the parse is empty;
            // otherwise a recycled row could keep an old analysis.
            tvSubjectAnalysis.setText("");
            setRichText(bean.getParse(), tvSubjectAnalysis);
        } else if ("bk".equals(bean.getTopicType())) {
            // bk rows remove earlier sub-question views and show the block, though nothing is
            // added to it in this branch.
            llSubjectKeywords.removeAllViews();
            llSubjectKeywords.setVisibility(View.VISIBLE);

            setTitleRichText(title, tvSubjectTitle);

            tvSubjectAnswer2.setVisibility(View.VISIBLE);
            tvSubjectAnswer.setVisibility(View.VISIBLE);
            tvSubjectAnalysis.setVisibility(View.VISIBLE);

            // The answer and parse are passed to RichText directly rather than through
            // setRichText, so an empty value is still rendered instead of being skipped.
            RichText.from(toSafeText(bean.getAnswer()))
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
                    .imageClick((imageUrls, position1) -> onBlankAnswerImageClick(imageUrls, position1))
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(tvSubjectAnswer);

            // The parse goes into the analysis view with its own tap handler; only the handler
            // differs from the answer rendering above.
            RichText.from(toSafeText(bean.getParse()))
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
                    .imageClick((imageUrls, position1) -> onBlankParseImageClick(imageUrls, position1))
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(tvSubjectAnalysis);
        } else if ("qa".equals(bean.getTopicType()) || "multi".equals(bean.getTopicType())) {
            // Sub-question views from the previous bind are removed first; they are created afresh
            // on each bind, so recycled rows would otherwise stack them.
            llSubjectKeywords.removeAllViews();
            setTitleRichText(title, tvSubjectTitle);
            // With sub-questions present, the top-level answer and analysis views stay hidden from
            // the reset. Only without sub-questions are the bean's own answer and parse shown.
            if (bean.getCustomList() != null && !bean.getCustomList().isEmpty()) {
                for (int i = 0; i < bean.getCustomList().size(); i++) {
                    MultiItem multiItem = bean.getCustomList().get(i);
                    // A sub-item without a subtitle adds nothing, not even its options or
                    // analysis.
                    if (!TextUtils.isEmpty(multiItem.getSubTitle())) {
                        TextView textView = new TextView(holder.itemView.getContext());
                        textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_202020));
                        textView.setLineSpacing(1f, 1.2f);
                        setTitleRichText(multiItem.getSubTitle(), textView);
                        llSubjectKeywords.addView(textView);
                        llSubjectKeywords.setVisibility(View.VISIBLE);
                        // Only choice-type sub-items that have options get the options list, the
                        // correct-answer heading and the analysis. sc sub-items use the
                        // single-choice adapter, mc sub-items the multi-choice one.
                        if ("sc".equals(multiItem.getSubType()) ||
                                "mc".equals(multiItem.getSubType())) {

                            if (multiItem.getSubOpList() != null && !multiItem.getSubOpList().isEmpty()) {
                                // One nested RecyclerView per choice sub-item that has options. mc
                                // gets a new ParsingAnswerMultiAdapter; sc gets the single adapter
                                // built on the line below. Both receive the sub-answer, the user's
                                // answer and the user's option content through toSafeText.
                                RecyclerView recyclerView = new RecyclerView(holder.itemView.getContext());
                                ParsingAnswerSingleAdapter selectAdapter = new ParsingAnswerSingleAdapter(multiItem.getSubOpList(),
                                        toSafeText(multiItem.getSubAnswer()), toSafeText(multiItem.getMyAnswer()), toSafeText(multiItem.getMyOptionContent()));
                                recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                                recyclerView.setAdapter("mc".equals(multiItem.getSubType()) ? new ParsingAnswerMultiAdapter(multiItem.getSubOpList(),
                                        toSafeText(multiItem.getSubAnswer()), toSafeText(multiItem.getMyAnswer()), toSafeText(multiItem.getMyOptionContent())) : selectAdapter);
                                llSubjectKeywords.addView(recyclerView);

                                // Bold heading carrying the correct answer. For a sub-answer of B
                                // the text is a blank line, then 题目解析, then 正确答案：B.
                                TextView textView2 = new TextView(holder.itemView.getContext());
                                textView2.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_202020));
                                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                                textView2.setLineSpacing(1f, 1.4f);
                                textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                textView2.setText("\n题目解析\n正确答案：" + toSafeText(multiItem.getSubAnswer()));
                                llSubjectKeywords.addView(textView2);

                                TextView textView3 = new TextView(holder.itemView.getContext());
                                textView3.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_517eda));
                                // A null analysis becomes the text null plus a newline. toSafeText
                                // trims that to null and returns empty, so setRichText renders
                                // nothing and textView3 stays blank.
                                setRichText(multiItem.getSubAnalysis() + "\n", textView3);
                                textView3.setLineSpacing(1f, 1.3f);
                                llSubjectKeywords.addView(textView3);
                            }
                        }
                    } else {
                        // Not final: the line after the loop sets visibility from the child count,
                        // so one subtitle-less item cannot hide views added for the others.
                        llSubjectKeywords.setVisibility(View.GONE);
                    }
                }
                // Visible exactly when at least one view was added during the loop, whatever the
                // per-item calls above set.
                llSubjectKeywords.setVisibility(llSubjectKeywords.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            } else {
                // No sub-questions: the bean's own answer and parse are shown, as for a bk row but
                // with the qa tap handlers.
                tvSubjectAnswer2.setVisibility(View.VISIBLE);
                tvSubjectAnswer.setVisibility(View.VISIBLE);
                tvSubjectAnalysis.setVisibility(View.VISIBLE);

                RichText.from(toSafeText(bean.getAnswer()))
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
                        .imageClick((imageUrls, position1) -> onQaAnswerImageClick(imageUrls, position1))
                        .cache(CacheType.all)
                        .type(RichType.html)
                        .scaleType(ImageHolder.ScaleType.fit_xy)
                        .sync(false)
                        .resetSize(true)
                        .singleLoad(false)
                        .into(tvSubjectAnswer);

                RichText.from(toSafeText(bean.getParse()))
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
                        .imageClick((imageUrls, position1) -> onQaParseImageClick(imageUrls, position1))
                        .cache(CacheType.all)
                        .type(RichType.html)
                        .scaleType(ImageHolder.ScaleType.fit_xy)
                        .sync(false)
                        .resetSize(true)
                        .singleLoad(false)
                        .into(tvSubjectAnalysis);
            }
        }

        // Options list for every type except qa and multi. bk rows and unknown types reach here
        // with the empty list, so the list is hidden for them.
        if (!"qa".equals(bean.getTopicType()) &&
                !"multi".equals(bean.getTopicType())) {
            //选项列表显示逻辑
            if (list != null && !list.isEmpty()) {
                rvSubjects.setVisibility(View.VISIBLE);
                // The option marks use getSAnswer as the correct answer, not the getAnswer HTML
                // rendered above.
                if ("mc".equals(bean.getTopicType())) {
                    ParsingAnswerMultiAdapter selectAdapter = new ParsingAnswerMultiAdapter(list, toSafeText(bean.getSAnswer()),
                            toSafeText(bean.getMyAnswer()), toSafeText(bean.getMyOptionContent()));
                    // A new adapter and layout manager are set on each bind, replacing whatever
                    // the recycled row held.
                    rvSubjects.setLayoutManager(new LinearLayoutManager(context));
                    rvSubjects.setAdapter(selectAdapter);
                } else {
                    ParsingAnswerSingleAdapter selectAdapter = new ParsingAnswerSingleAdapter(list, toSafeText(bean.getSAnswer()),
                            toSafeText(bean.getMyAnswer()), toSafeText(bean.getMyOptionContent()));
                    rvSubjects.setLayoutManager(new LinearLayoutManager(context));
                    rvSubjects.setAdapter(selectAdapter);
                }
            } else {
                rvSubjects.setVisibility(View.GONE);
            }

        } else {
            rvSubjects.setVisibility(View.GONE);
        }
    }

    /**
     * Renders parse as HTML into the given view, and image taps go to onAnalysisImageClick. Null,
     * empty or the text null (after trimming) is skipped entirely and the view keeps its current
     * text, so callers that reuse views must clear them first.
     */
    public final void setRichText(String parse, TextView tvSubjectAnalysis) {
        String safeParse = toSafeText(parse);
        // 直接使用解析文本开始处理
        if (!TextUtils.isEmpty(safeParse)) {
            RichText.from(safeParse)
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
                    .imageClick((imageUrls, position1) -> onAnalysisImageClick(imageUrls, position1))
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(tvSubjectAnalysis);
        }
    }

    /**
     * Works like setRichText but for titles and sub-question subtitles, with taps going to
     * onTitleImageClick. Empty input leaves the view unchanged, which is why convert clears the
     * title before calling it.
     */
    public final void setTitleRichText(String title, TextView tvSubjectTitle) {
        String safeTitle = toSafeText(title);
        // 直接使用题目文本开始处理
        if (!TextUtils.isEmpty(safeTitle)) {
            RichText.from(safeTitle)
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
                    .imageClick((imageUrls, position1) -> onTitleImageClick(imageUrls, position1))
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(tvSubjectTitle);
        }


    }

    /**
     * Each image-tap handler forwards in the same way: the entry at position1, cast to String, and
     * position1 itself go to the listener. Nothing happens while no listener is set. The handlers
     * differ only in which rendered text they are wired to.
     */
    public final void onQaParseImageClick(List imageUrls, int position1) {
        if (listener != null) {
            listener.onOptionClick((String) imageUrls.get(position1), position1);
        }
    }

    public final void onQaAnswerImageClick(List imageUrls, int position1) {
        if (listener != null) {
            listener.onOptionClick((String) imageUrls.get(position1), position1);
        }
    }

    public final void onBlankParseImageClick(List imageUrls, int position1) {
        if (listener != null) {
            listener.onOptionClick((String) imageUrls.get(position1), position1);
        }
    }

    public final void onBlankAnswerImageClick(List imageUrls, int position1) {
        if (listener != null) {
            listener.onOptionClick((String) imageUrls.get(position1), position1);
        }
    }

    public final void onAnalysisImageClick(List imageUrls, int position1) {
        if (listener != null) {
            listener.onOptionClick((String) imageUrls.get(position1), position1);
        }
    }

    public final void onTitleImageClick(List imageUrls, int position1) {
        if (listener != null) {
            listener.onOptionClick((String) imageUrls.get(position1), position1);
        }
    }

    public final void onOptionImageClick(List imageUrls, int position1) {
        if (listener != null) {
            listener.onOptionClick((String) imageUrls.get(position1), position1);
        }
    }

    /**
     * Maps null, empty and the text null (ignoring surrounding whitespace) to an empty string;
     * anything else comes back unchanged and untrimmed. Example: " null " gives "", while " A "
     * stays " A ".
     */
    public final String toSafeText(String success) {
        if (TextUtils.isEmpty(success)) return "";
        return "null".equals(success.trim()) ? "" : success;
    }

    /**
     * The single receiver for every image tap in this adapter. It is null until
     * setOnOptionClickListener is called, and the handlers check for that.
     */
    public OnOptionClickListener listener;

    /**
     * imageUrl is the tapped image's entry from the rendered text's URL list, and position is its
     * index in that list.
     */
    public interface OnOptionClickListener {
        void onOptionClick(String imageUrl, int position);
    }

    /**
     * Replaces any earlier listener; passing null turns tap forwarding off.
     */
    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }
}
