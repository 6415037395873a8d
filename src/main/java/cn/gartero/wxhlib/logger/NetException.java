/*
 * Checked exception that keeps an integer error code and a message in its own fields.
 */
package cn.gartero.wxhlib.logger;

public class NetException extends Exception {
    private int errorCode;
    private String errorMsg;

    public NetException(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

}
