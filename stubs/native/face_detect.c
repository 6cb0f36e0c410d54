/*
 * Stand-in for the face detection engine's native library libface_detect (not shipped): it loads
 * and answers the JNI version, and registers no engine methods.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
