/*
 * Spring Data generates the CRUD and paging implementation for Foto.
 */
package com.midanix.example.jpa;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FotoRepository extends JpaRepository<Foto, Long> {
}
