/*
 * Spring Data repository for the per-company MDF-e configuration, which holds a running document
 * number. incrementarNumero bumps it in the database, getNumero reads the stored value, and
 * getPreviaProxNumero shows the value an increment would produce without changing anything.
 */
package info.valnodor.erp.repository;

import info.valnodor.erp.entity.mdfe.MdfeConfiguracao;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface MdfeConfiguracaoRepository extends JpaRepository<MdfeConfiguracao, Long>, JpaSpecificationExecutor<MdfeConfiguracao> {

    Optional<MdfeConfiguracao> findByEmpresaId(Long empresaId);

    /**
     * Adds one to numero in SQL for every configuration of the company; entities already loaded
     * are not refreshed.
     */
    @Modifying
    @Transactional
    @Query("UPDATE MdfeConfiguracao m SET m.numero = m.numero + 1 WHERE m.empresa.id = :empresaId")
    void incrementarNumero(@Param("empresaId") Long empresaId);

    /**
     * Returns the stored number as is; reading it after incrementarNumero gives the new value.
     */
    @Query("SELECT m.numero FROM MdfeConfiguracao m WHERE m.empresa.id = ?1")
    int getNumero(Long idEmpresa);

    /**
     * Preview only: a stored 41 gives 42, and a null number gives 1.
     */
    @Query("SELECT COALESCE(m.numero, 0)+1 FROM MdfeConfiguracao m WHERE m.empresa.id = ?1")
    int getPreviaProxNumero(Long idEmpresa);

}
