/*
 * Quartz job that submits NFC-e documents still in contingency status, issued within the last two
 * hours, for contingency approval. It builds a query filter from the current time, loads the
 * matching documents, reloads each in summary form and passes it to NfeService. A failure on one
 * document is logged and the loop moves on. When approval returns false and the NFC-e window is
 * visible, that window's status for the document is refreshed.
 */
package info.valnodor.erp.jobs;

import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.service.dfe.NfeService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.venda.nfce.FrmNFCe;

import java.time.LocalDateTime;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobVerificarContingencia implements Job {
	private static final Logger log = LoggerFactory.getLogger("JobVerificarContingencia");
	private final DocController docController = new DocController();
	private final NfeService nfeService = new NfeService();
	
	@Override
	public void execute(JobExecutionContext jec) throws JobExecutionException {
		try {
			
			// Date and time are appended to the filter as text. Near midnight, at 01:00 for
			// example, the cut-off is 23:00 the day before, so every document dated today plus
			// yesterday's from 23:00 on qualifies.
			StringBuilder where = new StringBuilder();
			
			// At 14:30 the filter keeps documents issued from today at 12:30 on. Date and hour
			// are compared as separate columns.
			LocalDateTime dataEmissaoHora = LocalDateTime.now().minusHours(2);
			
			where.append(" AND (d.dataEmissao > '").append(dataEmissaoHora.toLocalDate()).append("' ");
			where.append(" OR (d.dataEmissao = '").append(dataEmissaoHora.toLocalDate()).append("' ");
			where.append(" AND d.horaEmissao >= '").append(DataUtil.asLocalTime(dataEmissaoHora.toLocalTime())).append("')) ");
			where.append(" AND d.situacao = ").append(DocUtil.Situacao.NFCE_CONTINGENCIA.getSituacao());
			
			List<Doc> docs = docController.getAll(DocUtil.TipoDoc.NFCE, where);
			
			if(!docs.isEmpty()) {
				log.info("verificação de contingência de NFC-e, encontrado {} documentos", docs.size());
				for(Doc doc : docs) {
					
					try {
					Doc docFind = docController.find(doc, DocUtil.TipoConsulta.RESUMIDO);
					boolean isErro = nfeService.aprovarContingencia(docFind, true,false);
					
					if(!isErro && FrmNFCe.getInstancia().isVisible()) {
						FrmNFCe.getInstancia().atualizarSituacao(docFind);
					}
					} catch (Exception ex) {
						log.error("erro ao aprovar contingência de NFC-e", ex);
					}
				}
			}
			
		} catch (Exception ex) {
			DialogException.open("Problemas ao realizar backup", ex).get();
			
		}
	}
}
