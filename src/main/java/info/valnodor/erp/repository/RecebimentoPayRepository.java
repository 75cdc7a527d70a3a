/*
 * Spring Data derives both queries from the method names: a filter by status, optionally by
 * empresaCpfCnpj, ordered by id ascending.
 */
package info.valnodor.erp.repository;

import info.valnodor.erp.entity.RecebimentoPay;
import info.valnodor.erp.enums.StatusRecebimentoPayEnum;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RecebimentoPayRepository extends JpaRepository<RecebimentoPay, Long> {

    List<RecebimentoPay> findAllByStatusOrderByIdAsc(StatusRecebimentoPayEnum status);

    /**
     * The CPF/CNPJ is matched exactly as passed; RecebimentoPayService strips punctuation before
     * calling.
     */
    List<RecebimentoPay> findAllByEmpresaCpfCnpjAndStatusOrderByIdAsc(String empresaCpfCnpj, StatusRecebimentoPayEnum status);
}
