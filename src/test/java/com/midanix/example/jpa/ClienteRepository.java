/*
 * Spring Data generates the CRUD and paging implementation for Cliente, keyed by a Long id.
 */
package com.midanix.example.jpa;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClienteRepository extends JpaRepository<Cliente, Long> {
}
