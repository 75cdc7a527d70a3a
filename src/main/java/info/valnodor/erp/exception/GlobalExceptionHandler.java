/*
 * Turns exceptions that escape controllers into HTTP responses. IntegracaoException becomes a 400
 * with an ErrorDTO body, while any other exception is logged at error level and answered with
 * status 500.
 */
package info.valnodor.erp.exception;

import info.valnodor.erp.dto.ErrorDTO;

import java.time.LocalDateTime;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class GlobalExceptionHandler {
	
	/**
	 * Both handlers pass the exception as the last argument, so SLF4J logs its full stack trace.
	 */
	private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

	/**
	 * Spring uses the closest matching handler, so IntegracaoException goes to the handler below
	 * and not here. This one logs the error and responds with status 500.
	 */
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	@ExceptionHandler(Exception.class)
	public void handleAllExceptions(Exception ex) {
		log.error("GlobalExceptionHandler::handleAllExceptions", ex);
	}
	
	
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ExceptionHandler(IntegracaoException.class)
	public ErrorDTO integracaoException(final HttpServletRequest request, final IntegracaoException ex){
		log.warn("GlobalExceptionHandler::integracaoException", ex);
		return ErrorDTO.builder()
				.status(HttpStatus.BAD_REQUEST.value())
				.message(ex.getMessage())
				.timestamp(LocalDateTime.now())
				.uriRequest(request.getRequestURI())
				.build();
	}
	
}
