/*
 * Stand-in for libtypatchsdk (not served): the eSIM chip and its patch server behind
 * PatchSdkManager's native methods, a device and a server. Each method builds an APDU from its
 * arguments (CLA INS P1 P2, Lc, then the arguments as UTF-8 joined by '|'), sends it through the
 * SDK's Java path (CmdTransmitManager) and builds its result from the reply: status word 9000 is
 * success, another status word is an error that carries it, and no reply is an error too.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define APDU_MAX 1100

static const char *utf(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *chars)
{
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* header is 8 hex digits; a and b may be NULL. */
static void build_apdu(char *out, const char *header, const char *a, const char *b)
{
    char data[512] = "";
    if (a) snprintf(data, sizeof data, "%s%s%s", a, b ? "|" : "", b ? b : "");
    size_t n = strlen(data);
    if (n > 255) n = 255;
    int pos = snprintf(out, APDU_MAX, "%s%02X", header, (unsigned) n);
    for (size_t i = 0; i < n; i++) pos += snprintf(out + pos, APDU_MAX - pos, "%02X", (unsigned char) data[i]);
}

/* Sends apdu through CmdTransmitManager.<method>; copies the reply into reply, or returns 0. */
static int transmit(JNIEnv *env, const char *method, const char *apdu, char *reply, size_t size)
{
    jclass cls = (*env)->FindClass(env, "com/cylalix/rsp/lpa/CmdTransmitManager");
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, method, "(Ljava/lang/String;)Ljava/lang/String;");
    jstring answer = (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, (*env)->NewStringUTF(env, apdu));
    if ((*env)->ExceptionCheck(env) || answer == NULL) return 0;
    const char *chars = utf(env, answer);
    snprintf(reply, size, "%s", chars);
    release(env, answer, chars);
    return strlen(reply) >= 4;
}

/* Builds the APDU from header and the arguments and sends it; returns whether a reply came. */
static int exchange(JNIEnv *env, const char *method, const char *header, jstring eid, jstring version, char *reply, size_t size)
{
    char apdu[APDU_MAX];
    const char *e = utf(env, eid), *v = utf(env, version);
    build_apdu(apdu, header, e, v);
    release(env, eid, e);
    release(env, version, v);
    return transmit(env, method, apdu, reply, size);
}

/* The status word: the reply's last four hex digits. */
static const char *status_word(const char *reply)
{
    return reply + strlen(reply) - 4;
}

static int hex_byte(const char *reply, int index)
{
    char digits[3] = {reply[2 * index], reply[2 * index + 1], 0};
    return (int) strtol(digits, NULL, 16);
}

static void call_setter(JNIEnv *env, jobject obj, const char *name, const char *value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, obj, mid, (*env)->NewStringUTF(env, value));
}

static jobject new_object(JNIEnv *env, const char *class_name)
{
    jclass cls = (*env)->FindClass(env, class_name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

/* Sets returnCode and errMsg of a patch response from the reply; returns 1 on 9000. */
static int patch_result(JNIEnv *env, jobject response, int answered, const char *reply)
{
    char message[64];
    if (!answered) {
        call_setter(env, response, "setReturnCode", "FAIL");
        call_setter(env, response, "setErrMsg", "no reply");
        return 0;
    }
    if (strcasecmp(status_word(reply), "9000") != 0) {
        snprintf(message, sizeof message, "status word %s", status_word(reply));
        call_setter(env, response, "setReturnCode", status_word(reply));
        call_setter(env, response, "setErrMsg", message);
        return 0;
    }
    call_setter(env, response, "setReturnCode", "SUCCESS");
    return 1;
}

static jobject patch_task(JNIEnv *env, const char *header, const char *class_name, jstring eid, jstring version, int check)
{
    char reply[APDU_MAX], text[16];
    int answered = exchange(env, "transmitCommand", header, eid, version, reply, sizeof reply);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jobject response = new_object(env, class_name);
    if (patch_result(env, response, answered, reply) && check) {
        /* The chip answers its patch version and the server's newest one, a byte each. */
        if (strlen(reply) < 8) {
            call_setter(env, response, "setReturnCode", "FAIL");
            call_setter(env, response, "setErrMsg", "reply without versions");
            return response;
        }
        int current = hex_byte(reply, 0), newest = hex_byte(reply, 1);
        snprintf(text, sizeof text, "%d", current);
        call_setter(env, response, "setUpdateVer", text);
        snprintf(text, sizeof text, "%d", newest);
        call_setter(env, response, "setDestVer", text);
        call_setter(env, response, "setNeed_update", newest > current ? "1" : "0");
    }
    return response;
}

static jobject card_lock(JNIEnv *env, const char *header, jstring eid, jstring version)
{
    char reply[APDU_MAX], message[64];
    int answered = exchange(env, "transmitApdu", header, eid, version, reply, sizeof reply);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jobject response = new_object(env, "com/cylalix/entity/CardLockResp");
    jclass cls = (*env)->GetObjectClass(env, response);
    int code;
    if (!answered) {
        code = -1;
        snprintf(message, sizeof message, "no reply");
    } else if (strcasecmp(status_word(reply), "9000") == 0) {
        code = 0;
        snprintf(message, sizeof message, "OK");
    } else {
        code = (int) strtol(status_word(reply), NULL, 16);
        snprintf(message, sizeof message, "status word %s", status_word(reply));
    }
    (*env)->CallVoidMethod(env, response, (*env)->GetMethodID(env, cls, "setCode", "(I)V"), code);
    call_setter(env, response, "setErrorMsg", message);
    return response;
}

JNIEXPORT jobject JNICALL Java_com_cylalix_rsp_lpa_PatchSdkManager_patchCheckTask(JNIEnv *env, jobject self, jstring eid, jstring version)
{
    return patch_task(env, "80E20000", "com/cylalix/entity/PatchCheckResponse", eid, version, 1);
}

JNIEXPORT jobject JNICALL Java_com_cylalix_rsp_lpa_PatchSdkManager_patchDownloadTask(JNIEnv *env, jobject self, jstring eid, jstring version)
{
    return patch_task(env, "80E40000", "com/cylalix/entity/PatchDownloadResponse", eid, version, 0);
}

JNIEXPORT jobject JNICALL Java_com_cylalix_rsp_lpa_PatchSdkManager_isSecureAppExist(JNIEnv *env, jobject self, jstring eid, jstring version)
{
    return card_lock(env, "80E60000", eid, version);
}

JNIEXPORT jobject JNICALL Java_com_cylalix_rsp_lpa_PatchSdkManager_downloadAndInstallSecureApp(JNIEnv *env, jobject self, jstring eid, jstring version)
{
    return card_lock(env, "80E80000", eid, version);
}

JNIEXPORT jobject JNICALL Java_com_cylalix_rsp_lpa_PatchSdkManager_isSecureKeyExist(JNIEnv *env, jobject self)
{
    return card_lock(env, "80EA0000", NULL, NULL);
}

JNIEXPORT jobject JNICALL Java_com_cylalix_rsp_lpa_PatchSdkManager_downloadSecureKey(JNIEnv *env, jobject self, jstring eid, jstring version)
{
    return card_lock(env, "80EC0000", eid, version);
}

JNIEXPORT jobject JNICALL Java_com_cylalix_rsp_lpa_PatchSdkManager_deleteSecureKey(JNIEnv *env, jobject self)
{
    return card_lock(env, "80EE0000", NULL, NULL);
}
