/*
 * Mutable bean that the game fills with one order. JSMasterPayChannel copies each field into the
 * pay request under snake_case keys such as money and cp_order_id.
 */
package com.midevio.master.entity.pay;

/**
 * The order that the game asks to pay.
 */
public class JSMasterCpPayInfo {
    /**
     * The amount stays text exactly as given and is sent unchanged; toString prints it followed by
     * 元.
     */
    private String money;
    private String productName;
    private String serverId;
    private String roleId;
    private String roleName;
    private String cpOrderId;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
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

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    @Override
    public String toString() {
        // Example: Gems, money 6, server 1, role Ann and order A1 print "Gems 6元 (server=1,
        // role=Ann, cp_order=A1)". roleId is not included.
        return productName + " " + money + "元 (server=" + serverId + ", role=" + roleName + ", cp_order=" + cpOrderId + ")";
    }
}
