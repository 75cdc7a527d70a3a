/*
 * Quartz job that asks the CRM service whether the current company's access key is still valid
 * and, if not, opens the activation-key window over the main frame; any exception is shown in an
 * error dialog.
 */
package info.valnodor.erp.jobs;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.ajuda.AcessoChaveAtivacao;
import info.valnodor.erp.view.exception.DialogException;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobAtivacaoSistema implements Job {
	private static final Logger log = LoggerFactory.getLogger("JobBackupAutomatico");
	
	@Override
	public void execute(JobExecutionContext jec) throws JobExecutionException {
		try {

			Empresa empresa = FrmPrincipal.getEmpresaAtual();
			// Quartz builds the job itself, so the service is looked up from the Spring context on
			// each run.
			CrmService crmService = SpringContext.getBean(CrmService.class);
			boolean isSistemaAtivado = crmService.verificarSituacaoChaveDeAcesso(empresa);
			if(!isSistemaAtivado) {
				AcessoChaveAtivacao.open(FrmPrincipal.getInstancia(), empresa);
			}
			
		} catch (Exception ex) {
			DialogException.open("Problemas ao realizar backup", ex).get();
			
		}
	}
}
