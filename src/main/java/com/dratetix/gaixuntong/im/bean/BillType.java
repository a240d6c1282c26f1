package com.dratetix.gaixuntong.im.bean;

public class BillType implements java.io.Serializable {
}
