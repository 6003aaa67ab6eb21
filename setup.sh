#!/usr/bin/env bash
# Installs what the build needs: Debian's aapt and framework-res, and React Native's Java API
# (the classes.jar of the AAR inside the npm package) in the local Maven repository.
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
if [ ! -f ~/.m2/repository/com/facebook/react/react-native/0.63.4/react-native-0.63.4.jar ]; then
  tmp=$(mktemp -d) && cd "$tmp"
  npm pack -q react-native@0.63.4 >/dev/null
  aar=package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar
  tar xzf react-native-0.63.4.tgz "$aar" && unzip -q "$aar" classes.jar
  mvn -B -q org.apache.maven.plugins:maven-install-plugin:3.1.2:install-file -Dfile=classes.jar \
    -DgroupId=com.facebook.react -DartifactId=react-native -Dversion=0.63.4 -Dpackaging=jar -DgeneratePom=true
fi
