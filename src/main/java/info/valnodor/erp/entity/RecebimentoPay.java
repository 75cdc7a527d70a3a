/*
 * Stores one payment receipt row in the recebimento_pay table and turns it into other shapes. The
 * entity is mapped with JPA, kept in Hibernate's second-level cache with a nonstrict read-write
 * strategy, and its id is generated by the database on insert. toListagem hands the whole entity
 * to MapperUtil for a listing DTO, while toPagamento copies a caller's Pagamento and overlays this
 * row's card data and printed receipt texts. Equality depends only on the id, with a constant
 * hash.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.dto.recebimentopay.RecebimentoListagemDTO;
import info.valnodor.erp.enums.StatusRecebimentoPayEnum;
import info.valnodor.erp.enums.TipoPagamentoEnum;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.util.MapperUtil;
import info.valnodor.erp.util.enums.BandeiraCartao;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.formatter.LongFormatter;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.modelmapper.ModelMapper;

@Entity
@Table(name = "recebimento_pay")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class RecebimentoPay implements Serializable {

    /**
     * IDENTITY generation leaves the id null until the entity is persisted, which is why equals
     * treats unsaved instances specially.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Resolvable(formatter = LongFormatter.class)
    private Long id;

    /**
     * The column holds at most 14 characters; the setter neither trims nor checks length, so a
     * longer value only fails at the database.
     */
    @Column(name = "empresa_cpfcnpj", length = 14)
    private String empresaCpfCnpj;

    /**
     * EnumType.STRING stores the constant name, so renaming a constant of this or the other
     * string-mapped enums leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", length = 20)
    private StatusRecebimentoPayEnum status;

    @Enumerated(EnumType.STRING)
    @Column(name = "tipo_doc", length = 20)
    private DocUtil.TipoDoc tipoDoc;

    private int numero;

    @Column(length = 20)
    private String serie;

    @Column(name = "cliente_id")
    private Long clienteId;

    @Column(name = "cliente_nome")
    private String clienteNome;

    @Column(name = "cliente_cpfcnpj")
    private String clienteCpfCnpj;

    @Column(name = "forma_pagamento_id")
    private Long formaPagamentoId;

    @Column(name = "forma_pagamento_descricao")
    private String formaPagamentoDescricao;

    @Enumerated(EnumType.STRING)
    @Column(name = "tipo_pagamento")
    private TipoPagamentoEnum tipoPagamento;

    @Enumerated(EnumType.STRING)
    @Column(name = "tipo_pagamento_valnodor_pay")
    private TipoPagamentoValnodorPayEnum tipoPagamentoValnodorPay;

    /**
     * Primitive like numero, so an unset count reads as 0.
     */
    @Column(name = "parcelas")
    private int parcelas;

    /**
     * tBand, cAut and nsuHost are the card data that toPagamento copies; tBand is also resolved to
     * a BandeiraCartao there.
     */
    @Column(name = "t_band")
    private String tBand;

    @Column(name = "c_aut")
    private String cAut;

    @Column(name = "nsu_host")
    private String nsuHost;

    /**
     * Only valor, not totalVenda, is copied into the Pagamento by toPagamento.
     */
    @Column(name = "total_venda")
    private BigDecimal totalVenda;

    @Column(name = "valor")
    private BigDecimal valor;

    /**
     * TEXT columns hold the full printed receipts; when blank, toPagamento generates a short
     * replacement.
     */
    @Column(name = "comprovante", columnDefinition = "TEXT")
    private String comprovante;

    @Column(name = "comprovante_cliente", columnDefinition = "TEXT")
    private String comprovanteCliente;

    /**
     * Conversion is entirely MapperUtil's, so which fields reach the DTO depends on its matching
     * rules and the DTO's properties.
     */
    public RecebimentoListagemDTO toListagem() {
        return MapperUtil.converte(this, RecebimentoListagemDTO.class);
    }

    public Pagamento toPagamento(Pagamento pagamento) {
        // Builds a new object instead of changing the argument, so the caller's Pagamento keeps
        // its own values.
        Pagamento retorno = new Pagamento();
        ModelMapper mapper = MapperUtil.getMapper();
        // Mapping runs first so the assignments below overwrite whatever the source carried in
        // those fields rather than being overwritten by it.
        mapper.map(pagamento, retorno);

        // Dados do TEF
        retorno.setBandeira(BandeiraCartao.from(this.tBand));
        // Stores the code of the resolved BandeiraCartao rather than the raw tBand text; the
        // bandeira must be set first because this line reads it back.
        retorno.setTBand(retorno.getBandeira().getCodigo());
        retorno.setCAut(this.cAut);
        retorno.setNsuHost(this.nsuHost);
        // The same host NSU fills both nsuHost and nsuSitef.
        retorno.setNsuSitef(this.nsuHost);
        retorno.setValor(this.valor);

        // The description comes from retorno.getTpPag(), which was copied from the argument, not
        // from this entity's tipoPagamento. With cAut "123" and nsuHost "456" the text is that
        // description, then "Autorização: 123", "NSU Host: 456" and "Bandeira: " plus the brand
        // description, each ended by the platform line separator that %n produces.
        String comprovanteInterno = String.format(
                "%s%nAutorização: %s%nNSU Host: %s%nBandeira: %s%n",
                TipoPagamentoEnum.getByCodigo(retorno.getTpPag()).getDescricao(),
                cAut,
                nsuHost,
                retorno.getBandeira().getDescricao()
        );

        // StringUtils.isBlank treats null, empty and whitespace-only text alike, so any of them
        // selects the generated store copy headed "Via Loja".
        if (StringUtils.isBlank(this.comprovante)) {
            retorno.setPrimeiraVia(String.format("Via Loja%n%s", comprovanteInterno));
        } else {
            retorno.setPrimeiraVia(comprovante);
        }

        // Same rule for the customer copy headed "Via Cliente"; each copy is chosen on its own, so
        // one can be stored text while the other is generated.
        if (StringUtils.isBlank(this.comprovanteCliente)) {
            retorno.setSegundaVia(String.format("Via Cliente%n%s", comprovanteInterno));
        } else {
            retorno.setSegundaVia(comprovanteCliente);
        }

        return retorno;
    }

    /**
     * Equality rests only on the database id. An instance whose id is still null equals only
     * itself. Declared final so subclasses cannot redefine it.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof RecebimentoPay)) {
            return false;
        }

        RecebimentoPay recebimentoPay = (RecebimentoPay) o;

        return this.id != null && this.id.equals(recebimentoPay.id);
    }

    /**
     * Consistent with equals. The hash does not depend on the id, so it stays the same when the id
     * is assigned on insert and unsaved instances may go into hash-based collections.
     */
    @Override
    public int hashCode() {
        // Every instance returns the same number, so in a large HashSet or HashMap all entries
        // share one bucket and lookups fall back to equals.
        return RecebimentoPay.class.hashCode();
    }

    public Long getId() {
        return this.id;
    }

    public String getEmpresaCpfCnpj() {
        return this.empresaCpfCnpj;
    }

    public StatusRecebimentoPayEnum getStatus() {
        return this.status;
    }

    public DocUtil.TipoDoc getTipoDoc() {
        return this.tipoDoc;
    }

    public int getNumero() {
        return this.numero;
    }

    public String getSerie() {
        return this.serie;
    }

    public Long getClienteId() {
        return this.clienteId;
    }

    public String getClienteNome() {
        return this.clienteNome;
    }

    public String getClienteCpfCnpj() {
        return this.clienteCpfCnpj;
    }

    public Long getFormaPagamentoId() {
        return this.formaPagamentoId;
    }

    public String getFormaPagamentoDescricao() {
        return this.formaPagamentoDescricao;
    }

    public TipoPagamentoEnum getTipoPagamento() {
        return this.tipoPagamento;
    }

    public TipoPagamentoValnodorPayEnum getTipoPagamentoValnodorPay() {
        return this.tipoPagamentoValnodorPay;
    }

    public int getParcelas() {
        return this.parcelas;
    }

    public String getTBand() {
        return this.tBand;
    }

    public String getCAut() {
        return this.cAut;
    }

    public String getNsuHost() {
        return this.nsuHost;
    }

    public BigDecimal getTotalVenda() {
        return this.totalVenda;
    }

    public BigDecimal getValor() {
        return this.valor;
    }

    public String getComprovante() {
        return this.comprovante;
    }

    public String getComprovanteCliente() {
        return this.comprovanteCliente;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setEmpresaCpfCnpj(final String empresaCpfCnpj) {
        this.empresaCpfCnpj = empresaCpfCnpj;
    }

    public void setStatus(final StatusRecebimentoPayEnum status) {
        this.status = status;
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

    public void setClienteId(final Long clienteId) {
        this.clienteId = clienteId;
    }

    public void setClienteNome(final String clienteNome) {
        this.clienteNome = clienteNome;
    }

    public void setClienteCpfCnpj(final String clienteCpfCnpj) {
        this.clienteCpfCnpj = clienteCpfCnpj;
    }

    public void setFormaPagamentoId(final Long formaPagamentoId) {
        this.formaPagamentoId = formaPagamentoId;
    }

    public void setFormaPagamentoDescricao(final String formaPagamentoDescricao) {
        this.formaPagamentoDescricao = formaPagamentoDescricao;
    }

    public void setTipoPagamento(final TipoPagamentoEnum tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public void setTipoPagamentoValnodorPay(final TipoPagamentoValnodorPayEnum tipoPagamentoValnodorPay) {
        this.tipoPagamentoValnodorPay = tipoPagamentoValnodorPay;
    }

    public void setParcelas(final int parcelas) {
        this.parcelas = parcelas;
    }

    public void setTBand(final String tBand) {
        this.tBand = tBand;
    }

    public void setCAut(final String cAut) {
        this.cAut = cAut;
    }

    public void setNsuHost(final String nsuHost) {
        this.nsuHost = nsuHost;
    }

    public void setTotalVenda(final BigDecimal totalVenda) {
        this.totalVenda = totalVenda;
    }

    public void setValor(final BigDecimal valor) {
        this.valor = valor;
    }

    public void setComprovante(final String comprovante) {
        this.comprovante = comprovante;
    }

    public void setComprovanteCliente(final String comprovanteCliente) {
        this.comprovanteCliente = comprovanteCliente;
    }
}
