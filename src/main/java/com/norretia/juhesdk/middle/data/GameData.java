/*
 * Mutable snapshot of a game role that the game fills through setters. LittleApiImp.submitGameData
 * reads all eight getters and sends each value as a form field. Unset numbers stay 0 and unset
 * strings stay null. Null strings are left out of the request, while zeros are sent as "0".
 */
package com.norretia.juhesdk.middle.data;

/**
 * 游戏角色数据
 */
public class GameData {
    private String roleId;
    private String roleName;
    private int roleLevel;
    /**
     * Sent as the decimal text of the long; nothing here converts or checks its unit.
     */
    private long roleCreateTime;
    private String serverId;
    private String serverName;
    /**
     * Sent as "battlePoint" in the report.
     */
    private int battlePoint;
    /**
     * Sent as "vipLevel" in the report.
     */
    private int vipLevel;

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

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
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

    public int getBattlePoint() {
        return battlePoint;
    }

    public void setBattlePoint(int battlePoint) {
        this.battlePoint = battlePoint;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
