/*
 * Spring Data generates the CRUD and paging implementation for FotoAudit.
 */
package com.midanix.example.jpa;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FotoAuditRepository extends JpaRepository<FotoAudit, Long> {
}
