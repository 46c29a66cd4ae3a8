package org.xclcharts.renderer;

/**
 * Stand-in for XCL-Charts' enum holder (the chart library is served by no registry): the dot
 * styles a line series can mark its points with.
 */
public class XEnum {
	public enum DotStyle {
		/** a diamond */
		PRISMATIC,
		/** a square */
		RECT
	}
}
