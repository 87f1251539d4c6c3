/*
 * Public fields for one recent contact. All of them start as null, and type is kept as a string.
 */
package com.valvalio.data.infos;

import java.io.Serializable;

/**
 *最近联系人实体
 */
public class RecentUser implements Cloneable,Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String type;
	/** 最新一次通信时间 */
	public String lasttime;
}
