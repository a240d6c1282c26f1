package com.dratetix.gaixuntong.im.bean;

public class PageBean implements java.io.Serializable {
}
