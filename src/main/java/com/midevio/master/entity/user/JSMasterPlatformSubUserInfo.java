/*
 * Mutable bean for one role submission. Every value, level included, is a String and is sent as
 * given. JSMasterEnterDataChannel copies the values into the post, and SharedPreferencesUtil
 * stores the toString line.
 */
package com.midevio.master.entity.user;

/**
 * Role data that the game submits.
 */
public class JSMasterPlatformSubUserInfo {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;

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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    @Override
    public String toString() {
        // Example: server 1 named S1 and role 9 named Ann at level 20 give "server=1(S1)
        // role=9(Ann) level=20".
        return "server=" + serverId + "(" + serverName + ") role=" + roleId + "(" + roleName + ") level=" + roleLevel;
    }
}
