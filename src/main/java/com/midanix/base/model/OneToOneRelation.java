/*
 * Lets an implementing object receive a single parent of persistent type P.
 */
package com.midanix.base.model;

/**
 * P must extend AbstractPersistent parameterized by P itself.
 */
public interface OneToOneRelation<P extends AbstractPersistent<P>> {
    void setParent(P parent);
}
