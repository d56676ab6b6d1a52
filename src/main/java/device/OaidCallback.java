package device;

/**
 * OAID异步回调接口
 */
public interface OaidCallback {
    /**
     * 成功回调
     *
     * @param oaid OAID字符串
     */
    void onSuccess(String oaid);
}
