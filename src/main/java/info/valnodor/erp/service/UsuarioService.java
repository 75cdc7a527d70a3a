/*
 * Manages users whose key is an id plus a company id. Saving a new user takes the next id free in
 * its company and stamps the creation time. Updating copies the caller's fields onto the stored
 * row but keeps its company, creation date and permissions. Lookup, delete and the filtered
 * listing use the company currently selected through ErpUtil, while the login listing takes the
 * company id as an argument. Persistence itself runs through the save, findById and delete members
 * of GenericEntityService, fed by getRepository.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.dto.usuario.UsuarioListagemDTO;
import info.valnodor.erp.dto.usuario.UsuarioLoginListagemDTO;
import info.valnodor.erp.dto.usuario.UsuarioQueryDTO;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.entity.UsuarioId;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.repository.UsuarioRepository;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.SpecificationUtil;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;

import lombok.RequiredArgsConstructor;

import org.modelmapper.ModelMapper;
import org.modelmapper.TypeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class UsuarioService implements GenericEntityService<Usuario, UsuarioId> {

    private static final Logger log = LoggerFactory.getLogger(UsuarioService.class);

    private final UsuarioRepository repository;

    /**
     * Hands the repository to the GenericEntityService members that this class calls but does not
     * define, such as save, findById and delete.
     */
    @Override
    public JpaRepository<Usuario, UsuarioId> getRepository() {
        return repository;
    }

    @Transactional
    public Usuario saveUsuario(Usuario entity) {
        // Any id the caller set is replaced by the repository's next id for the user's company, so
        // numbering runs per company inside the composite UsuarioId key.
        entity.setId(repository.findNextIdByIdEmpresa(entity.getIdEmpresa()));
        // The creation time is written only here; updateUsuario skips dtCadastro, so it keeps this
        // first value.
        entity.setDtCadastro(LocalDateTime.now());
        return save(entity);
    }

    /**
     * Overrides the GenericEntityService hook to stamp the update time with the current clock.
     */
    @Override
    public void beforeSave(final Usuario entity) {
        entity.setDtAtualizacao(LocalDateTime.now());
    }

    @Transactional
    public void updateUsuario(Long idEmpresa, Long id, Usuario entity) {
        // The key is built from both arguments, so the same id under another company finds a
        // different row or none.
        Usuario entityDb = findById(new UsuarioId(id, idEmpresa));
        ModelMapper mapper = new ModelMapper();
        // Each call builds a fresh ModelMapper, and this Usuario-to-Usuario type map copies every
        // matching property from the incoming object onto the loaded one.
        TypeMap<Usuario, Usuario> propertyMapper = mapper.typeMap(Usuario.class, Usuario.class);
        // Together with the next two skips, this leaves the stored company link, creation date and
        // permissions as they were, whatever the caller sent in those fields.
        propertyMapper.addMappings(m -> m.skip(Usuario::setEmpresa));
        propertyMapper.addMappings(m -> m.skip(Usuario::setDtCadastro));
        propertyMapper.addMappings(m -> m.skip(Usuario::setPermissoes));
        // Mapping onto entityDb changes the loaded instance in place, and that instance is what
        // gets saved.
        mapper.map(entity, entityDb);
        save(entityDb);
    }

    @Transactional(readOnly = true)
    public Usuario findByUsuarioId(Long id) {
        var empresaSelecionada = ErpUtil.getEmpresaSelecionada();
        // The company always comes from the current selection, so the same id can resolve to
        // different users as the selection changes; a miss throws MainException naming both ids.
        return repository.findById(new UsuarioId(id, empresaSelecionada.getId()))
                .orElseThrow(() -> new MainException(
                        String.format("Usuário '%s' não encontrado para empresa '%s'", id, empresaSelecionada.getId())
                ));
    }

    @Transactional(readOnly = true)
    public Optional<Usuario> findUsuarioAtivoBySenhaEquals(String senha) {
        var empresaSelecionada = ErpUtil.getEmpresaSelecionada();
        // Gives the first user of the selected company who is not inactive, is a manager and has
        // exactly this release password; otherwise an empty Optional.
        return repository.findFirstByIdEmpresaAndInativoFalseAndSenhaLiberacaoAcessoAndGerenteTrue(empresaSelecionada.getId(), senha);
    }

    public List<UsuarioLoginListagemDTO> findAllByEmpresaAndInativoFalse(Long empresaId) {
        // Only users not flagged inactive are returned, each mapped to its login listing DTO.
        return repository.findByEmpresa_IdAndInativoFalse(empresaId)
                .stream()
                .map(Usuario::toLoginListagemDTO)
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<UsuarioListagemDTO> findAll(UsuarioQueryDTO filtro) {
        var empresaSelecionada = ErpUtil.getEmpresaSelecionada();
        // The caller's company id in the filter is overwritten, and the filter object is changed,
        // so results always stay inside the selected company.
        filtro.setIdEmpresa(empresaSelecionada.getId());
        // The intersection cast makes the lambda a Specification that is also Serializable.
        return repository.findAll((Specification<Usuario> & Serializable) (registro, cq, cb) -> {
            var predicates = new ArrayList<Predicate>();
            SpecificationUtil.filtroEquals(filtro.getId(), "id", cb, registro, predicates);
            var predicatesNome = new ArrayList<Predicate>();
            SpecificationUtil.filtroLike(filtro.getNome(), "nome", cb, registro, predicatesNome);
            // The same text filters both nome and login, and these two are ORed, so a row may
            // match in either.
            SpecificationUtil.filtroLike(filtro.getNome(), "login", cb, registro, predicatesNome);
            // The OR is added only when it has terms, because a CriteriaBuilder disjunction with
            // no terms is false and would match no rows.
            if (!predicatesNome.isEmpty()) {
                predicates.add(cb.or(predicatesNome.toArray(new Predicate[0])));
            }
            if (filtro.getIdEmpresa() != null) {
                // The company is compared through a join on the empresa association, using that
                // entity's id.
                Join<Empresa, Usuario> empresas = registro.join("empresa");
                SpecificationUtil.filtroEquals(filtro.getIdEmpresa(), "id", cb, empresas, predicates);
            }
            // With no predicates the conjunction is true, so an empty filter lists every user of
            // the selected company.
            return cb.and(predicates.toArray(new Predicate[0]));
        }).stream().map(Usuario::toListagemDTO).collect(Collectors.toList());
    }

    @Transactional
    public void deleteUsuario(Long id) {
        var empresaSelecionada = ErpUtil.getEmpresaSelecionada();
        // Deletion also uses the selected company, so only that company's user with this id is
        // targeted.
        delete(new UsuarioId(id, empresaSelecionada.getId()));
    }
}
