/*
 * Mutable holder the game fills through setters. The fields are package-private, so TSdkAPI.pay,
 * in the same package, reads them directly when it builds the order request. pid, sid and level
 * are turned into strings there, and sid, role id, role name and level are replaced by the role
 * from enterGame when one is set.
 */
package com.brabevio.sdk.oversea.core.api;

/**
 * What the game pays for: the product, its price, and the role that buys it. TSdkAPI.pay creates
 * the order on the SDK's server from it.
 */
public class PayInfo {
    String productId;
    String productName;
    int pid;
    int sid;
    String roleId;
    String roleName;
    int level;
    String areaName;
    String remark;
    String channel_mark;
    /**
     * Currency and cost are strings and are sent to the server as given, with no parsing here.
     */
    String currency;
    String cost;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setChannel_mark(String channel_mark) {
        this.channel_mark = channel_mark;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
