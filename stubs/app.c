/*
 * Stand-in for the native library "app" behind vpn.master.Native.App. The real one hides the app's
 * strings; none are decoded or written here: each function returns an empty string.
 */
#include <jni.h>

#define EMPTY(name) JNIEXPORT jstring JNICALL Java_vpn_master_Native_App_##name(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }

EMPTY(PrivacyPolicyLink)
EMPTY(getInterstitialUnit)
EMPTY(getServersListNativeUnit)
EMPTY(getMainNativeUnit)
EMPTY(getRewardedAdUnit)
