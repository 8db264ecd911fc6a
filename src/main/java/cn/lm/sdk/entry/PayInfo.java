/*
 * Carries one payment's order data from the caller to PaymentActivity by packing it into a Parcel
 * inside the intent. The Parcel constructor and writeToParcel must handle the fields in the same
 * order, and CREATOR is how Android rebuilds the object on the receiving side. Everything else is
 * unchecked getters and setters, so any field may still be null when it is written.
 */
package cn.lm.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付参数, handed to PaymentActivity in its intent ("params").
 */
public class PayInfo implements Parcelable {
    private String uid;
    /** 金额 (分) */
    private int amount;
    /** the game's order id */
    private String callbackInfo;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String timesTamp;
    /** the fusion order id */
    private String order_id;
    private String payUrl;
    private String payOrderQuery;

    /**
     * Used by code that fills the fields through the setters before handing the object on.
     */
    public PayInfo() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A Parcel holds no field
     * names, so adding, removing or reordering a field on only one side would shift every later
     * value.
     */
    protected PayInfo(Parcel in) {
        uid = in.readString();
        amount = in.readInt();
        callbackInfo = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        timesTamp = in.readString();
        order_id = in.readString();
        payUrl = in.readString();
        payOrderQuery = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here, because writeString records null and readString returns
        // it again.
        dest.writeString(uid);
        dest.writeInt(amount);
        dest.writeString(callbackInfo);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(timesTamp);
        dest.writeString(order_id);
        dest.writeString(payUrl);
        dest.writeString(payOrderQuery);
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors, which is true because every field is a
        // string or an int.
        return 0;
    }

    /**
     * Android looks for this static field by name when unpacking a PayInfo from an intent, so it
     * must stay public, static and called CREATOR.
     */
    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size) {
            // Gives Android an empty, typed array when it unpacks a whole array of these objects.
            return new PayInfo[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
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

    public String getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getPayOrderQuery() {
        return payOrderQuery;
    }

    public void setPayOrderQuery(String payOrderQuery) {
        this.payOrderQuery = payOrderQuery;
    }
}
