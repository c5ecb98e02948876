/*
 * Holds a pair of public, mutable int values, v1 and v2.
 */
package com.bratetix.iuandroid.start258.camera.gles;

public class Veci2 {

	public int v1;
	public int v2;

	public Veci2(int v1, int v2) {
		this.v1 = v1;
		this.v2 = v2;
	}
}
