/*
 * Stand-in for libsqliteX (SQLite bindings with encryption), which cannot be had. The
 * org.sqlite.database.sqlite stand-in hands on to android.database.sqlite and declares no native
 * methods, so this library only has to load (app.rights.AgentDatabase loads it). Built by
 * build/native.sh.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
