package com.dratetix.gaixuntong.im.bean;

public class FriendEntity implements java.io.Serializable {
}
