/*
 * libCBSDKToolPro: a plain stand-in for the voice engine library (the real engine is not rebuilt).
 * It has every native of com.prilaren.engine.Lexicon, PlayStreamMgr, Vsr and CBSDKTool.
 * Rules:
 * - Each call prints one line "libCBSDKToolPro: name(arguments)" on stdout (and in the file $ENGINE_LOG
 *   when set).
 * - Audio is 16-bit mono. A frame is "loud" when its mean absolute sample is at least LOUD.
 * - Lexicon: Create gives a new non-zero handle. It holds no pronunciation data: GetPron finds no
 *   language (-9), GetAvailableLanguage gives none, LoadConvertFile is 0 when the file opens, else -16.
 * - PlayStreamMgr: init true. process(items) turns each item into 16 kHz PCM and hands it, 100 ms
 *   at a time, to runCallbackMethod(0, bytes, size): TTS text is a 400 Hz square tone of 80 ms per
 *   character, a wave file its data after the 44-byte header, a buffer its samples after the first
 *   (the end flag), silence that many ms of zeros. Then it sends the end, runCallbackMethod(1,
 *   empty, 0), and returns (false when stop() cut it short).
 * - Vsr: CreateRecognizer, AddCommandEx and AddSDCommand record the commands in order (the pre and
 *   post commands are counted, not heard); DelCommandByIDEx removes them by ID. After
 *   StartRecognition (0), a loud AddSample is heard as the first recorded command (0: result ready);
 *   otherwise, once the SetTimeout time of samples has passed (8 or 16 kHz by SetVsrUse16kModel) it
 *   gives -2, else 1 (go on). GetResultEx, GetResultHomonym and GetNBestPath (path 0 only) give that
 *   command's text and ID. A voice tag training ends (0) at the first loud sample; CloseSyncTrainer
 *   gives where that sample lies and GetSDCommandByID the tag's model, its loudness.
 * - CBSDKTool: getEngineSupported gives what setEngineSupported last set (0 at first).
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LIB "libCBSDKToolPro"
#include "stand-in.h"

#define LOUD 1000
#define RATE 16000
#define CHUNK 1600 /* samples: 100 ms at 16 kHz */
#define MAXREC 16
#define MAXTEXT 64

#define LEX(ret, name) JNIEXPORT ret JNICALL Java_com_prilaren_engine_Lexicon_##name
#define PSM(ret, name) JNIEXPORT ret JNICALL Java_com_prilaren_engine_PlayStreamMgr_##name
#define VSR(ret, name) JNIEXPORT ret JNICALL Java_com_prilaren_engine_Vsr_##name
#define TOOL(ret, name) JNIEXPORT ret JNICALL Java_com_prilaren_engine_CBSDKTool_##name

typedef struct {
	jint id;
	jint len;
	jchar text[MAXTEXT];
} Cmd;

typedef struct {
	int used;
	Cmd *cmd;
	int ncmd;
	int timeout;
	long waited;
	int heard;
	Cmd result;
	jint train_id;
	long trained_samples;
	int trained, train_start, train_len, train_level;
} Rec;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Rec rec[MAXREC];
static int lexicons, use16k, engine;
static volatile int stopping, processing;

static int length(JNIEnv *env, jarray a)
{
	return a ? (*env)->GetArrayLength(env, a) : 0;
}

/* Mean absolute value of the first n samples. */
static int level(JNIEnv *env, jshortArray a, jint n)
{
	long sum = 0;
	if (n > length(env, a))
		n = length(env, a);
	if (n <= 0)
		return 0;
	jshort *s = (*env)->GetShortArrayElements(env, a, NULL);
	for (int i = 0; i < n; i++)
		sum += abs(s[i]);
	(*env)->ReleaseShortArrayElements(env, a, s, JNI_ABORT);
	return (int)(sum / n);
}

/* ---- Lexicon ---- */

LEX(jint, Create)(JNIEnv *env, jclass c)
{
	say("Lexicon.Create() -> %d", ++lexicons);
	return lexicons;
}

LEX(jint, GetPron)(JNIEnv *env, jclass c, jint h, jshort lang, jstring text, jbyteArray pron, jbyteArray voice, jbyteArray lvl, jboolean sm, jboolean lm)
{
	char t[512];
	say("Lexicon.GetPron(%d, %d, \"%s\", %d, %d) -> -9", h, lang, str(env, text, t, sizeof t), sm, lm);
	return -9;
}

LEX(jint, GetAvailableLanguage)(JNIEnv *env, jclass c, jint h, jintArray langs, jint n)
{
	say("Lexicon.GetAvailableLanguage(%d, %d) -> 0", h, n);
	return 0;
}

LEX(jint, LoadConvertFile)(JNIEnv *env, jclass c, jint h, jstring path)
{
	char p[1024];
	FILE *f = path ? fopen(str(env, path, p, sizeof p), "rb") : NULL;
	if (f)
		fclose(f);
	say("Lexicon.LoadConvertFile(%d, \"%s\") -> %d", h, str(env, path, p, sizeof p), f ? 0 : -16);
	return f ? 0 : -16;
}

LEX(jint, Destroy)(JNIEnv *env, jclass c, jint h)
{
	say("Lexicon.Destroy(%d)", h);
	return 0;
}

/* ---- PlayStreamMgr ---- */

/* Hands n samples to the Java callback; 0 when stopped or the callback threw. */
static int send(JNIEnv *env, jobject self, jmethodID cb, const jshort *pcm, int n)
{
	jbyteArray b = (*env)->NewByteArray(env, n * 2);
	(*env)->SetByteArrayRegion(env, b, 0, n * 2, (const jbyte *)pcm);
	(*env)->CallIntMethod(env, self, cb, 0, b, n * 2);
	(*env)->DeleteLocalRef(env, b);
	return !stopping && !(*env)->ExceptionCheck(env);
}

/* n samples of a 400 Hz square tone (tone 1) or of silence. */
static int send_tone(JNIEnv *env, jobject self, jmethodID cb, long n, int tone)
{
	jshort pcm[CHUNK];
	for (long i = 0; i < n; i += CHUNK) {
		int k = n - i < CHUNK ? (int)(n - i) : CHUNK;
		for (int j = 0; j < k; j++)
			pcm[j] = tone ? ((i + j) % 40 < 20 ? 3000 : -3000) : 0;
		if (!send(env, self, cb, pcm, k))
			return 0;
	}
	return 1;
}

static int send_file(JNIEnv *env, jobject self, jmethodID cb, const char *path)
{
	jshort pcm[CHUNK];
	size_t k;
	int go = 1;
	FILE *f = fopen(path, "rb");
	if (f == NULL || fseek(f, 44, SEEK_SET) != 0) {
		if (f)
			fclose(f);
		return 1;
	}
	while (go && (k = fread(pcm, 2, CHUNK, f)) > 0)
		go = send(env, self, cb, pcm, (int)k);
	fclose(f);
	return go;
}

static int send_buffer(JNIEnv *env, jobject self, jmethodID cb, jshortArray a)
{
	int n = length(env, a), go = 1;
	jshort *s = n > 1 ? (*env)->GetShortArrayElements(env, a, NULL) : NULL;
	for (int i = 1; s && go && i < n; i += CHUNK)
		go = send(env, self, cb, s + i, n - i < CHUNK ? n - i : CHUNK);
	if (s)
		(*env)->ReleaseShortArrayElements(env, a, s, JNI_ABORT);
	return go;
}

PSM(jboolean, init)(JNIEnv *env, jobject self)
{
	say("PlayStreamMgr.init() -> true");
	return JNI_TRUE;
}

PSM(void, release)(JNIEnv *env, jobject self) { say("PlayStreamMgr.release()"); }

PSM(void, stop)(JNIEnv *env, jobject self)
{
	stopping = 1;
	say("PlayStreamMgr.stop()");
}

PSM(jboolean, isProcessing)(JNIEnv *env, jobject self)
{
	say("PlayStreamMgr.isProcessing() -> %s", processing ? "true" : "false");
	return processing ? JNI_TRUE : JNI_FALSE;
}

PSM(jboolean, setVolume)(JNIEnv *env, jobject self, jint v)
{
	say("PlayStreamMgr.setVolume(%d) -> true", v);
	return JNI_TRUE;
}

PSM(jboolean, setSpeed)(JNIEnv *env, jobject self, jint v)
{
	say("PlayStreamMgr.setSpeed(%d) -> true", v);
	return JNI_TRUE;
}

/* Item i of the process() array: its type, and its payload in *o. */
static jint item(JNIEnv *env, jobjectArray items, int i, jobject *o)
{
	jint type = 0;
	jintArray t = (*env)->GetObjectArrayElement(env, items, i);
	if (length(env, t) > 0)
		(*env)->GetIntArrayRegion(env, t, 0, 1, &type);
	(*env)->DeleteLocalRef(env, t);
	*o = (*env)->GetObjectArrayElement(env, items, i + 1);
	return type;
}

PSM(jboolean, process)(JNIEnv *env, jobject self, jobjectArray items)
{
	char line[2048] = "", s[512];
	int n = length(env, items), go = 1;
	jobject o;
	jint ms;
	jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "runCallbackMethod", "(I[BI)I");
	if (cb == NULL)
		return JNI_FALSE;
	stopping = 0;
	processing = 1;
	for (int i = 0; i + 1 < n; i += 2) {
		size_t at = strlen(line);
		jint type = item(env, items, i, &o);
		if (type == 1 || type == 3)
			snprintf(line + at, sizeof line - at, "%s%s \"%s\"", at ? ", " : "", type == 1 ? "tts" : "file", str(env, o, s, sizeof s));
		else if (type == 4)
			snprintf(line + at, sizeof line - at, "%sbuffer of %d", at ? ", " : "", length(env, o));
		else if (type == 5 && length(env, o) > 0) {
			(*env)->GetIntArrayRegion(env, o, 0, 1, &ms);
			snprintf(line + at, sizeof line - at, "%ssilence %d ms", at ? ", " : "", ms);
		} else
			snprintf(line + at, sizeof line - at, "%stype %d", at ? ", " : "", type);
		(*env)->DeleteLocalRef(env, o);
	}
	say("PlayStreamMgr.process(%s)", line);
	for (int i = 0; i + 1 < n && go; i += 2) {
		jint type = item(env, items, i, &o);
		if (type == 1 && o != NULL)
			go = send_tone(env, self, cb, (*env)->GetStringLength(env, o) * (RATE * 80L / 1000), 1);
		else if (type == 3 && o != NULL)
			go = send_file(env, self, cb, str(env, o, s, sizeof s));
		else if (type == 4)
			go = send_buffer(env, self, cb, o);
		else if (type == 5 && length(env, o) > 0) {
			(*env)->GetIntArrayRegion(env, o, 0, 1, &ms);
			go = send_tone(env, self, cb, ms * (RATE / 1000L), 0);
		}
		(*env)->DeleteLocalRef(env, o);
	}
	if (!(*env)->ExceptionCheck(env)) {
		jbyteArray end = (*env)->NewByteArray(env, 0);
		(*env)->CallIntMethod(env, self, cb, 1, end, 0);
		(*env)->DeleteLocalRef(env, end);
	}
	processing = 0;
	return go ? JNI_TRUE : JNI_FALSE;
}

/* ---- Vsr ---- */

/* The recognizer of handle h (1..MAXREC), or NULL. Call with lock held. */
static Rec *get(jint h)
{
	return h > 0 && h <= MAXREC && rec[h - 1].used ? &rec[h - 1] : NULL;
}

static void add(JNIEnv *env, Rec *r, jstring text, jint id)
{
	Cmd *more = text ? realloc(r->cmd, (r->ncmd + 1) * sizeof(Cmd)) : NULL;
	if (more == NULL)
		return;
	r->cmd = more;
	Cmd *c = &r->cmd[r->ncmd++];
	c->id = id;
	c->len = (*env)->GetStringLength(env, text);
	if (c->len > MAXTEXT)
		c->len = MAXTEXT;
	(*env)->GetStringRegion(env, text, 0, c->len, c->text);
}

static int add_all(JNIEnv *env, Rec *r, jobjectArray cmds, jint n)
{
	jfieldID name = NULL, id = NULL;
	if (n > length(env, cmds))
		n = length(env, cmds);
	for (int i = 0; i < n; i++) {
		jobject o = (*env)->GetObjectArrayElement(env, cmds, i);
		if (o == NULL)
			continue;
		if (name == NULL) {
			jclass k = (*env)->GetObjectClass(env, o);
			name = (*env)->GetFieldID(env, k, "szCmdName", "Ljava/lang/String;");
			id = (*env)->GetFieldID(env, k, "lCmdID", "I");
		}
		if (r != NULL) {
			jstring s = (*env)->GetObjectField(env, o, name);
			add(env, r, s, (*env)->GetIntField(env, o, id));
			(*env)->DeleteLocalRef(env, s);
		}
		(*env)->DeleteLocalRef(env, o);
	}
	return n < 0 ? 0 : n;
}

/* Copies len chars to dst, and a terminating 0 when there is room. */
static void put(JNIEnv *env, jcharArray dst, const jchar *text, int len)
{
	int cap = length(env, dst);
	jchar zero = 0;
	if (len > cap)
		len = cap;
	if (len > 0)
		(*env)->SetCharArrayRegion(env, dst, 0, len, text);
	if (len < cap)
		(*env)->SetCharArrayRegion(env, dst, len, 1, &zero);
}

static void put_ints(JNIEnv *env, jintArray dst, const jint *v, int n)
{
	if (n > length(env, dst))
		n = length(env, dst);
	if (n > 0)
		(*env)->SetIntArrayRegion(env, dst, 0, n, v);
}

VSR(void, SetVsrUse16kModel)(JNIEnv *env, jclass c, jboolean b)
{
	use16k = b;
	say("Vsr.SetVsrUse16kModel(%s)", b ? "true" : "false");
}

VSR(jint, SetTimeout)(JNIEnv *env, jclass c, jint h, jshort ms)
{
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	if (r)
		r->timeout = ms;
	pthread_mutex_unlock(&lock);
	say("Vsr.SetTimeout(%d, %d) -> %d", h, ms, r ? 0 : -1);
	return r ? 0 : -1;
}

VSR(jint, CreateRecognizer)(JNIEnv *env, jclass c, jint lex, jobjectArray single, jint ns, jobjectArray pre, jint np, jobjectArray post, jint nq, jint reserved)
{
	int h = 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAXREC && h == 0; i++)
		if (!rec[i].used) {
			memset(&rec[i], 0, sizeof rec[i]);
			rec[i].used = 1;
			h = i + 1;
		}
	ns = add_all(env, get(h), single, ns);
	np = add_all(env, NULL, pre, np);
	nq = add_all(env, NULL, post, nq);
	pthread_mutex_unlock(&lock);
	say("Vsr.CreateRecognizer(%d, %d single, %d pre, %d post, %d) -> %d", lex, ns, np, nq, reserved, h);
	return h;
}

VSR(jint, DestroyRecognizer)(JNIEnv *env, jclass c, jint h)
{
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	if (r) {
		free(r->cmd);
		memset(r, 0, sizeof *r);
	}
	pthread_mutex_unlock(&lock);
	say("Vsr.DestroyRecognizer(%d) -> %d", h, r ? 0 : -1);
	return r ? 0 : -1;
}

VSR(jint, AddCommandEx)(JNIEnv *env, jclass c, jint h, jstring text, jboolean on, jint id, jint type)
{
	char t[512];
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	if (r)
		add(env, r, text, id);
	pthread_mutex_unlock(&lock);
	say("Vsr.AddCommandEx(%d, \"%s\", %s, %d, %d) -> %d", h, str(env, text, t, sizeof t), on ? "true" : "false", id, type, r ? 0 : -1);
	return r ? 0 : -1;
}

VSR(jint, AddSDCommand)(JNIEnv *env, jclass c, jint h, jstring text, jintArray model, jint n, jint id, jint type)
{
	char t[512];
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	if (r)
		add(env, r, text, id);
	pthread_mutex_unlock(&lock);
	say("Vsr.AddSDCommand(%d, \"%s\", model of %d, %d, %d) -> %d", h, str(env, text, t, sizeof t), n, id, type, r ? 0 : -1);
	return r ? 0 : -1;
}

VSR(jint, DelCommandByIDEx)(JNIEnv *env, jclass c, jint h, jint id, jint type)
{
	int gone = 0;
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	for (int i = 0; r && i < r->ncmd; i++) {
		if (r->cmd[i].id == id)
			gone++;
		else
			r->cmd[i - gone] = r->cmd[i];
	}
	if (r)
		r->ncmd -= gone;
	pthread_mutex_unlock(&lock);
	say("Vsr.DelCommandByIDEx(%d, %d, %d) -> %d removed", h, id, type, gone);
	return r ? 0 : -1;
}

VSR(jint, StartRecognition)(JNIEnv *env, jclass c, jint h)
{
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	if (r)
		r->waited = r->heard = 0;
	pthread_mutex_unlock(&lock);
	say("Vsr.StartRecognition(%d) -> %d", h, r ? 0 : -1);
	return r ? 0 : -1;
}

VSR(jint, AddSample)(JNIEnv *env, jclass c, jint h, jshortArray sample, jint n)
{
	int lvl = level(env, sample, n), res = -1;
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	if (r && lvl >= LOUD && r->ncmd > 0) {
		r->result = r->cmd[0];
		r->heard = 1;
		res = 0;
	} else if (r) {
		r->waited += n;
		res = r->timeout > 0 && r->waited * 1000 >= (long)r->timeout * (use16k ? 16000 : 8000) ? -2 : 1;
	}
	pthread_mutex_unlock(&lock);
	say("Vsr.AddSample(%d, %d samples, level %d) -> %d", h, n, lvl, res);
	return res;
}

VSR(jint, GetResultEx)(JNIEnv *env, jclass c, jint h, jcharArray pre, jcharArray cmd, jcharArray post, jintArray size, jintArray id)
{
	jint sizes[3] = {0, 0, 0}, ids[3] = {INT_MAX, INT_MAX, INT_MAX};
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	Cmd got = r && r->heard ? r->result : (Cmd){0};
	int heard = r && r->heard;
	pthread_mutex_unlock(&lock);
	if (heard) {
		put(env, cmd, got.text, got.len);
		sizes[1] = got.len + 1;
		ids[1] = got.id;
	}
	put_ints(env, size, sizes, 3);
	put_ints(env, id, ids, 3);
	say("Vsr.GetResultEx(%d) -> %d, command id %d", h, heard ? 0 : -1, ids[1]);
	return heard ? 0 : -1;
}

VSR(jint, GetResultHomonym)(JNIEnv *env, jclass c, jint h, jcharArray pre, jintArray npre, jcharArray post, jintArray npost, jcharArray hom, jintArray nhom, jintArray homid, jintArray count, jintArray preid, jintArray postid, jintArray prescore, jintArray postscore)
{
	jchar zeros[2] = {0, 0};
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	Cmd got = r && r->heard ? r->result : (Cmd){0};
	int heard = r && r->heard;
	pthread_mutex_unlock(&lock);
	jint total = heard ? got.len + 2 : 0, n = heard;
	if (heard && hom) {
		int cap = length(env, hom), k = got.len < cap ? got.len : cap;
		if (k > 0)
			(*env)->SetCharArrayRegion(env, hom, 0, k, got.text);
		if (cap - k > 0)
			(*env)->SetCharArrayRegion(env, hom, k, cap - k < 2 ? cap - k : 2, zeros);
		put_ints(env, homid, &got.id, 1);
	}
	put_ints(env, nhom, &total, 1);
	put_ints(env, count, &n, 1);
	say("Vsr.GetResultHomonym(%d) -> %d homonym(s)", h, n);
	return heard ? 0 : -1;
}

VSR(jint, GetNBestPath)(JNIEnv *env, jclass c, jint h, jint index, jshortArray hom, jcharArray pre, jcharArray cmd, jcharArray post, jintArray size, jintArray id)
{
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	Cmd got = r && r->heard ? r->result : (Cmd){0};
	int found = r && r->heard && index == 0;
	pthread_mutex_unlock(&lock);
	if (found) {
		jint sizes[3] = {0, got.len, 0}, ids[3] = {INT_MAX, got.id, INT_MAX};
		put(env, cmd, got.text, got.len);
		put_ints(env, size, sizes, 3);
		put_ints(env, id, ids, 3);
	}
	say("Vsr.GetNBestPath(%d, %d) -> %d", h, index, found ? 0 : -1);
	return found ? 0 : -1;
}

VSR(jint, InitSyncTrainerEx)(JNIEnv *env, jclass c, jint h, jstring text, jint id, jint type)
{
	char t[512];
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	if (r) {
		r->train_id = id;
		r->trained_samples = r->trained = 0;
	}
	pthread_mutex_unlock(&lock);
	say("Vsr.InitSyncTrainerEx(%d, \"%s\", %d, %d) -> %d", h, str(env, text, t, sizeof t), id, type, r ? 0 : -1);
	return r ? 0 : -1;
}

VSR(jint, AddSyncTrainSample)(JNIEnv *env, jclass c, jint h, jshortArray sample, jint n, jshort reserved)
{
	int lvl = level(env, sample, n), res = -1;
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	if (r && lvl >= LOUD && !r->trained) {
		r->trained = 1;
		r->train_start = (int)r->trained_samples;
		r->train_len = n;
		r->train_level = lvl;
	}
	if (r) {
		r->trained_samples += n;
		res = r->trained ? 0 : 1;
	}
	pthread_mutex_unlock(&lock);
	say("Vsr.AddSyncTrainSample(%d, %d samples, level %d, %d) -> %d", h, n, lvl, reserved, res);
	return res;
}

VSR(jint, CloseSyncTrainer)(JNIEnv *env, jclass c, jint h, jintArray start, jintArray len, jintArray start2, jintArray len2)
{
	jint zero = 0, s = 0, l = 0;
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	int ok = r && r->trained;
	if (ok) {
		s = r->train_start;
		l = r->train_len;
	}
	pthread_mutex_unlock(&lock);
	put_ints(env, start, &s, 1);
	put_ints(env, len, &l, 1);
	put_ints(env, start2, &zero, 1);
	put_ints(env, len2, &zero, 1);
	say("Vsr.CloseSyncTrainer(%d) -> %d, start %d, length %d", h, ok ? 0 : -1, s, l);
	return ok ? 0 : -1;
}

VSR(jint, GetSDCommandByID)(JNIEnv *env, jclass c, jint h, jint id, jcharArray text, jintArray ntext, jintArray model, jintArray nmodel, jint type)
{
	jint n = 0, m = 0;
	pthread_mutex_lock(&lock);
	Rec *r = get(h);
	if (r && r->trained && r->train_id == id) {
		n = 1;
		m = r->train_level;
	}
	pthread_mutex_unlock(&lock);
	put_ints(env, model, &m, n);
	put_ints(env, nmodel, &n, 1);
	say("Vsr.GetSDCommandByID(%d, %d, %d) -> %d, model of %d", h, id, type, n ? 0 : -1, n);
	return n ? 0 : -1;
}

/* ---- CBSDKTool ---- */

TOOL(void, specifyLanguage)(JNIEnv *env, jclass c, jbyte lang, jbyte accent)
{
	say("CBSDKTool.specifyLanguage(%d, %d)", lang, accent);
}

TOOL(void, setLibResDir)(JNIEnv *env, jclass c, jstring lib, jstring res)
{
	char a[1024], b[1024];
	say("CBSDKTool.setLibResDir(\"%s\", \"%s\")", str(env, lib, a, sizeof a), str(env, res, b, sizeof b));
}

TOOL(jint, getEngineSupported)(JNIEnv *env, jclass c)
{
	say("CBSDKTool.getEngineSupported() -> %d", engine);
	return engine;
}

TOOL(void, setEngineSupported)(JNIEnv *env, jclass c, jint e)
{
	engine = e;
	say("CBSDKTool.setEngineSupported(%d)", e);
}
