/*
 * Stand-in for the native library GardenorLocation (NativeConstantsUrl), which the first commit
 * loads but does not hold. It answers the location server's host and ports from the app's one
 * setting, com.gardenor.ptacjyp.config.HttpConfig (HOST, LOCATION_PORT, LOCATION_IMAGE_PORT).
 */
#include <jni.h>

static jclass config(JNIEnv *env) {
	return (*env)->FindClass(env, "com/gardenor/ptacjyp/config/HttpConfig");
}

static jint port(JNIEnv *env, const char *name) {
	jclass c = config(env);
	return c == NULL ? 0 : (*env)->GetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, name, "I"));
}

JNIEXPORT jstring JNICALL Java_com_gardenor_location_jnibase_NativeConstantsUrl_getIpAddress(JNIEnv *env, jclass cls) {
	jclass c = config(env);
	return c == NULL ? NULL : (jstring) (*env)->GetStaticObjectField(env, c,
			(*env)->GetStaticFieldID(env, c, "HOST", "Ljava/lang/String;"));
}

JNIEXPORT jint JNICALL Java_com_gardenor_location_jnibase_NativeConstantsUrl_getNormalPort(JNIEnv *env, jclass cls) {
	return port(env, "LOCATION_PORT");
}

JNIEXPORT jint JNICALL Java_com_gardenor_location_jnibase_NativeConstantsUrl_getImagePort(JNIEnv *env, jclass cls) {
	return port(env, "LOCATION_IMAGE_PORT");
}
