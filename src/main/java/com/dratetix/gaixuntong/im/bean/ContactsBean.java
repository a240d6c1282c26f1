package com.dratetix.gaixuntong.im.bean;

public class ContactsBean implements java.io.Serializable {
}
