/*
 * A WebActivity that opens the feedback form with its own title when the starter gave no "url"
 * extra.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;

/**
 * 投诉建议：the feedback web form.
 */
public class FeedBackActivity extends WebActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        // The extras go into the intent before super.initData, which reads them; a caller's url
        // wins.
        if (!getIntent().hasExtra("url")) {
            getIntent().putExtra("url", ApiClients.serverUrl("http://feedback.example/form"));
            getIntent().putExtra("title", getString(R.string.account_feedback_title));
        }
        super.initData(savedInstanceState);
    }
}
