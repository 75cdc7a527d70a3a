package info.valnodor.erp.repository;

import info.valnodor.erp.entity.ClasseTributaria;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface ClasseTributariaRepository extends JpaRepository<ClasseTributaria, Long>, JpaSpecificationExecutor<ClasseTributaria> {

    /**
     * True when some classification of the CST is flagged as regular taxation.
     */
    boolean existsByCodigoCstAndIndTribRegularTrue(String codigoCst);

    /**
     * By classification code. Its first three digits are the CST, so the code alone identifies one
     * row.
     */
    Optional<ClasseTributaria> findByCodigoClassTrib(String codigoClassTrib);

    /**
     * The (CST, cClassTrib) pair identifies one classification.
     */
    Optional<ClasseTributaria> findByCodigoCstAndCodigoClassTrib(String codigoCst, String codigoClassTrib);
}
