/*
 * Holds the openId of the signed-in account; setOpenToken accepts a token but stores nothing, so
 * only the openId can be read back.
 */
package app.sdk.model;

public class AccountInfo {

    private String openId;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    // token 不保存
    public void setOpenToken(String openToken) {
    }

    public String getOpenId() {
        return openId;
    }
}
