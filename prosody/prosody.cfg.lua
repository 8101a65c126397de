-- Prosody, the XMPP server the chat runs on, for the tests and the start command.
-- build/prosody.sh puts its folder in place of @DIR@ and starts it.
-- Loopback only, no TLS, plain passwords, in-band registration (the backend stand-in creates
-- each user's chat account), stream acks (a message counts as sent once the server has it),
-- and a MUC component for the groups.
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
log = { info = "@DIR@/prosody.log" }
run_as_root = true
certificates = "@DIR@"

interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
component_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = { "roster", "saslauth", "disco", "register", "smacks", "ping", "time", "version", "offline" }
modules_disabled = { "s2s" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
allow_registration = true
min_seconds_between_registrations = 0
registration_whitelist = { "127.0.0.1" }

VirtualHost "localhost"

Component "conference.localhost" "muc"
    muc_room_locking = false
