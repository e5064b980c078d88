/*
 * Plain data holder pairing a storage path with a selection flag.
 */
package com.renredex.multiimage;

public class CustomGallery {

	public String sdcardPath;
	public boolean isSeleted = false;
}
