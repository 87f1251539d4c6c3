/*
 * Bundles a group with the current user's id, a status value and a single member. All of them are
 * serializable, so the whole object can be written out together.
 */
package com.valvalio.data.infos;

import java.io.Serializable;

/**
 * 封装群具体信息所需要的对象
 * 
 */
public class GroupData implements Serializable
{
	private static final long serialVersionUID = 3845035688745239734L;

	/** 群对象 */
	private Group group;
	/** 当前成员的id */
	private String selfId;
	/** 群状态 */
	private int status;
	/** 成员对象 */
	private UserInfo member;

	public Group getGroup()
	{
		return group;
	}

	public void setGroup(Group group)
	{
		this.group = group;
	}

	public String getSelfId()
	{
		return selfId;
	}

	public void setSelfId(String selfId)
	{
		this.selfId = selfId;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public UserInfo getMember()
	{
		return member;
	}

	public void setMember(UserInfo member)
	{
		this.member = member;
	}
}
