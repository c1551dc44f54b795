/*
 * Stand-in for libthefractal, the native game engine, which is not part of this repository.
 * It implements the native methods that the Java side calls, logs each call with its arguments
 * (one line through android.util.Log, tag "thefractal"), keeps what it is told (window size,
 * pause flags, options) and answers plainly. It reports licensing enabled for the store "google";
 * only the tests' own call, game.setAppstore, names another. The obfuscated nx... natives of
 * gate are no-ops.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define CORE(cls, name) JNIEXPORT void JNICALL Java_com_welnevex_core_##cls##_##name
#define CORE_Z(cls, name) JNIEXPORT jboolean JNICALL Java_com_welnevex_core_##cls##_##name
#define ONLINE(cls, name) JNIEXPORT void JNICALL Java_com_welnevex_online_##cls##_##name
#define ONLINE_Z(cls, name) JNIEXPORT jboolean JNICALL Java_com_welnevex_online_##cls##_##name
#define NOOP(name) CORE(gate, name)(JNIEnv *env, jclass c) {}

static int s_width, s_height;
static jboolean s_animationPaused, s_renderingPaused;
static jboolean s_options[32];
static char s_appstore[32] = "google";

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    jclass logClass = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "thefractal");
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, logClass, info, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, logClass);
}

/* copies a Java string into buf (256 bytes) */
static const char *utf(JNIEnv *env, jstring s, char *buf)
{
    if (s == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, 256, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

/* gate */
CORE(gate, nativeInit)(JNIEnv *env, jclass c) { say(env, "gate.nativeInit()"); }
CORE_Z(gate, nativeLicenseEnabled)(JNIEnv *env, jclass c)
{
    say(env, "gate.nativeLicenseEnabled() -> true");
    return JNI_TRUE;
}
JNIEXPORT jstring JNICALL Java_com_welnevex_core_gate_nativeGetAppstore(JNIEnv *env, jclass c)
{
    say(env, "gate.nativeGetAppstore() -> %s", s_appstore);
    return (*env)->NewStringUTF(env, s_appstore);
}
/* the tests' helper com.welnevex.core.game chooses the store */
CORE(game, setAppstore)(JNIEnv *env, jclass c, jstring store)
{
    char buf[256];
    snprintf(s_appstore, sizeof s_appstore, "%s", utf(env, store, buf));
}
NOOP(nx76B714573BF14649A63CA3F9812C9A80)
NOOP(nx76B714573BF24649A63CA3F9812C9A80)
NOOP(nx76B714573BF14649A64CA3F9812C9A80)
NOOP(nx76B714573BF14649A63CA3F8812C9A80)
NOOP(nx76B714573BF14649A63CA3F9812C9A81)
NOOP(nx76B714573BE14649A63CA3F9812C9A80)
NOOP(nx649A63DA3F8722C9A8076B714573BF14)
NOOP(nx649A63DA3F8822C9A8076B714573BF14)
NOOP(nx76B714573DF14649A63CA3F9812C9A80)
NOOP(nx76B714573BF14649A63CA3F8822C9A80)

/* gamewindow */
CORE(gamewindow, nativeLibInit)(JNIEnv *env, jclass c) { say(env, "gamewindow.nativeLibInit()"); }
CORE(gamewindow, nativeLibShutdown)(JNIEnv *env, jclass c) { say(env, "gamewindow.nativeLibShutdown()"); }
CORE(gamewindow, nativeInit)(JNIEnv *env, jclass c, jstring params)
{
    char buf[256];
    say(env, "gamewindow.nativeInit(%s)", utf(env, params, buf));
}
CORE(gamewindow, nativeDone)(JNIEnv *env, jclass c) { say(env, "gamewindow.nativeDone()"); }
CORE(gamewindow, nativeResize)(JNIEnv *env, jclass c, jint w, jint h)
{
    s_width = w;
    s_height = h;
    say(env, "gamewindow.nativeResize(%d, %d)", w, h);
}
CORE(gamewindow, nativeNewContext)(JNIEnv *env, jclass c)
{
    say(env, "gamewindow.nativeNewContext() window %dx%d", s_width, s_height);
}
CORE(gamewindow, nativeRender)(JNIEnv *env, jclass c, jfloat frameTimeMS)
{
    say(env, "gamewindow.nativeRender(%.2f) window %dx%d%s", frameTimeMS, s_width, s_height,
        s_renderingPaused ? " (rendering paused)" : "");
}
CORE(gamewindow, nativePauseGame)(JNIEnv *env, jclass c) { say(env, "gamewindow.nativePauseGame()"); }
CORE(gamewindow, nativePauseAnimation)(JNIEnv *env, jclass c, jboolean pause)
{
    s_animationPaused = pause;
    say(env, "gamewindow.nativePauseAnimation(%d)", pause);
}
CORE(gamewindow, nativePauseRendering)(JNIEnv *env, jclass c, jboolean pause)
{
    s_renderingPaused = pause;
    say(env, "gamewindow.nativePauseRendering(%d)", pause);
}
CORE_Z(gamewindow, nativeBackButton)(JNIEnv *env, jclass c)
{
    say(env, "gamewindow.nativeBackButton() -> false");
    return JNI_FALSE;
}
CORE_Z(gamewindow, nativeMainMenuActive)(JNIEnv *env, jclass c)
{
    say(env, "gamewindow.nativeMainMenuActive() -> true");
    return JNI_TRUE;
}
CORE_Z(gamewindow, nativeOptionsReady)(JNIEnv *env, jclass c) { return JNI_TRUE; }
CORE(gamewindow, nativeSetOption)(JNIEnv *env, jclass c, jint option, jboolean on)
{
    if (option >= 0 && option < 32)
        s_options[option] = on;
    say(env, "gamewindow.nativeSetOption(%d, %d)", option, on);
}
CORE_Z(gamewindow, nativeGetOption)(JNIEnv *env, jclass c, jint option)
{
    return option >= 0 && option < 32 ? s_options[option] : JNI_FALSE;
}
CORE(gamewindow, nativeOnLowMemory)(JNIEnv *env, jclass c) { say(env, "gamewindow.nativeOnLowMemory()"); }

/* input */
CORE(input, nativeHWConfig)(JNIEnv *env, jclass c, jboolean multiTouch, jboolean keyPad, jboolean accelerometer)
{
    say(env, "input.nativeHWConfig(%d, %d, %d)", multiTouch, keyPad, accelerometer);
}
CORE_Z(input, nativeKeyDown)(JNIEnv *env, jclass c, jint key)
{
    say(env, "input.nativeKeyDown(%d)", key);
    return JNI_TRUE;
}
CORE_Z(input, nativeKeyUp)(JNIEnv *env, jclass c, jint key)
{
    say(env, "input.nativeKeyUp(%d)", key);
    return JNI_TRUE;
}
CORE_Z(input, nativeControllerState)(JNIEnv *env, jclass c, jint state)
{
    say(env, "input.nativeControllerState(%d)", state);
    return JNI_TRUE;
}
CORE_Z(input, nativeControllerDown)(JNIEnv *env, jclass c, jint button)
{
    say(env, "input.nativeControllerDown(%d)", button);
    return JNI_TRUE;
}
CORE_Z(input, nativeControllerUp)(JNIEnv *env, jclass c, jint button)
{
    say(env, "input.nativeControllerUp(%d)", button);
    return JNI_TRUE;
}
CORE_Z(input, nativeControllerAnalogueSticks)(JNIEnv *env, jclass c, jfloat lx, jfloat ly, jfloat rx, jfloat ry)
{
    say(env, "input.nativeControllerAnalogueSticks(%.2f, %.2f, %.2f, %.2f)", lx, ly, rx, ry);
    return JNI_TRUE;
}
CORE(input, nativeTouchBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
    say(env, "input.nativeTouchBegin(%d, %.1f, %.1f)", id, x, y);
}
CORE(input, nativeTouchMove)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
    say(env, "input.nativeTouchMove(%d, %.1f, %.1f)", id, x, y);
}
CORE(input, nativeTouchEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
    say(env, "input.nativeTouchEnd(%d, %.1f, %.1f)", id, x, y);
}
CORE(input, nativeAccelerometer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    say(env, "input.nativeAccelerometer(%.2f, %.2f, %.2f)", x, y, z);
}

/* fileloading */
CORE(fileloading, nativeInit)(JNIEnv *env, jclass c, jstring filesDir, jstring datadir)
{
    char buf1[256], buf2[256];
    say(env, "fileloading.nativeInit(%s, %s)", utf(env, filesDir, buf1), utf(env, datadir, buf2));
}
CORE(fileloading, nativeShutdown)(JNIEnv *env, jclass c) { say(env, "fileloading.nativeShutdown()"); }
CORE(fileloading, loadFile)(JNIEnv *env, jclass c, jstring name, jbyteArray data, jint length)
{
    char buf[256];
    say(env, "fileloading.loadFile(%s, %d bytes)", utf(env, name, buf), length);
}
CORE(fileloading, loadPrefs)(JNIEnv *env, jclass c, jstring name, jstring prefs)
{
    char buf1[256], buf2[256];
    say(env, "fileloading.loadPrefs(%s, %s)", utf(env, name, buf1), utf(env, prefs, buf2));
}

/* chartboost */
CORE(chartboost, nativeDidFailToLoadInterstitial)(JNIEnv *env, jclass c) { say(env, "chartboost.nativeDidFailToLoadInterstitial()"); }
CORE(chartboost, nativeDidDismissInterstitial)(JNIEnv *env, jclass c) { say(env, "chartboost.nativeDidDismissInterstitial()"); }
CORE(chartboost, nativeDidCloseInterstitial)(JNIEnv *env, jclass c) { say(env, "chartboost.nativeDidCloseInterstitial()"); }
CORE(chartboost, nativeDidClickInterstitial)(JNIEnv *env, jclass c) { say(env, "chartboost.nativeDidClickInterstitial()"); }
CORE_Z(chartboost, nativeShouldRequestInterstitial)(JNIEnv *env, jclass c)
{
    say(env, "chartboost.nativeShouldRequestInterstitial() -> true");
    return JNI_TRUE;
}
CORE_Z(chartboost, nativeShouldDisplayInterstitial)(JNIEnv *env, jclass c)
{
    say(env, "chartboost.nativeShouldDisplayInterstitial() -> true");
    return JNI_TRUE;
}

/* heyzap */
CORE_Z(heyzap, nativeInit)(JNIEnv *env, jclass c)
{
    say(env, "heyzap.nativeInit() -> true");
    return JNI_TRUE;
}
CORE(heyzap, nativeShutdown)(JNIEnv *env, jclass c) { say(env, "heyzap.nativeShutdown()"); }
CORE(heyzap, nativeOnShow)(JNIEnv *env, jclass c) { say(env, "heyzap.nativeOnShow()"); }
CORE(heyzap, nativeOnClick)(JNIEnv *env, jclass c) { say(env, "heyzap.nativeOnClick()"); }
CORE(heyzap, nativeOnHide)(JNIEnv *env, jclass c) { say(env, "heyzap.nativeOnHide()"); }
CORE(heyzap, nativeOnFailedToShow)(JNIEnv *env, jclass c) { say(env, "heyzap.nativeOnFailedToShow()"); }
CORE(heyzap, nativeOnAvailable)(JNIEnv *env, jclass c) { say(env, "heyzap.nativeOnAvailable()"); }
CORE(heyzap, nativeOnFailedToFetch)(JNIEnv *env, jclass c) { say(env, "heyzap.nativeOnFailedToFetch()"); }

/* analytics */
ONLINE_Z(analytics, nativeInitialize)(JNIEnv *env, jclass c)
{
    say(env, "analytics.nativeInitialize() -> true");
    return JNI_TRUE;
}
ONLINE(analytics, nativeShutdown)(JNIEnv *env, jclass c) { say(env, "analytics.nativeShutdown()"); }

/* openkit */
ONLINE_Z(openkit, nativeInitialize)(JNIEnv *env, jclass c)
{
    say(env, "openkit.nativeInitialize() -> true");
    return JNI_TRUE;
}
ONLINE(openkit, nativeOnStoreFailure)(JNIEnv *env, jclass c, jlong ctx, jstring key)
{
    char buf[256];
    say(env, "openkit.nativeOnStoreFailure(%lld, %s)", (long long)ctx, utf(env, key, buf));
}
ONLINE(openkit, nativeOnStoreSuccess)(JNIEnv *env, jclass c, jlong ctx, jstring key)
{
    char buf[256];
    say(env, "openkit.nativeOnStoreSuccess(%lld, %s)", (long long)ctx, utf(env, key, buf));
}
ONLINE(openkit, nativeOnGetFailure)(JNIEnv *env, jclass c, jlong ctx, jstring key)
{
    char buf[256];
    say(env, "openkit.nativeOnGetFailure(%lld, %s)", (long long)ctx, utf(env, key, buf));
}
ONLINE(openkit, nativeOnGetSuccess)(JNIEnv *env, jclass c, jlong ctx, jstring key, jstring value)
{
    char buf1[256], buf2[256];
    say(env, "openkit.nativeOnGetSuccess(%lld, %s, %s)", (long long)ctx, utf(env, key, buf1), utf(env, value, buf2));
}
