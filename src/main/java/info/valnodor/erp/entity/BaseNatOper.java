package info.valnodor.erp.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * Reference row of the CFOP table (table base_natoper), read by BaseNatOperController. The ind*
 * flags tell in which documents (NF-e, NFC-e, CT-e, CT-e OS) and kinds of operation (communication,
 * transport, return, fuel...) the CFOP may be used.
 */
@Getter
@Setter
public class BaseNatOper {

	private Long id;
	private String cfop;
	private String categoria;
	private String descricao;
	private String aplicacao;
	private boolean indNfe;
	private boolean indComunica;
	private boolean indTransp;
	private boolean indDevol;
	private boolean indRetor;
	private boolean indAnula;
	private boolean indRemes;
	private boolean indComb;
	private boolean indNfce;
	private boolean indCte;
	private boolean indCteOS;
}
