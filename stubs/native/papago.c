/*
 * libpapago: a plain stand-in for the navigation engine (the real engine is not rebuilt). It has
 * every native of com.pelnevan.M7.PapagoJNI and tw.com.velrenia.papago.IMapVersionedDirReaderFile.
 * Rules:
 * - Each call prints one line "libpapago: name(arguments)" on stdout (and in the file $ENGINE_LOG
 *   when set), except the per-frame map
 *   update (jniupdateMap, updateMap).
 * - jniInit(naviFolder, ...) starts only when <naviFolder>/Maps is a folder (the map data). Else it
 *   returns false and getJniInitFailCode() gives 2, for which Papago shows its "product not
 *   supported" dialog (14799) and stops. It checks no licence and never reports one as registered:
 *   the device id and AutID are only printed.
 * - jniupdateMap and updateMap fill every 16-bit pixel of PapagoJNI.bmp_buffer with one plain map
 *   colour in RGB_565, the layout MapSurfaceView copies from it.
 * - iPoiP2pNewDestNative keeps the destination and iPoiP2pGetDest*Native give it back. It holds no
 *   map data, so the searches find nothing (false), isRoute is false and getShowSoftwareHUD is false.
 * - Jni_GetOPTFunction(n): the product's options are the numbers (S1Def.OPT ordinals), one a line, in
 *   <naviFolder>/options.txt; an option is on when listed there, so with no such file none is on.
 * - IMapVersionedDirReaderFile: one version only, so the physical path is the logical one; a file
 *   or folder exists when the file system has it.
 * - Started, it asks for its save folder as the engine does (PapagoJNI.GetExtSavePath, which makes
 *   <naviFolder>/Save), and shows its start-up scenes: it calls back PapagoJNI.jniDelay(1000), which
 *   keeps the splash for that long, then jniStartUpScenes, then hides the splash. It calls no other
 *   Java method back.
 */
#define _POSIX_C_SOURCE 200809L /* stat under -std=c99 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define LIB "libpapago"
#include "stand-in.h"

#define J(ret, name) JNIEXPORT ret JNICALL Java_com_pelnevan_M7_PapagoJNI_##name
#define R(ret, name) JNIEXPORT ret JNICALL Java_tw_com_velrenia_papago_IMapVersionedDirReaderFile_##name
#define MAP_COLOUR 0xF77D /* RGB_565 of a light beige */

static int fail_code;
static char navi[1024];
static char dest_name[512];
static jint dest_x, dest_y;

/* Whether path names a folder (dir 1) or a plain file (dir 0). */
static int exists(JNIEnv *env, jstring path, int dir)
{
	char p[1024];
	struct stat st;
	if (path == NULL || stat(str(env, path, p, sizeof p), &st) != 0)
		return 0;
	return dir ? S_ISDIR(st.st_mode) : S_ISREG(st.st_mode);
}

static void fill_frame(JNIEnv *env, jclass cls)
{
	jfieldID f = (*env)->GetStaticFieldID(env, cls, "bmp_buffer", "Ljava/nio/ByteBuffer;");
	jobject buf = f ? (*env)->GetStaticObjectField(env, cls, f) : NULL;
	uint16_t *px = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
	if (px == NULL)
		return;
	jlong n = (*env)->GetDirectBufferCapacity(env, buf) / 2;
	for (jlong i = 0; i < n; i++)
		px[i] = MAP_COLOUR;
}

J(jboolean, jniInit)(JNIEnv *env, jclass c, jstring folder, jstring version, jint type, jstring id, jstring aut)
{
	char f[1024], v[256], d[256], a[256], maps[1100];
	struct stat st;
	str(env, folder, f, sizeof f);
	size_t n = strlen(f);
	snprintf(navi, sizeof navi, "%s%s", f, n > 0 && f[n - 1] == '/' ? "" : "/");
	snprintf(maps, sizeof maps, "%sMaps", navi);
	fail_code = folder && stat(maps, &st) == 0 && S_ISDIR(st.st_mode) ? 0 : 2;
	say("jniInit(\"%s\", \"%s\", %d, \"%s\", \"%s\") -> %s", f, str(env, version, v, sizeof v), type,
		str(env, id, d, sizeof d), str(env, aut, a, sizeof a), fail_code ? "false (no Maps folder)" : "true");
	if (fail_code == 0) {
		jmethodID save = (*env)->GetStaticMethodID(env, c, "GetExtSavePath", "()Ljava/lang/String;");
		if (save)
			(*env)->CallStaticObjectMethod(env, c, save);
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionClear(env);
		jmethodID delay = (*env)->GetStaticMethodID(env, c, "jniDelay", "(I)V");
		if (delay)
			(*env)->CallStaticVoidMethod(env, c, delay, 1000);
	}
	return fail_code == 0;
}

J(jint, getJniInitFailCode)(JNIEnv *env, jclass c)
{
	say("getJniInitFailCode() -> %d", fail_code);
	return fail_code;
}

J(void, jniupdateMap)(JNIEnv *env, jclass c) { fill_frame(env, c); }
J(void, updateMap)(JNIEnv *env, jclass c) { fill_frame(env, c); }

J(jboolean, iPoiP2pNewDestNative)(JNIEnv *env, jclass c, jstring name, jstring address, jstring tel, jint x, jint y)
{
	char a[512], t[128];
	str(env, name, dest_name, sizeof dest_name);
	dest_x = x;
	dest_y = y;
	say("iPoiP2pNewDestNative(\"%s\", \"%s\", \"%s\", %d, %d) -> true", dest_name, str(env, address, a, sizeof a),
		str(env, tel, t, sizeof t), x, y);
	return JNI_TRUE;
}

J(jboolean, iPoiP2pSearchTel)(JNIEnv *env, jclass c, jstring tel)
{
	char t[256];
	say("iPoiP2pSearchTel(\"%s\") -> false", str(env, tel, t, sizeof t));
	return JNI_FALSE;
}

J(jboolean, iPoiP2pSearchPoi)(JNIEnv *env, jclass c, jstring name)
{
	char n[512];
	say("iPoiP2pSearchPoi(\"%s\") -> false", str(env, name, n, sizeof n));
	return JNI_FALSE;
}

J(jboolean, iPoiP2pSearchAddressNative)(JNIEnv *env, jclass c, jstring city, jstring district, jstring address)
{
	char a[256], b[256], d[512];
	say("iPoiP2pSearchAddressNative(\"%s\", \"%s\", \"%s\") -> false", str(env, city, a, sizeof a),
		str(env, district, b, sizeof b), str(env, address, d, sizeof d));
	return JNI_FALSE;
}

J(jint, iPoiP2pGetDestXNative)(JNIEnv *env, jclass c)
{
	say("iPoiP2pGetDestXNative() -> %d", dest_x);
	return dest_x;
}

J(jint, iPoiP2pGetDestYNative)(JNIEnv *env, jclass c)
{
	say("iPoiP2pGetDestYNative() -> %d", dest_y);
	return dest_y;
}

J(jstring, iPoiP2pGetDestNameNative)(JNIEnv *env, jclass c)
{
	say("iPoiP2pGetDestNameNative() -> \"%s\"", dest_name);
	return (*env)->NewStringUTF(env, dest_name);
}

J(void, updateLocationInfo)(JNIEnv *env, jclass c, jint s) { say("updateLocationInfo(%d)", s); }
J(void, updateBatteryStatus)(JNIEnv *env, jclass c, jint s) { say("updateBatteryStatus(%d)", s); }

J(void, updateGpsSatellite)(JNIEnv *env, jclass c, jint used, jint prn, jint elev, jint azim, jint snr, jint arr)
{
	say("updateGpsSatellite(%d, %d, %d, %d, %d, %d)", used, prn, elev, azim, snr, arr);
}

J(void, jniUpdateLayout)(JNIEnv *env, jclass c) { say("jniUpdateLayout()"); }

J(void, setMouseMove)(JNIEnv *env, jclass c, jint s, jint lon, jint lat, jint zoom)
{
	say("setMouseMove(%d, %d, %d, %d)", s, lon, lat, zoom);
}

J(void, setMouseMessage)(JNIEnv *env, jclass c, jint msg, jint p1, jint p2)
{
	say("setMouseMessage(%d, %d, %d)", msg, p1, p2);
}

J(void, setHotKeyMessage)(JNIEnv *env, jclass c, jint msg, jint p1, jint p2, jint p3)
{
	say("setHotKeyMessage(%d, %d, %d, %d)", msg, p1, p2, p3);
}

J(void, cbEditInput)(JNIEnv *env, jclass c, jstring s)
{
	char b[1024];
	say("cbEditInput(\"%s\")", str(env, s, b, sizeof b));
}

J(void, cbSysDialogOK)(JNIEnv *env, jclass c) { say("cbSysDialogOK()"); }
J(void, cbSysDialogCancel)(JNIEnv *env, jclass c) { say("cbSysDialogCancel()"); }
J(void, cbDownloadTMCFileHandler)(JNIEnv *env, jclass c, jint e) { say("cbDownloadTMCFileHandler(%d)", e); }
J(void, stopPlayVideo)(JNIEnv *env, jclass c) { say("stopPlayVideo()"); }
J(void, jniStartUpScenes)(JNIEnv *env, jclass c) { say("jniStartUpScenes()"); }

J(void, Jni_1StartReceiveWebPOI)(JNIEnv *env, jclass c, jstring s)
{
	char b[1024];
	say("Jni_StartReceiveWebPOI(\"%s\")", str(env, s, b, sizeof b));
}

J(void, commandxPaPaGO)(JNIEnv *env, jclass c, jint cmd, jstring s, jint d1, jint d2)
{
	char b[1024];
	say("commandxPaPaGO(%d, \"%s\", %d, %d)", cmd, str(env, s, b, sizeof b), d1, d2);
}

J(void, CallPIDToJni)(JNIEnv *env, jclass c) { say("CallPIDToJni()"); }

J(jboolean, isRoute)(JNIEnv *env, jclass c)
{
	say("isRoute() -> false");
	return JNI_FALSE;
}

J(void, jniExit)(JNIEnv *env, jclass c) { say("jniExit()"); }

J(jboolean, Jni_1GetOPTFunction)(JNIEnv *env, jclass c, jint opt)
{
	char p[1100];
	int n, on = 0;
	snprintf(p, sizeof p, "%soptions.txt", navi);
	FILE *f = navi[0] ? fopen(p, "r") : NULL; /* none before jniInit */
	while (f && !on && fscanf(f, "%d", &n) == 1)
		on = n == opt;
	if (f)
		fclose(f);
	say("Jni_GetOPTFunction(%d) -> %s", opt, on ? "true" : "false");
	return on ? JNI_TRUE : JNI_FALSE;
}

J(void, SendVSRCmdToProcess)(JNIEnv *env, jclass c, jint w, jint l) { say("SendVSRCmdToProcess(%d, %d)", w, l); }
J(void, Jni_1JavaSendBackKey)(JNIEnv *env, jclass c) { say("Jni_JavaSendBackKey()"); }

J(void, Jni_1process_1touch)(JNIEnv *env, jclass c, jint x, jint y, jint action, jint id, jint prev)
{
	say("Jni_process_touch(%d, %d, %d, %d, %d)", x, y, action, id, prev);
}

J(void, Jni_1JavaSendMenuKey)(JNIEnv *env, jclass c) { say("Jni_JavaSendMenuKey()"); }
J(void, BackToNavi)(JNIEnv *env, jclass c) { say("BackToNavi()"); }

J(void, Jni_1ReceiveNMEA)(JNIEnv *env, jclass c, jstring s)
{
	char b[1024];
	str(env, s, b, sizeof b);
	b[strcspn(b, "\r\n")] = 0;
	say("Jni_ReceiveNMEA(\"%s\")", b);
}

J(void, Jni_1ServiceMessageReceived)(JNIEnv *env, jclass c, jint m, jint p)
{
	say("Jni_ServiceMessageReceived(%d, %d)", m, p);
}

J(void, OpenCCTV)(JNIEnv *env, jclass c) { say("OpenCCTV()"); }
J(void, OpenTMC)(JNIEnv *env, jclass c) { say("OpenTMC()"); }

J(void, jniGetImei)(JNIEnv *env, jclass c, jstring s)
{
	char b[256];
	say("jniGetImei(\"%s\")", str(env, s, b, sizeof b));
}

J(void, jniSetVolume)(JNIEnv *env, jclass c, jint v) { say("jniSetVolume(%d)", v); }

J(void, jniSetExVolume)(JNIEnv *env, jclass c, jdouble v, jstring s)
{
	char b[256];
	say("jniSetExVolume(%g, \"%s\")", v, str(env, s, b, sizeof b));
}

J(jboolean, getShowSoftwareHUD)(JNIEnv *env, jclass c)
{
	say("getShowSoftwareHUD() -> false");
	return JNI_FALSE;
}

R(void, _1constuctIMapVersionedNaviDirReader)(JNIEnv *env, jclass c, jstring dir)
{
	char b[1024];
	say("_constuctIMapVersionedNaviDirReader(\"%s\")", str(env, dir, b, sizeof b));
}

R(jstring, _1getVersionedPhysicalFileFullPath)(JNIEnv *env, jobject o, jstring path)
{
	char b[1024];
	say("_getVersionedPhysicalFileFullPath(\"%s\")", str(env, path, b, sizeof b));
	return path;
}

R(jboolean, _1invokeFnIsFileExist)(JNIEnv *env, jobject o, jstring path)
{
	char b[1024];
	jboolean r = exists(env, path, 0);
	say("_invokeFnIsFileExist(\"%s\") -> %s", str(env, path, b, sizeof b), r ? "true" : "false");
	return r;
}

R(jboolean, _1invokeFnIsDirExist)(JNIEnv *env, jobject o, jstring path)
{
	char b[1024];
	jboolean r = exists(env, path, 1);
	say("_invokeFnIsDirExist(\"%s\") -> %s", str(env, path, b, sizeof b), r ? "true" : "false");
	return r;
}
