/*
 * Queries a taxpayer registration through the library's Nfe.consultaCadastro and maps the first
 * returned record into a new Pessoa. The city is resolved separately from the municipality code
 * through CidadeController. The result is null when no registration is found, after a notification
 * shows the status code and reason. It is also null when any exception occurs, after an error
 * dialog.
 */
package info.valnodor.erp.service;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;
import br.com.swconsultoria.nfe.dom.enuns.PessoaEnum;
import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.schema.consCad.TRetConsCad;

import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SefazConsultaService {
	private static final Logger log = LoggerFactory.getLogger(SefazConsultaService.class);

	private final CidadeController cidadeController = new CidadeController();

	public SefazConsultaService() {
	}

	public Pessoa consulta(final String cnpjCpf, String uf){
		Pessoa pessoa = null;
		TRetConsCad retorno = null;

		try{
			ConfiguracoesNfe config = ConfigController.iniciaConfiguracoes();
			// Non-digits are stripped, e.g. "12.345.678/0001-90" becomes "12345678000190". The
			// query always uses PessoaEnum.JURIDICA, and an invalid uf name throws
			// IllegalArgumentException, which ends in the dialog.
			retorno = Nfe.consultaCadastro(config, PessoaEnum.JURIDICA, cnpjCpf.replaceAll("\\D", ""), EstadosEnum.valueOf(uf));	
			if (!retorno.getInfCons().getCStat().equals(StatusEnum.CADASTRO_ENCONTRADO.getCodigo())) {
				Notificacao.monta(true)
				.setIcon("icons8_nothing_found_110px.png")
				.setMensagem("[" + retorno.getInfCons().getCStat() + "] Não foi possível encontrar cadastro")
				.setDescricao(retorno.getInfCons().getXMotivo()).get();
			}
			else {
				pessoa = new Pessoa();
				// Only the first returned registration record is read.
				pessoa.setIe(retorno.getInfCons().getInfCad().get(0).getIE());
				pessoa.setNome(retorno.getInfCons().getInfCad().get(0).getXNome().toUpperCase());
				// Trade name and complement are optional, so they are set only when present; the
				// other fields are copied unchecked.
				if(retorno.getInfCons().getInfCad().get(0).getXFant() != null) {
					pessoa.setFantasia(retorno.getInfCons().getInfCad().get(0).getXFant().toUpperCase());	
				}
				pessoa.setEndereco(retorno.getInfCons().getInfCad().get(0).getEnder().getXLgr());
				pessoa.setNumero(retorno.getInfCons().getInfCad().get(0).getEnder().getNro());
				if(retorno.getInfCons().getInfCad().get(0).getEnder().getXCpl() != null) {
					pessoa.setComplemento(retorno.getInfCons().getInfCad().get(0).getEnder().getXCpl());	
				}
				pessoa.setBairro(retorno.getInfCons().getInfCad().get(0).getEnder().getXBairro());

				pessoa.setCep(FormatterUtil.formatarCEP(retorno.getInfCons().getInfCad().get(0).getEnder().getCEP()));

				// The Optional from the lookup is handed to the entity as-is, including when it is
				// empty.
				Optional<Cidade> optCidade = cidadeController.find(retorno.getInfCons().getInfCad().get(0).getEnder().getCMun());
				pessoa.setCidade(optCidade);
			}
		} catch (Exception ex) {
			DialogException.open("Problemas ao consultar cadastro", ex).get();
		}
		return 	pessoa;
	}
}
