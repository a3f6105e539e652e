/*
 * Stand-in for libzmunity, the engine's native asset hook, which can't be had here. nativeInit
 * keeps the class it is handed, as the hook would before calling into it; nothing calls it here.
 */
#include <jni.h>

static jclass wwwClass;

JNIEXPORT void JNICALL Java_com_galtenor_kxqp_sdk_bwbx_UnityAssetRedirector_nativeInit(JNIEnv *env, jclass cls, jclass wClass) {
	if (wwwClass != NULL) {
		(*env)->DeleteGlobalRef(env, wwwClass);
	}
	wwwClass = (*env)->NewGlobalRef(env, wClass);
}
