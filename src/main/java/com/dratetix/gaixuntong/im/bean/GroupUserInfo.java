package com.dratetix.gaixuntong.im.bean;

public class GroupUserInfo implements java.io.Serializable {
}
