/*
 * Receives a request's response body, a thrown exception, or a failure message.
 */
package prirazo.primalnet;

/**
 * 网络请求回调接口定义
 */
public interface HttpCallBackListener {
    public void onFinish(String response);

    public void onError(Exception e);

    public void onFalse(String message);

}
