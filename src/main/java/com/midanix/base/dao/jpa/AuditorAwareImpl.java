package com.midanix.base.dao.jpa;

import java.util.Optional;

import org.springframework.data.domain.AuditorAware;
import org.springframework.stereotype.Component;

/**
 * Clase de enlace de la auditoria del usuario.
 *
 */
@Component
  public class AuditorAwareImpl implements AuditorAware<String> {
    /**
     * Usuario actual devuelto como auditor.
     */
    public static String USER;

    @Override
    public Optional<String> getCurrentAuditor() {
      // Empty while USER is unset; USER is one static value shared by all callers.
      return Optional.ofNullable(USER);
    }
  }
