package com.dratetix.gaixuntong.im.bean;

public class RecenFriend implements java.io.Serializable {
}
