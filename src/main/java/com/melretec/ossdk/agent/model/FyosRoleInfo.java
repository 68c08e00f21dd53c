/*
 * A plain holder the game fills; AccountApi.reportEvent copies each of its string fields into the
 * report when a role is given.
 */
package com.melretec.ossdk.agent.model;

/**
 * The game role that a report is about. type 10, 11 and 12 are reported as 108, 107 and 109.
 */
public class FyosRoleInfo {
    public int type;
    public String roleId;
    public String roleName;
    public String roleVipLevel;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public String roleCreateTime;
}
