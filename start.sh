#!/usr/bin/env bash
# Starts Skull Graves in the stand-in host; build first with the README's test command.
# Usage: ./start.sh [game-dir] [--dedicated]
set -euo pipefail
cd "$(dirname "$0")"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
exec "$JAVA" -javaagent:stubs/target/standin-1.0.0.jar -cp "target/classes:$(cat target/classpath.txt)" \
    standin.host.Launcher "$@"
