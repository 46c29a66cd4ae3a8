/*
 * Plain data holder, with integer fields and an Arrhythmia array, returned by the native analysis
 * call.
 */
package com.telronia.ecganalysis;

public class AnalysisResult {
	public int beats;
	public int hr;
	public int rri;
	public int qrs;
	public int rh;
	public int qt;
	public int st;
	public int arrcnt;
	public Arrhythmia[] arr;
}
