/*
 * Stand-in for the native authentication engine (libavcore), which cannot be had. It implements the
 * natives of com.torroren.core.Core and NetworkDelegate so that the app's scan runs end to end:
 *  - start() sends one request through INetwork to the first endpoint of the settings JSON, with
 *    the location and the telemetry values handed over since the last request;
 *    NetworkDelegate.done moves to FindingLabel, failed to NetworkError.
 *  - postFrame counts frames; it reports the label, a usability id (1 or 2, the label shapes the
 *    app knows), Authenticating with a SLID hashed from the frames, then AuthenticationCompleted
 *    with a result code 1-6 taken from the mean luma of the frames (0-42 authentic, 43-85
 *    counterfeit, ... 213-255 timeout).
 *  - a configured recording appends the frames to the sequence pack <path>/frames.spk;
 *    compressSequencePack copies a pack to its new name (it does not compress).
 * No authentication is done. Events are delivered as they happen, so runEvents has nothing to run.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { INITIALIZING = 0, FINDING_LABEL = 1, AUTHENTICATING = 2, COMPLETED = 3, NETWORK_ERROR = 4 };
enum { FRAME_LABEL = 2, FRAME_USABILITY = 3, FRAME_AUTHENTICATING = 4, FRAME_COMPLETED = 6 };

typedef struct core {
    struct core *next;
    jlong id;
    int alive;
    jobject delegate, network, camera;
    char endpoint[512];
    char settings[4096];
    char install_id[64];
    char session_id[64];
    char slid[64];
    char campaign_url[512];
    char result_view_url[512];
    char record_path[512];
    long long record_max;
    double exposure_i;
    int state;
    int frames;
    int result;
    uint64_t frame_hash;
    double luma_sum;
    long long luma_count;
    float latitude, longitude;
    int location_source;
} core_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static core_t *cores;
static jlong next_id = 1;
static char error_log[256] = "";
/* Telemetry values not yet sent, as JSON members "key":"value", for the next session request. */
static char telemetry[16384] = "";

/* Classes the engine calls back into, cached as global references. */
static jclass state_class, long_class, campaign_class;

static uint64_t fnv(uint64_t hash, const void *data, size_t length) {
    const unsigned char *bytes = data;
    for (size_t i = 0; i < length; i++) {
        hash = (hash ^ bytes[i]) * 1099511628211ULL;
    }
    return hash;
}

static core_t *core_of(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jlong ptr = (*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "corePtr", "J"));
    core_t *core = (core_t *) (intptr_t) ptr;
    return core != NULL && core->alive ? core : NULL;
}

static core_t *core_by_id(jlong id) {
    pthread_mutex_lock(&lock);
    core_t *core = cores;
    while (core != NULL && core->id != id) {
        core = core->next;
    }
    pthread_mutex_unlock(&lock);
    return core != NULL && core->alive ? core : NULL;
}

static void copy_jstring(JNIEnv *env, jstring text, char *out, size_t size) {
    out[0] = 0;
    if (text == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

/* The string value of "key" in a flat JSON text, or of the first element when it is an array. */
static int json_string(const char *json, const char *key, char *out, size_t size) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    const char *at = strstr(json, pattern);
    if (at == NULL) {
        return 0;
    }
    at = strchr(at + strlen(pattern), '"');
    if (at == NULL) {
        return 0;
    }
    const char *end = strchr(at + 1, '"');
    if (end == NULL || (size_t) (end - at - 1) >= size) {
        return 0;
    }
    memcpy(out, at + 1, end - at - 1);
    out[end - at - 1] = 0;
    return 1;
}

static int enum_value(JNIEnv *env, jobject value) {
    if (value == NULL) {
        return 0;
    }
    jclass cls = (*env)->GetObjectClass(env, value);
    return (*env)->CallIntMethod(env, value, (*env)->GetMethodID(env, cls, "getIntegerValue", "()I"));
}

static void call_delegate(JNIEnv *env, core_t *core, const char *name, const char *signature, ...) {
    jclass cls = (*env)->GetObjectClass(env, core->delegate);
    jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
    va_list args;
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, core->delegate, method, args);
    va_end(args);
}

static void change_state(JNIEnv *env, core_t *core, int state) {
    core->state = state;
    jobject value = (*env)->CallStaticObjectMethod(env, state_class,
        (*env)->GetStaticMethodID(env, state_class, "fromInteger", "(I)Lcom/torroren/core/IDelegate$State;"), state);
    call_delegate(env, core, "stateChanged", "(Lcom/torroren/core/IDelegate$State;Z)V", value, state == COMPLETED);
}

static jclass global_class(JNIEnv *env, const char *name) {
    return (jclass) (*env)->NewGlobalRef(env, (*env)->FindClass(env, name));
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_nativeConstructor(JNIEnv *env, jobject self, jobject init,
                                                                    jobject delegate, jobject network, jobject camera) {
    if (state_class == NULL) {
        state_class = global_class(env, "com/torroren/core/IDelegate$State");
        long_class = global_class(env, "java/lang/Long");
        campaign_class = global_class(env, "com/torroren/core/Core$CampaignConfiguration");
    }
    core_t *core = calloc(1, sizeof *core);
    jclass init_class = (*env)->GetObjectClass(env, init);
    char device_data[2048];
    copy_jstring(env, (*env)->GetObjectField(env, init, (*env)->GetFieldID(env, init_class, "settings", "Ljava/lang/String;")),
                 core->settings, sizeof core->settings);
    copy_jstring(env, (*env)->GetObjectField(env, init, (*env)->GetFieldID(env, init_class, "deviceData", "Ljava/lang/String;")),
                 device_data, sizeof device_data);
    core->exposure_i = (*env)->GetDoubleField(env, init, (*env)->GetFieldID(env, init_class, "exposureI", "D"));
    json_string(core->settings, "endpoints", core->endpoint, sizeof core->endpoint);
    if (!json_string(core->settings, "install_id", core->install_id, sizeof core->install_id)) {
        snprintf(core->install_id, sizeof core->install_id, "%016llx",
                 (unsigned long long) fnv(14695981039346656037ULL, device_data, strlen(device_data)));
    }
    core->delegate = (*env)->NewGlobalRef(env, delegate);
    core->network = (*env)->NewGlobalRef(env, network);
    core->camera = camera != NULL ? (*env)->NewGlobalRef(env, camera) : NULL;
    core->frame_hash = 14695981039346656037ULL;
    core->alive = 1;

    pthread_mutex_lock(&lock);
    core->id = next_id++;
    core->next = cores;
    cores = core;
    pthread_mutex_unlock(&lock);
    snprintf(core->session_id, sizeof core->session_id, "%s-%lld", core->install_id, (long long) core->id);

    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, cls, "corePtr", "J"), (jlong) (intptr_t) core);
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, cls, "delegatePtr", "J"), core->id);
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_start(JNIEnv *env, jobject self) {
    core_t *core = core_of(env, self);
    if (core == NULL) {
        return;
    }
    core->state = INITIALIZING;
    char url[600], body[512 + sizeof telemetry];
    snprintf(url, sizeof url, "%ssession", core->endpoint);
    pthread_mutex_lock(&lock);
    snprintf(body, sizeof body,
             "{\"install_id\":\"%s\",\"session_id\":\"%s\",\"latitude\":%f,\"longitude\":%f,\"location_source\":%d,"
             "\"telemetry\":{%s}}",
             core->install_id, core->session_id, core->latitude, core->longitude, core->location_source, telemetry);
    telemetry[0] = 0;
    pthread_mutex_unlock(&lock);
    jbyteArray data = (*env)->NewByteArray(env, (jsize) strlen(body));
    (*env)->SetByteArrayRegion(env, data, 0, (jsize) strlen(body), (const jbyte *) body);
    call_delegate(env, core, "networkBusyStateChanged", "(Z)V", JNI_TRUE);
    jclass cls = (*env)->GetObjectClass(env, core->network);
    (*env)->CallVoidMethod(env, core->network,
                           (*env)->GetMethodID(env, cls, "sendNetworkRequest", "(JLjava/lang/String;[B)V"),
                           core->id, (*env)->NewStringUTF(env, url), data);
}

JNIEXPORT void JNICALL Java_com_torroren_core_NetworkDelegate_done(JNIEnv *env, jclass cls, jlong instance, jbyteArray data) {
    core_t *core = core_by_id(instance);
    if (core == NULL || core->state != INITIALIZING) {
        return;
    }
    jsize length = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    char *answer = calloc(1, length + 1);
    if (length > 0) {
        (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) answer);
    }
    if (!json_string(answer, "campaign_url", core->campaign_url, sizeof core->campaign_url)) {
        snprintf(core->campaign_url, sizeof core->campaign_url, "%scampaign", core->endpoint);
    }
    if (!json_string(answer, "result_view_url", core->result_view_url, sizeof core->result_view_url)) {
        snprintf(core->result_view_url, sizeof core->result_view_url, "%sresult", core->endpoint);
    }
    free(answer);
    call_delegate(env, core, "networkBusyStateChanged", "(Z)V", JNI_FALSE);
    change_state(env, core, FINDING_LABEL);
}

JNIEXPORT void JNICALL Java_com_torroren_core_NetworkDelegate_failed(JNIEnv *env, jclass cls, jlong instance,
                                                                    jobject error, jint status) {
    core_t *core = core_by_id(instance);
    if (core == NULL) {
        return;
    }
    snprintf(error_log, sizeof error_log, "network request failed: error %d, status %d", enum_value(env, error), status);
    call_delegate(env, core, "networkBusyStateChanged", "(Z)V", JNI_FALSE);
    change_state(env, core, NETWORK_ERROR);
}

static void record(core_t *core, const unsigned char *pixels, size_t length) {
    if (core->record_path[0] == 0) {
        return;
    }
    char file[600];
    snprintf(file, sizeof file, "%s/frames.spk", core->record_path);
    FILE *out = fopen(file, "ab");
    if (out == NULL) {
        return;
    }
    if (core->record_max <= 0 || ftell(out) + (long long) length <= core->record_max) {
        fwrite(pixels, 1, length, out);
    }
    fclose(out);
}

/* Counts one frame of luma bytes and moves the scan on. */
static void take_frame(JNIEnv *env, core_t *core, const unsigned char *luma, size_t length) {
    if (core->state != FINDING_LABEL && core->state != AUTHENTICATING) {
        return;
    }
    core->frames++;
    for (size_t i = 0; i < length; i += 64) {
        core->luma_sum += luma[i];
        core->luma_count++;
        core->frame_hash = fnv(core->frame_hash, &luma[i], 1);
    }
    record(core, luma, length);
    double mean = core->luma_count > 0 ? core->luma_sum / core->luma_count : 0;

    if (core->frames == FRAME_LABEL) {
        call_delegate(env, core, "labelDetected", "()V");
        if (core->camera != NULL) {
            jclass cls = (*env)->GetObjectClass(env, core->camera);
            (*env)->CallVoidMethod(env, core->camera, (*env)->GetMethodID(env, cls, "setExposure", "(D)V"),
                                   core->exposure_i * (128.0 - mean) / 128.0);
        }
    } else if (core->frames == FRAME_USABILITY) {
        call_delegate(env, core, "setUsabilityId", "(J)V", (jlong) (1 + core->frame_hash % 2));
    } else if (core->frames == FRAME_AUTHENTICATING) {
        snprintf(core->slid, sizeof core->slid, "%016llx", (unsigned long long) core->frame_hash);
        change_state(env, core, AUTHENTICATING);
    } else if (core->frames == FRAME_COMPLETED) {
        core->result = 1 + (int) (mean * 6 / 256);
        change_state(env, core, COMPLETED);
    }
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_postFrame(JNIEnv *env, jobject self, jobject format, jbyteArray pixels,
                                                            jint width, jint height, jobject viewport, jboolean orientation) {
    core_t *core = core_of(env, self);
    if (core == NULL || pixels == NULL) {
        return;
    }
    jsize length = (*env)->GetArrayLength(env, pixels);
    if (width > 0 && height > 0 && (jlong) width * height < length) {
        length = width * height;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, pixels, NULL);
    unsigned char *copy = malloc(length > 0 ? length : 1);
    memcpy(copy, bytes, length);
    (*env)->ReleaseByteArrayElements(env, pixels, bytes, JNI_ABORT);
    take_frame(env, core, copy, length);
    free(copy);
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_postFrameBufferBased(JNIEnv *env, jobject self, jobject format, jobject y,
                                                                       jobject u, jobject v, jint width, jint height,
                                                                       jobject viewport, jboolean orientation) {
    core_t *core = core_of(env, self);
    const unsigned char *luma = y != NULL ? (*env)->GetDirectBufferAddress(env, y) : NULL;
    if (core == NULL) {
        return;
    }
    if (luma == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "the Y plane is no direct buffer");
        return;
    }
    jlong capacity = (*env)->GetDirectBufferCapacity(env, y);
    take_frame(env, core, luma, (size_t) (capacity < (jlong) width * height ? capacity : (jlong) width * height));
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_runEvents(JNIEnv *env, jobject self) {
    /* events are delivered as they happen */
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_finalize(JNIEnv *env, jobject self) {
    core_t *core = core_of(env, self);
    if (core == NULL) {
        return;
    }
    /* The record stays listed, marked dead, so a late answer for it is dropped safely. */
    core->alive = 0;
    (*env)->DeleteGlobalRef(env, core->delegate);
    (*env)->DeleteGlobalRef(env, core->network);
    if (core->camera != NULL) {
        (*env)->DeleteGlobalRef(env, core->camera);
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, cls, "corePtr", "J"), 0);
}

JNIEXPORT jstring JNICALL Java_com_torroren_core_Core_getBuildInformation(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "engine stand-in (stubs/avcore)");
}

JNIEXPORT jstring JNICALL Java_com_torroren_core_Core_getThirdPartyLicenses(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "Engine stand-in: uses no third-party code.");
}

JNIEXPORT jstring JNICALL Java_com_torroren_core_Core_getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "0.0.0-stand-in");
}

JNIEXPORT jstring JNICALL Java_com_torroren_core_Core_getErrorLog(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, error_log);
}

/* Only values are kept for the next session request; timings and bare events are not. */
JNIEXPORT void JNICALL Java_com_torroren_core_Core_telemetryStart(JNIEnv *env, jobject self, jstring name) {
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_telemetryStop(JNIEnv *env, jobject self, jstring name) {
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_telemetryEvent(JNIEnv *env, jobject self, jstring name) {
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_telemetryEventValue(JNIEnv *env, jobject self, jstring name, jstring value) {
    char key[64], text[128], entry[512];
    copy_jstring(env, name, key, sizeof key);
    copy_jstring(env, value, text, sizeof text);
    for (char *c = text; *c; c++) {
        if (*c == '"' || *c == '\\' || (unsigned char) *c < 0x20) {
            *c = ' ';
        }
    }
    pthread_mutex_lock(&lock);
    size_t used = strlen(telemetry);
    int length = snprintf(entry, sizeof entry, "%s\"%s\":\"%s\"", used > 0 ? "," : "", key, text);
    if (used + length < sizeof telemetry) {
        memcpy(telemetry + used, entry, length + 1);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_configureRecording(JNIEnv *env, jobject self, jstring path, jlong max_size,
                                                                     jobjectArray types, jboolean include_results) {
    core_t *core = core_of(env, self);
    if (core != NULL) {
        copy_jstring(env, path, core->record_path, sizeof core->record_path);
        core->record_max = max_size;
    }
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_compressSequencePack(JNIEnv *env, jclass cls, jstring input, jstring output) {
    char in_path[512], out_path[512], buffer[8192];
    copy_jstring(env, input, in_path, sizeof in_path);
    copy_jstring(env, output, out_path, sizeof out_path);
    FILE *in = fopen(in_path, "rb");
    FILE *out = in != NULL ? fopen(out_path, "wb") : NULL;
    if (out != NULL) {
        for (size_t read; (read = fread(buffer, 1, sizeof buffer, in)) > 0;) {
            fwrite(buffer, 1, read, out);
        }
        fclose(out);
    }
    if (in != NULL) {
        fclose(in);
    }
}

JNIEXPORT jstring JNICALL Java_com_torroren_core_Core_getIncidentConfiguration(JNIEnv *env, jobject self) {
    /* "null" keeps the app's default incident configuration. */
    return (*env)->NewStringUTF(env, "null");
}

JNIEXPORT jobject JNICALL Java_com_torroren_core_Core_getCampaignConfiguration(JNIEnv *env, jobject self) {
    core_t *core = core_of(env, self);
    const char *result_view = core != NULL ? core->result_view_url : "skip";
    const char *campaign = core != NULL ? core->campaign_url : "";
    return (*env)->NewObject(env, campaign_class,
                             (*env)->GetMethodID(env, campaign_class, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V"),
                             (*env)->NewStringUTF(env, result_view), (*env)->NewStringUTF(env, campaign));
}

JNIEXPORT jstring JNICALL Java_com_torroren_core_Core_getInstallId(JNIEnv *env, jobject self) {
    core_t *core = core_of(env, self);
    return (*env)->NewStringUTF(env, core != NULL ? core->install_id : "");
}

JNIEXPORT jobject JNICALL Java_com_torroren_core_Core_getUsabilityId(JNIEnv *env, jobject self) {
    core_t *core = core_of(env, self);
    jlong id = core != NULL && core->frames >= FRAME_USABILITY ? (jlong) (1 + core->frame_hash % 2) : 0;
    return (*env)->CallStaticObjectMethod(env, long_class,
                                          (*env)->GetStaticMethodID(env, long_class, "valueOf", "(J)Ljava/lang/Long;"), id);
}

JNIEXPORT jstring JNICALL Java_com_torroren_core_Core_getSlid(JNIEnv *env, jobject self) {
    core_t *core = core_of(env, self);
    return (*env)->NewStringUTF(env, core != NULL ? core->slid : "");
}

JNIEXPORT jstring JNICALL Java_com_torroren_core_Core_getSessionId(JNIEnv *env, jobject self) {
    core_t *core = core_of(env, self);
    return (*env)->NewStringUTF(env, core != NULL ? core->session_id : "");
}

JNIEXPORT void JNICALL Java_com_torroren_core_Core_setLocation(JNIEnv *env, jobject self, jfloat latitude, jfloat longitude,
                                                              jobject source) {
    core_t *core = core_of(env, self);
    if (core != NULL) {
        core->latitude = latitude;
        core->longitude = longitude;
        core->location_source = enum_value(env, source);
    }
}

JNIEXPORT jint JNICALL Java_com_torroren_core_Core_nativeGetAuthenticationResult(JNIEnv *env, jobject self) {
    core_t *core = core_of(env, self);
    return core != NULL ? core->result : 0;
}
