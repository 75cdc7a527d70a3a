/*
 * Maps one row of the mdfe table through JPA. It combines embedded value groups (ide, emitente,
 * rodo, total, info, recibo and the two event objects) with child lists stored in their own tables
 * and keyed by mdfe_id. The getters for every embedded object and child list create an empty
 * instance on first access and keep it, so callers can fill them without null checks. Status is
 * held twice, as the estado enum and as five booleans, and resetarSituacao sets both together.
 * toListagemDTO reduces the entity to listing fields, and equality rests on id alone.
 */
package info.valnodor.erp.entity.mdfe;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.dto.mdfe.MdfeListagemDTO;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.formatter.LocalDateTimeFormatter;
import info.valnodor.erp.enums.MdfeEstadoEnum;
import info.valnodor.erp.enums.MdfeTipoCargaProdutoPredominanteEnum;
import info.valnodor.erp.enums.TipoPessoaEnum;
import info.valnodor.erp.view.formatter.LongFormatter;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Instances go into Hibernate's second-level cache with the nonstrict read-write strategy. That
 * strategy updates the cached copy after commit without locking, so a concurrent reader may
 * briefly see the previous state.
 */
@Entity
@Table(name = "mdfe")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class Mdfe implements Serializable {

    /**
     * Filled by the database on insert (IDENTITY), so a new Mdfe has a null id until it is
     * persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Resolvable(formatter = LongFormatter.class)
    private Long id;

    /**
     * ManyToOne is loaded eagerly by JPA default, so reading an Mdfe also fetches its Empresa.
     */
    @ManyToOne
    @JoinColumn(name = "empresa_id", columnDefinition = "INT")
    private Empresa empresa;

    /**
     * Held as a Long, but the column is declared INT, so values must fit the database INT range.
     */
    @Column(name = "codigo_cli_forn", columnDefinition = "INT")
    private Long codigoCliForn;

    /**
     * Stored as the enum constant name (up to 60 characters), so renaming a TipoPessoaEnum
     * constant leaves rows already saved with the old name unreadable as that constant.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "tipo_cli_forn", length = 60)
    private TipoPessoaEnum tipoCliForn;

    @Embedded
    private MdfeIde ide;

    /**
     * Child rows are owned here through mdfe_id, which cannot be null. Cascade ALL saves and
     * deletes them with the Mdfe, orphanRemoval deletes a row once its entry leaves the list, and
     * LAZY defers loading until the list is first read, which needs an open session.
     * cidadesDescarregamento, percurso, seguradoras, docs, pedagios, lacres and reboques use the
     * same mapping.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "mdfe_id", nullable = false)
    private List<MdfeCidadeCarregamento> cidadesCarregamento;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "mdfe_id", nullable = false)
    private List<MdfeCidadeDescarregamento> cidadesDescarregamento;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "mdfe_id", nullable = false)
    private List<MdfeUfPercuso> percurso;

    @Embedded
    private MdfeEmitente emitente;

    @Embedded
    private MdfeRodo rodo;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "mdfe_id", nullable = false)
    private List<MdfeSeg> seguradoras;

    @Embedded
    private MdfeTotal total;

    @Embedded
    private MdfeInfoAdFisco info;

    @Embedded
    private MdfeRecibo recibo;

    /**
     * Both event groups are embedded, so their columns sit in the mdfe row and exist on every
     * Mdfe, filled or not.
     */
    @Embedded
    private MdfeEventoCancelamento eventoCancelamento;

    @Embedded
    private MdfeEventoEncerramento eventoEncerramento;

    @Column(name = "descricao")
    private String descricao;

    /**
     * New instances start as EDICAO. The value is stored by constant name, so renaming a
     * MdfeEstadoEnum constant affects rows already saved.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "estado")
    private MdfeEstadoEnum estado = MdfeEstadoEnum.EDICAO;

    @Column(name = "chave")
    private String chave;

    /**
     * This class never sets dataCadastro or dataAlteracao itself; callers fill both.
     */
    @Resolvable(formatter = LocalDateTimeFormatter.class)
    @Column(name = "data_cadastro")
    private LocalDateTime dataCadastro;

    @Resolvable(formatter = LocalDateTimeFormatter.class)
    @Column(name = "data_alteracao")
    private LocalDateTime dataAlteracao;

    /**
     * Unlike the lists above and below, orphanRemoval is not set here. Cascade ALL still persists,
     * updates and deletes these rows together with the Mdfe.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "mdfe_id", nullable = false)
    private List<MdfeCartaDeCorrecao> cartas;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "mdfe_id", nullable = false)
    private List<MdfeDoc> docs;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "mdfe_id", nullable = false)
    private List<MdfeValePedagio> pedagios;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "mdfe_id", nullable = false)
    private List<MdfeLacre> lacres;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "mdfe_id", nullable = false)
    private List<MdfeReboque> reboques;

    /**
     * A plain flag; nothing in this class ties it to the produtoPredominante fields below, which
     * keep their values whether it is true or false.
     */
    @Column(name = "produto_predominante_informar")
    private boolean produtoPredominanteInformar;

    @Column(name = "produto_predominante_tp_carga")
    private MdfeTipoCargaProdutoPredominanteEnum produtoPredominanteTpCarga;

    @Column(name = "produto_predominante_xprod")
    private String produtoPredominantexProd;

    @Column(name = "produto_predominante_cean")
    private String produtoPredominanteCean;

    @Column(name = "produto_predominante_ncm")
    private String produtoPredominanteNcm;

    @Column(name = "produto_predominante_cep_carregamento")
    private String produtoPredominanteCepCarregamento;

    @Column(name = "produto_predominante_cep_descarregamento")
    private String produtoPredominanteCepDescarregamento;

    @Column(name = "informacoes_fiscais")
    private String informacoesFiscais;

    @Column(name = "informacoes_contribuinte")
    private String informacoesContribuinte;

    /**
     * These five flags mirror estado. resetarSituacao leaves exactly one of them true for each of
     * the five states it handles, but the plain setters below change each flag on its own.
     */
    @Column(name = "autorizado")
    private boolean autorizado;

    @Column(name = "cancelado")
    private boolean cancelado;

    /**
     * Boolean.TRUE is unboxed into the primitive, so a new instance has estado EDICAO and pendente
     * true at the same time.
     */
    @Column(name = "pendente")
    private boolean pendente = Boolean.TRUE;

    @Column(name = "encerrado")
    private boolean encerrado;

    @Column(name = "finalizado")
    private boolean finalizado;

    /**
     * The three XML fields use TEXT columns, so their content is not bound by a declared column
     * length.
     */
    @Column(name = "xml_pendente", columnDefinition = "TEXT")
    private String xmlPendente;

    @Column(name = "xml_autorizado", columnDefinition = "TEXT")
    private String xmlAutorizado;

    @Column(name = "xml_cancelamento", columnDefinition = "TEXT")
    private String xmlCancelamento;

    /**
     * Creates and stores an empty ArrayList on first call, so the returned list is the one the
     * entity keeps, and adding to it and saving the Mdfe inserts a child row through the cascade.
     * Every other list and embedded getter below works the same way.
     */
    public List<MdfeCidadeCarregamento> getCidadesCarregamento() {
        if (cidadesCarregamento == null) {
            cidadesCarregamento = new ArrayList<>();
        }
        return cidadesCarregamento;
    }

    /**
     * An existing ide is returned unchanged. A null one, as Hibernate yields when all embedded
     * columns load as null, is replaced by an empty MdfeIde that then stays part of the entity.
     */
    public MdfeIde getIde() {
        if (ide == null) {
            ide = new MdfeIde();
        }
        return ide;
    }

    public List<MdfeCidadeDescarregamento> getCidadesDescarregamento() {
        if (cidadesDescarregamento == null) {
            cidadesDescarregamento = new ArrayList<>();
        }
        return cidadesDescarregamento;
    }

    public List<MdfeUfPercuso> getPercurso() {
        if (percurso == null) {
            percurso = new ArrayList<>();
        }
        return percurso;
    }

    public MdfeEmitente getEmitente() {
        if (emitente == null) {
            emitente = new MdfeEmitente();
        }
        return emitente;
    }

    public MdfeRodo getRodo() {
        if (rodo == null) {
            rodo = new MdfeRodo();
        }
        return rodo;
    }

    public List<MdfeSeg> getSeguradoras() {
        if (seguradoras == null) {
            seguradoras = new ArrayList<>();
        }
        return seguradoras;
    }

    public MdfeTotal getTotal() {
        if (total == null) {
            total = new MdfeTotal();
        }
        return total;
    }

    public MdfeInfoAdFisco getInfo() {
        if (info == null) {
            info = new MdfeInfoAdFisco();
        }
        return info;
    }

    public MdfeRecibo getRecibo() {
        if (recibo == null) {
            recibo = new MdfeRecibo();
        }
        return recibo;
    }

    public MdfeEventoCancelamento getEventoCancelamento() {
        if (eventoCancelamento == null) {
            eventoCancelamento = new MdfeEventoCancelamento();
        }
        return eventoCancelamento;
    }

    public MdfeEventoEncerramento getEventoEncerramento() {
        if (eventoEncerramento == null) {
            eventoEncerramento = new MdfeEventoEncerramento();
        }
        return eventoEncerramento;
    }

    public List<MdfeCartaDeCorrecao> getCartas() {
        if (cartas == null) {
            cartas = new ArrayList<>();
        }
        return cartas;
    }

    public List<MdfeDoc> getDocs() {
        if (docs == null) {
            docs = new ArrayList<>();
        }
        return docs;
    }

    public List<MdfeValePedagio> getPedagios() {
        if (pedagios == null) {
            pedagios = new ArrayList<>();
        }
        return pedagios;
    }

    public List<MdfeLacre> getLacres() {
        if (lacres == null) {
            lacres = new ArrayList<>();
        }
        return lacres;
    }

    public List<MdfeReboque> getReboques() {
        if (reboques == null) {
            reboques = new ArrayList<>();
        }
        return reboques;
    }

    /**
     * Sets estado first, then sets the flag that matches the state to true and the other four to
     * false. For example, resetarSituacao(CANCELADO) gives cancelado true and autorizado,
     * pendente, encerrado and finalizado false. A null argument throws NullPointerException at the
     * switch, after estado has already been set to null.
     */
    public void resetarSituacao(MdfeEstadoEnum estado) {
        this.estado = estado;
        switch (estado) {
            case AUTORIZADO:
                autorizado = Boolean.TRUE;
                cancelado = Boolean.FALSE;
                pendente = Boolean.FALSE;
                encerrado = Boolean.FALSE;
                finalizado = Boolean.FALSE;
                break;
            case CANCELADO:
                autorizado = Boolean.FALSE;
                cancelado = Boolean.TRUE;
                pendente = Boolean.FALSE;
                encerrado = Boolean.FALSE;
                finalizado = Boolean.FALSE;
                break;
            case PENDENTE:
                autorizado = Boolean.FALSE;
                cancelado = Boolean.FALSE;
                pendente = Boolean.TRUE;
                encerrado = Boolean.FALSE;
                finalizado = Boolean.FALSE;
                break;
            case ENCERRADO:
                autorizado = Boolean.FALSE;
                cancelado = Boolean.FALSE;
                pendente = Boolean.FALSE;
                encerrado = Boolean.TRUE;
                finalizado = Boolean.FALSE;
                break;
            case FINALIZADO:
                autorizado = Boolean.FALSE;
                cancelado = Boolean.FALSE;
                pendente = Boolean.FALSE;
                encerrado = Boolean.FALSE;
                finalizado = Boolean.TRUE;
                break;
            // Reached by any state without a branch, EDICAO included; estado changes but the five
            // flags keep their previous values.
            default:
                break;
        }
    }

    /**
     * ide, total and rodo go through their lazy getters and are created if missing. A null driver name becomes an
     * empty string. No lazy child collection is touched.
     */
    public MdfeListagemDTO toListagemDTO() {
        // The driver name is also trimmed, so "  abc " becomes "abc" and a name made only of
        // spaces becomes empty.
        return MdfeListagemDTO.builder()
                .id(id)
                .chave(chave)
                .estado(estado)
                .numero(getIde().getNumero())
                .serie(getIde().getSerie())
                .dataEmissao(getIde().getDataEmissao())
                .dataInicioViagem(getIde().getDataInicioViagem())
                .qCarga(getTotal().getQCarga())
                .qCte(getTotal().getQCte())
                .qNfe(getTotal().getQNfe())
                .vCarga(getTotal().getVCarga())
                .cUnid(getTotal().getCUnid())
                .motoristaNome(StringUtils.trimToEmpty(getRodo().getVeicTracao().getCond().getNome()))
                .build();
    }

    /**
     * Two instances are equal only when their ids are equal; all other fields are ignored, and
     * instanceof lets subclasses of Mdfe match. Both equals and hashCode read id directly, so they
     * need a non-null id, which IDENTITY generation supplies only after the insert.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Mdfe)) {
            return false;
        }
        final Mdfe mdfe = (Mdfe) o;
        return id.equals(mdfe.id);
    }

    /**
     * Hashes id alone to agree with equals, so the hash stays stable only while id does not change
     * after the object enters a hash-based collection.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Normally left to the database through IDENTITY; changing id also changes what equals and
     * hashCode report.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setEmpresa(final Empresa empresa) {
        this.empresa = empresa;
    }

    public void setCodigoCliForn(final Long codigoCliForn) {
        this.codigoCliForn = codigoCliForn;
    }

    public void setTipoCliForn(final TipoPessoaEnum tipoCliForn) {
        this.tipoCliForn = tipoCliForn;
    }

    public void setIde(final MdfeIde ide) {
        this.ide = ide;
    }

    /**
     * Replaces the list object itself. With orphanRemoval, Hibernate rejects swapping the
     * collection instance of a loaded entity, so on a managed Mdfe changes go through the list
     * returned by getCidadesCarregamento. The same holds for the other orphan-removal list
     * setters.
     */
    public void setCidadesCarregamento(final List<MdfeCidadeCarregamento> cidadesCarregamento) {
        this.cidadesCarregamento = cidadesCarregamento;
    }

    public void setCidadesDescarregamento(final List<MdfeCidadeDescarregamento> cidadesDescarregamento) {
        this.cidadesDescarregamento = cidadesDescarregamento;
    }

    public void setPercurso(final List<MdfeUfPercuso> percurso) {
        this.percurso = percurso;
    }

    public void setEmitente(final MdfeEmitente emitente) {
        this.emitente = emitente;
    }

    public void setRodo(final MdfeRodo rodo) {
        this.rodo = rodo;
    }

    public void setSeguradoras(final List<MdfeSeg> seguradoras) {
        this.seguradoras = seguradoras;
    }

    public void setTotal(final MdfeTotal total) {
        this.total = total;
    }

    public void setInfo(final MdfeInfoAdFisco info) {
        this.info = info;
    }

    public void setRecibo(final MdfeRecibo recibo) {
        this.recibo = recibo;
    }

    public void setEventoCancelamento(final MdfeEventoCancelamento eventoCancelamento) {
        this.eventoCancelamento = eventoCancelamento;
    }

    public void setEventoEncerramento(final MdfeEventoEncerramento eventoEncerramento) {
        this.eventoEncerramento = eventoEncerramento;
    }

    public void setDescricao(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * Changes estado alone and leaves the five flags untouched; resetarSituacao changes both.
     */
    public void setEstado(final MdfeEstadoEnum estado) {
        this.estado = estado;
    }

    public void setChave(final String chave) {
        this.chave = chave;
    }

    public void setDataCadastro(final LocalDateTime dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public void setDataAlteracao(final LocalDateTime dataAlteracao) {
        this.dataAlteracao = dataAlteracao;
    }

    public void setCartas(final List<MdfeCartaDeCorrecao> cartas) {
        this.cartas = cartas;
    }

    public void setDocs(final List<MdfeDoc> docs) {
        this.docs = docs;
    }

    public void setPedagios(final List<MdfeValePedagio> pedagios) {
        this.pedagios = pedagios;
    }

    public void setLacres(final List<MdfeLacre> lacres) {
        this.lacres = lacres;
    }

    public void setReboques(final List<MdfeReboque> reboques) {
        this.reboques = reboques;
    }

    public void setProdutoPredominanteInformar(final boolean produtoPredominanteInformar) {
        this.produtoPredominanteInformar = produtoPredominanteInformar;
    }

    public void setProdutoPredominanteTpCarga(final MdfeTipoCargaProdutoPredominanteEnum produtoPredominanteTpCarga) {
        this.produtoPredominanteTpCarga = produtoPredominanteTpCarga;
    }

    public void setProdutoPredominantexProd(final String produtoPredominantexProd) {
        this.produtoPredominantexProd = produtoPredominantexProd;
    }

    public void setProdutoPredominanteCean(final String produtoPredominanteCean) {
        this.produtoPredominanteCean = produtoPredominanteCean;
    }

    public void setProdutoPredominanteNcm(final String produtoPredominanteNcm) {
        this.produtoPredominanteNcm = produtoPredominanteNcm;
    }

    public void setProdutoPredominanteCepCarregamento(final String produtoPredominanteCepCarregamento) {
        this.produtoPredominanteCepCarregamento = produtoPredominanteCepCarregamento;
    }

    public void setProdutoPredominanteCepDescarregamento(final String produtoPredominanteCepDescarregamento) {
        this.produtoPredominanteCepDescarregamento = produtoPredominanteCepDescarregamento;
    }

    public void setInformacoesFiscais(final String informacoesFiscais) {
        this.informacoesFiscais = informacoesFiscais;
    }

    public void setInformacoesContribuinte(final String informacoesContribuinte) {
        this.informacoesContribuinte = informacoesContribuinte;
    }

    /**
     * Changes this flag alone, without touching estado or the other four flags.
     */
    public void setAutorizado(final boolean autorizado) {
        this.autorizado = autorizado;
    }

    public void setCancelado(final boolean cancelado) {
        this.cancelado = cancelado;
    }

    public void setPendente(final boolean pendente) {
        this.pendente = pendente;
    }

    public void setEncerrado(final boolean encerrado) {
        this.encerrado = encerrado;
    }

    public void setFinalizado(final boolean finalizado) {
        this.finalizado = finalizado;
    }

    public void setXmlPendente(final String xmlPendente) {
        this.xmlPendente = xmlPendente;
    }

    public void setXmlAutorizado(final String xmlAutorizado) {
        this.xmlAutorizado = xmlAutorizado;
    }

    public void setXmlCancelamento(final String xmlCancelamento) {
        this.xmlCancelamento = xmlCancelamento;
    }

    /**
     * Null until the entity has been inserted.
     */
    public Long getId() {
        return id;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public Long getCodigoCliForn() {
        return codigoCliForn;
    }

    public TipoPessoaEnum getTipoCliForn() {
        return tipoCliForn;
    }

    public String getDescricao() {
        return descricao;
    }

    public MdfeEstadoEnum getEstado() {
        return estado;
    }

    public String getChave() {
        return chave;
    }

    public LocalDateTime getDataCadastro() {
        return dataCadastro;
    }

    public LocalDateTime getDataAlteracao() {
        return dataAlteracao;
    }

    /**
     * Reports the flag only; the produtoPredominante getters below return their stored values
     * regardless of it.
     */
    public boolean isProdutoPredominanteInformar() {
        return produtoPredominanteInformar;
    }

    public MdfeTipoCargaProdutoPredominanteEnum getProdutoPredominanteTpCarga() {
        return produtoPredominanteTpCarga;
    }

    public String getProdutoPredominantexProd() {
        return produtoPredominantexProd;
    }

    public String getProdutoPredominanteCean() {
        return produtoPredominanteCean;
    }

    public String getProdutoPredominanteNcm() {
        return produtoPredominanteNcm;
    }

    public String getProdutoPredominanteCepCarregamento() {
        return produtoPredominanteCepCarregamento;
    }

    public String getProdutoPredominanteCepDescarregamento() {
        return produtoPredominanteCepDescarregamento;
    }

    public String getInformacoesFiscais() {
        return informacoesFiscais;
    }

    public String getInformacoesContribuinte() {
        return informacoesContribuinte;
    }

    public boolean isAutorizado() {
        return autorizado;
    }

    public boolean isCancelado() {
        return cancelado;
    }

    public boolean isPendente() {
        return pendente;
    }

    public boolean isEncerrado() {
        return encerrado;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    /**
     * The three XML fields are independent of the state; resetarSituacao neither clears nor fills
     * any of them.
     */
    public String getXmlPendente() {
        return xmlPendente;
    }

    public String getXmlAutorizado() {
        return xmlAutorizado;
    }

    public String getXmlCancelamento() {
        return xmlCancelamento;
    }

}
