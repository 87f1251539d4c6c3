package com.valvalio.youxin.logic;

/**
 * 群聊设置
 */
public class GroupMsgSettingLogic {

}
