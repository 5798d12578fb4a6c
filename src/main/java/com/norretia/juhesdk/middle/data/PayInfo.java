/*
 * Order details the game fills before paying. LittleApiImp.pay copies all ten fields into the pay
 * request next to appId, channel and userId. String fields left null are omitted from the form
 * body. roleLevel is always sent, and it is sent as "0" when it was never set.
 */
package com.norretia.juhesdk.middle.data;

/**
 * 支付订单信息
 */
public class PayInfo {
    /**
     * Sent as "cpOrderId" exactly as the game set it.
     */
    private String cpOrderId;
    /**
     * Kept as text and sent unchanged, so its format is whatever the game supplies; nothing here
     * parses or validates it.
     */
    private String amount;
    private String productId;
    private String productName;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Primitive, so it cannot be absent from the request the way the string fields can.
     */
    private int roleLevel;
    /**
     * Free text sent as-is in the "extraParam" field, or omitted when null.
     */
    private String extraParam;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }
}
