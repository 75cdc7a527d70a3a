/*
 * Calls the POSCONTROLE Smart TEF API for the current company: getting an auth token, adding or
 * removing a payment item, and checking a charge's status. Every call runs through
 * executeFeignRequest, which turns failures into PosControleApiExcecao, or into
 * PosControleApiNaoAutorizadoExcecao on HTTP 401. The JWT is stored through EmpresaService with a
 * 40-minute lifetime and reused until it expires.
 */
package info.valnodor.erp.service.poscontrole;

import feign.FeignException;

import info.valnodor.erp.dto.poscontrole.AuthTokenResponse;
import info.valnodor.erp.dto.poscontrole.GetStatusPaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentConverter;
import info.valnodor.erp.dto.poscontrole.PaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentResponse;
import info.valnodor.erp.dto.poscontrole.PaymentResponseRaw;
import info.valnodor.erp.dto.poscontrole.SmartTefToken;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.service.poscontrole.exceptions.PosControleApiExcecao;
import info.valnodor.erp.service.poscontrole.exceptions.PosControleApiNaoAutorizadoExcecao;
import info.valnodor.erp.view.FrmPrincipal;

import java.lang.reflect.UndeclaredThrowableException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Classe de funcionalidades de integração via API com o serviço POSCONTROLE
 */
@Service
public class PosControleService {
    private static final Logger log = LoggerFactory.getLogger(PosControleService.class);
    private final PosControleFeign posControleFeign;
    private final EmpresaService empresaService;

    /**
     * Handles exceptions for every API call. The order of the catches matters: FeignException must
     * be caught before the generic Exception, or the 401 case would be lost.
     */
    private <T> T executeFeignRequest(FeignRequest<T> request) throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        try {
            return request.execute();
        } catch (UndeclaredThrowableException undeclaredThrowableException) {
            // A checked exception thrown inside a proxy call arrives wrapped. A
            // PosControleApiExcecao is rethrown as it is, and anything else becomes one carrying
            // its message.
            Throwable undeclaredThrowable = undeclaredThrowableException.getUndeclaredThrowable();
            if (undeclaredThrowable instanceof PosControleApiExcecao) {
                throw (PosControleApiExcecao) undeclaredThrowable;
            }
            throw new PosControleApiExcecao(undeclaredThrowable.getMessage());
        } catch (FeignException e) {
            log.error(e.getMessage(), e);
            // A 401 becomes the dedicated unauthorized exception so callers can tell it apart from
            // other API errors.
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
        String clientId = FrmPrincipal.getEmpresaAtual().getPosControleApiUsername();
        String clientSecret = FrmPrincipal.getEmpresaAtual().getPosControleApiPassword();

        // Only null is rejected; empty strings are passed on to the login call.
        if (clientId == null || clientSecret == null) {
            throw new PosControleApiExcecao("Usuário e/ou senha não configurados para conexão via API");
        }

        return validarToken(clientId, clientSecret);
    }

    /**
     * The credentials are used only when the stored token has expired; a still-valid token is
     * returned without contacting the server.
     */
    public AuthTokenResponse validarToken(final String clienteID, final String clienteSecrect) throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        return executeFeignRequest(() -> {
            log.info("Verificando autenticação da API");
            SmartTefToken smartTefToken = empresaService.getSmartTefToken();
            if (smartTefToken.isExpirado()) {
                log.info("Token expirado, solicitando um novo token...");
                Map<String, String> form = new HashMap<>();
                form.put("username", clienteID);
                form.put("password", clienteSecrect);
                AuthTokenResponse tokenResponse = posControleFeign.login(form);
                log.info("Token atualizado...");
                // The expiry is set locally to 40 minutes from now; nothing in the login response
                // is used for it.
                empresaService.updateSmartTefToken(tokenResponse.getJwt(), LocalDateTime.now().plusMinutes(40));
                return tokenResponse;
            } else {
                // Returns a response holding only the stored JWT, so its other fields stay unset.
                return AuthTokenResponse.builder()
                        .jwt(smartTefToken.getJwt())
                        .build();
            }
        });
    }

    public PaymentResponse smartTefNewItem(PaymentRequest paymentRequest) throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        return executeFeignRequest(() -> {
            // Changes the caller's request object. This method sends an empty action, while
            // smartTefDelItem sends "delete" to the same endpoint.
            paymentRequest.setAction("");
            return posControleFeign.smartTefNewItem(paymentRequest);
        });
    }

    public PaymentResponse smartTefDelItem(PaymentRequest paymentRequest) throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        return executeFeignRequest(() -> {
            paymentRequest.setAction("delete");
            return posControleFeign.smartTefNewItem(paymentRequest);
        });
    }

    /**
     * Builds a status request from the charge id and converts the raw reply into a
     * PaymentResponse, so callers get the same type as when adding an item.
     */
    public PaymentResponse smartTefGetStatus(int idCobranca) throws PosControleApiExcecao, PosControleApiNaoAutorizadoExcecao {
        return executeFeignRequest(() -> {
            PaymentResponseRaw paymentResponseRaw = posControleFeign.smartTefGetStatus(GetStatusPaymentRequest.builder()
                    .IDCobranca(idCobranca)
                    .build());
            return PaymentConverter.convertRawResponseToPaymentResponse(paymentResponseRaw);
        });
    }

    public PosControleService(final PosControleFeign posControleFeign, final EmpresaService empresaService) {
        this.posControleFeign = posControleFeign;
        this.empresaService = empresaService;
    }

    /**
     * Lets request lambdas throw checked exceptions, which executeFeignRequest then translates.
     */
    @FunctionalInterface
    private interface FeignRequest<T> {
        T execute() throws Exception;
    }
}
