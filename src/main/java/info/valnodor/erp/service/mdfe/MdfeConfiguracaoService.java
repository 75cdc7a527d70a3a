/*
 * Supplies per-company MDF-e configuration and its document-number counter. findByEmpresaId
 * returns the stored configuration or an unsaved default. getProximoNumero advances the counter
 * and reads it back in one transaction, while getPreviaProxNumero only reads.
 */
package info.valnodor.erp.service.mdfe;

import info.valnodor.erp.entity.mdfe.MdfeConfiguracao;
import info.valnodor.erp.repository.MdfeConfiguracaoRepository;
import info.valnodor.erp.service.GenericEntityService;
import info.valnodor.erp.view.FrmPrincipal;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class MdfeConfiguracaoService implements GenericEntityService<MdfeConfiguracao, Long> {

    private final MdfeConfiguracaoRepository repository;

    @Override
    public JpaRepository<MdfeConfiguracao, Long> getRepository() {
        return repository;
    }

    @Transactional(readOnly = true)
    public MdfeConfiguracao findByEmpresaId(Long empresaId) {
        return repository.findByEmpresaId(empresaId)
                .orElse(getMdfeConfiguracaoPadrao());
    }

    private MdfeConfiguracao getMdfeConfiguracaoPadrao() {
        var config = new MdfeConfiguracao();
        // The company comes from FrmPrincipal.getEmpresaAtual(), not from the empresaId passed to
        // findByEmpresaId.
        config.setEmpresa(FrmPrincipal.getEmpresaAtual());
        // The counter in the default starts at 0.
        config.setNumero(0L);
        config.setSerie("1");
        config.setRntrncPadrao("00000000");
        config.setResponsavelTecnicoCnpj("00000000000000");
        config.setResponsavelTecnicoContato("Fulano de Tal");
        config.setResponsavelTecnicoEmail("contato@responsavel.example");
        config.setResponsavelTecnicoTelefone("00900000000");
        config.setUsarDadosPadrao(false);
        return config;
    }

    @Transactional(readOnly = true)
    public int getPreviaProxNumero(Long empresaId) {
        return repository.getPreviaProxNumero(empresaId);
    }

    @Transactional
    public int getProximoNumero(Long empresaId) {
        // The increment comes before the read, so the returned value is the counter after this
        // call advanced it. Both statements run in the same write transaction.
        repository.incrementarNumero(empresaId);
        return repository.getNumero(empresaId);
    }
}
