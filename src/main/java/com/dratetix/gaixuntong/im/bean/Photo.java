package com.dratetix.gaixuntong.im.bean;

public class Photo implements java.io.Serializable {
}
