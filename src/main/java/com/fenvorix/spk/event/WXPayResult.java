/*
 * Holds a payment result as an int state, an int message code and a string code, set through the
 * constructors or setters.
 */
package com.fenvorix.spk.event;

public class WXPayResult {
    private int payState;
    private int payMsg;
    private String code;

    public WXPayResult(String code ){
    }

    public WXPayResult(){

    }


    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    /**
     * Leaves code null; it can be set separately with setCode.
     */
    public WXPayResult(int payState, int payMsg){
        this.payState = payState;
        this.payMsg = payMsg;
    }


    public String getCode() {
        return code;
    }

    public int getPayMsg() {
        return payMsg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPayMsg(int payMsg) {
        this.payMsg = payMsg;
    }
}
