package info.valnodor.erp.repository;

import info.valnodor.erp.entity.mdfe.Mdfe;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface MdfeRepository extends JpaRepository<Mdfe, Long>, JpaSpecificationExecutor<Mdfe> {
    /**
     * Looks up by ide.numero and ide.serie within one company; more than one match makes this
     * single-result query fail.
     */
    @Query("SELECT m FROM Mdfe m WHERE m.empresa.id = :empresaId AND m.ide.numero = :numero AND m.ide.serie = :serie")
    Optional<Mdfe> findByNumeroAndSerie(Long empresaId, int numero, String serie);
}
