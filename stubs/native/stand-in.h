/*
 * What the engine stand-ins (papago.c, CBSDKToolPro.c, CSpotter.c) share: each defines LIB, its library's name,
 * before including this file.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* One line "LIB: ..." on stdout, and in the file $ENGINE_LOG when set (the tests read it). */
static void say(const char *fmt, ...)
{
	va_list ap;
	const char *log = getenv("ENGINE_LOG");
	FILE *outs[2] = { stdout, log ? fopen(log, "a") : NULL };
	for (int i = 0; i < 2 && outs[i]; i++) {
		va_start(ap, fmt);
		fprintf(outs[i], LIB ": ");
		vfprintf(outs[i], fmt, ap);
		fputc('\n', outs[i]);
		fflush(outs[i]);
		va_end(ap);
	}
	if (outs[1])
		fclose(outs[1]);
}

/* The Java string as UTF-8 in buf, or "null". */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t n)
{
	if (s == NULL)
		return "null";
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, n, "%s", c ? c : "");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
	return buf;
}
