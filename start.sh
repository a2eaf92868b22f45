#!/usr/bin/env bash
# Starts the app: AppActivity under Robolectric as the phone, with the server stand-in, making
# the calls given as arguments (see README). Run the README's build first.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath \
    -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test
# Robolectric's native resource loader prints "Invalid ID 0x00000000." for framework widget styles
# (resources linked against Debian's API 29 framework): that noise is left out.
java -cp "target/test-classes:target/classes:$(cat target/start.classpath)" \
    -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
    -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
    com.cocos.game.start.Start "$@" 2>&1 | grep -v --line-buffered '^Invalid ID 0x00000000\.$'
