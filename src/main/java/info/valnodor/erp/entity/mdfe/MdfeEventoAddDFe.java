/*
 * JPA entity in table mdfe_doc_posterior that links a document key (chave) to an Mdfe. It also
 * keeps the XML sent and the XML returned for that document as TEXT columns. The two-argument
 * constructor sets only the Mdfe and the key, so both XML fields start null. Equality and hash
 * code depend only on the database-generated id.
 */
package info.valnodor.erp.entity.mdfe;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.LocalDateTimeFormatter;
import info.valnodor.erp.view.formatter.LongFormatter;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "mdfe_doc_posterior")
@Getter
@Setter
@NoArgsConstructor
public class MdfeEventoAddDFe implements Serializable {


    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Resolvable(formatter = LongFormatter.class)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "mdfe_id")
    private Mdfe mdfe;

    @Column(name = "chave")
    private String chave;

    @Column(name = "xml", columnDefinition = "TEXT")
    private String xml;

    @Column(name = "xml_retorno", columnDefinition = "TEXT")
    private String xmlRetorno;

    @Resolvable(formatter = LocalDateTimeFormatter.class)
    @Column(name = "data_cadastro")
    private LocalDateTime dataCadastro = LocalDateTime.now();

    public MdfeEventoAddDFe(Mdfe mdfe, String chave) {
        this.mdfe = mdfe;
        this.chave = chave;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The check uses instanceof rather than a class comparison, so a subclass instance with
        // the same id counts as equal.
        if (!(o instanceof MdfeEventoAddDFe)) {
            return false;
        }

        final MdfeEventoAddDFe that = (MdfeEventoAddDFe) o;
        // The id is assigned only on insert, so comparing an unsaved instance dereferences a null
        // id and throws NullPointerException. hashCode below has the same precondition.
        return this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
