/*
 * Plain data holder of four public integer fields, kept in AnalysisResult's arr array.
 */
package com.telronia.ecganalysis;

public class Arrhythmia {
	public int arrType;
	public int arrBeats;
	public int arrCnt;
	public int warninglevel;
}
