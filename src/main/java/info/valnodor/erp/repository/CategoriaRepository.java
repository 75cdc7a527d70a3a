/*
 * Spring Data repository for Categoria, keyed by the composite CategoriaId. It adds a query that
 * hands out the next per-company id.
 */
package info.valnodor.erp.repository;

import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.CategoriaId;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CategoriaRepository extends JpaRepository<Categoria, CategoriaId>, JpaSpecificationExecutor<Categoria> {

    /**
     * Gives the company's highest id plus one, and 1 when it has no rows (COALESCE of null to 0);
     * a max of 7 yields 8.
     */
    @Query("SELECT COALESCE(MAX(c.id), 0) + 1 FROM Categoria c WHERE c.idEmpresa = ?1")
    Long findNextIdByIdEmpresa(Long idEmpresa);
}
