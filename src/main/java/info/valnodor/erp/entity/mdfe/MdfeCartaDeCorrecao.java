/*
 * Stores one row of table mdfe_carta_de_correcao: the event description, the correction data
 * (group, field, value, item number, usage text), whether XML was generated and where, and the
 * returned status, reason and protocol. Lombok supplies the accessors. The equals and hashCode
 * written here take the place of the ones Lombok would generate. Hibernate's second-level cache
 * holds instances with non-strict read-write concurrency.
 */
package info.valnodor.erp.entity.mdfe;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Data
@Entity
@Table(name = "mdfe_carta_de_correcao")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class MdfeCartaDeCorrecao implements Serializable {

    /**
     * The database assigns the key on insert, so id stays null until the row is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "desc_evento")
    private String descEvento;

    @Column(name = "inf_correcao")
    private String infCorrecao;

    @Column(name = "grupo_alterado")
    private String grupoAlterado;

    @Column(name = "campo_alterado")
    private String campoAlterado;

    @Column(name = "valor_alterado")
    private String valorAlterado;

    @Column(name = "nro_item_alterado")
    private String nroItemAlterado;

    @Column(name = "x_cond_uso")
    private String xCondUso;

    /**
     * This is a primitive boolean, so a new instance starts as false rather than null.
     */
    @Column(name = "gerado_xml")
    private boolean geradoXml;

    @Column(name = "localizacao_xml")
    private String localizacaoXml;

    @Column(name = "c_status")
    private String cStatus;

    @Column(name = "x_motivo")
    private String xMotivo;

    @Column(name = "protocolo")
    private String protocolo;

    /**
     * Both timestamps get the time at which the Java object is built; loading a row replaces them
     * with the stored values.
     */
    @Column(name = "data_cadastro")
    private LocalDateTime dataCadastro = LocalDateTime.now();

    @Column(name = "data_alteracao")
    private LocalDateTime dataAlteracao = LocalDateTime.now();


    /**
     * Two instances match only when both carry the same non-null id, so an unsaved instance with a
     * null id equals nothing but itself.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MdfeCartaDeCorrecao that)) return false;

        return id != null && id.equals(that.id);
    }

    /**
     * The hash is constant for the class, so it does not change when the IDENTITY key is assigned,
     * and an instance added to a HashSet before persisting is still found afterwards.
     */
    @Override
    public int hashCode() {
        return MdfeCartaDeCorrecao.class.hashCode();
    }

}
