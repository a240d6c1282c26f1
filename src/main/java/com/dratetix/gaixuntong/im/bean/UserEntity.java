package com.dratetix.gaixuntong.im.bean;

public class UserEntity implements java.io.Serializable {
}
