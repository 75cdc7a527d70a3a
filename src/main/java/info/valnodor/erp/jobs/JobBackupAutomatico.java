/*
 * Quartz job that dumps the MySQL database to a per-company file, optionally mails it, and on
 * success uploads the zipped result through the CRM service. It loads five backup parameters,
 * builds a file name from the company name and CPF/CNPJ digits, picks or creates the target
 * directory, then configures MysqlDump from those parameters and the application's host
 * properties. The main window's loading indicator is set at the start and cleared on every exit
 * path, exceptions included.
 */
package info.valnodor.erp.jobs;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.MysqlDump;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobBackupAutomatico implements Job {
	private static final Logger log = LoggerFactory.getLogger("JobBackupAutomatico");
	private final ParametroController parametroController = new ParametroController();
	
	@Override
	public void execute(JobExecutionContext jec) throws JobExecutionException {
		try {
			
			FrmPrincipal.setCarregando("Realizando backup automático...");
			
	        List<String> filtro = new ArrayList<>();
	        filtro.add("FOPCSISTEMA-BACKUP-EMAIL");
	        filtro.add("FOPCSISTEMA-BACKUP-INSTANCIA");
	        filtro.add("FOPCSISTEMA-BACKUP-DIAS-EXCLUIR");
	        filtro.add("FOPCSISTEMA-BACKUP-DIRETORIO");
	        filtro.add("FOPCSISTEMA-BACKUP-EMAIL-ENVIAR");
	        
	        Parametros params = parametroController.getAll(filtro);
	        
	        
	        Empresa empresa = FrmPrincipal.getEmpresaAtual();	        
	        StringBuilder backupNome = new StringBuilder();
			// Whitespace runs become single underscores before ErpUtil.normalizer runs, and the
			// CPF/CNPJ keeps only digits, so "12.345.678/0001-90" becomes "12345678000190"; the
			// prefix ends with an underscore. A null name or CPF/CNPJ throws here and is caught
			// below.
			backupNome.append(ErpUtil.normalizer(empresa.getNome().replaceAll("\\s+", "_")))
			.append("_")
			.append(empresa.getCpfCnpj().replaceAll("\\D","")).append("_");
			
			File BACKUP_DIRETORIO;
			
			// A configured path that is an existing directory is used as is; a non-empty
			// configured path that does not exist is created; every other case, such as null,
			// empty or an existing plain file, falls back to a Backup folder under the working
			// directory.
			if(params.getBackupDiretorio() != null && 
					!params.getBackupDiretorio().equals("") &&
					new File(params.getBackupDiretorio()).isDirectory()) {
				
				BACKUP_DIRETORIO = new File(params.getBackupDiretorio());
				
			} else {
				if(params.getBackupDiretorio() != null &&
						!params.getBackupDiretorio().equals("") &&
						!new File(params.getBackupDiretorio()).exists()) {	
					
					BACKUP_DIRETORIO = new File(params.getBackupDiretorio());
					// mkdirs also creates any missing parent folders; its result is not checked.
					BACKUP_DIRETORIO.mkdirs();						
					
				} else {	
					
					if(params.getBackupDiretorio() == null || !new File(params.getBackupDiretorio()).isDirectory()) {
						
						BACKUP_DIRETORIO = new File(System.getProperty("user.dir") + File.separator + "Backup");
						
						if(!BACKUP_DIRETORIO.exists()) {
							// mkdir creates only that last folder level, unlike mkdirs above, and
							// its result is not checked either.
							BACKUP_DIRETORIO.mkdir();						
						} 					
						
					} else {
						
						BACKUP_DIRETORIO = new File(System.getProperty("user.dir") + File.separator + "Backup");
						
						if(!BACKUP_DIRETORIO.exists()) {
							BACKUP_DIRETORIO.mkdir();						
						} 
					}
				}
			}
			
			// The recipient is the backup e-mail parameter when non-blank, else the company
			// e-mail; with the send flag off it becomes null before being passed to setSendMailTo.
			String mailTo = params.getBackupEmail()!= null && !params.getBackupEmail().trim().equals("") 
					? params.getBackupEmail() 
					: empresa.getEmail();
					
			if(!params.isBackupEmailEnviar()) {
				mailTo = null;
			}
				
			// Connection settings come from application properties, defaulting to localhost, port
			// 3306, user root and database sistema. The retention-days parameter must parse as an
			// integer, or Integer.valueOf throws before any dump and the catch below reports it.
			MysqlDump mysqlDump = MysqlDump.build()
					.setPathMysqlDump(params.getBackupInstancia())
					.setHost(ErpApplication.EProp.prop().getString("host.name", "localhost"))
					.setPort(ErpApplication.EProp.prop().getString("host.port", "3306"))
					.setUser(ErpApplication.EProp.prop().getString("host.user", "root"))
					.setPassword(ErpApplication.EProp.prop().getString("host.password", "CHANGE_ME"))
					.setDatabase(ErpApplication.EProp.prop().getString("host.database", "sistema"))
					.setSendMailTo(mailTo)
					.setPathFile(BACKUP_DIRETORIO.getPath())
					.setNameFile(backupNome.toString())
					.setDeleteOldFiles(Integer.valueOf(params.getBackupDiasExcluir()));
					
	        // Only a return of 0 leads to the upload of the zip path MysqlDump reports; any other
	        // value shows an error notification instead.
	        int response = mysqlDump.backup();
	        
	        if (response == 0) {
	        	FrmPrincipal.setCarregando("Subindo backup para o servidor...");
	        	CrmService crmService = SpringContext.getBean(CrmService.class);	        	 
	        	crmService.uploadBackup(empresa.getNome(), new File(mysqlDump.getCompletePathFileZip()));
	        	
	        	FrmPrincipal.setCarregando(false);
	        }
	        else {
	        	FrmPrincipal.setCarregando(false);
	        	Notifications.getInstance().show(Notifications.Type.ERROR, "Problemas com backup, contate o suporte!");
	        }
			
		} catch (Exception ex) {
			FrmPrincipal.setCarregando(false);
			DialogException.open("Problemas ao realizar backup", ex).get();
			
		}
	}
}
