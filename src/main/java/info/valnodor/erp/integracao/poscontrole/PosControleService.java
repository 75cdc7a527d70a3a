/*
 * Wraps the PosControle Feign client. validarToken reuses the stored token until it expires, and
 * otherwise logs in and stores the new one. The payment methods create or delete an item and query
 * a charge's status. Every call goes through executeFeignRequest, which turns exceptions into
 * PosControleApiExcecao, or into PosControleApiNaoAutorizadoExcecao for HTTP 401.
 */
package info.valnodor.erp.integracao.poscontrole;

import feign.FeignException;

import info.valnodor.erp.dto.poscontrole.AuthTokenResponse;
import info.valnodor.erp.dto.poscontrole.GetStatusPaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentConverter;
import info.valnodor.erp.dto.poscontrole.PaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentResponse;
import info.valnodor.erp.dto.poscontrole.PaymentResponseRaw;
import info.valnodor.erp.dto.poscontrole.SmartTefToken;
import info.valnodor.erp.integracao.poscontrole.exceptions.PosControleApiExcecao;
import info.valnodor.erp.integracao.poscontrole.exceptions.PosControleApiNaoAutorizadoExcecao;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.view.FrmPrincipal;

import java.lang.reflect.UndeclaredThrowableException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PosControleService {

    private static final Logger log = LoggerFactory.getLogger(PosControleService.class);

    /**
     * Lets the request lambdas throw checked exceptions so executeFeignRequest can catch and
     * translate them.
     */
    @FunctionalInterface
    private interface FeignRequest<T> {
        T execute() throws Exception;
    }

    private <T> T executeFeignRequest(FeignRequest<T> request)
            throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        try {
            return request.execute();
        } catch (UndeclaredThrowableException undeclaredThrowableException) {
            Throwable undeclaredThrowable = undeclaredThrowableException.getUndeclaredThrowable();
            if (undeclaredThrowable instanceof PosControleApiExcecao) {
                throw (PosControleApiExcecao) undeclaredThrowable;
            }
            throw new PosControleApiExcecao(undeclaredThrowable.getMessage());
        } catch (FeignException e) {
            log.error(e.getMessage(), e);
            if (e.status() == 401) {
                throw new PosControleApiNaoAutorizadoExcecao();
            }
            throw new PosControleApiExcecao(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new PosControleApiExcecao(e.getMessage());
        }
    }

    public AuthTokenResponse validarToken() throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        // Credentials come from the company currently selected in FrmPrincipal. If either is null,
        // the method fails before any request.
        String clientId = FrmPrincipal.getEmpresaAtual().getPosControleApiUsername();
        String clientSecret = FrmPrincipal.getEmpresaAtual().getPosControleApiPassword();

        if (clientId == null || clientSecret == null)
            throw new PosControleApiExcecao("Usuário e/ou senha não configurados para conexão via API");

        return validarToken(clientId, clientSecret);
    }

    public AuthTokenResponse validarToken(final String clienteID, final String clienteSecrect) throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        return executeFeignRequest(() -> {
            log.info("Verificando autenticação da API");
            // The stored token decides whether a login is needed. An unexpired token is returned
            // as a response holding only its jwt.
            SmartTefToken smartTefToken = empresaService.getSmartTefToken();
            if (smartTefToken.isExpirado()) {
                log.info("Token expirado, solicitando um novo token...");
                Map<String, String> form = new HashMap<>();
                form.put("username", clienteID);
                form.put("password", clienteSecrect);
                AuthTokenResponse tokenResponse = posControleFeign.login(form);
                log.info("Token atualizado...");
                // The new token is stored with an expiry 40 minutes from now, so later calls can
                // reuse it without logging in.
                empresaService.updateSmartTefToken(tokenResponse.getJwt(), LocalDateTime.now().plusMinutes(40L));
                return tokenResponse;
            }
            return AuthTokenResponse.builder().jwt(smartTefToken.getJwt()).build();
        });
    }

    public PaymentResponse smartTefNewItem(PaymentRequest paymentRequest)
            throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        return executeFeignRequest(() -> {
            // The request object is changed in place. The empty action marks a new item, while
            // smartTefDelItem sets delete on the same endpoint.
            paymentRequest.setAction("");
            return posControleFeign.smartTefNewItem(paymentRequest);
        });
    }

    public PaymentResponse smartTefDelItem(PaymentRequest paymentRequest)
            throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        return executeFeignRequest(() -> {
            paymentRequest.setAction("delete");
            return posControleFeign.smartTefNewItem(paymentRequest);
        });
    }

    public PaymentResponse smartTefGetStatus(int idCobranca)
            throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        return executeFeignRequest(() -> {
            // The raw status reply is converted so this call returns the same PaymentResponse type
            // as the item calls.
            PaymentResponseRaw paymentResponseRaw = posControleFeign
                    .smartTefGetStatus(GetStatusPaymentRequest.builder().IDCobranca(idCobranca).build());
            return PaymentConverter.convertRawResponseToPaymentResponse(paymentResponseRaw);
        });
    }

    private final PosControleFeign posControleFeign;
    private final EmpresaService empresaService;

    public PosControleService(final PosControleFeign posControleFeign, final EmpresaService empresaService) {
        this.posControleFeign = posControleFeign;
        this.empresaService = empresaService;
    }

}
