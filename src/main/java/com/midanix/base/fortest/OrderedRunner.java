/*
 * JUnit 4 runner that sorts a class's test methods by the group and then the ordinal of their
 * Order annotation, using 1 for both when the annotation is absent.
 */
package com.midanix.base.fortest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

/**
 * Runner para los test de JUNIT con la anotación de Orden
 */
public class OrderedRunner extends BlockJUnit4ClassRunner {

  protected static class FrameworkMethodComparator implements Comparator<FrameworkMethod> {

    @Override
    public int compare(final FrameworkMethod a, final FrameworkMethod b) {
      final int ag = a.getAnnotation(Order.class) != null ? a.getAnnotation(Order.class).group() : 1;
      final int bg = b.getAnnotation(Order.class) != null ? b.getAnnotation(Order.class).group() : 1;

      final int ao = a.getAnnotation(Order.class) != null ? a.getAnnotation(Order.class).ordinal() : 1;
      final int bo = b.getAnnotation(Order.class) != null ? b.getAnnotation(Order.class).ordinal() : 1;

      // The group decides first, so LOAD (-100) runs before CREATION (-10), and the ordinal only
      // breaks ties. Methods with equal values keep their discovered order because
      // Collections.sort is stable.
      return ag != bg ? ag - bg : ao - bo;
    }
  }

  public OrderedRunner(final Class<?> clazz) throws InitializationError {
    super(clazz);
  }

  @Override
  protected List<FrameworkMethod> getChildren() {

    final List<FrameworkMethod> list = super.computeTestMethods();

    // Sorts a copy rather than the list returned by computeTestMethods.
    final List<FrameworkMethod> listCopy = new ArrayList<>(list);

    Collections.sort(listCopy, new FrameworkMethodComparator());

    return listCopy;

  }
}
