-- Part of the stand-in XMPP server (stubs/prosody.cfg.lua): stands in for the app server's room
-- handler (namespace jabber:iq:jixiong:RoomIQHandler) for its memberList query, which the app sends
-- as MucGetMemberIQ and reads with MucIQProvider / MucChatActivity.onMucGetMember. The answer lists
-- what prosody holds of the room: its occupants and its affiliated members, also those not in it.
local st = require "util.stanza";
local json = require "util.json";
local jid = require "util.jid";

local xmlns = "jabber:iq:jixiong:RoomIQHandler";
-- The numbers the app stores a member's affiliation as (XmppSessionManager.roomChat).
local affiliation_codes = { owner = 10, admin = 20 };

module:hook("iq-get/self/"..xmlns..":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	if query.attr.action ~= "memberList" then return; end
	local room_jid = query.attr.roomJID;
	local muc = room_jid and prosody.hosts[jid.host(room_jid)];
	local room = muc and muc.modules.muc and muc.modules.muc.get_room_from_jid(room_jid);
	local result = { resultCode = 0 };
	if room then
		local members, listed = {}, {};
		local function add(member, nickname, affiliation, status)
			listed[member] = true;
			table.insert(members, { jid = member, nickname = nickname, status = status, userHead = "",
				affiliation = affiliation_codes[affiliation] or 50 });
		end
		for nick, occupant in room:each_occupant() do
			add(occupant.bare_jid, jid.resource(nick), room:get_affiliation(occupant.bare_jid), 1);
		end
		for member, affiliation, data in room:each_affiliation() do
			if not listed[member] and affiliation ~= "outcast" then
				add(member, data and data.reserved_nickname or jid.node(member), affiliation, 0);
			end
		end
		result = { resultCode = 1, resultData = members };
	end
	origin.send(st.reply(stanza):tag("query", { xmlns = xmlns, roomJID = room_jid, action = "memberList" })
		:text_tag("result", json.encode(result)));
	return true;
end);
