package com.dratetix.gaixuntong.im.bean;

public class FindUserBean implements java.io.Serializable {
}
