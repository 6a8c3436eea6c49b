/*
 * Stand-in for libsecureModule, the native library of the WalkPos Bluetooth card terminal that
 * com.dalvetec.device.TransactionProcess loads. The device and its library can't be had; this
 * plain stand-in holds only the natives that the app's jobs reach and answers as a terminal with
 * no card present: it sends nothing and waits on the link for the terminal's answer through the
 * driver's own read(byte[], int, int), which a terminal without a card never gives. So a call
 * ends as read() ends: -2 (RECEIVE_TIMEOUT) after the wait, -1 (NOT_CONNECTED) with no link,
 * 0 when the card check is aborted. build/prepare.sh compiles it to target/native.
 */
#include <jni.h>

/* How long a card command waits for the card's answer, in ms. */
#define CARD_ANSWER_WAIT 500

static jint answer(JNIEnv *env, jobject driver, jbyteArray out, jint timeOut)
{
    jclass cls = (*env)->GetObjectClass(env, driver);
    jmethodID read = (*env)->GetMethodID(env, cls, "read", "([BII)I");
    return (*env)->CallIntMethod(env, driver, read, out, (*env)->GetArrayLength(env, out), timeOut);
}

/* Card check (TransactionProcess.checkAllCard): the card data TLVs in out, or an error code. */
JNIEXPORT jint JNICALL Java_com_dalvetec_device_TransactionProcess_checkAllCard(
    JNIEnv *env, jobject driver, jint mode, jbyteArray in, jint inLength, jbyteArray out, jint timeOut)
{
    return answer(env, driver, out, timeOut);
}

/* A command to the contactless card (TransactionProcess.PCDSendRecv): its answer, or an error code. */
JNIEXPORT jint JNICALL Java_com_dalvetec_device_TransactionProcess_PCDSendRecv(
    JNIEnv *env, jobject driver, jbyteArray send, jint sendLength, jbyteArray recv)
{
    return answer(env, driver, recv, CARD_ANSWER_WAIT);
}
