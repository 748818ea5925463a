#!/usr/bin/env bash
# Runs a command with the Parse Server up: starts it (installing what it needs), runs the
# command, and stops the server again whatever the command's result.
here=$(cd "$(dirname "$0")" && pwd)
trap '"$here/stop.sh"' EXIT
"$here/start.sh" || exit 1
"$@"
