package com.dratetix.gaixuntong.im.bean;

public class DyInfo implements java.io.Serializable {
}
