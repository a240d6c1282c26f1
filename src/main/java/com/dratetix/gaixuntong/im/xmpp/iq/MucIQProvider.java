/*
 * Parses a room-handler reply into a MucResultIQ by walking pull-parser events. Attributes of the
 * query element fill room JID, nickname and action, and the text of a result element fills the
 * result. The walk stops at the query end tag, at end of document, or at the first exception, and
 * returns whatever was filled so far.
 */
package com.dratetix.gaixuntong.im.xmpp.iq;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/***
 * Muc查询到的房间成员IQ解析类
 */
public class MucIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		Log.e("roamer", "XmlPullParser start" + parser.toString());
		MucResultIQ iq = new MucResultIQ();
		boolean done = false;
		int eventType;
		String elementName;

		eventType = parser.getEventType();
		// Other attributes and elements are skipped, and any field never seen stays null on the
		// returned IQ.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			try {

				if (eventType == XmlPullParser.START_TAG) {
					elementName = parser.getName();
					if ("query".equals(elementName)) {

						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attName = parser.getAttributeName(i);
							String value;
							if (attName.equals("roomJID")) {
								value = parser.getAttributeValue(i);
								iq.setRoomJID(value);
							} else if (attName.equals("nickname")) {
								value = parser.getAttributeValue(i);
								iq.setNickName(value);
							} else if (attName.equals("action")) {
								value = parser.getAttributeValue(i);
								iq.setAction(value);
							}
						}

					} else if ("result".equals(elementName)) {
						// nextText leaves the parser on the result end tag, so the next() at the
						// bottom of the loop moves past it.
						String value = parser.nextText();
						Log.d("roamer", "XmlPullParser text" + value);
						iq.setResult(value);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					elementName = parser.getName();
					if ("query".equals(elementName)) {
						done = true;
					}
				}
				if (done) {
					break;
				}
				eventType = parser.next();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		Log.e("roamer", "XmlPullParser end" + parser.toString());
		return iq;
	}
}
