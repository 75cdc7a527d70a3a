/*
 * Spring Data repository for MDF-e vehicles, with a lookup by plate and state.
 */
package info.valnodor.erp.repository;

import info.valnodor.erp.entity.mdfe.MdfeVeiculo;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface MdfeVeiculoRepository extends JpaRepository<MdfeVeiculo, Long>, JpaSpecificationExecutor<MdfeVeiculo> {

    /**
     * A derived query on placa and uf that returns an empty Optional when no vehicle matches.
     */
    Optional<MdfeVeiculo> findByPlacaAndUf(String placa, String uf);

}
