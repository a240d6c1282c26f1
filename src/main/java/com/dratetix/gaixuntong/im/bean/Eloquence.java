package com.dratetix.gaixuntong.im.bean;

public class Eloquence implements java.io.Serializable {
}
