/*
 * Stand-in for the SDK's native key library "mfsdk" (not available here).
 * Crypto.makeKey() gives the request signing key; this one reads it from the environment
 * variable MFSDK_KEY (empty when unset), the same variable the server stand-in checks with.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_dorvafen_mfsdk_tools_Crypto_makeKey(JNIEnv *env, jclass clazz) {
    const char *key = getenv("MFSDK_KEY");
    return (*env)->NewStringUTF(env, key == NULL ? "" : key);
}
