package com.midanix.base.tool;

import com.midanix.base.type.Stateless;

/**
 * Every callback does nothing; extend it and override only the callbacks needed.
 */
public class ProcessAdapter<T> implements ProcessListener<T, Stateless>{

	@Override
	public void notifyChunck(T chunk) {
		// nothing to do;
	}

	@Override
	public void endProcess(Exception e) {
		// nothing to do;
	}

	@Override
	public void setEstatus(Stateless control) {
		// nothing to do;
	}
}
