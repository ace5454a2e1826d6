// Stands in for the ad library's AdRequest (part of the ad stand-in): holds the targeting keywords.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

	final Set<String> keywords = new HashSet<String>();

	/** Adds targeting keywords. */
	public AdRequest a(Set<String> keywords) {
		this.keywords.addAll(keywords);
		return this;
	}
}
