#!/usr/bin/env bash
# Starts, on this machine, the hosts the controller talks to. Run it as root; running it again is
# harmless (FreeRADIUS is restarted with a fresh configuration, the rest is kept).
#  - MariaDB (Debian's mariadb-server) with the FreeRADIUS database "radius", built from the schema
#    that freeradius-mysql ships, and the user the controller writes radcheck and radreply with.
#  - FreeRADIUS (Debian's freeradius) with a configuration of its own, copied from the packaged one
#    into $CPE_HOSTS_DIR/freeradius: its sql module reads that database, its one client is
#    127.0.0.1 with the shared secret the controller passes, and its one site answers PAP
#    requests on 127.0.0.1:1812.
#  - The MongoDB stand-in (mongo/MongoStandIn.java) on 127.0.0.1:27017.
set -euo pipefail

here=$(cd "$(dirname "$0")" && pwd)
run=${CPE_HOSTS_DIR:-/tmp/controller-hosts}
packaged=/etc/freeradius/3.0
mkdir -p "$run"

# MariaDB and the RADIUS database
mysqladmin ping >/dev/null 2>&1 || service mariadb start
mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS radius;
CREATE USER IF NOT EXISTS 'radius'@'localhost' IDENTIFIED BY 'radpass';
CREATE USER IF NOT EXISTS 'radius'@'127.0.0.1' IDENTIFIED BY 'radpass';
GRANT ALL ON radius.* TO 'radius'@'localhost';
GRANT ALL ON radius.* TO 'radius'@'127.0.0.1';
SQL
mysql radius < "$packaged/mods-config/sql/main/mysql/schema.sql"

# FreeRADIUS
conf=$run/freeradius
if [ -f /var/run/freeradius/freeradius.pid ]; then
    kill "$(cat /var/run/freeradius/freeradius.pid)" 2>/dev/null || true
    sleep 1
fi
rm -rf "$conf"
cp -a "$packaged" "$conf"
cat > "$conf/clients.conf" <<'EOF'
client controller {
	ipaddr = 127.0.0.1
	secret = RADIUS_SHARED_SECRET
	require_message_authenticator = no
}
EOF
rm -f "$conf/mods-enabled/sql"
cat > "$conf/mods-enabled/sql" <<'EOF'
sql {
	dialect = "mysql"
	driver = "rlm_sql_mysql"
	server = "127.0.0.1"
	port = 3306
	login = "radius"
	password = "radpass"
	radius_db = "radius"
	acct_table1 = "radacct"
	acct_table2 = "radacct"
	postauth_table = "radpostauth"
	authcheck_table = "radcheck"
	groupcheck_table = "radgroupcheck"
	authreply_table = "radreply"
	groupreply_table = "radgroupreply"
	usergroup_table = "radusergroup"
	client_table = "nas"
	group_attribute = "SQL-Group"
	delete_stale_sessions = yes
	read_clients = no
	pool {
		start = 1
		min = 1
		max = 4
		spare = 2
		uses = 0
		retry_delay = 5
		lifetime = 0
		idle_timeout = 60
	}
	$INCLUDE ${modconfdir}/${.:name}/main/${dialect}/queries.conf
}
EOF
rm -f "$conf/sites-enabled/default"
cat > "$conf/sites-enabled/default" <<'EOF'
server default {
	listen {
		type = auth
		ipaddr = 127.0.0.1
		port = 1812
	}
	authorize {
		preprocess
		sql
		pap
	}
	authenticate {
		Auth-Type PAP {
			pap
		}
	}
}
EOF
chown -R freerad:freerad "$conf"
mkdir -p /var/run/freeradius
chown freerad:freerad /var/run/freeradius
freeradius -d "$conf"

# MongoDB stand-in
if ! (exec 3<>/dev/tcp/127.0.0.1/27017) 2>/dev/null; then
    mvn -q -B -f "$here/mongo/pom.xml" dependency:build-classpath -Dmdep.outputFile="$run/mongo.classpath"
    nohup java -cp "$(cat "$run/mongo.classpath")" "$here/mongo/MongoStandIn.java" > "$run/mongo.log" 2>&1 &
    for _ in $(seq 60); do
        (exec 3<>/dev/tcp/127.0.0.1/27017) 2>/dev/null && break
        sleep 1
    done
fi
(exec 3<>/dev/tcp/127.0.0.1/27017) 2>/dev/null || { cat "$run/mongo.log"; exit 1; }
echo "hosts started: MariaDB, FreeRADIUS on 127.0.0.1:1812, MongoDB stand-in on 127.0.0.1:27017"
