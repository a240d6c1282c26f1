/*
 * An empty base type. EventContent extends it, so either can be passed where an Event is expected.
 */
package com.dratetix.gaixuntong.im.bean;

public class Event {

}
