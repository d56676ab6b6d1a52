package com.fenvorix.spk.event;

/**
 * The answer of a WeChat auth request, posted by wxapi.WXEntryActivity: status 3 = authorised (msg holds the
 * auth code), 2 = refused or failed. A screen that binds WeChat with the code marks the event consumed so that no
 * other subscriber binds it again.
 */
public class WXEvent {

    public static final int STATUS_FAIL = 2;
    public static final int STATUS_OK = 3;

    private final int status;
    private final String msg;
    private boolean bindConsumed;

    public WXEvent(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isBindConsumed() {
        return bindConsumed;
    }

    public void setBindConsumed(boolean bindConsumed) {
        this.bindConsumed = bindConsumed;
    }
}
