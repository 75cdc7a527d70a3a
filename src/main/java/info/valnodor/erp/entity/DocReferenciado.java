/*
 * Pairs an owning document (tipoDoc, numero, serie, idEmpresa) with the docRef fields of another
 * document it points to. Equality and hashing look only at the docRef fields, so a set of these
 * merges entries that name the same referenced document and stock flag, whichever owner they
 * carry. Four docRef fields have Resolvable column labels.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.util.enums.DocUtil;

import java.time.LocalDate;
import java.util.Objects;

public class DocReferenciado {

    private Long id;

    private Long idEmpresa;

    private DocUtil.TipoDoc tipoDoc;

    private int numero;

    private String serie;

    private DocUtil.TipoDoc docRefTipoDoc;

    /**
     * Labelled "Número"; docRefSerie, docRefData and docRefChave are labelled below, while
     * docRefTipoDoc and docRefMovimentouEstoque carry no label.
     */
    @Resolvable(colName = "Número")
    private int docRefNumero;

    @Resolvable(colName = "Série")
    private String docRefSerie;

    @Resolvable(colName = "Data")
    private LocalDate docRefData;

    @Resolvable(colName = "Chave de Acesso")
    private String docRefChave;

    private boolean docRefMovimentouEstoque;

    /**
     * Final, so subclasses cannot change equality; instanceof returns false for null and accepts
     * subclasses. Only the six docRef fields are compared, and id, idEmpresa, tipoDoc, numero and
     * serie are ignored, so two rows with different ids but the same reference are equal. The enum
     * is compared with ==, and the nullable fields use Objects.equals, so two nulls match.
     */
    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof DocReferenciado)) {
            return false;
        }
        final DocReferenciado that = (DocReferenciado) o;
        return docRefNumero == that.docRefNumero && docRefMovimentouEstoque == that.docRefMovimentouEstoque
                && docRefTipoDoc == that.docRefTipoDoc && Objects.equals(docRefSerie, that.docRefSerie)
                && Objects.equals(docRefData, that.docRefData) && Objects.equals(docRefChave, that.docRefChave);
    }

    /**
     * Combines the same six fields as equals, so equal objects always get equal hashes. Null
     * fields add 0; for a fresh object (all null, 0, false) the result stays 0 through five steps,
     * then becomes 31*0 + Boolean.hashCode(false) = 1237. The fields are mutable, so changing any
     * of the six after using the object as a HashSet element or HashMap key leaves the entry under
     * its old hash.
     */
    @Override
    public int hashCode() {
        int result = Objects.hashCode(docRefTipoDoc);
        result = 31 * result + docRefNumero;
        result = 31 * result + Objects.hashCode(docRefSerie);
        result = 31 * result + Objects.hashCode(docRefData);
        result = 31 * result + Objects.hashCode(docRefChave);
        result = 31 * result + Boolean.hashCode(docRefMovimentouEstoque);
        return result;
    }

    public Long getId() {
        return id;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public DocUtil.TipoDoc getTipoDoc() {
        return tipoDoc;
    }

    public int getNumero() {
        return numero;
    }

    public String getSerie() {
        return serie;
    }

    public DocUtil.TipoDoc getDocRefTipoDoc() {
        return docRefTipoDoc;
    }

    public int getDocRefNumero() {
        return docRefNumero;
    }

    public String getDocRefSerie() {
        return docRefSerie;
    }

    public LocalDate getDocRefData() {
        return docRefData;
    }

    public String getDocRefChave() {
        return docRefChave;
    }

    public boolean isDocRefMovimentouEstoque() {
        return docRefMovimentouEstoque;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setIdEmpresa(final Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public void setTipoDoc(final DocUtil.TipoDoc tipoDoc) {
        this.tipoDoc = tipoDoc;
    }

    public void setNumero(final int numero) {
        this.numero = numero;
    }

    public void setSerie(final String serie) {
        this.serie = serie;
    }

    public void setDocRefTipoDoc(final DocUtil.TipoDoc docRefTipoDoc) {
        this.docRefTipoDoc = docRefTipoDoc;
    }

    public void setDocRefNumero(final int docRefNumero) {
        this.docRefNumero = docRefNumero;
    }

    public void setDocRefSerie(final String docRefSerie) {
        this.docRefSerie = docRefSerie;
    }

    public void setDocRefData(final LocalDate docRefData) {
        this.docRefData = docRefData;
    }

    public void setDocRefChave(final String docRefChave) {
        this.docRefChave = docRefChave;
    }

    public void setDocRefMovimentouEstoque(final boolean docRefMovimentouEstoque) {
        this.docRefMovimentouEstoque = docRefMovimentouEstoque;
    }
}
