package cn.gartero.usagetime.model.api.response;

/**
 * The answer to an invite code; errorCode 2003 means the code was taken.
 */
public class SetInviteRes {
    private int errorCode;
    private String errorMsg;

    public SetInviteRes() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

}
