/*
 * Receives the WeChat SDK's callbacks: it hands the launching intent, and any later one, to the
 * SDK handler, which calls onReq or onResp. A SendAuth response is posted on the default EventBus
 * as a WXEvent, carrying the auth code on success or the error text on failure. The screen closes
 * after every request and response.
 */
package com.fenvorix.spk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvorix.spk.event.WXEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with the answer of a SendAuth request; the answer goes to the screens as a WXEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api field is set here and used again in onNewIntent, so it has to be created before
        // any intent is handled.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // If the SDK does not recognise the intent, no callback will arrive, so the screen closes
        // right away.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only the answer to a login authorisation (SendAuth) becomes an event; any other response
        // type is dropped, though the screen still closes.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // The cast to SendAuth.Resp happens only on success. On failure, or when the user
            // cancels, the event carries errStr, which may be empty.
            EventBus.getDefault().post(new WXEvent(ok ? WXEvent.STATUS_OK : WXEvent.STATUS_FAIL,
                    ok ? ((SendAuth.Resp) resp).code : resp.errStr));
        }
        finish();
    }
}
