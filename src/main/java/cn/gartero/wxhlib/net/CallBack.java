/*
 * Result callback; subclasses must handle success and failure, while start and finish are
 * optional.
 */
package cn.gartero.wxhlib.net;

public abstract class CallBack<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T result);

    public abstract void onFail(int errorCode, String message);

    public void onFinish() {
    }

}
