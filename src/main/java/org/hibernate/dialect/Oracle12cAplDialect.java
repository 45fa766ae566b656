/*
 * Subclass of Oracle12cDialect with no members, so it inherits all behavior unchanged.
 */
package org.hibernate.dialect;

public class Oracle12cAplDialect extends Oracle12cDialect {

}
