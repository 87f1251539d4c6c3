package com.valvalio.custom.adapter.vo;

/**
 * 聊天消息列表存储容器
 */
public interface MsgVo {

}
