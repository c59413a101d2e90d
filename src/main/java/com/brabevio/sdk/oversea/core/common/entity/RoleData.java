/*
 * Mutable role data filled in by the game. remark, channel_mark and areaName have setters but no
 * getters, so they are write-only in this class's API.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * The game's role: name, server (sid, areaName), level and the channel it plays on.
 */
public class RoleData {
    private String name;
    private String remark;
    /**
     * sid and level are ints, so an unset one reads as 0 and cannot be told apart from a real 0.
     */
    private int sid;
    private String channel_mark;
    private String roleId;
    private int level;
    private String areaName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setChannel_mark(String channel_mark) {
        this.channel_mark = channel_mark;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
