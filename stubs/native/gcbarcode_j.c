/*
 * Stand-in for the native decoder library gcbarcode_j that com.cydalia.common.GcBarcode loads:
 * its gcinit() and gcin(...) over zbar (Debian's libzbar).
 */
#include <jni.h>
#include <zbar.h>

static const zbar_symbol_type_t enabled[] = {
	ZBAR_EAN8, ZBAR_EAN13, ZBAR_CODE39, ZBAR_CODE128, ZBAR_QRCODE
};

JNIEXPORT void JNICALL Java_com_cydalia_common_GcBarcode_gcinit(JNIEnv *env, jobject self)
{
	/* zbar needs no global setup: every gcin call makes its own scanner. */
}

/*
 * Scans the 8-bit grey image data (width x height) inside the search rectangle and returns a new
 * GcResult: flag 2 with the symbol type and its raw bytes when a code is decoded, else flag 0.
 * One scanner per call, because gcin is called from several threads. rotate and barcodeType are
 * not used: the callers hand in an upright image and want every type above.
 */
JNIEXPORT jobject JNICALL Java_com_cydalia_common_GcBarcode_gcin(JNIEnv *env, jobject self,
		jint width, jint height, jint brectL, jint brectT, jint brectR, jint brectB,
		jint rotate, jint barcodeType, jbyteArray data)
{
	jclass cls = (*env)->FindClass(env, "com/cydalia/common/GcResult");
	jobject res = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	zbar_image_scanner_t *scanner = zbar_image_scanner_create();
	zbar_image_t *image = zbar_image_create();
	jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
	const zbar_symbol_t *symbol;
	unsigned int i;

	zbar_image_scanner_set_config(scanner, ZBAR_NONE, ZBAR_CFG_ENABLE, 0);
	for (i = 0; i < sizeof(enabled) / sizeof(enabled[0]); i++)
		zbar_image_scanner_set_config(scanner, enabled[i], ZBAR_CFG_ENABLE, 1);
	/* QR bytes come back raw; GcResult.getDataEncoding decides their charset. */
	zbar_image_scanner_set_config(scanner, ZBAR_QRCODE, ZBAR_CFG_BINARY, 1);

	zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
	zbar_image_set_size(image, width, height);
	zbar_image_set_crop(image, brectL, brectT, brectR - brectL, brectB - brectT);
	zbar_image_set_data(image, pixels, (unsigned long)width * height, NULL);

	if (zbar_scan_image(scanner, image) > 0 && (symbol = zbar_image_first_symbol(image)) != NULL) {
		jsize len = zbar_symbol_get_data_length(symbol);
		jbyteArray bytes = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *)zbar_symbol_get_data(symbol));
		(*env)->SetIntField(env, res, (*env)->GetFieldID(env, cls, "flag", "I"), 2);
		(*env)->SetIntField(env, res, (*env)->GetFieldID(env, cls, "type", "I"),
				zbar_symbol_get_type(symbol));
		(*env)->SetObjectField(env, res, (*env)->GetFieldID(env, cls, "result", "[B"), bytes);
	}

	zbar_image_destroy(image);
	zbar_image_scanner_destroy(scanner);
	(*env)->ReleaseByteArrayElements(env, data, pixels, JNI_ABORT);
	return res;
}
