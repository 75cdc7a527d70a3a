/*
 * Creates a Quartz scheduler and registers the recurring jobs in the constructor; the remaining
 * methods start, pause, resume and shut it down. Fetching of purchase invoices is scheduled only
 * when its parameter is on, backup and contingency checks only when the database host property is
 * local, and the activation check always. Since jobs are registered before startTasks starts the
 * scheduler, none fires until then.
 */
package info.valnodor.erp.jobs;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.service.SistemaService;

import java.util.ArrayList;
import java.util.List;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tasks {
    private static final Logger log = LoggerFactory.getLogger("Taks");
        
    private final Scheduler scheduler;

    public Tasks() throws SchedulerException {
    	// StdSchedulerFactory hands back an existing scheduler of the same name if it is not shut
    	// down, so a second Tasks instance would reuse it and scheduleJob would fail on the
    	// repeated job keys.
    	this.scheduler = new StdSchedulerFactory().getScheduler();
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-NFCOMPRA-BUSCARNOTAS");
                
        ParametroController parametroController = new ParametroController();
        Parametros params = parametroController.getAll(filtro);
        
        // nomes Grupo e Trigger
        String group1 = "group1";
        // The simple trigger starts when it is built, so it fires right after the scheduler starts
        // and then repeats.
        String triggerNfCompra = "rotinaDefault";

        // gatilho da busca de notas de entrada, a cada 80 minutos
        Trigger triggerDefault = TriggerBuilder.newTrigger()
                .withIdentity(triggerNfCompra, group1)
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withIntervalInMinutes(80)
                        .repeatForever())
                .build();
        
        JobDetail jobBuscaNotasEntrada = JobBuilder.newJob(JobBuscaNotasEntrada.class)
                .withIdentity(JobKey.jobKey("JobBuscaNotasEntrada", group1))
                .build();
        
        // nomes Grupo e Trigger
        String triggerBackup = "rotinaBackup";

        /**
         * gatilho do backup automático
         */
        Trigger triggerBackupAutomatico = TriggerBuilder.newTrigger()
                .withIdentity(triggerBackup, group1)
                .withSchedule(CronScheduleBuilder.cronSchedule("0 20 8,17,20 * * ?"))
                .build();
                
        // Its cron trigger above fires daily at 08:20, 17:20 and 20:20.
        JobDetail jobBackupAutomatico = JobBuilder.newJob(JobBackupAutomatico.class)
                .withIdentity(JobKey.jobKey("JobBackupAutomatico", group1))
                .build();
        
        // Verifica se chave de ativação é valida
        String triggerBackupAtivacaoSistema = "rotinaAtivacaoSistema";

        /**
         * gatilho que inicia a cada 1 hora e repete a cada 1h
         */
        Trigger triggerAtivacaoSistema = TriggerBuilder.newTrigger()
                .withIdentity(triggerBackupAtivacaoSistema, group1)
                .withSchedule(CronScheduleBuilder.cronSchedule("0 0 0/1 * * ?"))
                .build();
        
        // Its cron fires on each full hour, so the first check after start waits until the next
        // hour, e.g. 10:00 for a 09:12 start.
        JobDetail jobBackupAtivacaoSistema = JobBuilder.newJob(JobAtivacaoSistema.class)
                .withIdentity(JobKey.jobKey("JobAtivacaoSistema", group1))
                .build();
        
        // Verifica NFC-e emitidas em contingência
        String triggerNomeContingencia = "rotinaVerificarContingencia";

        /**
         * gatilho nos minutos 0 e 45 de cada hora
         */
        Trigger triggerVerificarContingencia = TriggerBuilder.newTrigger()
                .withIdentity(triggerNomeContingencia, group1)
                .withSchedule(CronScheduleBuilder.cronSchedule("0 0/45 * * * ?"))
                .build();
        
        // Gaps between runs alternate between 45 and 15 minutes, e.g. 10:00, 10:45, 11:00.
        JobDetail jobVerificarContingencia = JobBuilder.newJob(JobVerificarContingencia.class)
                .withIdentity(JobKey.jobKey("JobVerificarContingencia", group1))
                .build();
        
        if(params.isNFCompraBuscarNotas()) {
	        this.scheduler.scheduleJob(jobBuscaNotasEntrada, triggerDefault);
        }
        
        String localhost = ErpApplication.EProp.prop().getString("host.name", "localhost").toLowerCase();
        if(localhost.equalsIgnoreCase("localhost") || localhost.equals("127.0.0.1")){
			
	        this.scheduler.scheduleJob(jobBackupAutomatico, triggerBackupAutomatico);
	        this.scheduler.scheduleJob(jobVerificarContingencia, triggerVerificarContingencia);
        }
        
        this.scheduler.scheduleJob(jobBackupAtivacaoSistema, triggerAtivacaoSistema);
        
    }

    /**
     * SistemaService runs on the caller's thread before the scheduler starts; an exception from it
     * propagates and leaves the scheduler unstarted.
     */
    public void startTasks() throws SchedulerException {
        // inicia tarefa no boot do sistema
        SistemaService sistemaService = new SistemaService();
        sistemaService.execute();
        if (!scheduler.isStarted()) {
            scheduler.start();
        }
    }

    /**
     * pauseAll only pauses triggers and the scheduler stays started, so resumeTasks can continue
     * them.
     */
    public void stopTasks() throws SchedulerException {
        if (!scheduler.isShutdown()) {
            scheduler.pauseAll();
        }
    }

    public void resumeTasks() throws SchedulerException {
        if (scheduler != null) {
            scheduler.resumeAll();
        }
    }

    /**
     * shutdown() without an argument does not wait for running jobs, and a shut-down scheduler
     * cannot be started again, so a later startTasks would throw.
     */
    public void shutdownTasks() throws SchedulerException {
        if (!scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }
}
