/*
 * Stand-in for the native ECG analysis library "EcgAnalysis" (libEcgAnalysis.so), which can't be
 * had: the JNI side of com.telronia.ecganalysis.EcgAnalysis. It is a plain stand-in, no diagnosis:
 *  - EcgFilterMain gives back the samples it gets;
 *  - EcgAnalysisMain2 finds the beats with a simple threshold and fills beats, hr (per minute)
 *    and rri (mean R-R interval, ms), and leaves qrs, rh, qt and st at 0. Its only arrhythmia is
 *    a plain one: an R-R interval more than 20 % from their mean is reported as one entry of
 *    type 10 (irregular rhythm) with warning level 1; no beat at all as one entry of type 26
 *    (invalid data). Otherwise arrcnt is 0 and arr empty.
 * Rate: ReportPage calls EcgAnalysisInit(100, 0, 100) and shows qt and qrs x10 as milliseconds,
 * one sample every 10 ms; the rate is taken from the first argument (100 samples a second).
 * Built by the Maven build with gcc into target/native/libEcgAnalysis.so.
 */
#include <jni.h>
#include <stdlib.h>

static int rate = 100;

JNIEXPORT void JNICALL Java_com_telronia_ecganalysis_EcgAnalysis_EcgAnalysisInit(
		JNIEnv *env, jobject self, jint leadNum, jint samplingRate, jint sensitivityLevel) {
	rate = leadNum > 0 ? leadNum : 100;
}

JNIEXPORT void JNICALL Java_com_telronia_ecganalysis_EcgAnalysis_Finish(JNIEnv *env, jobject self) {
}

static jint count(JNIEnv *env, jintArray data, jint frame) {
	jint n = (*env)->GetArrayLength(env, data);
	return frame < n ? (frame < 0 ? 0 : frame) : n;
}

JNIEXPORT jintArray JNICALL Java_com_telronia_ecganalysis_EcgAnalysis_EcgFilterMain(
		JNIEnv *env, jobject self, jintArray data, jint frame) {
	jint n = count(env, data, frame);
	jintArray out = (*env)->NewIntArray(env, n);
	jint *in = (*env)->GetIntArrayElements(env, data, NULL);
	(*env)->SetIntArrayRegion(env, out, 0, n, in);
	(*env)->ReleaseIntArrayElements(env, data, in, JNI_ABORT);
	return out;
}

static void setInt(JNIEnv *env, jclass cls, jobject obj, const char *name, jint value) {
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

JNIEXPORT jobject JNICALL Java_com_telronia_ecganalysis_EcgAnalysis_EcgAnalysisMain2(
		JNIEnv *env, jobject self, jintArray data, jint frame) {
	jint n = count(env, data, frame);
	jint *x = (*env)->GetIntArrayElements(env, data, NULL);
	int beats = 0, first = 0, last = 0, hr = 0, rri = 0, irregular = 0;
	int *at = malloc((n > 0 ? n : 1) * sizeof(int)); /* where each beat is */
	int refractory = rate / 4; /* 250 ms: at most 240 beats a minute */
	double mean = 0, up = 0, down = 0;
	int i;

	for (i = 0; i < n; i++)
		mean += x[i];
	if (n > 0)
		mean /= n;
	for (i = 0; i < n; i++) {
		if (x[i] - mean > up)
			up = x[i] - mean;
		if (mean - x[i] > down)
			down = mean - x[i];
	}
	/* R waves are the larger deflection from the mean, whichever its sign; a beat is where the
	 * signal crosses half of that deflection, at least a refractory period after the last one. */
	{
		int sign = up >= down ? 1 : -1;
		double threshold = (up >= down ? up : down) / 2;
		int above = 1;
		for (i = 0; i < n && threshold > 0; i++) {
			double v = sign * (x[i] - mean);
			if (v > threshold) {
				if (!above && (beats == 0 || i - last >= refractory)) {
					if (beats == 0)
						first = i;
					last = i;
					at[beats++] = i;
				}
				above = 1;
			} else {
				above = 0;
			}
		}
	}
	(*env)->ReleaseIntArrayElements(env, data, x, JNI_ABORT);
	if (beats > 1) {
		double rr = (double) (last - first) / (beats - 1); /* samples */
		hr = (int) (60.0 * rate / rr + 0.5);
		rri = (int) (rr * 1000 / rate + 0.5);
		for (i = 1; i < beats; i++)
			if (at[i] - at[i - 1] > rr * 1.2 || at[i] - at[i - 1] < rr * 0.8)
				irregular++;
	}
	free(at);

	{
		jclass cls = (*env)->FindClass(env, "com/telronia/ecganalysis/AnalysisResult");
		jclass arrCls = (*env)->FindClass(env, "com/telronia/ecganalysis/Arrhythmia");
		jobject result = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
		int arrcnt = beats == 0 || irregular > 0;
		jobjectArray arr = (*env)->NewObjectArray(env, arrcnt, arrCls, NULL);
		setInt(env, cls, result, "beats", beats);
		setInt(env, cls, result, "hr", hr);
		setInt(env, cls, result, "rri", rri);
		setInt(env, cls, result, "arrcnt", arrcnt);
		if (arrcnt) {
			jobject entry = (*env)->NewObject(env, arrCls, (*env)->GetMethodID(env, arrCls, "<init>", "()V"));
			setInt(env, arrCls, entry, "arrType", beats == 0 ? 26 : 10);
			setInt(env, arrCls, entry, "arrCnt", irregular);
			setInt(env, arrCls, entry, "warninglevel", beats == 0 ? 0 : 1);
			(*env)->SetObjectArrayElement(env, arr, 0, entry);
		}
		(*env)->SetObjectField(env, result,
				(*env)->GetFieldID(env, cls, "arr", "[Lcom/telronia/ecganalysis/Arrhythmia;"),
				arr);
		return result;
	}
}
