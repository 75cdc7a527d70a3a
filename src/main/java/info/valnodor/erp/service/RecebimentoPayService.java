package info.valnodor.erp.service;

import info.valnodor.erp.dto.recebimentopay.RecebimentoLiberadoGerenteDTO;
import info.valnodor.erp.dto.recebimentopay.RecebimentoLiberarGerenteDTO;
import info.valnodor.erp.dto.recebimentopay.RecebimentoListagemDTO;
import info.valnodor.erp.dto.recebimentopay.RecebimentoPagarDTO;
import info.valnodor.erp.entity.RecebimentoPay;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.enums.StatusRecebimentoPayEnum;
import info.valnodor.erp.exception.IntegracaoException;
import info.valnodor.erp.repository.RecebimentoPayRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Receipts of the ValnoDor Pay app. The PDV saves a receipt as PENDENTE and polls its status;
 * the app lists the pending receipts through the REST API and marks one as PAGO (with the card
 * data) or CANCELADO. A paid receipt cannot be cancelled and only a pending one can be paid.
 * Refusals are IntegracaoException, which GlobalExceptionHandler answers with 400 and an ErrorDTO.
 */
@Service
@RequiredArgsConstructor
public class RecebimentoPayService {

    private final RecebimentoPayRepository repository;
    private final UsuarioService usuarioService;

    @Transactional(readOnly = true)
    public RecebimentoPay findById(Long id) {
        return repository.findById(id)
                .orElseThrow(() -> new IntegracaoException("Recebimento '" + id + "' não encontrado"));
    }

    /** Receipts with the status, of one company (CPF/CNPJ, punctuation ignored) or of all when blank. */
    @Transactional(readOnly = true)
    public List<RecebimentoListagemDTO> findAll(String empresaCpfCnpj, StatusRecebimentoPayEnum status) {
        List<RecebimentoPay> lista = StringUtils.isBlank(empresaCpfCnpj)
                ? repository.findAllByStatusOrderByIdAsc(status)
                : repository.findAllByEmpresaCpfCnpjAndStatusOrderByIdAsc(empresaCpfCnpj.replaceAll("\\D", ""), status);
        return lista.stream().map(RecebimentoPay::toListagem).collect(Collectors.toList());
    }

    /** A receipt without status is saved as PENDENTE. */
    @Transactional
    public void save(RecebimentoPay recebimentoPay) {
        if (recebimentoPay.getStatus() == null) {
            recebimentoPay.setStatus(StatusRecebimentoPayEnum.PENDENTE);
        }
        repository.save(recebimentoPay);
    }

    @Transactional(readOnly = true)
    public boolean isStatusPago(Long id) {
        return StatusRecebimentoPayEnum.PAGO.equals(findById(id).getStatus());
    }

    @Transactional(readOnly = true)
    public boolean isStatusCancelado(Long id) {
        return StatusRecebimentoPayEnum.CANCELADO.equals(findById(id).getStatus());
    }

    @Transactional
    public void cancelar(Long id) {
        RecebimentoPay recebimentoPay = findById(id);
        if (StatusRecebimentoPayEnum.PAGO.equals(recebimentoPay.getStatus())) {
            throw new IntegracaoException("Recebimento '" + id + "' já foi pago e não pode ser cancelado");
        }
        recebimentoPay.setStatus(StatusRecebimentoPayEnum.CANCELADO);
        repository.save(recebimentoPay);
    }

    /** Records the card data of the payment and marks the receipt as PAGO. */
    @Transactional
    public void pagar(RecebimentoPagarDTO dto) {
        RecebimentoPay recebimentoPay = findById(dto.getRecebimentoId());
        if (!StatusRecebimentoPayEnum.PENDENTE.equals(recebimentoPay.getStatus())) {
            throw new IntegracaoException(String.format("Recebimento '%s' não está pendente (%s)",
                    dto.getRecebimentoId(), recebimentoPay.getStatus()));
        }
        if (dto.getTipoPagamento() != null) {
            recebimentoPay.setTipoPagamento(dto.getTipoPagamento());
        }
        recebimentoPay.setTBand(dto.getTBand());
        recebimentoPay.setCAut(dto.getCAut());
        recebimentoPay.setNsuHost(dto.getNsuHost());
        recebimentoPay.setComprovante(dto.getComprovante());
        recebimentoPay.setComprovanteCliente(dto.getComprovanteCliente());
        if (dto.getValor() != null) {
            recebimentoPay.setValor(dto.getValor());
        }
        recebimentoPay.setStatus(StatusRecebimentoPayEnum.PAGO);
        repository.save(recebimentoPay);
    }

    /**
     * Releases an operation in the app when the password is the access-release password of an
     * active manager of the selected company; any other password is refused.
     */
    @Transactional(readOnly = true)
    public RecebimentoLiberadoGerenteDTO liberarGerente(RecebimentoLiberarGerenteDTO dto) {
        Optional<Usuario> gerente = StringUtils.isBlank(dto.getSenha())
                ? Optional.empty()
                : usuarioService.findUsuarioAtivoBySenhaEquals(dto.getSenha());
        return gerente
                .map(u -> RecebimentoLiberadoGerenteDTO.builder()
                        .liberado(true)
                        .nome(u.getNome())
                        .dataLiberacao(LocalDateTime.now())
                        .build())
                .orElseThrow(() -> new IntegracaoException("Senha de gerente inválida"));
    }

}
