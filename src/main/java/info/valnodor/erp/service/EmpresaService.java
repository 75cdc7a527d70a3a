/*
 * Reads and updates companies through the generic entity service and forces Hibernate to load each
 * company's two city associations where results are used after the read transaction. beforeSave
 * copies city name and state from the associated city, and updateEmpresa copies edited fields onto
 * the stored company while keeping its stored token fields. Token reads and writes work on the
 * company FrmPrincipal holds as current.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.dto.empresa.EmpresaListagemDTO;
import info.valnodor.erp.dto.empresa.EmpresaLoginListagemDTO;
import info.valnodor.erp.dto.poscontrole.SmartTefToken;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.repository.EmpresaRepository;
import info.valnodor.erp.view.FrmPrincipal;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.Hibernate;
import org.modelmapper.ModelMapper;
import org.modelmapper.TypeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EmpresaService implements GenericEntityService<Empresa, Long> {
    private static final Logger log = LoggerFactory.getLogger(EmpresaService.class);
    private final EmpresaRepository repository;

    @Override
    public JpaRepository<Empresa, Long> getRepository() {
        return repository;
    }

    @Transactional(readOnly = true)
    public Empresa findByIdLazy(Long id) {
        Empresa empresa = findById(id);
        // Loads cidade and contadorCidade while the read-only transaction is open, so callers can
        // read them after return without a lazy-initialization error.
        inicializarCidades(empresa);
        return empresa;
    }

    @Transactional(readOnly = true)
    public List<EmpresaLoginListagemDTO> findAllForLogin() {
        // No city loading here, unlike findAll below.
        return repository.findAll().stream()
                .map(Empresa::toLoginListagemDTO)
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<EmpresaListagemDTO> findAll() {
        return repository.findAll().stream()
                .map(empresa -> {
                    // Each company's cities are loaded before conversion, inside the same
                    // read-only transaction.
                    inicializarCidades(empresa);
                    return empresa.toListagemDTO();
                })
                .collect(Collectors.toList());
    }

    private void inicializarCidades(Empresa empresa) {
        Hibernate.initialize(empresa.getCidade());
        Hibernate.initialize(empresa.getContadorCidade());
    }

    @Override
    public void beforeSave(Empresa entity) {
        //Atualizar nome da cidade
        if (entity.getCidade() != null) {
            // Keeps the copied city name and state in step with cidade; removing the city clears
            // both so no old values remain.
            entity.setNomeCidade(entity.getCidade().getNome());
            entity.setUf(entity.getCidade().getUf());
        } else {
            entity.setNomeCidade(null);
            entity.setUf(null);
        }
    }

    @Transactional
    public void updateEmpresa(Long id, Empresa entity) {
        //Carrega do banco
        Empresa entityDb = findByIdLazy(id);
        //Mapeia atributos
        ModelMapper mapper = new ModelMapper();
        TypeMap<Empresa, Empresa> propertyMapper = mapper.typeMap(Empresa.class, Empresa.class);
        // ModelMapper copies nulls by default, so without these skips the token and its expiry
        // stored through updateSmartTefToken would be replaced by whatever the incoming entity
        // holds.
        propertyMapper.addMappings(m -> m.skip(Empresa::setPosControleApiJwt));
        propertyMapper.addMappings(m -> m.skip(Empresa::setPosControleApiJwtValidade));
        mapper.map(entity, entityDb);
        //Salva
        save(entityDb);
    }

    public SmartTefToken getSmartTefToken() {
        Long empresaId = FrmPrincipal.getEmpresaAtual().getId();
        return repository.findSmartTefTokenById(empresaId);
    }

    @Transactional
    public void updateSmartTefToken(String jwt, LocalDateTime validade) {
        // The in-memory current company is updated along with the database, so later reads through
        // FrmPrincipal see the new token and expiry without reloading.
        FrmPrincipal.getEmpresaAtual().setPosControleApiJwt(jwt);
        FrmPrincipal.getEmpresaAtual().setPosControleApiJwtValidade(validade);
        Long empresaId = FrmPrincipal.getEmpresaAtual().getId();
        repository.updateSmartTefTokenById(empresaId, jwt, validade);
    }

    public EmpresaService(final EmpresaRepository repository) {
        this.repository = repository;
    }

}
