/*
 * Manages MDF-e records for the selected company: numbering and duplicate checks on insert,
 * in-place update of a stored MDF-e with its child collections, and filtered listing. beforeSave
 * draws a new number from the configuration counter in MdfeConfiguracaoRepository, using the same
 * increment-then-read as MdfeConfiguracaoService. update relies on findLazyById to load all nine
 * collections before rewriting them, then copies the remaining fields with ModelMapper and saves.
 * findAllSpec builds a JPA Criteria specification from MdfeQueryDTO and maps the results to
 * MdfeListagemDTO.
 */
package info.valnodor.erp.service.mdfe;

import info.valnodor.erp.dto.mdfe.MdfeListagemDTO;
import info.valnodor.erp.dto.mdfe.MdfeQueryDTO;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.mdfe.Mdfe;
import info.valnodor.erp.enums.MdfeEstadoEnum;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.repository.MdfeConfiguracaoRepository;
import info.valnodor.erp.repository.MdfeRepository;
import info.valnodor.erp.service.GenericEntityService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.SpecificationUtil;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.hibernate.Hibernate;
import org.modelmapper.ModelMapper;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class MdfeService implements GenericEntityService<Mdfe, Long> {

    private final MdfeRepository repository;
    private final MdfeConfiguracaoRepository configuracaoRepository;

    @Override
    public JpaRepository<Mdfe, Long> getRepository() {
        return repository;
    }

    @Override
    public void beforeSave(Mdfe entity) {

        // Stamped on every save, whether insert or update.
        entity.setDataAlteracao(LocalDateTime.now());
        if (entity.getEmpresa() == null) {
            // A null company falls back to ErpUtil.getEmpresaSelecionada(). The lines below read
            // entity.getEmpresa().getId(), so a company must be set by this point.
            entity.setEmpresa(ErpUtil.getEmpresaSelecionada());
        }

        // Only a new MDF-e in EDICAO state is numbered here. A new one in any other state keeps
        // the number already in its ide and still goes through the duplicate check below.
        if (entity.getId() == null && MdfeEstadoEnum.EDICAO.equals(entity.getEstado())) {
            var empresaId = entity.getEmpresa().getId();
            configuracaoRepository.incrementarNumero(empresaId);
            var numero = configuracaoRepository.getNumero(empresaId);
            // The number is whatever the counter reads after incrementarNumero, and it overwrites
            // any number the caller put in ide.
            entity.getIde().setNumero(numero);
        }

        // The duplicate check runs on insert only. It looks up by numero and serie within the
        // MDF-e's company, and rejects the save with MainException.
        if (entity.getId() == null) {
            repository
                    .findByNumeroAndSerie(entity.getEmpresa().getId(), entity.getIde().getNumero(), entity.getIde().getSerie())
                    .ifPresent(m -> {
                                throw new MainException("Já existe um MDF-e com o número "
                                        + entity.getIde().getNumero() + " e série " + entity.getIde().getSerie());
                            }
                    );
        }
    }

    @Override
    @Transactional
    public void update(Long id, Mdfe entity) {

        // Loads the stored MDF-e with every collection initialized, so the clears below act on
        // loaded collections.
        var entityDb = findLazyById(id);

        // Each collection is emptied and refilled in place instead of being replaced, which keeps
        // the instance the persistence context tracks. A null incoming collection leaves the
        // stored one empty.
        entityDb.getPercurso().clear();
        if (entity.getPercurso() != null) {
            entityDb.getPercurso().addAll(entity.getPercurso());
        }
        entityDb.getSeguradoras().clear();
        if (entity.getSeguradoras() != null) {
            entityDb.getSeguradoras().addAll(entity.getSeguradoras());
        }
        entityDb.getCartas().clear();
        if (entity.getCartas() != null) {
            entityDb.getCartas().addAll(entity.getCartas());
        }

        entityDb.getDocs().clear();
        if (entity.getDocs() != null) {
            entityDb.getDocs().addAll(entity.getDocs());
        }
        entityDb.getPedagios().clear();
        if (entity.getPedagios() != null) {
            entityDb.getPedagios().addAll(entity.getPedagios());
        }
        entityDb.getLacres().clear();
        if (entity.getLacres() != null) {
            entityDb.getLacres().addAll(entity.getLacres());
        }
        entityDb.getReboques().clear();
        if (entity.getReboques() != null) {
            entityDb.getReboques().addAll(entity.getReboques());
        }
        entityDb.getCidadesCarregamento().clear();
        if (entity.getCidadesCarregamento() != null) {
            entityDb.getCidadesCarregamento().addAll(entity.getCidadesCarregamento());
        }
        entityDb.getCidadesDescarregamento().clear();
        if (entity.getCidadesDescarregamento() != null) {
            entityDb.getCidadesDescarregamento().addAll(entity.getCidadesDescarregamento());
        }

        // A fresh ModelMapper with a Mdfe-to-Mdfe type map is built on each call.
        final var mapper = new ModelMapper();
        final var propertyMapper = mapper.typeMap(Mdfe.class, Mdfe.class);

        // dataCadastro and the nine collections are skipped, so the map does not overwrite the
        // creation date or the collections already rebuilt above. All other mapped properties are
        // copied from entity onto entityDb.
        propertyMapper.addMappings(m -> m.skip(Mdfe::setDataCadastro));
        propertyMapper.addMappings(m -> m.skip(Mdfe::setPercurso));
        propertyMapper.addMappings(m -> m.skip(Mdfe::setSeguradoras));
        propertyMapper.addMappings(m -> m.skip(Mdfe::setCartas));
        propertyMapper.addMappings(m -> m.skip(Mdfe::setDocs));
        propertyMapper.addMappings(m -> m.skip(Mdfe::setPedagios));
        propertyMapper.addMappings(m -> m.skip(Mdfe::setLacres));
        propertyMapper.addMappings(m -> m.skip(Mdfe::setReboques));
        propertyMapper.addMappings(m -> m.skip(Mdfe::setCidadesCarregamento));
        propertyMapper.addMappings(m -> m.skip(Mdfe::setCidadesDescarregamento));

        mapper.map(entity, entityDb);

        // Saves the managed entityDb, not the incoming object.
        save(entityDb);
    }

    @Transactional(readOnly = true)
    public List<MdfeListagemDTO> findAllSpec(final MdfeQueryDTO filtro) {
        final var empresaSelecionada = ErpUtil.getEmpresaSelecionada();
        // The caller's filtro is changed: its empresaId is always overwritten with the selected
        // company's id, so results are limited to that company.
        filtro.setEmpresaId(empresaSelecionada.getId());
        return repository
                .findAll((Specification<Mdfe> & Serializable) (registro, cq, cb) -> {
                    final var predicates = new ArrayList<Predicate>();

                    final var dataEmissaoInicial = filtro.getDataEmissaoInicial();
                    final var dataEmissaoFinal = filtro.getDataEmissaoFinal();
                    // Each date range applies only when both ends are set. The start day widens to
                    // 00:00:00 and the end day to 23:59:59, so a range from day D to day D covers
                    // that whole day.
                    if (dataEmissaoInicial != null && dataEmissaoFinal != null) {
                        SpecificationUtil.filtroEmbeddedDatas(dataEmissaoInicial.atTime(0, 0, 0),
                                dataEmissaoFinal.atTime(23, 59, 59), "ide", "dataEmissao", cb, registro, predicates);
                    }

                    final var dataInicioViagemInicial = filtro.getDataInicioViagemInicial();
                    final var dataInicioViagemFinal = filtro.getDataInicioViagemFinal();
                    if (dataInicioViagemInicial != null && dataInicioViagemFinal != null) {
                        SpecificationUtil.filtroEmbeddedDatas(dataInicioViagemInicial.atTime(0, 0, 0),
                                dataInicioViagemFinal.atTime(23, 59, 59), "ide", "dataInicioViagem", cb, registro, predicates);
                    }

                    SpecificationUtil.filtroEquals(filtro.getEstado(), "estado", cb, registro, predicates);

                    if (filtro.getEmpresaId() != null) {
                        // Filters through a join to empresa, comparing its id.
                        Join<Empresa, Mdfe> empresas = registro.join("empresa");
                        SpecificationUtil.filtroEquals(filtro.getEmpresaId(), "id", cb, empresas, predicates);
                    }

                    // Newest emission date first.
                    cq.orderBy(cb.desc(registro.get("ide").get("dataEmissao")));

                    // With no predicates, cb.and yields a conjunction with no terms, which matches
                    // every row.
                    return cb.and(predicates.toArray(new Predicate[0]));
                })
                .stream()
                .map(Mdfe::toListagemDTO)
                .collect(Collectors.toList());
    }

    @Transactional
    public Mdfe findLazyById(Long id) {
        // Hibernate.initialize loads each lazy collection while the transaction is open, so the
        // collections can be read after it ends and modified by update.
        var entity = findById(id);
        Hibernate.initialize(entity.getPercurso());
        Hibernate.initialize(entity.getSeguradoras());
        Hibernate.initialize(entity.getCartas());
        Hibernate.initialize(entity.getDocs());
        Hibernate.initialize(entity.getPedagios());
        Hibernate.initialize(entity.getLacres());
        Hibernate.initialize(entity.getReboques());
        Hibernate.initialize(entity.getCidadesCarregamento());
        Hibernate.initialize(entity.getCidadesDescarregamento());
        return entity;

    }
}
