/*
 * Hooks an implementer receives when a screen resumes or pauses.
 */
package com.dratetix.gaixuntong.im.xmpp.service;

public interface BackPressHandler{
	void activityOnResume();

	void activityOnPause();
}
