/*
 * Manages categories keyed by a composite id of category number and company, and persists them
 * through the generic entity service, which works on the repository returned by getRepository.
 * Creation assigns the next number within the entity's company and a registration timestamp before
 * saving, and the overridden beforeSave stamps the update time. Lookup, listing and deletion take
 * the company from the one currently selected through ErpUtil, while updateCategoria takes the
 * company id from its caller. Listing builds a JPA specification from the query DTO and converts
 * each result to a listing DTO.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.dto.categoria.CategoriaQueryDTO;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.CategoriaId;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.repository.CategoriaRepository;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.SpecificationUtil;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.modelmapper.ModelMapper;
import org.modelmapper.TypeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CategoriaService implements GenericEntityService<Categoria, CategoriaId> {
    private static final Logger log = LoggerFactory.getLogger(CategoriaService.class);
    /**
     * Set through the constructor and handed out by getRepository, so the inherited findById, save
     * and delete work on this repository.
     */
    private final CategoriaRepository repository;

    @Override
    public JpaRepository<Categoria, CategoriaId> getRepository() {
        return repository;
    }

    @Transactional
    public void saveCategoria(Categoria entity) {
        //Define o próximo codigo
        entity.setId(repository.findNextIdByIdEmpresa(entity.getIdEmpresa()));
        //Seta data de cadastro
        entity.setDtCadastro(LocalDateTime.now());
        //Salva
        save(entity);
    }

    @Override
    public void beforeSave(Categoria entity) {
        // Each time this hook runs it overwrites dtAtualizacao, so a category created through
        // saveCategoria gets both dtCadastro and dtAtualizacao.
        entity.setDtAtualizacao(LocalDateTime.now());
    }

    @Transactional
    public void updateCategoria(Long idEmpresa, Long id, Categoria entity) {
        //Carrega do banco
        Categoria entityDb = findById(new CategoriaId(id, idEmpresa));
        //Mapeia atributos
        ModelMapper mapper = new ModelMapper();
        TypeMap<Categoria, Categoria> propertyMapper = mapper.typeMap(Categoria.class, Categoria.class);
        // ModelMapper copies null values by default, so without this skip the stored registration
        // date would be replaced by whatever the incoming entity holds, null included.
        propertyMapper.addMappings(m -> m.skip(Categoria::setDtCadastro));
        mapper.map(entity, entityDb);
        //Salva
        save(entityDb);
    }

    @Transactional(readOnly = true)
    public Categoria findByCategoriaId(Long id) {
        Empresa empresaSelecionada = ErpUtil.getEmpresaSelecionada();
        // A missing category raises MainException with both the id and the company id in its
        // message instead of returning null.
        return repository.findById(new CategoriaId(id, empresaSelecionada.getId())).orElseThrow(() ->
                new MainException(String.format("Categoria '%s' não encontrada para empresa '%s'", id, empresaSelecionada.getId()))
        );
    }

    @Transactional(readOnly = true)
    public List<CategoriaListagemDTO> findAll(CategoriaQueryDTO filtro) {
        Empresa empresaSelecionada = ErpUtil.getEmpresaSelecionada();
        // The caller's filter is changed in place, so any company id it carried is replaced by the
        // selected company and the listing stays within that company.
        filtro.setIdEmpresa(empresaSelecionada.getId());
        // The intersection cast makes the lambda both a Specification and Serializable.
        return repository.findAll((Specification<Categoria> & Serializable) (registro, cq, cb) -> {
                    List<Predicate> predicates = new ArrayList<>();
                    SpecificationUtil.filtroEquals(filtro.getId(), "id", cb, registro, predicates);
                    SpecificationUtil.filtroLike(filtro.getNome(), "nome", cb, registro, predicates);
                    if (filtro.getIdEmpresa() != null) {
                        SpecificationUtil.filtroEquals(filtro.getIdEmpresa(), "idEmpresa", cb, registro, predicates);
                    }
                    // Predicates are joined with AND; with no predicates CriteriaBuilder.and
                    // returns an always-true conjunction, so every row of the company would match.
                    return cb.and(predicates.toArray(new Predicate[0]));
                }).stream()
                .map(Categoria::toListagemDTO)
                .collect(Collectors.toList());
    }

    @Transactional
    public void deleteCategoria(Long id) {
        Empresa empresaSelecionada = ErpUtil.getEmpresaSelecionada();
        // The id is paired with the selected company, so only that company's category with this
        // number is targeted.
        delete(new CategoriaId(id, empresaSelecionada.getId()));
    }

    public CategoriaService(final CategoriaRepository repository) {
        this.repository = repository;
    }

}
