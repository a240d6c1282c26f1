package com.dratetix.gaixuntong.im.eventbus;

import com.dratetix.gaixuntong.im.bean.Comment;

public class EventBusEvent {

    private int type;
    private Comment comment;
    private int infoId;
    private boolean isShow;
    private int postion;

    /**
     * 简单的事件
     *
     * @param type 绑定类型
     */
    public EventBusEvent(int type) {
        this.type = type;
    }

    /**
     * 事件
     *
     * @param type   绑定类型
     * @param infoId 参数
     * @param isShow 参数
     */
    public EventBusEvent(int type, int infoId, boolean isShow) {
        this.type = type;
        this.postion = 0;
        this.infoId = infoId;
        this.isShow = isShow;
    }

    /**
     * 事件
     *
     * @param type     绑定类型
     * @param postion  参数
     * @param infoId   参数
     * @param isAdmire 参数
     */
    public EventBusEvent(int type, int postion, int infoId, boolean isAdmire) {
        this.type = type;
        this.postion = postion;
        this.infoId = infoId;
        this.isShow = isAdmire;
    }

    /**
     * 简单的事件
     *
     * @param type 绑定类型
     */
    public EventBusEvent(int type, int infoId) {
        this.type = type;
        this.infoId = infoId;
    }

    public int getType() {
        return type;
    }

    public int getInfoId() {
        return infoId;
    }

    public boolean isShow() {
        return isShow;
    }


    public int getPostion() {
        return postion;
    }


}
