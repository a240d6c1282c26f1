package com.dratetix.gaixuntong.im.bean;

public class NoticeEntity implements java.io.Serializable {
}
