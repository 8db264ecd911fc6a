/*
 * Holds one payment request as plain mutable fields behind getters and setters, with no checks.
 * The game fills it, and the channel module reads it for its pay.
 */
package fusion.lm.means.proxy;

import fusion.lm.communal.bean.IOrder;

/**
 * 支付参数封装. Prices are in fen. fusionOrder is the order that the fusion backend created for
 * this payment; the channel module sets it before the channel's own pay starts. The game also
 * sets party, unit price, ratio, balance, time and vip, which neither the order nor this channel
 * reads.
 */
public class FusionPayParams {

    /**
     * 购买数量
     */
    private int buyNum;

    /**
     * 支付结果通知地址
     */
    private String callBackUrl;

    /**
     * 透传参数
     */
    private String extension;

    /**
     * 游戏订单号
     */
    private String orderId;

    /**
     * 角色所属帮派名称
     */
    private String partyName;

    /**
     * 单价,分
     */
    private int per_price;

    /**
     * Object fields such as this one stay null, and int fields stay 0, until a setter runs. The
     * getters return them unchanged, so readers must handle null.
     */
    private String productDesc;

    private String productId;

    private String productName;

    /**
     * 兑换比例
     */
    private int ratio;

    /**
     * 角色余额
     */
    private int remainCoinNum;

    /**
     * The role and server fields describe the paying character. They are only stored here and read
     * back through their getters.
     */
    private String roleId;

    private int roleLevel;

    private String roleName;

    private String serverId;

    private String serverName;

    /**
     * 下单时间,毫秒
     */
    private long time;

    /**
     * 总价,分
     */
    private int totalPrice;

    private String vip;

    /**
     * 融合后台创建的订单
     */
    private IOrder fusionOrder;

    /**
     * Quantity bought. Nothing here checks it against the unit price or the total.
     */
    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The game's own order number, kept apart from the backend order in fusionOrder.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPer_price(int per_price) {
        this.per_price = per_price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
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

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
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

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Total in fen held as an int: 600 means 6.00 yuan, and the largest value, 2147483647, is
     * about 21.47 million yuan. Nothing here checks that it equals the unit price times buyNum.
     */
    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * Returns null until setFusionOrder has run, so any code that reads the backend order must run
     * after the channel module has attached it.
     */
    public IOrder getFusionOrder() {
        return fusionOrder;
    }

    /**
     * Replaces any order already attached. The field holds the same object it is given, so later
     * changes to that IOrder show through here.
     */
    public void setFusionOrder(IOrder fusionOrder) {
        this.fusionOrder = fusionOrder;
    }
}
