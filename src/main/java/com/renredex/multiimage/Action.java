/*
 * Holds two public string constants naming single and multiple pick actions.
 */
package com.renredex.multiimage;

public class Action {

	public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
	public static final String ACTION_PICK = "luminous.ACTION_PICK";
}
