/*
 * Holds a role's data for a submit call as mutable fields with no checks. Career, money and stage
 * can be set but have no getters here.
 */
package com.dravirel.sdk;

/**
 * A role's data as the game submits it. The data type is the SDK's: 33 a new role, 34 and 35
 * updates, 36 other events.
 */
public class UserExtraData {

	/**
	 * Any int is accepted; only the codes in the class comment have a meaning given.
	 */
	private int dataType;
	private int serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	private String roleCTime;
	/**
	 * A String here, while PayParams keeps the role level as an int.
	 */
	private String roleLevel;
	/**
	 * moneyNum is an int and money below is a String; they are separate fields with separate
	 * setters.
	 */
	private int moneyNum;
	private int roleVip;
	/**
	 * A long, unlike the other numeric fields here.
	 */
	private long power;
	private String career;
	private String money;
	private String stage;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleCTime() {
		return roleCTime;
	}

	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public int getMoneyNum() {
		return moneyNum;
	}

	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}

	public int getRoleVip() {
		return roleVip;
	}

	public void setRoleVip(int roleVip) {
		this.roleVip = roleVip;
	}

	public long getPower() {
		return power;
	}

	public void setPower(long power) {
		this.power = power;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}
}
