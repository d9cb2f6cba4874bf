/*
 * libCSpotter: a plain stand-in for the keyword spotter engine (the real engine is not rebuilt).
 * It has every native of com.prilaren.engine.CSpotter.
 * Rules:
 * - Each call prints one line "libCSpotter: name(arguments)" on stdout (and in the file $ENGINE_LOG
 *   when set).
 * - CSpotterInit gives a new non-zero handle (0 when all MAXSPOT are in use), as its return value
 *   (CSpotterRecog reads it there); the int[] it is given, the resource table, is left as it is.
 * - CSpotterSetRecogCommand keeps the first of its NUL-separated commands.
 * - After CSpotterRecogStart, a frame whose mean absolute sample is at least LOUD is a hit: that
 *   command is heard and CSpotterAddSample gives 0; otherwise CSPOTTER_ERR_NeedMoreSample (-2052).
 * - CSpotterGetResult gives the length of the heard command (with a null buffer) or fills the
 *   buffer with it and gives the chars written; with nothing heard CSPOTTER_ERR_NoResult (-2051).
 * - A handle that is not in use gives CSPOTTER_ERR_IllegalHandle (-2001).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LIB "libCSpotter"
#include "stand-in.h"

#define LOUD 1000
#define MAXSPOT 8
#define MAXTEXT 64
#define ILLEGAL_HANDLE (-2001)
#define NO_RESULT (-2051)
#define NEED_MORE_SAMPLE (-2052)

#define CS(ret, name) JNIEXPORT ret JNICALL Java_com_prilaren_engine_CSpotter_##name

static struct {
	int used, heard;
	jint len;
	jchar first[MAXTEXT];
} spot[MAXSPOT];

static int valid(jint h)
{
	return h > 0 && h <= MAXSPOT && spot[h - 1].used;
}

CS(jint, CSpotterInit)(JNIEnv *env, jobject self, jstring path, jintArray table)
{
	char p[1024];
	int h = 0;
	for (int i = 0; i < MAXSPOT && h == 0; i++)
		if (!spot[i].used) {
			memset(&spot[i], 0, sizeof spot[i]);
			spot[i].used = 1;
			h = i + 1;
		}
	say("CSpotterInit(\"%s\", table of %d) -> %d", str(env, path, p, sizeof p),
		table ? (*env)->GetArrayLength(env, table) : 0, h);
	return h;
}

CS(jint, CSpotterSetRecogCommand)(JNIEnv *env, jobject self, jint h, jstring cmds, jint n)
{
	char b[1024];
	int res = valid(h) ? 0 : ILLEGAL_HANDLE;
	if (res == 0 && cmds != NULL) {
		jint len = (*env)->GetStringLength(env, cmds);
		jchar t[MAXTEXT];
		(*env)->GetStringRegion(env, cmds, 0, len < MAXTEXT ? len : MAXTEXT, t);
		spot[h - 1].len = 0;
		while (spot[h - 1].len < len && spot[h - 1].len < MAXTEXT && t[spot[h - 1].len] != 0)
			spot[h - 1].len++;
		memcpy(spot[h - 1].first, t, spot[h - 1].len * sizeof(jchar));
	}
	str(env, cmds, b, sizeof b);
	for (char *z = b; *z; z++)
		if ((unsigned char)z[0] == 0xC0 && (unsigned char)z[1] == 0x80)
			z[0] = ',', z[1] = ' '; /* a NUL in modified UTF-8 */
	say("CSpotterSetRecogCommand(%d, \"%s\", %d) -> %d", h, b, n, res);
	return res;
}

CS(jint, CSpotterRecogStart)(JNIEnv *env, jobject self, jint h)
{
	int res = valid(h) ? 0 : ILLEGAL_HANDLE;
	if (res == 0)
		spot[h - 1].heard = 0;
	say("CSpotterRecogStart(%d) -> %d", h, res);
	return res;
}

CS(jint, CSpotterAddSample)(JNIEnv *env, jobject self, jint h, jshortArray sample, jint n)
{
	long sum = 0;
	int res = ILLEGAL_HANDLE, lvl = 0;
	jint len = sample ? (*env)->GetArrayLength(env, sample) : 0;
	if (n > len)
		n = len;
	if (n > 0) {
		jshort *s = (*env)->GetShortArrayElements(env, sample, NULL);
		for (int i = 0; i < n; i++)
			sum += abs(s[i]);
		(*env)->ReleaseShortArrayElements(env, sample, s, JNI_ABORT);
		lvl = (int)(sum / n);
	}
	if (valid(h)) {
		res = lvl >= LOUD && spot[h - 1].len > 0 ? 0 : NEED_MORE_SAMPLE;
		if (res == 0)
			spot[h - 1].heard = 1;
	}
	say("CSpotterAddSample(%d, %d samples, level %d) -> %d", h, n, lvl, res);
	return res;
}

CS(jint, CSpotterGetResult)(JNIEnv *env, jobject self, jint h, jcharArray result)
{
	int res = !valid(h) ? ILLEGAL_HANDLE : !spot[h - 1].heard ? NO_RESULT : spot[h - 1].len;
	if (res > 0 && result != NULL) {
		jint cap = (*env)->GetArrayLength(env, result);
		if (res > cap)
			res = cap;
		(*env)->SetCharArrayRegion(env, result, 0, res, spot[h - 1].first);
	}
	say("CSpotterGetResult(%d, %s) -> %d", h, result ? "buffer" : "null", res);
	return res;
}

CS(jint, CSpotterRelease)(JNIEnv *env, jobject self, jint h)
{
	int res = valid(h) ? 0 : ILLEGAL_HANDLE;
	if (res == 0)
		spot[h - 1].used = 0;
	say("CSpotterRelease(%d) -> %d", h, res);
	return res;
}
