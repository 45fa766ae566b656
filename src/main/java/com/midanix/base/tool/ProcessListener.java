/*
 * Callbacks for a running process: each chunk, its end, and status values of type E.
 */
package com.midanix.base.tool;

public interface ProcessListener<T, E extends Enum<?>> {

	void notifyChunck(T chunk);
	void endProcess(Exception e);
	void setEstatus(E control);
}
