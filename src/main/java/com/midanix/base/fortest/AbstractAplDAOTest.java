/*
 * Abstract JUnit base that runs one shared static DAO through load, create, query, update and
 * delete phases, ordered by @Order group numbers. Subclasses supply the code, a new entity and
 * changed data for each position from 0 to ROWS-1. The dao and parent fields are static and shared
 * by every test instance. Since begin clears them, setDAO and setParent must be called after it
 * runs.
 */
package com.midanix.base.fortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midanix.base.aspect.AplLogger;
import com.midanix.base.dao.Generic;
import com.midanix.base.dao.GenericFind;
import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.persistence.AplBasicContext;
import com.midanix.base.tool.MiscBase;

import java.io.Serializable;
import java.util.Locale;

import org.hibernate.exception.ConstraintViolationException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Base for Transaction test.
 *
 * @param <P> Type of Data
 *
 */
public abstract class AbstractAplDAOTest<P extends AbstractPersistent<P>> {

  /**
   * Group values set the run order under OrderedRunner: PARENT_CREATION -101, LOAD -100, CREATION
   * -10, GENERIC_QUERY 0, DELETION 10, PARENT_DELETION 11, UNLOAD 100.
   */
  public static final int LOAD = -100;

  public static final int CREATION = LOAD + 90;

  public static final int GENERIC_QUERY = 0;

  /**
   * Update is implicit
   */
  public static final int DELETION = 0 - CREATION;

  public static final int UNLOAD = 0 - LOAD;

  /**
   * Use when a master table exits
   */
  public static final int PARENT_CREATION = LOAD - 1;

  /**
   * Use when a master table exits
   */
  public static final int PARENT_DELETION = DELETION + 1;

  /**
   * With these defaults, 10 rows are created, update touches positions 0, 3, 6 and 9, and position
   * 4 is deleted on its own before the others.
   */
  protected static int ROWS = 10;

  protected static int UPDATE_MOD = 3;

  protected static int DELETED_ROW = 4;

  /**
   * When true, getFindDAO returns null for a DAO that is not a GenericFind instead of failing, and
   * each query test then returns early.
   */
  private static boolean skipFindableError = false;

  public static Generic<?> dao;

  private static AbstractPersistent<?> parent;

  static {
    // Set when the class initializes, before begin or any test runs.
    AplLogger.initialLog = true;
  }

  public abstract Serializable getCodigo(final int pos);

  public abstract P newEntity(final int pos);

  public abstract void setData(final P row, final int pos);

  @BeforeClass
  public static void begin() {
    AplBasicContext.getInstance(); // pre-inicializado APL Context
    // Resets the shared DAO and parent, so a DAO set earlier is lost.
    flush();
  }

  @AfterClass
  public static void end() {
  }

  public static void flush() {
    dao = null;
    parent = null;
  }

  public static boolean isSkipFindableError() {
    return skipFindableError;
  }

  public static void setDAO(final Generic<?> gdao) {
    dao = gdao;
  }

  public static void setParent(final AbstractPersistent<?> par) {
    parent = par;
  }

  public static void setSkipFindableError(final boolean skip) {
    skipFindableError = skip;
  }

  @Order(group = CREATION, ordinal = 1)
  @Test
  public void create() {
    // Changes the JVM default locale for this test and every later test in the same run.
    Locale.setDefault(Locale.of("es", "ES"));
    for (int i = 0; i < ROWS; i++) {
      getDAO().addRow(newEntity(i));
      // Each row is checked right after insertion by looking it up with a fresh entity for the
      // same position.
      assertNotNull(getDAO().findById(newEntity(i)));
    }
  }

  @Order(group = CREATION, ordinal = 2)
  @Test(expected = ConstraintViolationException.class)
  public void createDuplicate() {
    // The first line confirms the middle row (position 5 with defaults) exists, so the expected
    // ConstraintViolationException must come from the duplicate insert.
    assertNotNull(getDAO().findById(newEntity(ROWS / 2)));
    getDAO().addRow(newEntity(ROWS / 2));
  }

  @Order(group = DELETION, ordinal = 1)
  @Test
  public void delete() {
    final P entity = getDAO().findById(newEntity(DELETED_ROW));
    assertNotNull(entity);
    getDAO().deleteRow(entity);
  }

  @Order(group = DELETION, ordinal = 2)
  @Test
  public void findDeleted() {
    // Ordinal 2 runs after delete in the same group, so the row removed there must now be missing.
    assertNull(getDAO().findById(newEntity(DELETED_ROW)));
  }

  @Order(group = DELETION, ordinal = 5)
  @Test
  public void deleteAll() {
    for (int i = 0; i < ROWS; i++) {
      // DELETED_ROW was already removed by delete, and finding it again would fail assertNotNull.
      if (i != DELETED_ROW) {
        final P entity = getDAO().findById(newEntity(i));
        assertNotNull(entity);
        getDAO().deleteRow(entity);
      }
    }
  }

  @Order(group = PARENT_DELETION, ordinal = 0)
  @Test
  public void deleteRest() {
    // Runs after the DELETION group and deletes only the rows still found, so it does nothing once
    // deleteAll has finished.
    for (int i = 0; i < ROWS; i++) {
      if (i != DELETED_ROW) {
        final P entity = getDAO().findById(newEntity(i));
        if (entity != null) {
          // anomalo si encuentra el registro ya borrado
          getDAO().deleteRow(entity);
        }
      }
    }
  }

  @Order(group = GENERIC_QUERY)
  @Test
  public void findAll() {
    if (getFindDAO() == null) {
      return; // skip
    }
    // Asks for at least ROWS, so extra rows under the same parent do not fail the check.
    assertTrue(getFindDAO().findAll(getParentId()).size() >= ROWS);
  }

  @Order(group = GENERIC_QUERY)
  @Test
  public void findByPosition() {
    if (getFindDAO() == null) {
      return; // skip
    }
    // The first row must have a next row but no previous one, and the last row the reverse, which
    // needs at least two rows.
    P entity = getFindDAO().findFirstRow(getParentId(), null);
    assertNotNull(entity);
    assertNull(getFindDAO().findPreviousRow(entity));
    assertNotNull(getFindDAO().findNextRow(entity));
    entity = getFindDAO().findLastRow(getParentId(), null);
    assertNotNull(entity);
    assertNotNull(getFindDAO().findPreviousRow(entity));
    assertNull(getFindDAO().findNextRow(entity));
  }

  @Order(group = GENERIC_QUERY)
  @Test
  public void findSimple() {
    if (getFindDAO() == null) {
      return; // skip
    }
    // Expects 1 + ROWS/2 results (6 with defaults) for the codes of positions 0 and ROWS/2, which
    // matches an inclusive span over positions 0 to 5. The two calls below expect all ROWS.
    assertEquals(1 + ROWS / 2,
            getFindDAO().findSimple(
                    getParentId(),
                    getCodigo(0),
                    getCodigo(ROWS / 2),
                    null,
                    true,
                    0).size());
    assertEquals(ROWS,
            getFindDAO().findSimple(
                    getParentId(),
                    null,
                    null,
                    "",
                    true,
                    0).size());
    assertEquals(ROWS,
            getFindDAO().findSimple(
                    getParentId(),
                    getCodigo(0),
                    null,
                    null,
                    true,
                    0).size());
  }

  @SuppressWarnings("unchecked")
  public Generic<P> getDAO() {
    return (Generic<P>) dao;
  }

  @SuppressWarnings("unchecked")
  public GenericFind<P, Serializable, ?> getFindDAO() {
    // Returns null only when skipFindableError is set; otherwise fail throws first.
    if (dao instanceof GenericFind) {
      return (GenericFind<P, Serializable, ?>) dao;
    }
    if (!skipFindableError) {
      fail(MiscBase.getBundle("test.skip"));
    }
    return null;
  }

  public AbstractPersistent<?> getParent() {
    return parent;
  }

  public Long getParentId() {
    // Null when no parent is set, which the find calls receive as the parent id.
    return parent == null ? null : parent.getId();
  }

  /**
   * Testea que se crea una conexion a la base de datos.
   */
  @Order(group = LOAD)
  @Test
  public void load() {
    assertNotNull(getDAO());
    assertNotNull(newEntity(0));
    try {
      getDAO().findById(newEntity(0));
    } catch (final RuntimeException e) {
      if (e.getLocalizedMessage() != null) {
        fail(MiscBase.getBundle("test.noFind", e.getLocalizedMessage()));
      } else {
        fail(MiscBase.getBundle("test.noFind", e.getClass().toString()));
      }
    }
    // The XOR fails when exactly one of the test parent and the entity's parent is null, so the
    // two must either both be set or both be absent.
    if (getParent() == null ^ newEntity(0).getParent() == null) {
      fail(MiscBase.getBundle("test.noParent"));
    }
  }

  @Order(group = CREATION, ordinal = 3)
  @Test
  public void update() {
    for (int i = 0; i < ROWS; i += UPDATE_MOD) {
      final P entity = getDAO().findById(newEntity(i));
      assertNotNull(entity);
      // The version is read before the change so the reloaded row can be compared with it, and the
      // test passes only if updateRow changed the version.
      final long version = entity.getVersion();
      setData(entity, i);
      getDAO().updateRow(entity);
      //validamos la actualicacion
      assertNotEquals(version, getDAO().findById(newEntity(i)).getVersion().longValue());
    }
  }

}
