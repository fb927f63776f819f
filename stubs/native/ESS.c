/*
 * Stand-in for the native signing engine "ESS" (libESS.so), which can't be had here. It stands for a
 * licence-checked engine whose licence check always refuses: Activate and ActivateSimple answer a
 * non-zero code and QueryActivate never answers 504, whatever they are given. InitCriticalJob and
 * FinishCriticalJob answer 1 and FreeActivate 0; every other call answers failure, and EGET describes
 * the last error. It holds no key and takes no setting that could pass the check.
 */
#include <jni.h>
#include <stddef.h>

#define ESS_NOT_ACTIVATED (-301)

static const char *last_error = "";

static jint fail(const char *what) {
    last_error = what;
    return ESS_NOT_ACTIVATED;
}

JNIEXPORT jstring JNICALL Java_ESS_ESSAPI_EGET(JNIEnv *env, jclass cls, jobject t) {
    return (*env)->NewStringUTF(env, last_error);
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_InitCriticalJob(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_Activate(JNIEnv *env, jclass cls, jstring license, jstring user,
                                                jstring password, jstring version, jboolean privado) {
    return fail("Licencia no activada: el motor de firma no admite esta licencia");
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_ActivateSimple(JNIEnv *env, jclass cls, jstring user, jstring license,
                                                      jboolean privado) {
    return fail("Licencia no activada: el motor de firma no admite esta licencia");
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_FreeActivate(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_FinishCriticalJob(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_ADencriptar(JNIEnv *env, jclass cls, jstring pw, jstring file, jstring toAes,
                                                   jboolean hexResult) {
    return fail("Cifrado no disponible: licencia no activada");
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_ADencriptarStr(JNIEnv *env, jclass cls, jstring pw, jstring data,
                                                      jboolean hexResult) {
    return fail("Cifrado no disponible: licencia no activada");
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_LoadConfB64(JNIEnv *env, jclass cls, jstring conf) {
    return fail("Configuración no cargada: licencia no activada");
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_EcoBioConfMod(JNIEnv *env, jclass cls, jint toolBioType, jint toolBioColor,
                                                     jint km1, jint km2, jint km3, jboolean scrollBar, jstring voice,
                                                     jstring moreK, jstring permuted, jboolean orientacion,
                                                     jstring image, jstring codigo, jstring url, jstring checkboxHash,
                                                     jboolean showPage) {
    return fail("Configuración no aplicada: licencia no activada");
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_QueryActivate(JNIEnv *env, jclass cls) {
    return fail("Licencia no activada");
}

JNIEXPORT jstring JNICALL Java_ESS_ESSAPI_RGETM(JNIEnv *env, jclass cls) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_EcoBioSignF(JNIEnv *env, jclass cls, jstring aliasCert, jstring numSerie,
                                                   jstring urlTSA, jstring hashPoliza, jstring siExtension,
                                                   jstring ocspCert, jstring poliza, jstring location,
                                                   jstring nombreFirma, jstring pw, jstring pathConf, jstring dsv,
                                                   jboolean invisible, jboolean visible, jint page, jint rotate,
                                                   jstring signatureLabel, jboolean timeStamp, jboolean isLTV) {
    return fail("Firma no realizada: licencia no activada");
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_SetPAdES(JNIEnv *env, jclass cls, jint signatureType, jint subFilter) {
    return fail("PAdES no disponible: licencia no activada");
}

JNIEXPORT jint JNICALL Java_ESS_ESSAPI_EnableEmptySig(JNIEnv *env, jclass cls, jboolean layer, jboolean visible,
                                                      jstring params) {
    return fail("Hueco de firma no disponible: licencia no activada");
}
