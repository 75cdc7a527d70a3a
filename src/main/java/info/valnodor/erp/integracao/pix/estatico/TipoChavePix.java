/*
 * Guesses a Pix key type from its text, ignoring characters other than letters, digits, @, . and
 * +. Checks run in order, so plain 11 digits are CPF, not phone, and null or unmatched text is
 * ALEATORIA.
 */
package info.valnodor.erp.integracao.pix.estatico;

public enum TipoChavePix {
	CPF, CNPJ, TELEFONE, EMAIL, ALEATORIA;

	public static TipoChavePix detectar(String chave) {
		if (chave == null)
			return ALEATORIA;
		String limpa = chave.replaceAll("[^a-zA-Z0-9@.+]", "");

		if (limpa.matches("^[0-9]{11}$"))
			return CPF;
		if (limpa.matches("^[0-9]{14}$"))
			return CNPJ;
		if (limpa.matches("^\\+?[0-9]{11,15}$"))
			return TELEFONE;
		if (limpa.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$"))
			return EMAIL;

		return ALEATORIA;
	}
}
