/*
 * Stand-in for the DRM agent's native library libjaltetix, which cannot be had. It holds the JNI
 * functions that com.jaltetix.drm.agent.DrmAgent declares. It installs no certificate, opens no
 * session, and every rights check answers "not valid" (RIGHTS_INVALID, 1). Built by build/native.sh.
 */
#include <jni.h>
#include <string.h>

#define FN(name) Java_com_jaltetix_drm_agent_DrmAgent_##name

JNIEXPORT jint JNICALL FN(initialNative)(JNIEnv *env, jobject self) {
    return 0;
}

/* A fixed device string (32 characters) in place of one read from the device. */
JNIEXPORT jstring JNICALL FN(getNormalDeviceString)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "00000000000000000000000000000000");
}

/* No session opens. */
JNIEXPORT jstring JNICALL FN(openConvertSession)(JNIEnv *env, jobject self, jstring path) {
    return NULL;
}

JNIEXPORT jboolean JNICALL FN(isExistCertificate)(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

/* The certificate is refused. */
JNIEXPORT jint JNICALL FN(installCertificate)(JNIEnv *env, jobject self, jbyteArray data) {
    return -1;
}

/* Where the user certificate would be: DrmAgent.appFullPath + "cert.p12". */
JNIEXPORT jstring JNICALL FN(getFilePath)(JNIEnv *env, jobject self) {
    char path[4096] = "";
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetStaticFieldID(env, cls, "appFullPath", "Ljava/lang/String;");
    jstring base = fid ? (jstring) (*env)->GetStaticObjectField(env, cls, fid) : NULL;
    if (base != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, base, NULL);
        strncat(path, s, sizeof(path) - 16);
        (*env)->ReleaseStringUTFChars(env, base, s);
    }
    strcat(path, "cert.p12");
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jobjectArray JNICALL FN(getConstraints)(JNIEnv *env, jobject self, jstring data, jstring action) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

/* Neither "same" (4) nor "new" (5): the check fails. */
JNIEXPORT jint JNICALL FN(checkNewDcfVersion)(JNIEnv *env, jobject self, jstring data, jstring action,
                                            jstring newDigest, jstring oldDigest) {
    return -1;
}

JNIEXPORT jint JNICALL FN(checkRightsStatus)(JNIEnv *env, jobject self, jstring data, jstring action,
                                           jstring digest) {
    return 1;
}

JNIEXPORT jint JNICALL FN(checkRightsStatusWithBookType)(JNIEnv *env, jobject self, jstring data,
                                                       jstring action, jstring digest, jstring bookType) {
    return 1;
}
