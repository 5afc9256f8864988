-- Prosody 0.12 configuration of the stand-in XMPP server for the app (loopback only).
-- stubs/prosody/start.sh copies this file into the data directory and replaces @DATA@ by it.
run_as_root = true
-- the stub server's account: sends pushes, owns every room (server admins are room owners)
admins = { "system@yxx.local" }
data_path = "@DATA@"
pidfile = "@DATA@/prosody.pid"
log = { info = "@DATA@/prosody.log"; error = "@DATA@/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
http_ports = { }
https_ports = { }

-- admin_shell: `prosodyctl shell` over the unix socket in the data directory (XmppAdmin.dropSessions)
modules_enabled = { "roster"; "saslauth"; "disco"; "posix"; "ping"; "smacks"; "mam"; "time"; "version"; "admin_shell" }
modules_disabled = { "s2s"; "tls" }

authentication = "internal_hashed"
c2s_require_encryption = false
smacks_hibernation_time = 5
allow_unencrypted_plain_auth = true

-- archives of one-to-one chats (read back by the stub server for the history calls)
default_archive_policy = true
archive_expires_after = "never"
max_archive_query_results = 500

VirtualHost "yxx.local"

Component "conference.yxx.local" "muc"
	modules_enabled = { "muc_mam" }
	restrict_room_creation = "admin"
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_public = false
	muc_room_default_members_only = true
	muc_room_default_public_jids = true
	muc_room_default_history_length = 50
	muc_log_by_default = true
	muc_log_all_rooms = true
	muc_log_expires_after = "never"
