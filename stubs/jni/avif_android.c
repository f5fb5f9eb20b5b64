/*
 * Stand-in for the native library avif_android behind com.draroza.avifenc.AvifEncoder (not in the
 * tree): its eight native methods, written against Debian's libavif (which encodes with libaom).
 * Pixels are read and made through android.graphics.Bitmap's own Java methods (getPixels,
 * createBitmap, setPixels), so any Bitmap the host provides serves.
 */
#include <jni.h>
#include <avif/avif.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static int fd_of(JNIEnv *env, jobject fileDescriptor)
{
    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    return (*env)->GetIntField(env, fileDescriptor, (*env)->GetFieldID(env, cls, "fd", "I"));
}

/* Reads the whole file behind fd from its start; the caller frees the data. */
static avifRWData read_fd(int fd)
{
    avifRWData data = { NULL, 0 };
    size_t capacity = 0;
    ssize_t n;
    lseek(fd, 0, SEEK_SET);
    for (;;) {
        if (data.size == capacity) {
            capacity = capacity ? capacity * 2 : 65536;
            data.data = realloc(data.data, capacity);
        }
        n = read(fd, data.data + data.size, capacity - data.size);
        if (n <= 0) break;
        data.size += (size_t)n;
    }
    if (n < 0) data.size = 0;
    return data;
}

static avifRWData read_path(JNIEnv *env, jstring path)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, O_RDONLY);
    avifRWData data = { NULL, 0 };
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd >= 0) {
        data = read_fd(fd);
        close(fd);
    }
    return data;
}

static int write_all(int fd, const avifRWData *data)
{
    size_t done = 0;
    while (done < data->size) {
        ssize_t n = write(fd, data->data + done, data->size - done);
        if (n <= 0) return 0;
        done += (size_t)n;
    }
    return 1;
}

/* Decodes the first image, keeping every sampleSize-th pixel of every sampleSize-th row. */
static jobject decode(JNIEnv *env, avifRWData data, jint sampleSize)
{
    jobject bitmap = NULL;
    avifDecoder *decoder = avifDecoderCreate();
    avifRGBImage rgb;
    memset(&rgb, 0, sizeof(rgb));
    if (sampleSize < 1) sampleSize = 1;
    if (data.size && avifDecoderSetIOMemory(decoder, data.data, data.size) == AVIF_RESULT_OK
        && avifDecoderParse(decoder) == AVIF_RESULT_OK && avifDecoderNextImage(decoder) == AVIF_RESULT_OK) {
        avifRGBImageSetDefaults(&rgb, decoder->image);
        rgb.format = AVIF_RGB_FORMAT_RGBA;
        rgb.depth = 8;
        avifRGBImageAllocatePixels(&rgb);
        if (avifImageYUVToRGB(decoder->image, &rgb) == AVIF_RESULT_OK) {
            jint width = (jint)(rgb.width / sampleSize), height = (jint)(rgb.height / sampleSize);
            if (width < 1) width = 1;
            if (height < 1) height = 1;
            jintArray pixels = (*env)->NewIntArray(env, width * height);
            jint *out = (*env)->GetIntArrayElements(env, pixels, NULL);
            for (jint y = 0; y < height; y++) {
                for (jint x = 0; x < width; x++) {
                    const uint8_t *p = rgb.pixels + (size_t)y * sampleSize * rgb.rowBytes + (size_t)x * sampleSize * 4;
                    out[y * width + x] = (jint)((uint32_t)p[3] << 24 | (uint32_t)p[0] << 16 | (uint32_t)p[1] << 8 | p[2]);
                }
            }
            (*env)->ReleaseIntArrayElements(env, pixels, out, 0);
            jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
            jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
            jobject config = (*env)->GetStaticObjectField(env, configClass,
                (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
            bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass,
                (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
                width, height, config);
            if (bitmap != NULL && !(*env)->ExceptionCheck(env)) {
                (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V"),
                    pixels, 0, width, 0, 0, width, height);
            }
        }
        avifRGBImageFreePixels(&rgb);
    }
    avifDecoderDestroy(decoder);
    free(data.data);
    return bitmap;
}

static jobject size_of(JNIEnv *env, avifRWData data)
{
    jobject size = NULL;
    avifDecoder *decoder = avifDecoderCreate();
    if (data.size && avifDecoderSetIOMemory(decoder, data.data, data.size) == AVIF_RESULT_OK
        && avifDecoderParse(decoder) == AVIF_RESULT_OK) {
        jclass sizeClass = (*env)->FindClass(env, "android/util/Size");
        size = (*env)->NewObject(env, sizeClass, (*env)->GetMethodID(env, sizeClass, "<init>", "(II)V"),
            (jint)decoder->image->width, (jint)decoder->image->height);
    }
    avifDecoderDestroy(decoder);
    free(data.data);
    return size;
}

/* Encodes the bitmap's pixels as 8-bit YUV 4:2:0; quality 0..100 maps onto the quantizers 63..0. */
static int encode(JNIEnv *env, jobject bitmap, int fd, jint quality, jint speed)
{
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, width * height);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
        pixels, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) return 0;

    avifImage *image = avifImageCreate(width, height, 8, AVIF_PIXEL_FORMAT_YUV420);
    avifRGBImage rgb;
    avifRGBImageSetDefaults(&rgb, image);
    rgb.format = AVIF_RGB_FORMAT_RGBA;
    avifRGBImageAllocatePixels(&rgb);
    jint *in = (*env)->GetIntArrayElements(env, pixels, NULL);
    int opaque = 1;
    for (jint y = 0; y < height; y++) {
        uint8_t *p = rgb.pixels + (size_t)y * rgb.rowBytes;
        for (jint x = 0; x < width; x++, p += 4) {
            uint32_t c = (uint32_t)in[y * width + x];
            p[0] = c >> 16; p[1] = c >> 8; p[2] = c; p[3] = c >> 24;
            opaque &= p[3] == 255;
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, in, JNI_ABORT);
    rgb.ignoreAlpha = opaque ? AVIF_TRUE : AVIF_FALSE;

    int ok = 0;
    avifRWData output = AVIF_DATA_EMPTY;
    avifEncoder *encoder = avifEncoderCreate();
    int quantizer = (100 - (quality < 0 ? 0 : quality > 100 ? 100 : quality)) * AVIF_QUANTIZER_WORST_QUALITY / 100;
    encoder->minQuantizer = encoder->maxQuantizer = quantizer;
    encoder->minQuantizerAlpha = encoder->maxQuantizerAlpha = quantizer;
    encoder->speed = speed;
    if (avifImageRGBToYUV(image, &rgb) == AVIF_RESULT_OK && avifEncoderWrite(encoder, image, &output) == AVIF_RESULT_OK) {
        ok = write_all(fd, &output);
    }
    avifRWDataFree(&output);
    avifEncoderDestroy(encoder);
    avifRGBImageFreePixels(&rgb);
    avifImageDestroy(image);
    return ok;
}

JNIEXPORT jobject JNICALL Java_com_draroza_avifenc_AvifEncoder_decodeFile(JNIEnv *env, jobject self, jstring path)
{
    return decode(env, read_path(env, path), 1);
}

JNIEXPORT jobject JNICALL Java_com_draroza_avifenc_AvifEncoder_decodeFileDescriptor(JNIEnv *env, jobject self, jobject fileDescriptor)
{
    return decode(env, read_fd(fd_of(env, fileDescriptor)), 1);
}

JNIEXPORT jobject JNICALL Java_com_draroza_avifenc_AvifEncoder_decodeFileDescriptorSampled(JNIEnv *env, jobject self, jobject fileDescriptor, jint sampleSize)
{
    return decode(env, read_fd(fd_of(env, fileDescriptor)), sampleSize);
}

JNIEXPORT jobject JNICALL Java_com_draroza_avifenc_AvifEncoder_decodeFileSampled(JNIEnv *env, jobject self, jstring path, jint sampleSize)
{
    return decode(env, read_path(env, path), sampleSize);
}

JNIEXPORT jboolean JNICALL Java_com_draroza_avifenc_AvifEncoder_encodeToFile(JNIEnv *env, jobject self, jobject bitmap, jstring path, jint quality, jint speed)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd < 0) return JNI_FALSE;
    int ok = encode(env, bitmap, fd, quality, speed);
    return close(fd) == 0 && ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_draroza_avifenc_AvifEncoder_encodeToFileDescriptor(JNIEnv *env, jobject self, jobject bitmap, jobject fileDescriptor, jint quality, jint speed)
{
    return encode(env, bitmap, fd_of(env, fileDescriptor), quality, speed) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_draroza_avifenc_AvifEncoder_getSizeFile(JNIEnv *env, jobject self, jstring path)
{
    return size_of(env, read_path(env, path));
}

JNIEXPORT jobject JNICALL Java_com_draroza_avifenc_AvifEncoder_getSizeFileDescriptor(JNIEnv *env, jobject self, jobject fileDescriptor)
{
    return size_of(env, read_fd(fd_of(env, fileDescriptor)));
}
