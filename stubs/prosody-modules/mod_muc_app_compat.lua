-- Part of the stand-in XMPP server (stubs/prosody.cfg.lua): what the app's room creation
-- (MucManager.createMuc, on Smack 4.0) needs of the server's MUC, loaded on the user host and the
-- MUC component.
-- 1. Smack 4.0 keeps only the last <status/> of a room presence and takes a new room as created only
--    when that one is 201 ("room created"); prosody lists 201 first, so it is moved to the end.
-- 2. The room configuration form carries the fields the app answers (logging, invites, max users);
--    Smack refuses to answer a field the form lacks.
local st = require "util.stanza";

module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if not x then return; end
	local created = false;
	x:maptags(function(tag)
		if tag.name == "status" and tag.attr.code == "201" then
			created = true;
			return nil;
		end
		return tag;
	end);
	if created then
		x:add_direct_child(st.stanza("status", { code = "201" }));
	end
end, 10);

module:hook("muc-config-form", function(event)
	local form = event.form;
	table.insert(form, { name = "muc#roomconfig_enablelogging", type = "boolean", label = "Enable logging", value = true });
	table.insert(form, { name = "muc#roomconfig_allowinvites", type = "boolean", label = "Allow invites", value = true });
	table.insert(form, { name = "muc#roomconfig_maxusers", type = "list-single", label = "Maximum users",
		options = { "10", "100", "1000" }, value = "1000" });
end);
