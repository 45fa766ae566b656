/*
 * Audits writes before they run: the advice catches @Transactional methods whose third argument is
 * a persistent entity and passes that entity to a create, update or delete hook chosen by the
 * called method's name. Subclasses supply the hooks.
 */
package com.midanix.base.aspect;

import com.midanix.base.model.AbstractPersistent;

import java.io.Serializable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.transaction.annotation.Transactional;

@Aspect
public abstract class AbstractAuditor implements Serializable {
	private static final long serialVersionUID = -2375316686956678290L;

	public abstract void create(AbstractPersistent<?> data);

	public abstract void delete(AbstractPersistent<?> data);

	public abstract void update(AbstractPersistent<?> data);

	public abstract void complexTransaction(JoinPoint jp, AbstractPersistent<?> data);

	@Before("@annotation(transactional) && args(*, *, entity,..)")
	public void transaction(final JoinPoint jp, final Transactional transactional, final AbstractPersistent<?> entity) {
		// Read-only transactions change no data, so no hook is called.
		if (transactional.readOnly())
			return;
		switch (jp.getSignature().getName()) {
		case "updateRow":
		case "update":
			update(entity);
			break;
		case "deleteRow":
			delete(entity);
			break;
		case "save":
		case "addRow":
			create(entity);
			break;
		// Any other method name goes to this hook with the join point, so the subclass can inspect
		// the call itself.
		default:
			complexTransaction(jp, entity);
		}
	}

}
