/*
 * JPA entity for the parametros table, one named setting per company. idParametro holds the name,
 * up to 100 characters, and valor holds nullable TEXT. id comes from a database identity column,
 * so it stays null until insert.
 */
package info.valnodor.erp.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "parametros")
public class Parametro {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id", nullable = false)
    @Getter
    @Setter
    private Long id;

    @Column(name = "idEmpresa", nullable = false)
    @Getter
    @Setter
    private int idEmpresa;

    @Column(name = "idParametro", length = 100, nullable = false)
    @Getter
    @Setter
    private String idParametro;

    @Column(name = "valor", columnDefinition = "TEXT")
    @Getter
    @Setter
    private String valor;

}
