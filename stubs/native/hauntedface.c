/*
 * Stand-in for the app's native engine, libhauntedface.so (face detection, 3D face synthesis,
 * rendering, movie sound). The real engine is not rebuilt. This library exports only the JNI
 * functions that the Java code calls and does just what the Java side needs in order to go on:
 *
 * - Model files use this stand-in's own format: "HFM1", int32 width, int32 height, int32
 *   direction, six float params (left eye x, y, right eye x, y, mouth x, y as fractions of the
 *   image, y from the top), then width*height RGB bytes, rows top-down (all little-endian).
 * - FaceData.prm: "HFP1", int32 direction, six float params.
 * - Detection finds no face: it places the params at fixed proportions of the frame.
 * - Rendering draws the loaded model's image, scaled to fit, into a width*height RGBA frame whose
 *   rows run bottom-up as GL reads them; stubs.gl.StubGL10.glReadPixels copies that frame.
 * - Every Get returns what its Set last stored; the movie-sound calls keep their arguments.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CLS(n) Java_com_velvavan_HauntedFaceFree_DemoRenderer_##n
#define APP(n) Java_com_velvavan_HauntedFaceFree_AppMain_##n

typedef struct { int w, h, dir; float p[6]; unsigned char *rgb; } model_t;

static model_t face;                 /* the model loaded for rendering */
static unsigned char *frame;         /* RGBA, row 0 at the bottom */
static int frameW, frameH;
static char modelDir[1024];
static int apiLevel, rotationEnabled, paused;
static float neckRot[3], neckTransl[3], exprGain[32], blinkGain[4], blinkAlpha[4], pupil[3];
static float unCnsNeckRotGain, unCnsExpGain;

#define SOUND_MAX 64
static int soundDurationFx, soundBits, soundRate, soundStartNum, soundStopNum, videoFps;
static int soundStartId[SOUND_MAX];
static char soundStartName[SOUND_MAX][512], videoWorkDir[512];
static float soundStartParams[SOUND_MAX][3], soundStopParams[SOUND_MAX][2];

static void getString(JNIEnv *env, jstring s, char *dst, size_t n) {
    dst[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(dst, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void copyFloats(JNIEnv *env, jfloatArray a, float *dst, int n) {
    if (a && (*env)->GetArrayLength(env, a) >= n) (*env)->GetFloatArrayRegion(env, a, 0, n, dst);
}

static void putFloats(JNIEnv *env, jfloatArray a, const float *src, int n) {
    if (a && (*env)->GetArrayLength(env, a) >= n) (*env)->SetFloatArrayRegion(env, a, 0, n, src);
}

static int writeModel(const char *path, int w, int h, int dir, const float *p, const unsigned char *rgb) {
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    fwrite("HFM1", 1, 4, f);
    fwrite(&w, 4, 1, f); fwrite(&h, 4, 1, f); fwrite(&dir, 4, 1, f);
    fwrite(p, 4, 6, f);
    fwrite(rgb, 1, (size_t)w * h * 3, f);
    fclose(f);
    return 0;
}

static int readModel(const char *path, model_t *m) {
    FILE *f = fopen(path, "rb");
    char magic[4];
    model_t t;
    if (!f) return -1;
    if (fread(magic, 1, 4, f) != 4 || memcmp(magic, "HFM1", 4) != 0
        || fread(&t.w, 4, 1, f) != 1 || fread(&t.h, 4, 1, f) != 1 || fread(&t.dir, 4, 1, f) != 1
        || fread(t.p, 4, 6, f) != 6 || t.w <= 0 || t.h <= 0 || t.w * t.h > 262144) {
        fclose(f);
        return -1;
    }
    t.rgb = malloc((size_t)t.w * t.h * 3);
    if (fread(t.rgb, 1, (size_t)t.w * t.h * 3, f) != (size_t)t.w * t.h * 3) {
        free(t.rgb); fclose(f);
        return -1;
    }
    fclose(f);
    free(m->rgb);
    *m = t;
    return 0;
}

/* Scale-to-fit placement of the model in the frame: scale, and offsets from the top left. */
static void placement(float *s, float *ox, float *oy) {
    float sx = (float)frameW / face.w, sy = (float)frameH / face.h;
    *s = sx < sy ? sx : sy;
    *ox = (frameW - face.w * *s) / 2;
    *oy = (frameH - face.h * *s) / 2;
}

/* ---------------------------------------------------------------- AppMain: detection, synthesis */

JNIEXPORT void JNICALL APP(nativeSetAPILevel)(JNIEnv *env, jclass c, jint level) { apiLevel = level; }

JNIEXPORT void JNICALL APP(nativeInitSynthParamPath)(JNIEnv *env, jclass c, jstring dir, jint rot) {
    getString(env, dir, modelDir, sizeof modelDir);
    rotationEnabled = rot;
}

JNIEXPORT void JNICALL APP(nativeInitSynthOnlyPath)(JNIEnv *env, jclass c, jstring dir) {
    getString(env, dir, modelDir, sizeof modelDir);
}

JNIEXPORT jint JNICALL APP(nativeSynthParamDetect)(JNIEnv *env, jclass c, jint w, jint h, jbyteArray rgb, jfloatArray out) {
    static const float fixed[6] = { 0.36f, 0.42f, 0.64f, 0.42f, 0.5f, 0.72f };
    putFloats(env, out, fixed, 6);
    return 0;
}

static jint writePrm(JNIEnv *env, jint dir, jfloatArray params) {
    char path[1200];
    float p[6] = { 0 };
    FILE *f;
    copyFloats(env, params, p, 6);
    snprintf(path, sizeof path, "%sFaceData.prm", modelDir);
    f = fopen(path, "wb");
    if (!f) return -1;
    fwrite("HFP1", 1, 4, f);
    fwrite(&dir, 4, 1, f);
    fwrite(p, 4, 6, f);
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL APP(nativeSynthParamDetectNext)(JNIEnv *env, jclass c, jint w, jint h, jbyteArray rgb, jint dir, jfloatArray params) {
    return writePrm(env, dir, params);
}

JNIEXPORT jint JNICALL APP(nativeSynthParamDetectNext2)(JNIEnv *env, jclass c, jint w, jint h, jbyteArray rgb, jint dir, jfloatArray params) {
    return writePrm(env, dir, params);
}

JNIEXPORT void JNICALL APP(nativeSynthOnlyProc)(JNIEnv *env, jclass c, jint w, jint h, jbyteArray rgb, jbyteArray pardata,
        jstring datpath, jstring pngpath, jboolean thumb, jint psize, jstring locale, jint nodirection) {
    char path[1024];
    float p[6] = { 0 };
    int dir = 0;
    jsize n = pardata ? (*env)->GetArrayLength(env, pardata) : 0;
    unsigned char *buf;
    if (!rgb || (*env)->GetArrayLength(env, rgb) < w * h * 3) return;
    if (n >= 32) {
        jbyte hdr[32];
        (*env)->GetByteArrayRegion(env, pardata, 0, 32, hdr);
        if (memcmp(hdr, "HFP1", 4) == 0) { memcpy(&dir, hdr + 4, 4); memcpy(p, hdr + 8, 24); }
    }
    getString(env, datpath, path, sizeof path);
    buf = malloc((size_t)w * h * 3);
    (*env)->GetByteArrayRegion(env, rgb, 0, w * h * 3, (jbyte *)buf);
    writeModel(path, w, h, nodirection ? 0 : dir, p, buf);
    free(buf);
}

JNIEXPORT void JNICALL APP(nativeGetFaceRgb)(JNIEnv *env, jclass c, jbyteArray img, jintArray size, jfloatArray params) {
    jint wh[2] = { face.w, face.h };
    int x, y;
    unsigned char *out;
    if (!face.rgb || (*env)->GetArrayLength(env, img) < face.w * face.h * 4) return;
    out = malloc((size_t)face.w * face.h * 4);
    for (y = 0; y < face.h; y++) {
        const unsigned char *src = face.rgb + (size_t)(face.h - 1 - y) * face.w * 3;
        unsigned char *dst = out + (size_t)y * face.w * 4;
        for (x = 0; x < face.w; x++) {
            dst[4 * x] = src[3 * x]; dst[4 * x + 1] = src[3 * x + 1]; dst[4 * x + 2] = src[3 * x + 2]; dst[4 * x + 3] = 255;
        }
    }
    (*env)->SetByteArrayRegion(env, img, 0, face.w * face.h * 4, (jbyte *)out);
    free(out);
    (*env)->SetIntArrayRegion(env, size, 0, 2, wh);
    putFloats(env, params, face.p, 6);
}

/* ---------------------------------------------------------------- DemoRenderer: rendering */

JNIEXPORT void JNICALL CLS(nativeInit)(JNIEnv *env, jclass c, jint mode) {
    memset(neckRot, 0, sizeof neckRot); memset(neckTransl, 0, sizeof neckTransl);
    memset(exprGain, 0, sizeof exprGain); memset(blinkGain, 0, sizeof blinkGain);
    memset(blinkAlpha, 0, sizeof blinkAlpha); memset(pupil, 0, sizeof pupil);
}

JNIEXPORT void JNICALL CLS(nativeInitNormalEyebase)(JNIEnv *env, jclass c, jint w, jint h, jintArray px) { }

JNIEXPORT void JNICALL CLS(nativeResize)(JNIEnv *env, jclass c, jint w, jint h) {
    if (w <= 0 || h <= 0) return;
    free(frame);
    frame = calloc((size_t)w * h, 4);
    frameW = w; frameH = h;
}

JNIEXPORT void JNICALL CLS(nativeReloadFaceWithFaceanim)(JNIEnv *env, jclass c, jint mode, jstring path0, jstring path1, jstring anim, jint recreate) {
    char path[1024], current[1200], *slash;
    getString(env, path0, path, sizeof path);
    if (!recreate && readModel(path, &face) == 0) return;
    /* The first path is this stand-in's cache of the face being shown; it is rebuilt from
       MPFace.data, the working copy the app makes beside it, when absent or when asked to. */
    snprintf(current, sizeof current, "%s", path);
    slash = strrchr(current, '/');
    if (!slash) return;
    strcpy(slash + 1, "MPFace.data");
    if (readModel(current, &face) == 0) writeModel(path, face.w, face.h, face.dir, face.p, face.rgb);
}

JNIEXPORT void JNICALL CLS(nativeRenderBgOverlay)(JNIEnv *env, jclass c, jint clearFlag, jint alpha) {
    int x, y;
    float s, ox, oy;
    if (!frame) return;
    if (!face.rgb) { memset(frame, 0, (size_t)frameW * frameH * 4); return; }
    placement(&s, &ox, &oy);
    for (y = 0; y < frameH; y++) {
        int top = frameH - 1 - y, my = (int)((top - oy) / s);
        unsigned char *dst = frame + (size_t)y * frameW * 4;
        for (x = 0; x < frameW; x++, dst += 4) {
            int mx = (int)((x - ox) / s);
            if (mx >= 0 && mx < face.w && my >= 0 && my < face.h && top >= oy) {
                const unsigned char *src = face.rgb + ((size_t)my * face.w + mx) * 3;
                dst[0] = src[0]; dst[1] = src[1]; dst[2] = src[2];
            } else {
                dst[0] = dst[1] = dst[2] = 0;
            }
            dst[3] = 255;
        }
    }
}

JNIEXPORT void JNICALL CLS(nativeLoadFaceParts)(JNIEnv *env, jclass c, jint slot, jint w, jint h,
        jstring skinDir, jstring teethDir, jstring eyesDir, jstring spDir) { }
JNIEXPORT void JNICALL CLS(nativePause)(JNIEnv *env, jclass c, jboolean p) { paused = p; }
JNIEXPORT void JNICALL CLS(nativeResume)(JNIEnv *env, jclass c) { paused = 0; }
JNIEXPORT void JNICALL CLS(nativeDone)(JNIEnv *env, jclass c) {
    free(frame); frame = NULL; frameW = frameH = 0;
    free(face.rgb); memset(&face, 0, sizeof face);
}

JNIEXPORT void JNICALL CLS(nativeSetNeckRot)(JNIEnv *env, jclass c, jfloatArray a) { copyFloats(env, a, neckRot, 3); }
JNIEXPORT void JNICALL CLS(nativeGetNeckRot)(JNIEnv *env, jclass c, jfloatArray a) { putFloats(env, a, neckRot, 3); }
JNIEXPORT void JNICALL CLS(nativeSetNeckTransl)(JNIEnv *env, jclass c, jfloatArray a) { copyFloats(env, a, neckTransl, 3); }
JNIEXPORT void JNICALL CLS(nativeGetNeckTransl)(JNIEnv *env, jclass c, jfloatArray a) { putFloats(env, a, neckTransl, 3); }
JNIEXPORT void JNICALL CLS(nativeSetExprGain)(JNIEnv *env, jclass c, jfloatArray a) { copyFloats(env, a, exprGain, 32); }
JNIEXPORT void JNICALL CLS(nativeGetExprGain)(JNIEnv *env, jclass c, jfloatArray a) { putFloats(env, a, exprGain, 32); }
JNIEXPORT void JNICALL CLS(nativeSetBlink)(JNIEnv *env, jclass c, jfloatArray g, jfloatArray a) { copyFloats(env, g, blinkGain, 4); copyFloats(env, a, blinkAlpha, 4); }
JNIEXPORT void JNICALL CLS(nativeGetBlink)(JNIEnv *env, jclass c, jfloatArray g, jfloatArray a) { putFloats(env, g, blinkGain, 4); putFloats(env, a, blinkAlpha, 4); }
JNIEXPORT void JNICALL CLS(nativeImposePupilPos)(JNIEnv *env, jclass c, jfloatArray a) { copyFloats(env, a, pupil, 3); }
JNIEXPORT void JNICALL CLS(nativeSetUnCnsNeckRotGain)(JNIEnv *env, jclass c, jfloat g) { unCnsNeckRotGain = g; }
JNIEXPORT void JNICALL CLS(nativeSetUnCnsExpGain)(JNIEnv *env, jclass c, jfloat g) { unCnsExpGain = g; }

JNIEXPORT void JNICALL CLS(nativeGetMouthPosition)(JNIEnv *env, jclass c, jfloatArray a) {
    float s, ox, oy, pos[2] = { 0.5f, 0.5f };
    if (face.rgb && frameW > 0) {
        placement(&s, &ox, &oy);
        pos[0] = (ox + face.p[4] * face.w * s) / frameW;
        pos[1] = 1.0f - (oy + face.p[5] * face.h * s) / frameH;
    }
    putFloats(env, a, pos, 2);
}

JNIEXPORT void JNICALL CLS(nativeSetEyebaseAlphaWithIndices)(JNIEnv *env, jclass c, jint n, jintArray i, jintArray a) { }
JNIEXPORT void JNICALL CLS(nativeSetTeethAlphaWithIndices)(JNIEnv *env, jclass c, jint n, jintArray i, jintArray a) { }
JNIEXPORT void JNICALL CLS(nativeSetHigeAlphaWithIndices)(JNIEnv *env, jclass c, jint n, jintArray i, jintArray a) { }
JNIEXPORT void JNICALL CLS(nativeRemoveHairAndHige)(JNIEnv *env, jclass c) { }
/* Hair and beard files are hidden in the engine's own encoding; nothing here decodes them. */
JNIEXPORT void JNICALL CLS(nativeDecodeDll)(JNIEnv *env, jclass c, jstring src, jstring dst, jint len) { }
JNIEXPORT void JNICALL CLS(nativeUnzip)(JNIEnv *env, jclass c, jstring zip, jstring dst, jstring dstDir) { }
JNIEXPORT void JNICALL CLS(nativeLoadHairHige)(JNIEnv *env, jclass c, jint hrtsize, jint hrcw, jint hrkw, jint hrzw,
        jbyteArray hrtdata, jbyteArray hrcdata, jbyteArray hrkdata, jbyteArray hrzdata,
        jint hgtsize, jint hgcw, jint hgkw, jbyteArray hgtdata, jbyteArray hgcdata, jbyteArray hgkdata) { }

/* ---------------------------------------------------------------- DemoRenderer: movie sound */

JNIEXPORT void JNICALL CLS(nativeVideoGenInit)(JNIEnv *env, jclass c, jint fps, jstring dir) {
    videoFps = fps;
    getString(env, dir, videoWorkDir, sizeof videoWorkDir);
}

JNIEXPORT void JNICALL CLS(nativeVideoGenSoundInit)(JNIEnv *env, jclass c, jint durationFx, jint bits, jint rate, jint starts, jint stops) {
    soundDurationFx = durationFx; soundBits = bits; soundRate = rate;
    soundStartNum = starts < SOUND_MAX ? starts : SOUND_MAX;
    soundStopNum = stops < SOUND_MAX ? stops : SOUND_MAX;
}

JNIEXPORT void JNICALL CLS(nativeVideoGenSoundStartIdAndNameAtIndex)(JNIEnv *env, jclass c, jint i, jint id, jstring name) {
    if (i < 0 || i >= SOUND_MAX) return;
    soundStartId[i] = id;
    getString(env, name, soundStartName[i], sizeof soundStartName[i]);
}

JNIEXPORT void JNICALL CLS(nativeVideoGenSoundStartParamsAtIndex)(JNIEnv *env, jclass c, jint i, jfloatArray p) {
    if (i >= 0 && i < SOUND_MAX) copyFloats(env, p, soundStartParams[i], 3);
}

JNIEXPORT void JNICALL CLS(nativeVideoGenSoundStopParamsAtIndex)(JNIEnv *env, jclass c, jint i, jfloatArray p) {
    if (i >= 0 && i < SOUND_MAX) copyFloats(env, p, soundStopParams[i], 2);
}

JNIEXPORT void JNICALL CLS(nativeVideoGenSoundProc)(JNIEnv *env, jclass c) { }

/* ---------------------------------------------------------------- the GL device stand-in */

JNIEXPORT jbyteArray JNICALL Java_stubs_gl_StubGL10_nativeReadFrame(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h) {
    jbyteArray out = (*env)->NewByteArray(env, w * h * 4);
    int row;
    if (!frame) return out;
    for (row = 0; row < h; row++) {
        int fy = y + row, cw = w;
        if (fy < 0 || fy >= frameH || x < 0 || x >= frameW) continue;
        if (x + cw > frameW) cw = frameW - x;
        (*env)->SetByteArrayRegion(env, out, row * w * 4, cw * 4, (jbyte *)(frame + ((size_t)fy * frameW + x) * 4));
    }
    return out;
}
