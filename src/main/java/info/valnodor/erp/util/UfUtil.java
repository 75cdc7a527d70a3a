package info.valnodor.erp.util;

/**
 * Enumeração das Unidades Federativas do Brasil, juntamente com seus códigos IBGE.
 * Este enum fornece acesso a todas as UFs brasileiras, seus nomes e códigos correspondentes.
 */
public enum UfUtil {

	/** Acre - código 12. */
	AC("Acre", "12"),
	/** Alagoas - código 27. */
	AL("Alagoas", "27"),
	/** Amazonas - código 13. */
	AM("Amazonas", "13"),
	/** Amapá - código 16. */
	AP("Amapá", "16"),
	/** Bahia - código 29. */
	BA("Bahia", "29"),
	/** Ceará - código 23. */
	CE("Ceará", "23"),
	/** Distrito Federal - código 53. */
	DF("Distrito Federal", "53"),
	/** Espírito Santo - código 32. */
	ES("Espírito Santo", "32"),
	/** Goiás - código 52. */
	GO("Goiás", "52"),
	/** Maranhão - código 21. */
	MA("Maranhão", "21"),
	/** Minas Gerais - código 31. */
	MG("Minas Gerais", "31"),
	/** Mato Grosso do Sul - código 50. */
	MS("Mato Grosso do Sul", "50"),
	/** Mato Grosso - código 51. */
	MT("Mato Grosso", "51"),
	/** Pará - código 15. */
	PA("Pará", "15"),
	/** Paraíba - código 25. */
	PB("Paraíba", "25"),
	/** Pernambuco - código 26. */
	PE("Pernambuco", "26"),
	/** Piauí - código 22. */
	PI("Piauí", "22"),
	/** Paraná - código 41. */
	PR("Paraná", "41"),
	/** Rio de Janeiro - código 33. */
	RJ("Rio de Janeiro", "33"),
	/** Rio Grande do Norte - código 24. */
	RN("Rio Grande do Norte", "24"),
	/** Rondônia - código 11. */
	RO("Rondônia", "11"),
	/** Roraima - código 14. */
	RR("Roraima", "14"),
	/** Rio Grande do Sul - código 43. */
	RS("Rio Grande do Sul", "43"),
	/** Santa Catarina - código 42. */
	SC("Santa Catarina", "42"),
	/** Sergipe - código 28. */
	SE("Sergipe", "28"),
	/** São Paulo - código 35. */
	SP("São Paulo", "35"),
	/** Tocantins - código 17. */
	TO("Tocantins", "17");

	/** Nome completo da Unidade Federativa. */
	private final String nome;
	
	/** Código IBGE da Unidade Federativa. */
	private final String ibge;

	/**
	 * Construtor da enumeração UfUtil.
	 *
	 * @param nome Nome completo da Unidade Federativa.
	 * @param ibge Código IBGE da Unidade Federativa.
	 */
	UfUtil(final String nome, final String ibge) {
		// The constants are declared in alphabetical order of the acronym, so values() and
		// ordinal() follow that order, not the order of the codes.
		this.nome = nome;
		// The code is kept as two-digit text, for example "35" for SP, so compare it as a String,
		// not as a number.
		this.ibge = ibge;
	}

	/**
	 * Obtém o nome completo da Unidade Federativa.
	 *
	 * @return Nome da Unidade Federativa.
	 */
	public String getNome() {
		return this.nome;
	}

	/**
	 * Obtém o código IBGE da Unidade Federativa.
	 *
	 * @return Código IBGE da Unidade Federativa.
	 */
	public String getIbge() {
		// No lookup by code exists, so finding a UF from its code means scanning values().
		return this.ibge;
	}
}
