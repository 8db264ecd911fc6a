/*
 * Carries one role snapshot from the game to the SDK: the game sets the role and server fields
 * through setters, and the SDK reads them back through getters. Values are kept as text exactly as
 * given, with no parsing or validation.
 */
package com.gartavia.utils;

/**
 * The role data that the game submits (JuHeSdk.doJuHeSubmitGameData). The game here sets no party
 * and no balance, so those stay empty.
 */
public class JuHeGameData {

    /**
     * Fields without an initialiser start null, so getRoleId and the other getters return null
     * until their setter runs.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleCreateTime;
    private String rolePower;
    /**
     * roleParty and roleBalance have getters but no setters, so they always read as the empty
     * string, never null.
     */
    private String roleParty = "";
    private String roleBalance = "";
    private String serverId;
    private String serverName;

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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getRoleParty() {
        return roleParty;
    }

    public String getRoleBalance() {
        return roleBalance;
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
}
