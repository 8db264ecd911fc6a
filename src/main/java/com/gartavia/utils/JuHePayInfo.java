/*
 * Gathers one purchase request as text values stored unchanged. The product, order and extra
 * fields can be written and read back, while the role and server fields can only be written here.
 */
package com.gartavia.utils;

/**
 * One payment as the game asks for it; JuHeSdk.doJuHePay adds the JuHe order id.
 */
public class JuHePayInfo {

    /**
     * No field has an initialiser, so every getter returns null for a value nobody set, including
     * juHeOrderId before the SDK fills it.
     */
    private String juHeOrderId;
    private String cpOrderId;
    private String productId;
    private String productName;
    private String productDesc;
    /** Price in yuan, a whole number as text. */
    private String productPrice;
    /**
     * productNumber is kept as text like the price; nothing here parses it or checks that it is
     * positive.
     */
    private String productNumber;
    private String extra;
    /**
     * These five role and server fields have setters but no getters in this class, so code outside
     * it cannot read them back through this type.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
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

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
