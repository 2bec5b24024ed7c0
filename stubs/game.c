/*
 * Stand-in for the game's native engine, libgame.so, which is not rebuilt here. Each of
 * GameBridge's native methods logs its name and arguments through android.util.Log.i under the
 * tag "game"; i(...) also does the engine's part of start-up: it asks for the GL renderer with
 * GameBridge.setGameState(1), then starts the frame timer with GameBridge.dispatchTime(0).
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
}

#define NO_ARGS(name) \
	JNIEXPORT void JNICALL Java_com_raldanex_lib_GameBridge_##name(JNIEnv *env, jclass bridge) \
	{ \
		say(env, #name "()"); \
	}

NO_ARGS(a)
NO_ARGS(b)
NO_ARGS(h)
NO_ARGS(j)
NO_ARGS(o)
NO_ARGS(w)
NO_ARGS(p)

JNIEXPORT void JNICALL Java_com_raldanex_lib_GameBridge_i(JNIEnv *env, jclass bridge, jobject ctx,
		jint width, jint height, jfloat scaleX, jfloat scaleY, jfloat density)
{
	char line[128];
	snprintf(line, sizeof line, "i(%d, %d, %g, %g, %g)", width, height, scaleX, scaleY, density);
	say(env, line);
	(*env)->CallStaticVoidMethod(env, bridge, (*env)->GetStaticMethodID(env, bridge, "setGameState", "(I)V"), 1);
	if (!(*env)->ExceptionCheck(env))
		(*env)->CallStaticVoidMethod(env, bridge, (*env)->GetStaticMethodID(env, bridge, "dispatchTime", "(J)V"), (jlong) 0);
}

JNIEXPORT void JNICALL Java_com_raldanex_lib_GameBridge_e(JNIEnv *env, jclass bridge, jobject surface,
		jint texture, jobject surfaceTexture)
{
	char line[128];
	snprintf(line, sizeof line, "e(%s, %d, %s)", surface ? "surface" : "null", texture,
			surfaceTexture ? "surfaceTexture" : "null");
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_raldanex_lib_GameBridge_m(JNIEnv *env, jclass bridge,
		jint x, jint y, jint count, jint mode, jint action)
{
	char line[128];
	snprintf(line, sizeof line, "m(%d, %d, %d, %d, %d)", x, y, count, mode, action);
	say(env, line);
}
