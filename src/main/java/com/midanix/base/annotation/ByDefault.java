package com.midanix.base.annotation;

/**
 * Validation group used in the {@code OrderedChecks} sequence.
 */
public interface ByDefault {
}
