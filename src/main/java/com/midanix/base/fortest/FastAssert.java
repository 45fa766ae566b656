/*
 * Static JUnit assertion helpers for tests. Each check either delegates to org.junit.Assert or
 * calls Assert.fail with a message built from the compared values.
 */
package com.midanix.base.fortest;

import com.midanix.base.tool.MiscBase;

import java.util.Collection;

import org.junit.Assert;

public class FastAssert {

  public static void equal(final Object a, final Object b) {
    if (!MiscBase.equals(a, b)) {
      Assert.fail("Assertion failed: " + a + " is not equals to " + b);
    }
  }

  public static void fail(final String msg) {
    Assert.fail(msg);
  }

  public static void isNull(final Object object) {
    Assert.assertNull(object);
  }

  public static void isTrue(final boolean condition) {
    Assert.assertTrue(condition);
  }

  public static void notEqual(final Object a, final Object b) {
    // The same reference, including both values being null, fails here. A null paired with a
    // non-null value passes.
    if (a == b) {
      Assert.fail("Assertion failed: " + a + " = " + b);
    } else {
      if (a != null && b != null) {
        if (a.equals(b)) {
          Assert.fail("Assertion failed: " + a + " is equals to " + b);
        }
      }
    }
  }

  public static void notNull(final Object object) {
    Assert.assertNotNull(object);
  }

  public static void similar(final Object a, final Object b) {
    // Comparable values pass when compareTo returns 0, so BigDecimal 1.0 and 1.00 match even
    // though equals rejects them. Other values fall back to assertEquals.
    if (a instanceof Comparable && b instanceof Comparable) {
      if (((Comparable) a).compareTo(b) != 0) {
        Assert.fail(b + " is not similar to " + a);
      }
    } else {
      Assert.assertEquals(a, b);
    }
  }

  public static void empty(final Collection<?> elm) {
    // A null collection counts as empty and passes.
    if (elm != null && !elm.isEmpty()) {
      Assert.fail("return " + elm.size() + " element(s)");
    }
  }

  public static void notEmpty(final Collection<?> elm) {
    // A null collection fails just as an empty one does.
    if (elm == null || elm.isEmpty()) {
      Assert.fail("list is empty");
    }
  }
}
