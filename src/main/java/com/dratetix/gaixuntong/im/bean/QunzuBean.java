package com.dratetix.gaixuntong.im.bean;

public class QunzuBean implements java.io.Serializable {
}
