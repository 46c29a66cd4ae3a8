package com.telronia.android.control;

/**
 * Position constants for fragments and the flags below them.
 */
public class CConfigs {
	//The position of fragment
	public final static int VIEW_POSITION_NONE 			= -1;
	public final static int VIEW_POSITION_MAIN 			= 1;
	
	
	//The position below that of fragment
	public final static int VIEW_FLAG_NONE 				= -1;

}
