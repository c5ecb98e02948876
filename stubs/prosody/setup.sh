#!/usr/bin/env bash
# Stand-in chat server: installs Debian's Prosody when missing, makes a certificate for the chat host
# and a Java trust store holding it, installs stubs/prosody/prosody.cfg.lua beside them (where the
# prosody user can read it, wherever this clone is) and starts Prosody with that copy (or restarts it
# when the config changed). Idempotent; run as root. The test JVM trusts the certificate through the
# trust store (pom.xml's surefire argLine, property chat.truststore); the backend stand-in's
# prosodyctl calls use the same copy (ChatPush, setting star258.prosody).
set -euo pipefail
cd "$(dirname "$0")"
HOST=localhost
DIR=/var/lib/star258-chat
CFG=$DIR/prosody.cfg.lua
PID=/run/prosody/star258.pid
if ! command -v prosodyctl >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody
fi
mkdir -p $DIR /run/prosody
chown prosody:prosody /run/prosody
if [ ! -f $DIR/$HOST.crt ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$HOST" -addext "subjectAltName=DNS:$HOST" \
        -keyout $DIR/$HOST.key -out $DIR/$HOST.crt 2>/dev/null
    chown root:prosody $DIR/$HOST.key && chmod 640 $DIR/$HOST.key
    rm -f $DIR/truststore.p12
fi
if [ ! -f $DIR/truststore.p12 ]; then
    # The JDK's own CA certificates plus this one, so the JVM still trusts what it trusted before.
    cacerts=$(dirname "$(readlink -f "$(command -v java)")")/../lib/security/cacerts
    keytool -importkeystore -noprompt -srckeystore "$cacerts" -srcstorepass changeit \
        -destkeystore $DIR/truststore.p12 -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1 || true
    keytool -importcert -noprompt -alias star258-chat -file $DIR/$HOST.crt \
        -keystore $DIR/truststore.p12 -storepass changeit >/dev/null
    chmod 644 $DIR/truststore.p12
fi
cmp -s prosody.cfg.lua $CFG || install -m 644 prosody.cfg.lua $CFG
# Debian's own instance (started by the package where the init system allows) would hold port 5222.
if prosodyctl status >/dev/null 2>&1; then
    prosodyctl stop >/dev/null || true
fi
if prosodyctl --config "$CFG" status >/dev/null 2>&1 && [ "$CFG" -nt $PID ]; then
    prosodyctl --config "$CFG" stop >/dev/null || true
fi
if ! prosodyctl --config "$CFG" status >/dev/null 2>&1; then
    prosodyctl --config "$CFG" start
fi
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
    sleep 0.2
done
echo "Prosody does not answer on 5222; see /var/log/prosody/star258.err" >&2
exit 1
