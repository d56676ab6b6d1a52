/*
 * Binds a list of quiz questions into a RecyclerView, one row per SelectOptionsListBean, and
 * writes the user's answers back into those beans. convertItem chooses the row's content by topic
 * type. Any type other than "qa" or "multi" that has options gets a nested list:
 * StartQuestionMultiItemAdapter for "mc", StartQuestionItemAdapter for everything else. "qa" and
 * "multi" questions get a child view for each MultiItem, with a nested single-choice list under
 * each "sc" or "mc" sub-item that has options. Titles and subtitles are rendered as HTML through
 * RichText, and image taps go to the OnImageClickListener. setOptions must run on the current list
 * before sub-item answers are picked, because it fills selectedOptions, the flat list that
 * subOptionOffset indexes into.
 */
package com.fenvorix.spk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenvorix.spk.utils.DensityUtils;
import com.zzhoujay.richtext.CacheType;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.RichType;
import com.zzhoujay.richtext.callback.ImageFixCallback;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class StartQuestionAdapter extends BaseAdapter<SelectOptionsListBean, BaseViewHolder> {

    /**
     * Receives the URL and index of an image tapped in any title or subtitle; while it is null,
     * taps are ignored.
     */
    public OnImageClickListener imageClickListener;
    // Options of all sub-questions, flattened in order
    public List<SelectBean> selectedOptions = new ArrayList<>();
    /**
     * The question list shown by the adapter; the click callbacks write each answered bean back
     * into it by row position, and setOptions replaces its contents in place.
     */
    public List<SelectOptionsListBean> options;
    public Context context;

    public StartQuestionAdapter(List<SelectOptionsListBean> options, Context context) {
        super(options);
        this.options = options;
        this.context = context;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_start_question;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void convertItem(@NonNull BaseViewHolder viewHolder, final int position) {
        // A null question binds nothing.
        final SelectOptionsListBean data = options.get(position);
        if (data == null) return;

        TextView textView = viewHolder.itemView.findViewById(R.id.item_textview);
        TextView checkLayout = viewHolder.itemView.findViewById(R.id.check_status_textview);
        LinearLayout childLayout = viewHolder.itemView.findViewById(R.id.second_layout);
        LinearLayout middleLine = viewHolder.itemView.findViewById(R.id.middle_line);
        RecyclerView recyclerView = viewHolder.itemView.findViewById(R.id.subject_item_rc);

        String topicType = data.getTopicType();
        // Show the topic type label
        if ("sc".equals(topicType)) {
            checkLayout.setText(R.string.single_selection);
            checkLayout.setVisibility(View.VISIBLE);
        } else if ("mc".equals(topicType)) {
            checkLayout.setText(R.string.multiple_selection);
            checkLayout.setVisibility(View.VISIBLE);
        } else {
            checkLayout.setVisibility(View.GONE);
        }

        final String title = data.getSubjectTitle();
        // The holder is recycled and the loop below appends views rather than replacing them, so
        // sub-item views from an earlier binding are cleared first.
        childLayout.removeAllViews();
        // sc, mc and bk rows hide the child area; their options, if any, go in the main list
        // further down.
        if ("sc".equals(data.getTopicType()) || "mc".equals(data.getTopicType())) {
            childLayout.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
            loadRichText(title, textView);
        } else if ("bk".equals(data.getTopicType())) {
            childLayout.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
            loadRichText(title, textView);
        } else if ("qa".equals(data.getTopicType()) || "multi".equals(data.getTopicType())) {
            loadRichText(title, textView);
            if (data.getCustomList() != null && !data.getCustomList().isEmpty()) {
                for (int m = 0; m < data.getCustomList().size(); m++) {
                    final MultiItem multiItem = data.getCustomList().get(m);
                    // A sub-item with a subtitle gets a 10dp white spacer followed by its rendered
                    // subtitle. One without a subtitle hides the child area and divider. When
                    // titled and untitled sub-items are mixed, the last one in the list decides
                    // whether childLayout stays visible.
                    if (!TextUtils.isEmpty(multiItem.getSubTitle())) {
                        View view = new View(viewHolder.itemView.getContext());
                        view.setBackgroundResource(R.color.white);
                        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(10.0F)));
                        childLayout.addView(view);

                        TextView textView1 = new TextView(viewHolder.itemView.getContext());
                        textView1.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color_grey900));
                        loadRichText(multiItem.getSubTitle(), textView1);
                        childLayout.addView(textView1);
                        childLayout.setVisibility(View.VISIBLE);
                        middleLine.setVisibility(View.GONE);

                        // Only sc or mc sub-items with options get a nested list, and both use the
                        // single-choice adapter, so each sub-item keeps one answer.
                        if (("sc".equals(multiItem.getSubType()) || "mc".equals(multiItem.getSubType())) && multiItem.getSubOpList() != null && !multiItem.getSubOpList().isEmpty()) {
                            RecyclerView innerRecyclerView = new RecyclerView(viewHolder.itemView.getContext());
                            final StartQuestionItemAdapter innerAdapter = new StartQuestionItemAdapter(multiItem.getSubOpList());
                            innerRecyclerView.setLayoutManager(new LinearLayoutManager(viewHolder.itemView.getContext()));
                            innerRecyclerView.setAdapter(innerAdapter);
                            // Computed once per binding and captured by the listener; the
                            // resulting index into selectedOptions exists only if setOptions has
                            // run on the current options list.
                            final int subOffset = subOptionOffset(position, m);
                            // The inner adapter does not move its own highlight, so the listener
                            // calls setSelectedPosition first; it then stores the chosen key and
                            // text on the sub-item, turning null or empty values into "".
                            innerAdapter.setOnItemSelectListener((subKey, subValue, subPosition, subOptions) -> {
                                innerAdapter.setSelectedPosition(subPosition);
                                multiItem.setMyAnswer(TextUtils.isEmpty(subKey) ? "" : subKey);
                                multiItem.setMyOptionContent(TextUtils.isEmpty(subValue) ? "" : subValue);
                                // Writes the chosen option into the flat list at the sub-item's
                                // offset plus the option's index; for example, offset 7 and option
                                // 2 give slot 9.
                                selectedOptions.set(subOffset + subPosition, multiItem.getSubOpList().get(subPosition));
                                // The question bean then holds the whole flat list as its option
                                // list and is written back at its row position.
                                data.setSelectOptionsList(selectedOptions);
                                options.set(position, data);
                            });
                            childLayout.addView(innerRecyclerView);
                        }
                    } else {
                        middleLine.setVisibility(View.GONE);
                        childLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Setup main recycler view
        if ("qa".equals(data.getTopicType()) || "multi".equals(data.getTopicType())) {
            // Composite questions show their options only through the nested sub-item lists, so
            // the main list is hidden.
            recyclerView.setVisibility(View.GONE);
        } else {
            if (data.getSelectOptionsList() != null && !data.getSelectOptionsList().isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                if ("mc".equals(data.getTopicType())) {
                    final StartQuestionMultiItemAdapter adapter = new StartQuestionMultiItemAdapter(data.getSelectOptionsList());
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(adapter);

                    // The builders are shared by every click on this row's adapter and emptied at
                    // the start of each callback, so the answer is rebuilt from the full checked
                    // state instead of being patched for the clicked item alone.
                    final StringBuilder valueBuilder = new StringBuilder();
                    final StringBuilder contentBuilder = new StringBuilder();
                    // Relies on StartQuestionMultiItemAdapter toggling the state before calling
                    // back, so isChecked already reflects this click; the key and value passed in
                    // are not used.
                    adapter.setOnItemSelectListener((key, value, position1) -> {
                        valueBuilder.setLength(0);
                        contentBuilder.setLength(0);
                        List<SelectBean> optionsList = data.getSelectOptionsList();
                        if (optionsList != null) {
                            for (int y = 0; y < optionsList.size(); y++) {
                                if (adapter.isChecked(y)) {
                                    if (valueBuilder.length() > 0) {
                                        valueBuilder.append(",");
                                        contentBuilder.append(",");
                                    }
                                    valueBuilder.append("\"");
                                    valueBuilder.append(optionsList.get(y).getKey());
                                    valueBuilder.append("\"");
                                    contentBuilder.append("\"");
                                    contentBuilder.append(optionsList.get(y).getValue());
                                    contentBuilder.append("\"");
                                }
                            }
                        }
                        // Checked keys are saved as a bracketed list of quoted keys, and option
                        // texts in the same form; for example, options A and C checked give
                        // ["A","C"]. If nothing is checked, both values are "".
                        String value1 = valueBuilder.length() > 0 ? "[" + valueBuilder.toString() + "]" : "";
                        String content = contentBuilder.length() > 0 ? "[" + contentBuilder.toString() + "]" : "";
                        data.setMyAnswer(value1);
                        data.setMyOptionContent(content);
                        options.set(position, data);
                    });

                    // Restores the checks from a saved answer, since the new adapter starts with
                    // every row unchecked. Brackets and quotes are stripped and the rest is split
                    // on commas, so ["A","C"] yields A and C, and each option whose key equals one
                    // of them exactly is checked.
                    String selectedString = data.getMyAnswer();
                    if (!TextUtils.isEmpty(selectedString)) {
                        String[] selectedKeys = selectedString.replace("[", "").replace("]", "").replace("\"", "").trim().split(",");
                        List<SelectBean> optionsList = data.getSelectOptionsList();
                        if (optionsList != null) {
                            for (int j = 0; j < optionsList.size(); j++) {
                                String key = optionsList.get(j).getKey();
                                for (String selectedKey : selectedKeys) {
                                    if (selectedKey.trim().equals(key)) {
                                        adapter.setChecked(j, true);
                                        break;
                                    }
                                }
                            }
                            // One full refresh after all rows are marked, because setChecked does
                            // not redraw.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Every other type with options, bk included, is single choice; the chosen key
                    // is stored bare, without brackets or quotes.
                    final StartQuestionItemAdapter adapter = new StartQuestionItemAdapter(data.getSelectOptionsList());
                    adapter.setOnItemSelectListener((key, value, position12, optionsList) -> {
                        adapter.setSelectedPosition(position12);
                        String value1 = TextUtils.isEmpty(key) ? "" : key;
                        String content = TextUtils.isEmpty(value) ? "" : value;
                        data.setMyAnswer(value1);
                        data.setMyOptionContent(content);
                        options.set(position, data);
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(adapter);

                    // Restores the highlight by stripping quotes and brackets from the saved
                    // answer and selecting the first option whose key equals what remains, so both
                    // B and ["B"] select key B; if nothing matches, no row is highlighted.
                    String selectedValue = data.getMyAnswer();
                    if (!TextUtils.isEmpty(selectedValue)) {
                        selectedValue = selectedValue.replace("\"", "").replace("[", "").replace("]", "").trim();
                        List<SelectBean> optionsList = data.getSelectOptionsList();
                        if (optionsList != null) {
                            for (int j = 0; j < optionsList.size(); j++) {
                                if (selectedValue.equals(optionsList.get(j).getKey())) {
                                    adapter.setSelectedPosition(j);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the field itself, so the caller sees the answers the click callbacks have written
     * into it.
     */
    public List<SelectOptionsListBean> getOptions() {
        return options;
    }

    /**
     * Start index in selectedOptions of the options of sub-item subIndex of the question at
     * position, counted in the same order as setOptions.
     */
    private int subOptionOffset(int position, int subIndex) {
        int offset = 0;
        // Adds up the option counts of the eligible sub-items (sc or mc with options) of every
        // earlier question, then of the sub-items before subIndex in this question. For example,
        // question 0 with lists of 3 and 4 options and question 1 with lists of 2 and 5 give an
        // offset of 9 for question 1, sub-item 1.
        for (int i = 0; i <= position && i < options.size(); i++) {
            List<MultiItem> items = options.get(i).getCustomList();
            if (items == null) continue;
            // The min keeps a subIndex past the end of the list from reading outside it.
            int end = i == position ? Math.min(subIndex, items.size()) : items.size();
            for (int k = 0; k < end; k++) {
                MultiItem item = items.get(k);
                if (("sc".equals(item.getSubType()) || "mc".equals(item.getSubType())) && item.getSubOpList() != null && !item.getSubOpList().isEmpty()) {
                    offset += item.getSubOpList().size();
                }
            }
        }
        return offset;
    }

    /**
     * Renders the title as cached HTML into the TextView without blocking. The image callback
     * gives each image its own reported width and height, and image taps go to onImageClicked. A
     * null or empty title leaves the TextView as it is.
     */
    private void loadRichText(String title, TextView textView) {
        if (!TextUtils.isEmpty(title)) {
            RichText.from(title)
                    .fix(new ImageFixCallback() {
                        @Override
                        public void onInit(ImageHolder holder) {
                        }

                        @Override
                        public void onLoading(ImageHolder holder) {
                        }

                        @Override
                        public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                            sizeHolder.setSize(imageWidth, imageHeight);
                        }

                        @Override
                        public void onFailure(ImageHolder holder, Exception e) {
                        }

                        @Override
                        public void onImageReady(ImageHolder holder, int imageWidth, int imageHeight) {
                            holder.setSize(imageWidth, imageHeight);
                        }
                    })
                    .imageClick((urls, position) -> onImageClicked(urls, position))
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.center)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(textView);
        }
    }

    /**
     * Callback for a tapped image in a question title or subtitle, given that image's URL and its
     * index among the text's images.
     */
    public interface OnImageClickListener {
        void onImageClick(String url, int position);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    /**
     * Picks the URL by the index RichText reports within the tapped text's list of image URLs.
     */
    private void onImageClicked(List<String> urls, int position) {
        if (imageClickListener != null) {
            imageClickListener.onImageClick(urls.get(position), position);
        }
    }

    /**
     * Delegates to the base class; payloads get no handling of their own here.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Replaces the question list in place and rebuilds selectedOptions by appending, in question
     * order and then sub-item order, the options of each sc or mc sub-item that has any.
     * subOptionOffset walks the same order, so the two must stay in step. It does not notify the
     * adapter.
     */
    public void setOptions(List<SelectOptionsListBean> list) {
        options.clear();
        options.addAll(list);
        selectedOptions.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCustomList() != null && !list.get(i).getCustomList().isEmpty()) {
                for (int k = 0; k < list.get(i).getCustomList().size(); k++) {
                    MultiItem multiItem = list.get(i).getCustomList().get(k);
                    if (("sc".equals(multiItem.getSubType()) || "mc".equals(multiItem.getSubType())) && multiItem.getSubOpList() != null && !multiItem.getSubOpList().isEmpty()) {
                        selectedOptions.addAll(multiItem.getSubOpList());
                    }
                }
            }
        }
    }
}
