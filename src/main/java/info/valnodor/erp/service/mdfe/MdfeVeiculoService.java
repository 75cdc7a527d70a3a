/*
 * Looks up and lists MDF-e vehicles by plate, state and code. The configuration-based lookup falls
 * back to building a vehicle, with its driver, from the configuration's default vehicle and driver
 * fields and saving it. So the first call for a given plate and UF creates the record, and later
 * calls find it. The overload taking a plate and UF instead fails with MainException when nothing
 * matches.
 */
package info.valnodor.erp.service.mdfe;

import info.valnodor.erp.dto.mdfe.MdfeVeiculoQueryDTO;
import info.valnodor.erp.entity.mdfe.MdfeConfiguracao;
import info.valnodor.erp.entity.mdfe.MdfeVeicTracaoCondutor;
import info.valnodor.erp.entity.mdfe.MdfeVeiculo;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.repository.MdfeVeiculoRepository;
import info.valnodor.erp.service.GenericEntityService;
import info.valnodor.erp.util.SpecificationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.Predicate;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class MdfeVeiculoService implements GenericEntityService<MdfeVeiculo, Long> {

    private final MdfeVeiculoRepository repository;

    @Override
    public JpaRepository<MdfeVeiculo, Long> getRepository() {
        return repository;
    }

    @Transactional
    public MdfeVeiculo findByPlacaAndUf(final MdfeConfiguracao mdfeConfiguracao) {
        return this.repository.findByPlacaAndUf(mdfeConfiguracao.getVeiculoPlacaPadrao(), mdfeConfiguracao.getVeiculoUfPadrao())
                .orElseGet(() -> getMdfeVeiculo(mdfeConfiguracao));
    }

    @Transactional
    public MdfeVeiculo findByPlacaAndUf(final String placa, final String uf) {
        // Throws MainException with a fixed message when no vehicle has this placa and uf.
        return this.repository.findByPlacaAndUf(placa, uf).orElseThrow(() -> {
            throw new MainException("Veículo não encontrado");
        });
    }

    private MdfeVeiculo getMdfeVeiculo(MdfeConfiguracao mdfeConfiguracao) {
        var veiculo = new MdfeVeiculo();
        veiculo.setPlaca(mdfeConfiguracao.getVeiculoPlacaPadrao());
        veiculo.setUf(mdfeConfiguracao.getVeiculoUfPadrao());
        // The driver is a new MdfeVeicTracaoCondutor holding only the configured CPF and name.
        var condutor = new MdfeVeicTracaoCondutor();
        condutor.setCpf(mdfeConfiguracao.getMotoristaCpfPadrao());
        condutor.setNome(mdfeConfiguracao.getMotoristaNomePadrao());
        veiculo.setCond(condutor);
        veiculo.setTara(mdfeConfiguracao.getVeiculoTaraPadrao());
        veiculo.setCapKg(mdfeConfiguracao.getVeiculoCcapKgPadrao());
        veiculo.setRenavan(mdfeConfiguracao.getVeiculoRenavanPadrao());
        veiculo.setTipoCar(mdfeConfiguracao.getVeiculoTipoCarPadrao());
        veiculo.setTipoRod(mdfeConfiguracao.getVeiculoTipoRodPadrao());
        // Returns the result of save, not the local object.
        return save(veiculo);
    }

    @Transactional
    public List<MdfeVeiculo> findAllSpec(MdfeVeiculoQueryDTO filtro) {
        // Combines the code and plate filters with AND, and no ordering is requested.
        return repository
                .findAll((Specification<MdfeVeiculo> & Serializable) (registro, cq, cb) -> {
                    final var predicates = new ArrayList<Predicate>();

                    SpecificationUtil.filtroEquals(filtro.getCodigo(), "codigo", cb, registro, predicates);
                    SpecificationUtil.filtroEquals(filtro.getPlaca(), "placa", cb, registro, predicates);

                    return cb.and(predicates.toArray(new Predicate[0]));
                });
    }

}
