package com.dratetix.gaixuntong.im.bean;

public class Comment implements java.io.Serializable {
}
