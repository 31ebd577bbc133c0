#!/bin/sh
# Starts a service app in the container, or lists the running servers:
#   container.sh start appPath settingFile
#   container.sh show
# JAVA_OPTS goes to java (for example -Drpc.server.ip=127.0.0.1). Runtime files are kept in
# RPC_RUNTIME_DIR, by default the container's runtime/ folder.
HOME_DIR=$(cd "$(dirname "$0")/.." && pwd)
RUNTIME_DIR=${RPC_RUNTIME_DIR:-$HOME_DIR/runtime}
CP="$HOME_DIR/target/*:$HOME_DIR/target/lib/*"
MAIN=com.taldabex.rpc.container.ContainerLauncher
case "$1" in
start)
	mkdir -p "$RUNTIME_DIR"
	RUNTIME_FILE="$RUNTIME_DIR/$(basename "$2")-$$.rt"
	echo $$ > "$RUNTIME_FILE"
	exec java $JAVA_OPTS -cp "$CP" $MAIN start "$RUNTIME_FILE" "$2" "$3" ;;
show)
	exec java -cp "$CP" $MAIN show "$RUNTIME_DIR" ;;
*)
	echo "usage: $0 start appPath settingFile | show" >&2
	exit 1 ;;
esac
