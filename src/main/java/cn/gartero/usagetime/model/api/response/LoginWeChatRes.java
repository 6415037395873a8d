/*
 * Returns a UserModel together with a first-login flag; the flag's accessors are isFirstLogin()
 * and setFirstLogin(), dropping the is prefix from the setter.
 */
package cn.gartero.usagetime.model.api.response;

import cn.gartero.usagetime.model.UserModel;

public class LoginWeChatRes {
    private boolean isFirstLogin;
    private UserModel userModel;

    public UserModel getUserModel() {
        return userModel;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }
}
