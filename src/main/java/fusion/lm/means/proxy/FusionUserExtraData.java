/*
 * Holds the role and server data that a game reports at points such as server choice, role
 * creation, entering the game or levelling up. dataType picks which of the eight TYPE_ codes
 * applies. Callers fill the object through setters, and for the task and honor fields also by
 * direct public access. They then read it back through getters, toString for logging, or
 * buildJsonStr for a compact JSON form. Nothing is validated: any int may be stored as dataType,
 * and string fields that are never set keep their defaults or stay null.
 */
package fusion.lm.means.proxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报游戏数据内容封装.
 */

public class FusionUserExtraData {


    /**
     * 选择游戏服务器
     */
    public static final int TYPE_SELECT_SERVER = 1;
    /**
     * 创建角色
     */
    public static final int TYPE_CREATE_ROLE = 2;

    /**
     * 角色进入游戏
     **/
    public static final int TYPE_ENTER_GAME = 3;
    /**
     * 角色升级
     */
    public static final int TYPE_LEVEL_UP = 4;

    /**
     * 退出游戏时
     **/
    public static final int TYPE_EXIT_GAME = 5;

    /**
     * 完成任务接口
     */
    public static final int TYPE_TASK = 6;

    /**
     * 称号变更接口
     */
    public static final int TYPE_HONOR = 7;

    /**
     * VIP等级变更
     */
    public static final int TYPE_VIP_UP = 8;

    /**
     * Expected to hold one of TYPE_SELECT_SERVER (1) through TYPE_VIP_UP (8), but setDataType
     * accepts any int, and the field stays 0 when never set.
     */
    private int dataType;

    /**
     * 区服ID
     */
    private String serverId;

    /**
     * 区服名称
     */
    private String serverName;

    /**
     * 角色ID
     */
    private String roleId;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 角色等级
     */
    private int roleLevel;

    /**
     * 角色职业
     */
    private int professionId;

    /**
     * 角色职业名称
     */
    private String profession = "无";
    /**
     * 角色性别
     */
    private String roleGender = "男";
    /**
     * 角色战力
     */
    private int power;

    /**
     * 角色VIP等级
     */
    private int vip;

    /**
     * 充值总金额,如果没有为0
     */
    private int payTotal;

    /**
     * 角色余额
     */
    private int remainCoinNum;

    /**
     * Kept as text with a default of "0", separate from the int remainCoinNum; it appears in
     * toString but not in buildJsonStr.
     */
    private String banlance = "0";

    /**
     * 角色所属帮派Id
     */
    private int partyId;

    /**
     * 角色所属帮派名称
     */
    private String partyName = "无";

    /**
     * 角色所属帮派荣耀ID
     */
    private int partyRoleId;

    /**
     * 角色所属帮派荣耀名称
     */
    private String partyRoleName = "无";

    /**
     * 友好度
     */
    private String friendShip = "无";

    /**
     * 角色创建时间
     */
    private int roleCreateTime;

    /**
     * 角色等级提升时间
     */
    private int roleLevelUpTime;

    /**
     * 任务ID
     */
    public int task_id;

    /**
     * 任务名称
     */
    public String task_name;


    /**
     * 任务状态(用于区分任务完成,进度)
     */
    public int task_status = 1;


    /**
     * 称号id
     */
    public int honor_id;


    /**
     * 称号名称
     */
    public String honor_name;


    /**
     * 备用字段，格式为Map<String, String>
     */
    private HashMap<String, String> spare;

    /**
     * Returns the stored map itself, so changes made by the caller show up in this object; null
     * until setSpare is called.
     */
    public HashMap<String, String> getSpare() {
        return spare;
    }

    /**
     * Stores the caller's map reference without copying it, so later edits to that map change what
     * toString prints.
     */
    public void setSpare(HashMap<String, String> spare) {
        this.spare = spare;
    }

    /**
     * Returns the raw code with no check against the TYPE_ constants.
     */
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Kept for callers that pass a numeric server id: 1001 becomes the string "1001", the same
     * value setServerId(String) would store for that text.
     */
    @Deprecated
    public void setServerId(int serverId) {
        this.serverId = String.valueOf(serverId);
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

    public int getProfessionId() {
        return professionId;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Returns "男" unless setRoleGender was called; profession, partyName, partyRoleName and
     * friendShip likewise start as "无", so a report that skips those setters carries these
     * defaults rather than null.
     */
    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getPayTotal() {
        return payTotal;
    }

    public void setPayTotal(int payTotal) {
        this.payTotal = payTotal;
    }

    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public String getBanlance() {
        return banlance;
    }

    public void setBanlance(String banlance) {
        this.banlance = banlance;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(int partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getFriendShip() {
        return friendShip;
    }

    public void setFriendShip(String friendShip) {
        this.friendShip = friendShip;
    }


    public int getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public int getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public void setRoleLevelUpTime(int roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    /**
     * The task and honor fields are public, so these accessors and direct field access read and
     * write the same values.
     */
    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }


    /**
     * Defaults to 1 until set, so a task report that never sets a status carries 1.
     */
    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }


    public int getHonor_id() {
        return honor_id;
    }

    public void setHonor_id(int honor_id) {
        this.honor_id = honor_id;
    }

    public String getHonor_name() {
        return honor_name;
    }

    public void setHonor_name(String honor_name) {
        this.honor_name = honor_name;
    }

    /**
     * Prints every field, including spare through HashMap's own toString, and labels the output
     * UserExtraData; unset string fields print as null.
     */
    @Override
    public String toString() {
        return "UserExtraData{" +
                "dataType=" + dataType +
                ", serverId=" + serverId +
                "', serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", professionId=" + professionId +
                ", profession='" + profession + '\'' +
                ", roleGender='" + roleGender + '\'' +
                ", power=" + power +
                ", vip=" + vip +
                ", payTotal=" + payTotal +
                ", remainCoinNum=" + remainCoinNum +
                ", banlance='" + banlance + '\'' +
                ", partyId=" + partyId +
                ", partyName='" + partyName + '\'' +
                ", partyRoleId=" + partyRoleId +
                ", partyRoleName='" + partyRoleName + '\'' +
                ", friendShip='" + friendShip + '\'' +
                ", roleCreateTime=" + roleCreateTime +
                ", roleLevelUpTime=" + roleLevelUpTime +
                ", task_id=" + task_id +
                ", task_name='" + task_name + '\'' +
                ", task_status=" + task_status +
                ", honor_id=" + honor_id +
                ", honor_name='" + honor_name + '\'' +
                ", spare=" + spare +
                '}';
    }
    /**
     * Serialises only serverId, serverName, roleId, roleName and roleLevel; every other field,
     * dataType included, is left out. For example, serverId "1001", roleName "hero" and roleLevel
     * 30 yield those three keys with those values, with roleLevel as a JSON number. A null string
     * makes JSONObject.put remove that key rather than write null, so an unset serverId is simply
     * absent.
     */
    public String buildJsonStr() throws JSONException{
        JSONObject json = new JSONObject();
        json.put("serverId", serverId);
        json.put("serverName", serverName);
        json.put("roleId", roleId);
        json.put("roleName", roleName);
        json.put("roleLevel", roleLevel);
        return json.toString();
    }


}
