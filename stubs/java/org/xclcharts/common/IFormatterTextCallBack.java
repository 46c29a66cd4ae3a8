package org.xclcharts.common;

/**
 * Stand-in for XCL-Charts' label formatter callback (the chart library is served by no registry).
 * The axis hands it each tick value as a numeric string such as "65.0" and draws what it returns.
 */
public interface IFormatterTextCallBack {
	public String textFormatter(String value);
}
