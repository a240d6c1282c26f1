package com.dratetix.gaixuntong.im.bean;

public class RegionBean implements java.io.Serializable {
}
