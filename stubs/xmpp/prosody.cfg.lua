-- Stands in for the chat's Openfire server: the configuration of Debian's prosody (a real XMPP
-- server) for runs and tests on this machine. Client connections on 127.0.0.1:15222, domain
-- "localhost" ($STUB_XMPP_PORT when set), in-band registration, PLAIN login without TLS (Smack 3.2.1), no server-to-server.
--
-- Start: prosody --config stubs/xmpp/prosody.cfg.lua -F   (in the background, e.g. nohup ... &)
-- Stop:  kill $(cat <dir>/prosody.pid)
-- <dir> holds pid file, log and accounts: $PROSODY_DIR when set, else target/prosody of this
-- repository (out of git). It is created when missing.

local lfs = require "lfs";
local conf_dir = prosody.paths.config or ".";
if not conf_dir:match("^/") then
	conf_dir = lfs.currentdir() .. "/" .. conf_dir;
end
local dir = ENV_PROSODY_DIR or (conf_dir .. "/../../target/prosody");
os.execute("mkdir -p '" .. dir .. "/certs'");

-- prosody is started as root here; without this mod_posix refuses to start
run_as_root = true

data_path = dir
pidfile = dir .. "/prosody.pid"
certificates = dir .. "/certs"
log = {
	info = dir .. "/prosody.log";
	error = dir .. "/prosody.err";
}

admins = { }

modules_enabled = {
	"disco";
	"roster";
	"saslauth";
	"register";
	"offline"; -- keeps chat messages for accounts that are not online
	"ping";
	"posix";
}
modules_disabled = { "s2s" }

c2s_interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_STUB_XMPP_PORT) or 15222 }

-- Smack 3.2.1 can do neither TLS here nor SCRAM; prosody has no DIGEST-MD5, so PLAIN it is
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"

-- the app registers its account itself when the first login fails
allow_registration = true
-- a client connection still not logged in after 10 s is closed (default 300 s): the app logs in within a
-- few seconds, and a Smack thread left waiting on a half-dropped connection is freed within a test's wait
c2s_timeout = 10

VirtualHost "localhost"
