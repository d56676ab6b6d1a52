/*
 * Shows the customer-service contacts and a clickable help list, both requested from
 * CustomerServicePresenter at the end of initData once the views they fill exist. The presenter
 * calls back showCustomerServiceLink, which joins the non-empty contact fields into one text, and
 * showHelpList, which refills helpItems, the list the adapter reads. A tapped entry opens
 * WebActivity with its title and its url passed through ApiClients.serverUrl.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.QqInfo;
import com.fenvorix.spk.mvp.help.CustomerServicePresenter;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import serviceview.CustomerServiceView;

/**
 * 联系客服：the customer-service contacts and the help list (each entry opens its page).
 */
public class CustomerServiceActivity extends BaseMvpActivity<CustomerServicePresenter> implements CustomerServiceView {

    /**
     * Backing list of helpAdapter; it is final and only changed in place, so the adapter always
     * reads this same list.
     */
    public final List<BannerInfo> helpItems = new ArrayList<>();
    public CommonAdapter<BannerInfo> helpAdapter;
    public TextView contactView;

    @Override
    public CustomerServicePresenter createPresenter() {
        return new CustomerServicePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        contactView = findViewById(R.id.tv_service_contact);
        RecyclerView helpList = findViewById(R.id.rv_help);
        helpList.setLayoutManager(new LinearLayoutManager(this));
        helpAdapter = new CommonAdapter<BannerInfo>(this, R.layout.item_help, helpItems) {
            @Override
            public void convert(ViewHolder holder, BannerInfo item, int position) {
                holder.setText(R.id.tv_help_title, item.getTitle());
            }
        };
        // The position indexes helpItems directly, which holds because the adapter shows exactly
        // that list.
        helpAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                BannerInfo item = helpItems.get(position);
                WebActivity.U3(CustomerServiceActivity.this, item.getTitle(), ApiClients.serverUrl(item.getUrl()));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        helpList.setAdapter(helpAdapter);
        // Both requests start only after the adapter and contactView are set, since their
        // callbacks write into them.
        getPresenter().getCustomerServiceLink();
        getPresenter().getHelpList();
    }

    @Override
    public void showHelpList(BaseModel<List<BannerInfo>> data) {
        // Clearing first makes a second reply replace the entries instead of appending to them;
        // data.getData() must not be null, or addAll throws.
        helpItems.clear();
        helpItems.addAll(data.getData());
        helpAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCustomerServiceLink(QqInfo link) {
        // Lines appear in the order QQ, QQ, phone, email, and an empty value drops its line: with
        // only qq2 and email set, the text is "QQ：<qq2>\n邮箱：<email>".
        StringBuilder text = new StringBuilder();
        appendContact(text, "QQ", link.getQq1());
        appendContact(text, "QQ", link.getQq2());
        appendContact(text, "电话", link.getEduTel());
        appendContact(text, "邮箱", link.getEmail());
        contactView.setText(text.toString());
    }

    /**
     * The newline is added only when text already holds something, so the result never starts or
     * ends with a newline.
     */
    private static void appendContact(StringBuilder text, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            text.append(text.length() == 0 ? "" : "\n").append(label).append("：").append(value);
        }
    }

    @Override
    public void showError(String msg) {
        // The empty-data key means there is nothing to show rather than a failure, so no toast.
        if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            return;
        }
        showToast(msg);
    }
}
