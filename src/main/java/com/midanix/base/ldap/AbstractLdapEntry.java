package com.midanix.base.ldap;

import com.midanix.base.annotation.AnnotationsUtil;
import com.midanix.base.aspect.AplLogger;
import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.tool.MiscBase;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapName;
import javax.validation.constraints.Digits;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.TypeMismatchException;
import org.springframework.ldap.odm.annotations.Attribute;
import org.springframework.ldap.odm.annotations.Id;

/**
 * Representa una entrada genérica en un servidor LDAP. Es necesario que las subclases definan su
 * {@code objectClass}, su {@code id} y su posible {@code parent}.
 *
 * @param <T> Clase que extiende esta.
 */
public abstract class AbstractLdapEntry<T extends AbstractLdapEntry<T>> extends AbstractPersistent<T> {

  private static final long serialVersionUID = 6467962053698114938L;

  private static final String STR_NO_PUDO = "No pudo convertir el campo: ";
  private static final String STR_DEBE_SER = ". Debe ser de tipo ";

  @Id
  private LdapName dn;
  @Digits(integer = 16, fraction = 0)
  @NotNull
  @Attribute
  private Long id;
  private String[] objectClass;

  /**
   * Constructor.
   *
   * @param objectClass Valor o valores que caracterizan a este tipo de entrada (ver {@code
   *                    objectClass} en la documentación del LDAP).
   */
  public AbstractLdapEntry(final String[] objectClass) {
    // A copy is kept so later changes to the caller's array do not reach this entry; a null array
    // throws.
    this.objectClass = Arrays.copyOf(objectClass, objectClass.length);
  }

  public String[] getObjectClass() {
    return Arrays.copyOf(objectClass, objectClass.length);
  }

  public void setObjectClass(final String[] objectClass) {
    this.objectClass = Arrays.copyOf(objectClass, objectClass.length);
  }

  public LdapName getDn() {
    return dn;
  }

  public void setDn(final LdapName dn) {
    this.dn = dn;
  }

  @Override
  public String getParent() {
    // Entries have no parent unless a subclass overrides this.
    return null;
  }

  public abstract String getOu();

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(final Long id) {
    this.id = id;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
  }

  /**
   * Convierte un conjunto de atributos [LDAP] en una entrada para que sea gestionada por Spring ODM.
   */
  public void map(final Attributes attributes) {
    Class<?> clase = getClass();

    // An entry whose dn is already set is left untouched, so attributes are only copied in while
    // the dn is still null.
    if (getDn() != null) {
      return;
    }

    Map<String, Field> campos = AnnotationsUtil.getInstance().getAttributes(getClass());
    for (Map.Entry<String, Field> entry : campos.entrySet()) {
      String campo = entry.getKey();
      if (attributes.get(campo) != null) {
        Field field = entry.getValue();
        try {
          // The setter is looked up by field name with the exact field type, and only the
          // attribute's first value is converted to that type.
          clase.getMethod("set" + MiscBase.firstToUpper(field.getName()), field.getType()).invoke(
              this, new SimpleTypeConverter().convertIfNecessary(attributes.get(campo).get(), field.getType()));
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
            | NamingException | TypeMismatchException e) {
          // A missing setter or a failed conversion only logs and skips this field, which then
          // keeps its current value.
          AplLogger.LOG.info(
              STR_NO_PUDO + campo + STR_DEBE_SER + attributes.get(campo).getClass());
        }
      }
    }
  }

  /**
   * Convierte la entrada conforme a Spring ODM en un conjunto de atributos [LDAP]. Si {@code isCreate}
   * es {@code false}, los atributos con valor nulo se informarán también como atributos [LDAP]
   * vacíos.
   */
  public Attributes toAttributes(final boolean isCreate) {
    Class<?> clase = getClass();
    // The true flag makes attribute names case-insensitive.
    Attributes attributes = new BasicAttributes(true);
    // objectClass is only sent when creating; updates never change it.
    if (isCreate) {
      BasicAttribute attObjectClass = new BasicAttribute("objectClass");
      for (String className : objectClass) {
        attObjectClass.add(className);
      }
      attributes.put(attObjectClass);
    }

    Map<String, Field> campos = AnnotationsUtil.getInstance().getAttributes(getClass());
    for (Map.Entry<String, Field> entry : campos.entrySet()) {
      String campo = entry.getKey();
      try {
        // Any failure here is caught, logged and leaves the attribute out of the result.
        Object value = clase.getMethod("get" + MiscBase.firstToUpper(entry.getValue().getName())).invoke(this);
        if (value != null) {
          attributes.put(new BasicAttribute(campo, value));
        } else if (!isCreate) {
          // On update, a null field still yields the attribute, only with no values.
          attributes.put(new BasicAttribute(campo));
        }
      } catch (Exception e) {
        AplLogger.LOG.info(
            STR_NO_PUDO + campo + STR_DEBE_SER + entry.getValue().getType());
      }
    }
    return attributes;
  }
}
