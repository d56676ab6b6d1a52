/*
 * Builds and wires the app's dialogs and bottom sheets: account-binding prompts, an update prompt,
 * an agreement prompt with tappable phrases, single-choice lists and grids, a two-grid picker, a
 * text input dialog and a three-level area picker. Each builder inflates a layout and keeps the
 * current choice in a one-element int array. That array is shared by the adapter's convert code,
 * the item click listener and the confirm lambda, so confirm reads the latest tap. Button lambdas
 * forward to small public static handlers that dismiss the dialog and call a listener interface.
 * The builders for the agreement dialog, preparation sheet and string picker return the dialog
 * without showing it, so their callers must call show(); the other builders show the dialog
 * themselves.
 */
package com.fenvorix.spk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.model.BookTreeInfo;
import com.fenvorix.spk.model.CheckInfo;
import com.fenvorix.spk.model.xkw.AreaModel;
import com.fenvorix.spk.model.xkw.XkwPreparationInfo;
import com.fenvorix.spk.ui.aty.WebActivity;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import toast.ToastUtils;

/**
 * 对话框管理工具类
 *
 * 功能：
 * - 协议弹窗（用户协议和隐私政策）
 * - 字符串单选底部弹窗
 * - 备课选项单选底部弹窗
 * - 带协议勾选的单选对话框
 * - 两组宫格单选底部弹窗
 * - 通用输入对话框
 * - 省市区三级联动选择弹窗
 * - 版本更新对话框
 * - 绑定手机号/微信提示对话框
 */
public class DialogUtils {

    /**
     * 单选结果监听器。
     */
    public interface OptionListener {
        /**
         * 确认选择。
         */
        void onItemConfirmed(OptionItem item, int position);

        /**
         * 取消当前对话框。
         */
        void onCancel();
    }

    /**
     * 通用确认对话框回调接口。
     */
    public interface ConfirmListener {
        /**
         * 确认点击回调。
         */
        void onConfirm();

        /**
         * 取消点击回调。
         */
        void onCancel();
    }

    /**
     * 协议弹窗按钮回调接口。
     */
    public interface AgreementListener {
        /**
         * @param isAgree 点击的按钮，0 或 1
         */
        void onSelected(int isAgree);
    }

    /**
     * 根据索引安全获取省市区实体，数据为空或越界时返回 null。
     */
    @Nullable
    public static AreaModel getAreaAt(List<AreaModel> areas, int index) {
        // Returns null instead of throwing for a null list, a negative index or an index at or
        // past the end. For example, with a size of 3, index 3 gives null. The area picker relies
        // on this because its positions stay 0 even when a city or district list is empty.
        if (areas == null || index < 0 || index >= areas.size()) {
            return null;
        }
        return areas.get(index);
    }

    /**
     * 绑定文本单选项。
     */
    public static void bindTextItem(ViewHolder holder, String title, boolean selected) {
        // Sets both text color and background in each branch, because RecyclerView reuses holders
        // that may still carry the other state. A selected row gets red text on the selected
        // option background, and any other row gets gray text on the normal background.
        TextView tvTitle = holder.getView(R.id.tv_option);
        tvTitle.setText(title);
        Context context = holder.itemView.getContext();
        if (selected) {
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.nf_red));
            tvTitle.setBackgroundResource(R.drawable.bg_option_selected);
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            tvTitle.setBackgroundResource(R.drawable.bg_option_normal);
        }
    }

    /**
     * 绑定省市区选项，按选中状态切换文字颜色与背景。
     */
    public static void bindAreaItem(ViewHolder holder, AreaModel area, boolean selected) {
        // A null area shows blank text rather than failing. As in bindTextItem, color and
        // background are both reset on every bind so that reused rows lose an old highlight.
        TextView tvName = holder.getView(R.id.tv_option);
        tvName.setText(area == null ? "" : area.getName());
        if (selected) {
            tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.nf_red));
            tvName.setBackgroundResource(R.drawable.bg_item_selected);
        } else {
            tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_gray));
            tvName.setBackgroundResource(R.drawable.bg_item_normal);
        }
    }

    /**
     * 获取省市区的子级列表，空节点返回可安全遍历的空集合。
     */
    public static List<AreaModel> getChildrenOrEmpty(AreaModel parent) {
        // A null parent or null children gives a new empty list. Otherwise it returns whatever
        // getChildren returns, which is why the area picker copies the result into its own list
        // before clearing and refilling it.
        if (parent == null || parent.getChildren() == null) {
            return new ArrayList<>();
        }
        return parent.getChildren();
    }

    /**
     * 将书本目录的第二级展开为单一列表，名称以“父级-子级”拼接。
     */
    public static List<BookTreeInfo> flattenBookTree(@Nullable List<BookTreeInfo> source) {
        // Reads only two levels, and parents with a null or empty sub list add nothing to the
        // result. For example, a parent named "Unit 1" with children "A" and "B" yields two new
        // items named "Unit 1-A" and "Unit 1-B". Each item is a fresh BookTreeInfo, so the source
        // children keep their own names; the id, book id and the child's own sub list are carried
        // over.
        List<BookTreeInfo> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (BookTreeInfo parent : source) {
            List<BookTreeInfo> children = parent.getSubList();
            if (children == null || children.isEmpty()) {
                continue;
            }
            String parentName = parent.getName();
            for (BookTreeInfo child : children) {
                BookTreeInfo item = new BookTreeInfo();
                item.setId(child.getId());
                item.setName(parentName + "-" + child.getName());
                item.setBookId(child.getBookId());
                item.setSubList(child.getSubList());
                result.add(item);
            }
        }
        return result;
    }

    /** 创建单选列表适配器 */
    public static CommonAdapter<String> createSingleChoiceAdapter(Activity mActivity, List<String> options, int[] selectedPos) {
        // The caller owns selectedPos and reads selectedPos[0] at confirm time. Each bind compares
        // the row position with it, so with {2} only row 2 is drawn red on the selected
        // background.
        CommonAdapter<String> adapter = new CommonAdapter<String>(mActivity, R.layout.item_option_title, options) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                TextView tvTitle = holder.getView(R.id.tv_txt);
                tvTitle.setText(item);
                // Also sets the view's selected state, so that any state-based drawable or color
                // in the item layout follows the highlight.
                tvTitle.setSelected(selectedPos[0] == position);
                if (selectedPos[0] == position) {
                    tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.nf_red));
                    tvTitle.setBackgroundResource(R.drawable.bg_item_selected);
                } else {
                    tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_gray));
                    tvTitle.setBackgroundResource(R.drawable.bg_item_normal);
                }
            }
        };
        // 设置点击事件监听器
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // 更新选中位置并刷新列表
                selectedPos[0] = position;
                // Rebinds every row so the previously highlighted row is redrawn as normal.
                // Refreshing only the tapped row would leave two rows highlighted.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed, so they select nothing.
                return false;
            }
        });

        return adapter;
    }

    /**
     * Options for the first grid of the pair picker.
     */
    public static List<String> loadFirstOptions(Context context) {
        return loadStringArray(context, R.array.first_choose);
    }

    /**
     * Options for the second grid of the pair picker.
     */
    public static List<String> loadSecondOptions(Context context) {
        return loadStringArray(context, R.array.sec_choose);
    }

    /**
     * Wraps the resource array in a fixed, read-only list. indexOf and get work on it, while add
     * or remove throw UnsupportedOperationException.
     */
    public static List<String> loadStringArray(Context context, int arrayRes) {
        String[] array = context.getResources().getStringArray(arrayRes);
        return Collections.unmodifiableList(Arrays.asList(array));
    }

    /**
     * Compares the string form of each entry's getCityId with cityId and returns the first
     * matching index. For example, an entry with id 42 matches "42". It returns -1 for a null
     * list, a null or empty id, or no match, and null entries are skipped. The area picker clamps
     * -1 to 0.
     */
    public static int indexOfCityId(List<AreaModel> areas, String cityId) {
        if (areas == null || TextUtils.isEmpty(cityId)) {
            return -1;
        }
        for (int i = 0; i < areas.size(); i++) {
            AreaModel area = areas.get(i);
            if (area != null && cityId.equals(String.valueOf(area.getCityId()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the checked icon to exactly the indicator at checkedIndex and the unchecked icon to
     * all others. An index outside the list leaves every indicator unchecked.
     */
    public static void updateIndicatorImages(List<ImageView> indicators, int checkedIndex) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(i == checkedIndex ? R.drawable.icon_checked : R.drawable.icon_uncheck);
        }
    }

    /**
     * Waits for the next layout pass, because before the list is laid out its height and row
     * heights are 0. The offset places the row's top at half of the spare height. For example,
     * with a 600 px list and 100 px rows, (600 - 100) / 2 = 250 centers the row. A null view or
     * negative position does nothing.
     */
    public static void scrollToCenterAfterLayout(RecyclerView recyclerView, int position) {
        if (recyclerView == null || position < 0) {
            return;
        }
        // 适配器刷新后需等待列表高度确定，再基于当前行高计算垂直居中偏移
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregisters first so the scroll happens once per call. Left registered, every
                // later layout would scroll back to this row and fight the user's scrolling.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // Any layout manager that is not a LinearLayoutManager is skipped.
                // GridLayoutManager is a subclass, so grids would pass this check.
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                // Takes the first child's height as the row height, which assumes rows are all the
                // same height. With no child laid out, the offset is 0 and the row ends up at the
                // top.
                View anyView = recyclerView.getChildAt(0);
                int itemHeight = anyView != null ? anyView.getHeight() : 0;
                int offset = itemHeight > 0 ? (recyclerView.getHeight() - itemHeight) / 2 : 0;
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, offset);
            }
        });
    }

    /**
     * 字符串单选回调接口。
     */
    public interface StringSelectListener {
        void onSelected(String value);
    }

    /**
     * 版本检测更新对话框回调接口。
     */
    public interface UpdateListener {
        void onSelected(CheckInfo value);
    }

    /**
     * 备课选项单选回调接口。
     */
    public interface PreparationSelectListener {
        void onSelected(XkwPreparationInfo result);
    }

    /**
     * 绑定手机号弹窗
     */
    public static void showBindPhoneDialog(Activity activity, ConfirmListener listener) {
        // Delegates to showBindDialog with a fixed title and explanation for a missing phone
        // number.
        showBindDialog(activity, "绑定手机号", "当前账号未绑定手机号，部分功能体验将受限，请尽快绑定本人手机号码，正常使用全部服务。", listener);
    }

    /**
     * 绑定微信弹窗
     */
    public static void showBindWechatDialog(Activity activity, ConfirmListener listener) {
        // Delegates to showBindDialog with a fixed title and explanation for a missing WeChat
        // binding.
        showBindDialog(activity, "绑定微信", "当前账号未绑定微信，部分功能体验将受限，请尽快绑定本人微信，正常使用全部服务。", listener);
    }

    /**
     * Each button dismisses the dialog and then calls onConfirm or onCancel, skipping the call for
     * a null listener. Outside taps are ignored, but the back key can still cancel the dialog, and
     * that path calls neither method.
     */
    public static void showBindDialog(Activity activity, String title, String desc, ConfirmListener listener) {
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.pop_bind);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(desc);
        dialog.findViewById(R.id.tv_action).setOnClickListener(v -> onConfirmAction(dialog, listener, v));
        dialog.findViewById(R.id.tv_dialog_left).setOnClickListener(v -> onCancelAction(dialog, listener, v));
        dialog.show();
    }

    /**
     * 版本检测更新弹窗（支持左右按钮）
     */
    public static void showUpdateDialog(Activity activity, CheckInfo checkInfo, UpdateListener callback) {
        // Owner activity is set and the title bar is removed before setContentView, because window
        // features must be requested before content is added.
        Dialog dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_adart);
        Window window = dialog.getWindow();
        if (window != null) {
            // A color of 0 is fully transparent, so only the layout's own background shape is
            // visible around the centered, wrap-content window.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.CENTER;
            window.setAttributes(wl);
        }
        ((TextView) dialog.findViewById(R.id.update_log)).setText(checkInfo.getUpdateLog());
        // The right button calls the callback with the same CheckInfo before dismissing.
        dialog.findViewById(R.id.right).setOnClickListener(v -> onUpdateConfirmed(callback, checkInfo, dialog, v));
        TextView left = dialog.findViewById(R.id.left);
        // For a forced update, the left button is hidden and back is disabled. Together with the
        // outside-touch setting below, the right button becomes the only way to close the dialog.
        // Otherwise the left button only dismisses and does not call the callback.
        if (checkInfo.isConstraints()) {
            left.setVisibility(View.GONE);
            dialog.setCancelable(false);
        } else {
            left.setVisibility(View.VISIBLE);
        }
        left.setOnClickListener(v -> dismissDialogOnClick(dialog, v));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 创建用户协议与隐私政策弹窗（不自动显示），协议文字可点击打开对应网页。
     */
    public static Dialog showAgreementDialog(Activity activity, AgreementListener callback) {
        // The dialog is not cancelable, so the user must tap agree, which reports 0, or disagree,
        // which reports 1. Both dismiss the dialog before reporting.
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_agreement);
        dialog.setCancelable(false);
        TextView tvAgreement = dialog.findViewById(R.id.tv_content);
        View tvAgree = dialog.findViewById(R.id.tv_action);
        View tvDisagree = dialog.findViewById(R.id.tv_disagree);
        // Tapping the "用户协议" phrase passes a title and an address built by ApiClients.serverUrl to
        // WebActivity.U3.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.U3(activity, "用户协议", ApiClients.serverUrl("http://api.example/appManage/app/article/u/protocolInfo?protocolId=6848c8d19ee14b21aae68ec2dcde574b"));
            }
        };
        // Same as the span above, for the "隐私政策" phrase with its own title and address.
        ClickableSpan priSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.U3(activity, "隐私政策", ApiClients.serverUrl("http://api.example/appManage/app/article/u/protocolInfo?protocolId=22b1960072d44f5c9ac1221726b79914"));
            }
        };
        SpannableStringBuilder agrmentStr = new SpannableStringBuilder();
        agrmentStr.append("我们很注重用户隐私的保护，请阅读并同意用户协议和隐私政策，我们会竭诚保护您的权益。");
        // Span ranges are found with indexOf on the sentence itself, and each phrase is four
        // characters, so end = start + 4. The sentence must keep both phrases: if one is missing,
        // indexOf gives -1 and setSpan rejects the range.
        agrmentStr.setSpan(span, agrmentStr.toString().indexOf("用户协议"), agrmentStr.toString().indexOf("用户协议") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A second span on the same range paints the phrase in link_blue with no underline, giving
        // the link its look while the ClickableSpan handles the tap.
        agrmentStr.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.link_blue));
                ds.setUnderlineText(false);
            }
        }, agrmentStr.toString().indexOf("用户协议"), agrmentStr.toString().indexOf("用户协议") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agrmentStr.setSpan(priSpan, agrmentStr.toString().indexOf("隐私政策"), agrmentStr.toString().indexOf("隐私政策") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agrmentStr.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.link_blue));
                ds.setUnderlineText(false);
            }
        }, agrmentStr.toString().indexOf("隐私政策"), agrmentStr.toString().indexOf("隐私政策") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(agrmentStr);
        // Without LinkMovementMethod, touches on the TextView never reach the ClickableSpans, and
        // the phrases would not respond.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgree.setOnClickListener(v -> onAgreeClicked(dialog, callback, v));
        tvDisagree.setOnClickListener(v -> onDisagreeClicked(dialog, callback, v));
        // Returned unshown, so the caller decides when to call show().
        return dialog;
    }

    /**
     * Opens the account-binding agreement through WebActivity.U3. The option dialog's agreement
     * text calls this through openAgreementWeb.
     */
    public static void openAccountBindAgreement(Context mContext) {
        WebActivity.U3(mContext, "账号绑定协议", ApiClients.serverUrl("http://api.example/appManage/app/article/u/protocolInfo?protocolId=e3188f19671a434aaf4f3d405482c5da"));
    }

    /**
     * 单选序号列表底部弹窗（sheet_select_grade）
     */
    public static BottomSheetDialog showPreparationSheet(Activity activity, List<XkwPreparationInfo> options, String selectedId, PreparationSelectListener listener) {
        // Preselects the first option whose getId equals selectedId. If none matches, position 0
        // stays selected.
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.sheet_select_grade);
        RecyclerView rvOptions = dialog.findViewById(R.id.rv_grade);
        int[] selectedPos = new int[]{0};
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getId().equals(selectedId)) {
                selectedPos[0] = i;
                break;
            }
        }
        // Same single-choice pattern as createSingleChoiceAdapter, but the selected row uses white
        // text on the highlighted shape.
        CommonAdapter<XkwPreparationInfo> adapter = new CommonAdapter<XkwPreparationInfo>(activity, R.layout.item_subject, options) {
            @Override
            public void convert(ViewHolder holder, XkwPreparationInfo item, int position) {
                TextView tvTitle = holder.getView(R.id.tv_txt);
                tvTitle.setText(item.getTitle());
                tvTitle.setSelected(selectedPos[0] == position);
                if (selectedPos[0] == position) {
                    tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
                    tvTitle.setBackgroundResource(R.drawable.shape_bg_history_select);
                } else {
                    tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_gray));
                    tvTitle.setBackgroundResource(R.drawable.shape_bg_history);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                selectedPos[0] = position;
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        rvOptions.setLayoutManager(new LinearLayoutManager(activity));
        // Spacing decoration for a single column with 16 dp gaps, matching the plain vertical
        // LinearLayoutManager.
        rvOptions.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtils.dpToPx(16), true));
        rvOptions.setAdapter(adapter);

        // The confirm button reports the option at the position held when it is tapped, then
        // dismisses.
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> onPreparationConfirmed(listener, options, selectedPos, dialog, v));
        return dialog;
    }

    /**
     * 显示字符串单选底部弹窗（3列宫格，支持标题）。
     * @param activity 上下文
     * @param options 字符串选项列表
     * @param selected 当前选中值（未匹配则默认第一个）
     * @param title 弹窗标题，为空串则使用布局默认值
     * @param confirm 确认按钮文字，为空串则使用布局默认值
     * @param listener 选择回调
     */
    public static BottomSheetDialog showStringPickerSheet(Activity activity, List<String> options, String selected, String title, String confirm, StringSelectListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.sheet_select_base);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        RecyclerView rvOptions = dialog.findViewById(R.id.rv_options);
        TextView tvConfirm = dialog.findViewById(R.id.tv_confirm);
        // 标题
        if (tvTitle != null && !title.isEmpty()) {
            tvTitle.setText(title);
        }
        // 确认按钮文案
        if (tvConfirm != null && !confirm.isEmpty()) {
            tvConfirm.setText(confirm);
        }
        // 关闭按钮
        dialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismissBottomSheet(dialog, v));
        // Preselects the first option equal to selected, else position 0. Equality is exact string
        // equality.
        int[] selectedPos = new int[]{0};
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals(selected)) {
                selectedPos[0] = i;
                break;
            }
        }
        // RecyclerView
        CommonAdapter<String> adapter = createSingleChoiceAdapter(activity, options, selectedPos);
        // Three columns with 16 dp spacing. The decoration's column count must match the
        // GridLayoutManager's span count, or the gaps are computed for the wrong column.
        rvOptions.setLayoutManager(new GridLayoutManager(activity, 3));
        rvOptions.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(16), true));
        rvOptions.setAdapter(adapter);

        dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> onStringConfirmed(listener, options, selectedPos, dialog, v));
        return dialog;
    }

    /**
     * 通用单选对话框，支持选中指示图标、标题、副标题和协议勾选。
     *
     * @param activity 当前页面上下文。
     * @param options  可选项列表。
     * @param listener 回调接口，用于确认或取消时通知调用方。
     */
    public static void showOptionDialog(Activity activity, List<OptionItem> options, OptionListener listener) {
        // Builds rows by hand inside a LinearLayout rather than a RecyclerView. indicators is
        // filled in option order, so indicator i always belongs to option i.
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_checkbox);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout lytOptions = dialog.findViewById(R.id.lyt_options);
        CheckBox cbAgreement = dialog.findViewById(R.id.cb_agreement);
        List<ImageView> indicators = new ArrayList<>();
        int[] selectedPos = new int[]{0};

        // Clears any children the layout already holds before adding one row per option.
        lytOptions.removeAllViews();
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                OptionItem item = options.get(i);
                View optionView = LayoutInflater.from(activity).inflate(R.layout.item_account_bind, lytOptions, false);
                ImageView ivIndicator = optionView.findViewById(R.id.iv_indicator);
                ((TextView) optionView.findViewById(R.id.tv_option_title)).setText(item.title);
                // A null or empty subtitle shows as blank text.
                String subtitle = TextUtils.isEmpty(item.subtitle) ? "" : item.subtitle;
                ((TextView) optionView.findViewById(R.id.tv_subtitle)).setText(subtitle);
                indicators.add(ivIndicator);
                // Copies the loop index into a final local so the click lambda can capture it.
                final int position = i;
                optionView.setOnClickListener(v -> onOptionItemClicked(selectedPos, position, indicators, v));
                // Adds a 12 dp top margin to every row after the first. If the inflated view has
                // no layout params, full-width, wrap-content params are created first.
                if (i > 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) optionView.getLayoutParams();
                    if (params == null) {
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    params.topMargin = DensityUtils.dpToPx(12);
                    optionView.setLayoutParams(params);
                }
                lytOptions.addView(optionView);
            }
        }
        // Marks row 0, matching the initial selectedPos of {0}. With no options, the list is empty
        // and nothing changes.
        updateIndicatorImages(indicators, 0);

        // The checkbox uses custom images, swapping between normal and checked drawables on each
        // change through updateCheckBoxDrawable.
        cbAgreement.setButtonDrawable(R.mipmap.ic_checkbox_normal);
        cbAgreement.setOnCheckedChangeListener((buttonView, isChecked) -> updateCheckBoxDrawable(cbAgreement, buttonView, isChecked));

        // Confirm is gated on the agreement checkbox; onOptionConfirmed holds the order of checks.
        dialog.findViewById(R.id.dialog_confirm).setOnClickListener(v -> onOptionConfirmed(cbAgreement, options, dialog, listener, selectedPos, v));
        dialog.findViewById(R.id.tv_action_cancel).setOnClickListener(v -> onOptionCancelled(dialog, listener, v));
        // Tapping the agreement text opens the account-binding agreement page without closing the
        // dialog.
        dialog.findViewById(R.id.tv_account_bind_agreement).setOnClickListener(v -> openAgreementWeb(activity, v));
        dialog.show();
    }

    /**
     * 显示两组字符串宫格单选弹窗，可指定第一组的默认选中值。
     *
     * @param activity 上下文。
     * @param listener 选择结果回调。
     */
    public static void showPairPicker(Activity activity, @Nullable String select, PairSelectListener listener) {
        // Passes null as the second selection. indexOf(null) is -1, so the second grid starts with
        // nothing selected.
        showPairPickerWithSelection(activity, select, null, listener);
    }

    /**
     * 同 {@link #showPairPicker(Activity, String, PairSelectListener)}，可同时指定两组默认选中值。
     */
    public static void showPairPickerWithSelection(Activity activity, @Nullable String primarySelection,
                                                   @Nullable String secondarySelection, PairSelectListener listener) {
        List<String> firstOptions = loadFirstOptions(activity);
        List<String> secondOptions = loadSecondOptions(activity);
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.sheet_single_select);
        dialog.setCanceledOnTouchOutside(true);
        // A null or unknown selection gives -1, meaning no highlighted cell. onPairConfirmed then
        // refuses to confirm until the user taps a cell in each grid.
        final int[] primaryPos = new int[]{firstOptions.indexOf(primarySelection)};
        final int[] secondaryPos = new int[]{secondOptions.indexOf(secondarySelection)};

        RecyclerView rvFirst = dialog.findViewById(R.id.rv_first);
        RecyclerView rvSecond = dialog.findViewById(R.id.rv_second);

        // The two grids are independent, each with its own position array, adapter and click
        // listener.
        CommonAdapter<String> firstAdapter = new CommonAdapter<String>(activity, R.layout.item_pair_option, firstOptions) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                bindTextItem(holder, item, primaryPos[0] == position);
            }
        };
        firstAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                primaryPos[0] = position;
                firstAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        CommonAdapter<String> secondAdapter = new CommonAdapter<String>(activity, R.layout.item_pair_option, secondOptions) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                bindTextItem(holder, item, secondaryPos[0] == position);
            }
        };
        secondAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                secondaryPos[0] = position;
                secondAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // Both grids use three columns with 8 dp spacing; the decoration's column count has to
        // match the span count.
        rvFirst.setLayoutManager(new GridLayoutManager(activity, 3));
        rvFirst.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(8), true));
        rvFirst.setAdapter(firstAdapter);

        rvSecond.setLayoutManager(new GridLayoutManager(activity, 3));
        rvSecond.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(8), true));
        rvSecond.setAdapter(secondAdapter);

        // tv_action and outside taps close the sheet without calling the listener.
        dialog.findViewById(R.id.tv_action).setOnClickListener(v -> dismissBottomSheetOnTap(dialog, v));
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> onPairConfirmed(primaryPos, secondaryPos, dialog, listener, firstOptions, secondOptions, v));

        // The sheet is expanded after show(), so it opens at full height instead of its peek
        // height.
        dialog.show();
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * 直接显示通用输入弹窗并等待结果。
     */
    public static void showInputDialog(Activity activity, @Nullable String title, @Nullable String hint,
                                       int maxLength, TextInputListener listener) {
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_input);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        EditText etInput = dialog.findViewById(R.id.et_input);
        etInput.setHint(hint);
        // A maxLength of zero or less leaves the field without a length limit. A positive value
        // replaces the field's filters with a single LengthFilter, so at most maxLength characters
        // can be entered.
        if (maxLength > 0) {
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        dialog.findViewById(R.id.tv_action).setOnClickListener(v -> dismissDialogOnTap(dialog, v));
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> onInputConfirmed(etInput, dialog, listener, v));
        Window window = dialog.getWindow();
        if (window != null) {
            // Asks for the soft keyboard to appear when the window gains focus. Together with
            // requestFocus on the field, typing can start at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        etInput.requestFocus();
        dialog.show();
    }

    /**
     * 加载省市区数据，默认选中一级首项，并联动二级/三级。
     */
    public static void showAreaPickerDialog(Activity activity, List<AreaModel> provinceData, String province,
                                            String city, String district, AreaSelectListener listener) {
        // With null or empty data, only a toast is shown and no sheet is created.
        if (provinceData == null || provinceData.isEmpty()) {
            ToastUtils.show(R.string.regionDataEmpty);
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.sheet_select_area);
        dialog.setCanceledOnTouchOutside(false);

        RecyclerView rvProvince = dialog.findViewById(R.id.rv_province);
        RecyclerView rvCity = dialog.findViewById(R.id.rv_city);
        RecyclerView rvDistrict = dialog.findViewById(R.id.rv_district);

        // 历史选择项 缺省则使用默认位置
        int[] primaryPos = new int[]{Math.max(0, indexOfCityId(provinceData, province))};
        // Each child list is copied into a list this method owns. The click handlers clear and
        // refill these same objects, and the adapters hold them, so notifyDataSetChanged shows new
        // cities or districts without new adapters. For example, if the saved province is found at
        // index 1, the cities come from that province; a city id that is not found falls back to
        // index 0.
        List<AreaModel> secondaryData = new ArrayList<>(getChildrenOrEmpty(getAreaAt(provinceData, primaryPos[0])));
        int[] secondaryPos = new int[]{Math.max(0, indexOfCityId(secondaryData, city))};
        List<AreaModel> tertiaryData = new ArrayList<>(getChildrenOrEmpty(getAreaAt(secondaryData, secondaryPos[0])));
        int[] tertiaryPos = new int[]{Math.max(0, indexOfCityId(tertiaryData, district))};

        // The province adapter uses provinceData directly; only the copied city and district lists
        // are ever changed.
        CommonAdapter<AreaModel> provinceAdapter = new CommonAdapter<AreaModel>(activity, R.layout.item_area, provinceData) {
            @Override
            public void convert(ViewHolder holder, AreaModel item, int position) {
                bindAreaItem(holder, item, primaryPos[0] == position);
            }
        };
        CommonAdapter<AreaModel> cityAdapter = new CommonAdapter<AreaModel>(activity, R.layout.item_area, secondaryData) {
            @Override
            public void convert(ViewHolder holder, AreaModel item, int position) {
                bindAreaItem(holder, item, secondaryPos[0] == position);
            }
        };
        CommonAdapter<AreaModel> districtAdapter = new CommonAdapter<AreaModel>(activity, R.layout.item_area, tertiaryData) {
            @Override
            public void convert(ViewHolder holder, AreaModel item, int position) {
                bindAreaItem(holder, item, tertiaryPos[0] == position);
            }
        };

        provinceAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tapping the already selected province returns early, so the current city and
                // district choices are kept.
                if (primaryPos[0] == position) {
                    return;
                }
                primaryPos[0] = position;
                provinceAdapter.notifyDataSetChanged();
                // Order matters: the city list is refilled before the district list is rebuilt
                // from its index 0. Both positions are reset to 0, and both adapters are refreshed
                // before scrolling.
                secondaryData.clear();
                secondaryData.addAll(getChildrenOrEmpty(getAreaAt(provinceData, position)));
                secondaryPos[0] = 0;
                cityAdapter.notifyDataSetChanged();
                tertiaryData.clear();
                tertiaryData.addAll(getChildrenOrEmpty(getAreaAt(secondaryData, 0)));
                tertiaryPos[0] = 0;
                districtAdapter.notifyDataSetChanged();
                // The city and district lists get new contents, so both are scrolled back to the
                // top.
                rvCity.scrollToPosition(0);
                rvDistrict.scrollToPosition(0);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        cityAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tapping the current city returns early. Otherwise the district list is rebuilt
                // from the tapped city and its selection reset to 0.
                if (secondaryPos[0] == position) {
                    return;
                }
                secondaryPos[0] = position;
                cityAdapter.notifyDataSetChanged();
                tertiaryData.clear();
                tertiaryData.addAll(getChildrenOrEmpty(getAreaAt(secondaryData, position)));
                tertiaryPos[0] = 0;
                districtAdapter.notifyDataSetChanged();
                rvDistrict.scrollToPosition(0);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        districtAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // District is the last level, so a tap only moves the highlight.
                tertiaryPos[0] = position;
                districtAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        rvProvince.setLayoutManager(new LinearLayoutManager(activity));
        rvProvince.setAdapter(provinceAdapter);
        rvCity.setLayoutManager(new LinearLayoutManager(activity));
        rvCity.setAdapter(cityAdapter);
        rvDistrict.setLayoutManager(new LinearLayoutManager(activity));
        rvDistrict.setAdapter(districtAdapter);

        // 初始居中滚动，保证首屏即可看到默认或已选项
        scrollToCenterAfterLayout(rvProvince, primaryPos[0]);
        // Centering is deferred to the first layout pass, because the lists have no height until
        // the sheet is shown.
        scrollToCenterAfterLayout(rvCity, secondaryPos[0]);
        scrollToCenterAfterLayout(rvDistrict, tertiaryPos[0]);

        dialog.findViewById(R.id.tv_action).setOnClickListener(v -> dismissBottomSheetOnCancel(dialog, v));
        // Confirm reads the current lists and positions at tap time, not the values captured when
        // the sheet was built.
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> onAreaConfirmed(dialog, listener, provinceData, primaryPos, secondaryData, secondaryPos, tertiaryData, tertiaryPos, v));

        dialog.show();
        // Expanded to full height and made non-draggable, so swipes scroll the three lists instead
        // of moving or dismissing the sheet.
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setDraggable(false);
        }
    }

    /**
     * Receives the chosen text from each grid. It is only called when both grids have a selection.
     */
    public interface PairSelectListener {
        void onPairSelected(String first, String second);
    }

    /**
     * Receives trimmed, non-empty text.
     */
    public interface TextInputListener {
        void onInputConfirmed(String text);
    }

    /**
     * city or district is null when that level's list is empty.
     */
    public interface AreaSelectListener {
        void onAreaSelected(AreaModel province, AreaModel city, AreaModel district);
    }

    /**
     * Row data for showOptionDialog: title and subtitle are displayed, and the whole item is
     * returned on confirm.
     */
    public static class OptionItem {
        public String title;
        public String subtitle;
        public String value;

        public OptionItem(String title, String subtitle, String value) {
            this.title = title;
            this.subtitle = subtitle;
            this.value = value;
        }
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Dismisses before reporting 0, which is the agree button.
     */
    public static void onAgreeClicked(Dialog dialog, AgreementListener callback, View v) {
        dialog.dismiss();
        callback.onSelected(0);
    }

    /**
     * Dismisses before reporting 1, which is the disagree button.
     */
    public static void onDisagreeClicked(Dialog dialog, AgreementListener callback, View v) {
        dialog.dismiss();
        callback.onSelected(1);
    }

    public static void onPreparationConfirmed(PreparationSelectListener listener, List<XkwPreparationInfo> options,
                                              int[] selectedPos, BottomSheetDialog dialog, View v) {
        // Reports the option at the last tapped position, or at the preselected one if nothing was
        // tapped, then dismisses.
        listener.onSelected(options.get(selectedPos[0]));
        dialog.dismiss();
    }

    public static void dismissBottomSheet(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onStringConfirmed(StringSelectListener listener, List<String> options,
                                         int[] selectedPos, BottomSheetDialog dialog, View v) {
        // Reports the string at the last tapped or preselected position, then dismisses.
        listener.onSelected(options.get(selectedPos[0]));
        dialog.dismiss();
    }

    /**
     * Records the tapped row in the shared array and redraws every indicator, so exactly that row
     * shows as checked.
     */
    public static void onOptionItemClicked(int[] selectedPos, int index, List<ImageView> indicators, View v) {
        selectedPos[0] = index;
        updateIndicatorImages(indicators, index);
    }

    public static void updateCheckBoxDrawable(CheckBox cbAgreement, CompoundButton buttonView, boolean isChecked) {
        cbAgreement.setButtonDrawable(isChecked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_normal);
    }

    public static void onOptionConfirmed(CheckBox cbAgreement, List<OptionItem> options, Dialog dialog,
                                         OptionListener listener, int[] selectedPos, View v) {
        // Checks run in order. An unchecked agreement shows a toast and keeps the dialog open. An
        // empty or null option list keeps it open silently. Otherwise the dialog is dismissed,
        // then the chosen item and its index are reported.
        if (!cbAgreement.isChecked()) {
            ToastUtils.show(R.string.tip_agree_account_bind_agreement);
            return;
        }
        if (options == null || options.isEmpty()) {
            return;
        }
        dialog.dismiss();
        if (listener != null) {
            listener.onItemConfirmed(options.get(selectedPos[0]), selectedPos[0]);
        }
    }

    /**
     * Cancel always dismisses. onCancel is called only when a listener is given.
     */
    public static void onOptionCancelled(Dialog dialog, OptionListener listener, View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public static void openAgreementWeb(Activity activity, View v) {
        openAccountBindAgreement(activity);
    }

    public static void onConfirmAction(Dialog dialog, ConfirmListener listener, View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public static void onCancelAction(Dialog dialog, ConfirmListener listener, View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public static void dismissBottomSheetOnTap(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onPairConfirmed(int[] primaryPos, int[] secondaryPos, BottomSheetDialog dialog,
                                       PairSelectListener listener, List<String> firstOptions,
                                       List<String> secondOptions, View v) {
        // -1 in either array means that grid has no selection. A toast names the missing choice,
        // and the sheet stays open.
        if (primaryPos[0] < 0) {
            ToastUtils.show(R.string.pick_province);
            return;
        }
        if (secondaryPos[0] < 0) {
            ToastUtils.show(R.string.select_subject);
            return;
        }
        dialog.dismiss();
        if (listener != null) {
            listener.onPairSelected(firstOptions.get(primaryPos[0]), secondOptions.get(secondaryPos[0]));
        }
    }

    public static void dismissDialogOnTap(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onInputConfirmed(EditText etInput, Dialog dialog, TextInputListener listener, View v) {
        // Input is trimmed first, so text of only spaces counts as empty. For example, "  ab " is
        // reported as "ab".
        String text = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(R.string.text_can_not_be_empty);
            return;
        }
        dialog.dismiss();
        if (listener != null) {
            listener.onInputConfirmed(text);
        }
    }

    public static void dismissBottomSheetOnCancel(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onAreaConfirmed(BottomSheetDialog dialog, AreaSelectListener listener,
                                       List<AreaModel> provinceData, int[] primaryPos,
                                       List<AreaModel> secondaryData, int[] secondaryPos,
                                       List<AreaModel> tertiaryData, int[] tertiaryPos, View v) {
        // Dismisses first, then reports all three levels. getAreaAt turns a position on an empty
        // list into null.
        dialog.dismiss();
        if (listener != null) {
            listener.onAreaSelected(
                    getAreaAt(provinceData, primaryPos[0]),
                    getAreaAt(secondaryData, secondaryPos[0]),
                    getAreaAt(tertiaryData, tertiaryPos[0]));
        }
    }

    public static void onUpdateConfirmed(UpdateListener callback, CheckInfo checkInfo, Dialog dialog, View v) {
        // Unlike the other handlers, the callback runs before the dialog is dismissed.
        if (callback != null) {
            callback.onSelected(checkInfo);
        }
        dialog.dismiss();
    }

    public static void dismissDialogOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Shows a full-width dialog pinned to the bottom edge. Only its cancel button is wired, and
     * that button just dismisses.
     */
    public static void showBottomDialog(Context mContext){
        Dialog mCameraDialog = new Dialog(mContext, R.style.Dialog);
        mCameraDialog.setContentView(R.layout.dialog_bottom);
        mCameraDialog.setCanceledOnTouchOutside(false);
        mCameraDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissDialog(mCameraDialog, v));
        WindowManager.LayoutParams wl = mCameraDialog.getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        View windowDecoreView = mCameraDialog.getWindow().getDecorView();
        // Clears the decor view's padding so the MATCH_PARENT width reaches both screen edges
        // instead of being inset by the window's default padding.
        windowDecoreView.setPadding(0, 0, 0, 0);
        mCameraDialog.getWindow().setAttributes(wl);
        mCameraDialog.show();
    }
}
