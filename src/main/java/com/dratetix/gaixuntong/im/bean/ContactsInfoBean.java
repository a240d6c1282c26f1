/*
 * A UserEntity subtype that adds no fields or methods of its own.
 */
package com.dratetix.gaixuntong.im.bean;

public class ContactsInfoBean extends UserEntity{
}
