/*
 * Holds one public int index taken from the constructor's first argument.
 */
package com.jalralin.event;

public class IndexedHolder {
	public int index = -1;

	public IndexedHolder(int index, boolean getNext) {
		this.index = index;
	}
}
