// Stand-in for the Pangle/CSJ ad SDK (not served): why no ad came.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {

    public final int code;
    public final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
