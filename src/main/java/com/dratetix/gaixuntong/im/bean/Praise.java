package com.dratetix.gaixuntong.im.bean;

public class Praise implements java.io.Serializable {
}
