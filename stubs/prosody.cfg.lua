-- Stand-in for the app's XMPP server: Debian's prosody on loopback, serving the domain the app's
-- XmppServerManager connects to (xmpp-server.example), Config.XMPP_SERVER (www.im-server.example) and
-- the MUC component of Config.MUC_SERVICE. Started by stubs/start; accounts are made by the HTTP stand-in.
run_as_root = true
daemonize = false
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
data_path = "/tmp/im-stubs-prosody/data"
pidfile = "/tmp/im-stubs-prosody/prosody.pid"
certificates = "/tmp/im-stubs-prosody"
log = { info = "*console" }

modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline"; "posix" }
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
