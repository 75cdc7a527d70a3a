/*
 * Spring Data repository for Empresa that reads and writes the pair of fields holding a company's
 * SmartTef JWT and its expiry time.
 */
package info.valnodor.erp.repository;

import info.valnodor.erp.dto.poscontrole.SmartTefToken;
import info.valnodor.erp.entity.Empresa;

import java.time.LocalDateTime;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface EmpresaRepository extends JpaRepository<Empresa, Long> {
    /**
     * A constructor expression loads only the two token columns into a SmartTefToken; with no
     * Empresa for the id, the non-Optional return gives null.
     */
    @Query("SELECT new info.valnodor.erp.dto.poscontrole.SmartTefToken(e.posControleApiJwt, e.posControleApiJwtValidade) FROM Empresa e WHERE e.id = :id")
    SmartTefToken findSmartTefTokenById(Long id);

    /**
     * A bulk JPQL update that runs in a transaction and bypasses the persistence context, so
     * Empresa entities already loaded keep their old token values.
     */
    @Transactional
    @Modifying
    @Query("UPDATE Empresa e SET e.posControleApiJwt = ?2, e.posControleApiJwtValidade = ?3 WHERE e.id = ?1")
    void updateSmartTefTokenById(Long id, String posControleApiJwt, LocalDateTime posControleApiJwtValidade);
}
