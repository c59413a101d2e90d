/*
 * Carries one order between the SDK's server and the store's purchase flow. Every field except
 * branch has a setter, so an order can be built or adjusted in code as well as parsed.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * An order the SDK's server created, with what the store's purchase flow needs. branch means amounts are in cents.
 */
public class OrderData {
    /**
     * Has no setter, so only parsing sets it; it is false by default.
     */
    private boolean branch;
    /**
     * pid is an int here, while PurchaseData keeps its pid as a string, so copying between the two
     * needs a conversion.
     */
    private int pid;
    private String product_id;
    private String order_id;
    /**
     * The amount is text; when branch is true, "199" means 1.99 in the given currency.
     */
    private String amount;
    private String currency;
    private String product_name;
    private int sid;
    private String roleName;
    private String account;

    public boolean isBranch() {
        return branch;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
