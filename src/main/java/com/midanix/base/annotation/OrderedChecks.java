package com.midanix.base.annotation;

import javax.validation.GroupSequence;
import javax.validation.groups.Default;

/**
 * {@link GroupSequence} redefinition including the default bean validation
 * checks at the end.
 */
@GroupSequence({ ByDefault.class, Default.class })
public interface OrderedChecks {}
