package com.fenvorix.spk.ui.aty;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.adapter.MarketChooseAdapter;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.model.AppMarketInfo;
import com.fenvorix.spk.utils.ShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享好友：把下载页分享到微信，或在已安装的应用市场中打开本应用。
 */
public class DownloadAppActivity extends BaseActivity implements View.OnClickListener {

    public static final String DOWNLOAD_URL = "https://appgallery.huawei.com/app/YOUR_APP_ID";

    public MarketChooseAdapter marketAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_app;
    }

    @Override
    public void initListeners() {
        // Both share views use this activity as their listener, and onClick tells them apart by
        // id.
        findViewById(R.id.tv_share_session).setOnClickListener(this);
        findViewById(R.id.tv_share_timeline).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        RecyclerView marketList = findViewById(R.id.rv_market);
        marketList.setLayoutManager(new LinearLayoutManager(this));
        marketAdapter = new MarketChooseAdapter();
        // markets is set before setAdapter, so the first layout already has the list.
        marketAdapter.markets = loadMarkets();
        marketList.setAdapter(marketAdapter);
        findViewById(R.id.tv_market_title).setVisibility(marketAdapter.markets.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The installed apps that open market://details links. */
    public final List<AppMarketInfo> loadMarkets() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        List<AppMarketInfo> markets = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            markets.add(new AppMarketInfo(String.valueOf(info.loadLabel(pm)), info.loadIcon(pm), info.activityInfo.packageName));
        }
        return markets;
    }

    @Override
    public void onClick(View v) {
        // The timeline view posts to Moments; any other id, here the session view, shares to a
        // chat.
        int scene = v.getId() == R.id.tv_share_timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The page title is the app name, the description comes from account_share_desc, and the
        // thumbnail is the launcher icon decoded from resources.
        ShareHelper.shareWebPage(DOWNLOAD_URL, getString(R.string.app_name), getString(R.string.account_share_desc),
                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), scene);
    }
}
