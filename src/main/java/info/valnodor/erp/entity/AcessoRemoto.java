package info.valnodor.erp.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * One computer allowed to reach the system remotely (table acesso_remoto, read and written by
 * AcessoRemotoController through JDBC). chaveAcesso holds the computer's MAC address.
 */
@Getter
@Setter
public class AcessoRemoto {
	private String nome;
	private String chaveAcesso;
	private boolean ativo;
	private boolean conectado;
}
