package com.dratetix.gaixuntong.im.util;

import android.content.Context;

import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.service.XXException;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 登录状态与花名册操作 on the XMPP connection that XmppServerManager owns; no second connection is
 * opened. The connection is fetched on every call, since XmppServerManager.reset makes a new one.
 */
public class XmppConnectionUtil {

	private static XmppConnectionUtil instance;
	private final Context mContext;

	private XmppConnectionUtil(Context context) {
		mContext = context;
	}

	public static synchronized XmppConnectionUtil getInstance(Context context) {
		if (instance == null) {
			instance = new XmppConnectionUtil(context.getApplicationContext());
		}
		return instance;
	}

	public XMPPConnection getConnection() {
		return XmppServerManager.getInstance(mContext).getXmppConnection();
	}

	/** Connected and logged in; false (without making a manager) after XmppServerManager.reset. */
	public boolean isAuthenticated() {
		return XmppServerManager.isConnenct();
	}

	/**
	 * 下线并断开: offline presence, disconnect, and the manager's reconnect loop stays off until
	 * XmppServerManager.canReConnect. True when no longer logged in.
	 */
	public boolean logout() {
		XmppServerManager.disConnection();
		return !XmppServerManager.isConnenct();
	}

	private Roster getRoster() {
		return getConnection().getRoster();
	}

	/** 添加好友 user (a JID) with the alias, in the group (none when empty). */
	public void addUser(String user, String alias, String group) throws XXException {
		try {
			String[] groups = group == null || group.length() == 0 ? null : new String[] { group };
			getRoster().createEntry(user, alias, groups);
		} catch (Exception e) {
			throw new XXException(e.getLocalizedMessage(), e);
		}
	}

	public void removeUser(String user) throws XXException {
		try {
			RosterEntry entry = getRoster().getEntry(user);
			if (entry != null) {
				getRoster().removeEntry(entry);
			}
		} catch (Exception e) {
			throw new XXException(e.getLocalizedMessage(), e);
		}
	}

	public void renameRosterItem(String user, String newName) throws XXException {
		RosterEntry entry = getRoster().getEntry(user);
		if (entry == null) {
			throw new XXException("rosterEntry not found: " + user);
		}
		try {
			entry.setName(newName);
		} catch (Exception e) {
			throw new XXException(e.getLocalizedMessage(), e);
		}
	}

	/** 新建分组; an existing group is left as it is. */
	public void addGroup(String group) {
		Roster roster = getRoster();
		if (roster.getGroup(group) == null) {
			roster.createGroup(group);
		}
	}

	/** 移动好友到分组: out of its current groups, into group (made when missing). */
	public void moveRosterItemToGroup(String user, String group) {
		Roster roster = getRoster();
		RosterEntry entry = roster.getEntry(user);
		if (entry == null) {
			return;
		}
		try {
			for (RosterGroup old : entry.getGroups()) {
				if (!old.getName().equals(group)) {
					old.removeEntry(entry);
				}
			}
			RosterGroup target = roster.getGroup(group);
			if (target == null) {
				target = roster.createGroup(group);
			}
			if (!target.contains(entry)) {
				target.addEntry(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void renameRosterGroup(String group, String newGroup) {
		RosterGroup rosterGroup = getRoster().getGroup(group);
		if (rosterGroup == null) {
			return;
		}
		try {
			rosterGroup.setName(newGroup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 好友显示名: the roster alias, else the JID's user part. */
	public String getNameForJID(String jid) {
		XMPPConnection conn = getConnection();
		RosterEntry entry = conn == null || !conn.isAuthenticated() ? null : conn.getRoster().getEntry(StringUtils.parseBareAddress(jid));
		if (entry != null && entry.getName() != null && entry.getName().length() > 0) {
			return entry.getName();
		}
		return StringUtils.parseName(jid);
	}
}
