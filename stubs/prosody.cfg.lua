-- Stand-in for the app's XMPP server: Debian's prosody on loopback, serving Config.XMPP_SERVER
-- (www.im-server.example, which XmppServerManager connects to and ChatJID checks), the MUC component
-- of Config.MUC_SERVICE, and xmpp-server.example (the host the code named before, for older clients).
-- Started by stubs/start; accounts are made by the HTTP stand-in.
run_as_root = true
daemonize = false
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
data_path = "/tmp/im-stubs-prosody/data"
pidfile = "/tmp/im-stubs-prosody/prosody.pid"
certificates = "/tmp/im-stubs-prosody"
log = { info = "*console" }

-- stubs/prosody-modules: mod_muc_app_compat (what the app's room creation needs of the MUC) and
-- mod_muc_member_list (the app server's room member query). Prosody
-- moves into data_path before it loads modules, so the folder is given from stubs/start's working
-- directory (the repository root).
plugin_paths = { ENV_PWD .. "/stubs/prosody-modules" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline"; "posix"; "muc_app_compat"; "muc_member_list" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false
c2s_stanza_size_limit = 10 * 1024 * 1024

VirtualHost "xmpp-server.example"
VirtualHost "www.im-server.example"

Component "conference.www.im-server.example" "muc"
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_public_jids = true
	restrict_room_creation = false
	modules_enabled = { "muc_app_compat" }
