-- Stand-in for the app's XMPP chat server (NetConfig.CHAT_SERVER, port 5222): the real Prosody from
-- Debian with this config, which stubs/prosody/setup.sh installs as /var/lib/star258-chat/prosody.cfg.lua
-- and starts Prosody with. One VirtualHost for the chat host
-- ("localhost", the default of the star258.chat setting), c2s on loopback port 5222 with STARTTLS
-- required, on a certificate that setup.sh makes for that host. Accounts (userid@localhost, the
-- app's token as password) are written by the backend stand-in through prosodyctl (ChatPush.java).

pidfile = "/run/prosody/star258.pid"
data_path = "/var/lib/prosody"
log = { info = "/var/log/prosody/star258.log"; error = "/var/log/prosody/star258.err" }

modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "offline"; "posix" }
modules_disabled = { "s2s" }

c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1", "::1" }
c2s_require_encryption = true
authentication = "internal_hashed"
certificates = "/var/lib/star258-chat"

VirtualHost "localhost"
