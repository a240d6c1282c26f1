package com.dratetix.gaixuntong.im.bean;

public class ApkInfoBean implements java.io.Serializable {
}
