/*
 * Loads the native EcgAnalysis library once, when the class is initialized, and exposes its setup,
 * teardown, analysis and filter routines as native instance methods.
 */
package com.telronia.ecganalysis;

public class EcgAnalysis {

	static {
	    System.loadLibrary("EcgAnalysis");
	}
	
	public native void EcgAnalysisInit(int leadNum,int samplingRate,int sensitivityLevel);
	public native void Finish();
	public native AnalysisResult EcgAnalysisMain2(int[] data,int frame);
	public native int[] EcgFilterMain(int[] data, int frame);
}
