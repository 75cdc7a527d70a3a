/*
 * Holds one person or company record: its identity, contacts, address, credit values and dates,
 * with mutable fields set one by one through setters. The fields marked with Resolvable carry a
 * column header and, for some, a formatter class, so a table built from this object can show them.
 * Several getters replace a null field with a default and store it, so the first read changes the
 * object's state. The toListaPessoa and toPessoaExportaDTO methods copy the fields into report and
 * export objects, and the nested TipoPessoa enum maps integer codes to person kinds.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.dto.pessoa.PessoaExportaDTO;
import info.valnodor.erp.dto.relatorio.ListaPessoa;
import info.valnodor.erp.entity.formatter.CodigoIdFormatter;
import info.valnodor.erp.entity.formatter.MoedaDF2Formatter;
import info.valnodor.erp.entity.formatter.PessoaSituacaoFormatter;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.enums.PessoaUtil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class Pessoa {

    /**
     * Each Resolvable annotation supplies the column header text, and where a formatter is given,
     * the class that renders the value; the id column uses CodigoIdFormatter and the three credit
     * columns use MoedaDF2Formatter.
     */
    @Resolvable(colName = "Código", formatter = CodigoIdFormatter.class)
    private Long id;
    private TipoPessoa tipoPessoa;
    private Empresa empresa;
    @Resolvable(colName = "Razão Social/Nome")
    private String nome;
    @Resolvable(colName = "Fantasia")
    private String fantasia;
    @Resolvable(colName = "Tipo")
    private String tipo;
    @Resolvable(colName = "Situação", formatter = PessoaSituacaoFormatter.class)
    private PessoaUtil.Situacao situacao;
    @Resolvable(colName = "CPF/CNPJ")
    private String cpfCnpj;
    @Resolvable(colName = "I.E.")
    private String ie;
    private String rgIm;
    private Usuario usuario;
    @Resolvable(colName = "Telefone")
    private String telefone1;
    @Resolvable(colName = "Telefone 2")
    private String telefone2;
    @Resolvable(colName = "Contato")
    private String contato;
    @Resolvable(colName = "E-mail")
    private String email;
    @Resolvable(colName = "CEP")
    private String cep;
    private String endereco;
    private String numero;
    private String bairro;
    private String complemento;
    /**
     * Starts as null, not an empty Optional, and stays null until getCidade runs. The conversions
     * in this class read idCidade and nomeCidade instead, and nothing here keeps those two in step
     * with this Optional.
     */
    private Optional<Cidade> cidade;
    private int idCidade;
    @Resolvable(colName = "Cidade")
    private String nomeCidade;
    @Resolvable(colName = "UF")
    private String uf;
    private String observacao;
    @Resolvable(colName = "Vlr. Crédito", formatter = MoedaDF2Formatter.class)
    private BigDecimal vlrCredito = BigDecimal.ZERO;
    @Resolvable(colName = "Vlr. Crédito Utilizado", formatter = MoedaDF2Formatter.class)
    private BigDecimal vlrCreditoUtilizado = BigDecimal.ZERO;
    @Resolvable(colName = "Vlr. Crédito Disponivel", formatter = MoedaDF2Formatter.class)
    private BigDecimal vlrCreditoDisponivel;
    private BigDecimal margemLucro = BigDecimal.ZERO;
    private String placa;
    private String rntc;
    private LocalDate dtNasc;
    private Date dtCadastro;
    private Date dtAtualizacao;
    private LocalDate dtUltCompra;
    private BigDecimal vlrUltCompra;

    /**
     * Builds a placeholder record with id 0 and a fixed name. Every other field keeps its declared
     * default, so situacao stays null until getSituacao sets it to ATIVO.
     */
    public static Pessoa empty() {
        var pessoa = new Pessoa();
        pessoa.setId(0L);
        pessoa.setNome("Consumidor não identificado");
        return pessoa;
    }

    public String getFantasia() {
        // trimToEmpty gives "" for null and strips outer whitespace, so "  Loja " becomes "Loja".
        // toListaPessoa and toPessoaExportaDTO read the raw field, so they can receive null or
        // untrimmed text.
        return StringUtils.trimToEmpty(fantasia);
    }

    public PessoaUtil.Situacao getSituacao() {
        // Stores the default in the field as well as returning it. After the first call, toPrint
        // shows ATIVO instead of null.
        if (situacao == null) {
            situacao = PessoaUtil.Situacao.ATIVO;
        }
        return situacao;
    }

    public Optional<Cidade> getCidade() {
        // Replaces a null field with Optional.empty() and keeps it, so callers can use Optional
        // methods without a null check.
        if (cidade == null){
            cidade = Optional.empty();
        }
        return cidade;
    }

    public BigDecimal getVlrCredito() {
        // Restores zero when a setter stored null, so arithmetic on the result never hits a null.
        if (vlrCredito == null) {
            vlrCredito = BigDecimal.ZERO;
        }
        return vlrCredito;
    }

    public BigDecimal getVlrCreditoUtilizado() {
        // Same zero default as getVlrCredito, kept in the field after the first read.
        if (vlrCreditoUtilizado == null) {
            vlrCreditoUtilizado = BigDecimal.ZERO;
        }
        return vlrCreditoUtilizado;
    }

    public BigDecimal getMargemLucro() {
        // Margin defaults to zero both at construction and here, so callers always get a number to
        // calculate with.
        if (margemLucro == null) {
            margemLucro = BigDecimal.ZERO;
        }
        return margemLucro;
    }

    @Override
    public String toString() {
        // Returns only the name, so a display that relies on toString shows the name; a null nome
        // becomes the text "null" through StringBuilder.
        return new StringBuilder()
            .append(nome)
            .toString();
    }

    public String toPrint() {
        // Reads the fields directly instead of through the defaulting getters, so unset values
        // print as "null". The cidade field prints as null before getCidade runs and as an
        // Optional afterwards.
        return new StringBuilder()
            .append("Pessoa{id=").append(id)
            .append(", tipoPessoa=").append(tipoPessoa)
            .append(", empresa=").append(empresa)
            .append(", nome=").append(nome)
            .append(", fantasia=").append(fantasia)
            .append(", tipo=").append(tipo)
            .append(", situacao=").append(situacao)
            .append(", cpfCnpj=").append(cpfCnpj)
            .append(", ie=").append(ie)
            .append(", rgIm=").append(rgIm)
            .append(", usuario=").append(usuario)
            .append(", telefone1=").append(telefone1)
            .append(", telefone2=").append(telefone2)
            .append(", contato=").append(contato)
            .append(", email=").append(email)
            .append(", cep=").append(cep)
            .append(", endereco=").append(endereco)
            .append(", numero=").append(numero)
            .append(", bairro=").append(bairro)
            .append(", complemento=").append(complemento)
            .append(", cidade=").append(cidade)
            .append(", idCidade=").append(idCidade)
            .append(", nomeCidade=").append(nomeCidade)
            .append(", uf=").append(uf)
            .append(", observacao=").append(observacao)
            .append(", vlrCredito=").append(vlrCredito)
            .append(", vlrCreditoUtilizado=").append(vlrCreditoUtilizado)
            .append(", margemLucro=").append(margemLucro)
            .append(", placa=").append(placa)
            .append(", rntc=").append(rntc)
            .append(", dtNasc=").append(dtNasc)
            .append(", dtCadastro=").append(dtCadastro)
            .append(", dtAtualizacao=").append(dtAtualizacao)
            .append(", dtUltCompra=").append(dtUltCompra)
            .append(", vlrUltCompra=").append(vlrUltCompra)
            .append('}').toString();
    }

    public ListaPessoa toListaPessoa() {

        var lp = new ListaPessoa();
        lp.setId(id);
        lp.setNome(nome);
        lp.setFantasia(fantasia);
        // Goes through getSituacao so a null situation is sent as the ATIVO code. As a side
        // effect, it stores ATIVO in this object.
        lp.setSituacao(getSituacao().getCodigo());
        lp.setTipo(tipo);
        lp.setCpfCnpj(cpfCnpj);
        lp.setIe(ie);
        lp.setRgIm(rgIm);
        lp.setDtNasc(DataUtil.asLocalDate(this.dtNasc));
        lp.setTelefone1(telefone1);
        lp.setTelefone2(telefone2);
        lp.setContato(contato);
        lp.setEmail(email);
        lp.setIdCidade(idCidade);
        lp.setNomeCidade(nomeCidade);
        lp.setCep(cep);
        lp.setEndereco(endereco);
        lp.setNumero(numero);
        lp.setBairro(bairro);
        lp.setComplemento(complemento);
        // Reads the raw field, so a null stored through setVlrCredito reaches ListaPessoa as null
        // and not as zero.
        lp.setVlrCredito(vlrCredito);
        // Both timestamps are handed to DataUtil.asDate together with the "dd/MM/yyyy" pattern
        // before being stored in the report object.
        lp.setDtCadastro(DataUtil.asDate(this.dtCadastro, "dd/MM/yyyy"));
        lp.setDtAtualizacao(DataUtil.asDate(this.dtAtualizacao, "dd/MM/yyyy"));
        lp.setObservacao(observacao);
        // A missing usuario becomes user id 0. A usuario that is present must have a non-null id,
        // because longValue is called on it.
        lp.setUsuario(usuario != null ? usuario.getId().longValue() : 0L);
        lp.setUf(uf);
        lp.setDtUltCompra(DataUtil.asLocalDate(this.dtUltCompra));
        lp.setVlrUltCompra(vlrUltCompra);

        return lp;
    }

    public PessoaExportaDTO toPessoaExportaDTO() {

        // Birth and last-purchase dates are already LocalDate values and are passed as they are;
        // only dtCadastro, a java.util.Date, goes through DataUtil.asLocalDate. The city is
        // exported by name only. The credit values are read from the raw fields, so nulls are
        // exported as nulls.
        return PessoaExportaDTO.builder()
            .id(id)
            .tipo(tipo)
            .nome(nome)
            .fantasia(fantasia)
            .cpfCnpj(cpfCnpj)
            .ie(ie)
            .telefone1(telefone1)
            .telefone2(telefone2)
            .endereco(endereco)
            .numero(numero)
            .bairro(bairro)
            .cidade(nomeCidade)
            .uf(uf)
            .cep(cep)
            .email(email)
            .dataUltimaCompra(dtUltCompra)
            .vlrUltimaCompra(vlrUltCompra)
            .dataNascimento(dtNasc)
            .dataCadastro(DataUtil.asLocalDate(this.dtCadastro))
            .vlrCredito(vlrCredito)
            .vlrCreditoUtilizado(vlrCreditoUtilizado)
            .vlrCreditoDisponivel(vlrCreditoDisponivel)
            .build();
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setTipoPessoa(final TipoPessoa tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public void setEmpresa(final Empresa empresa) {
        this.empresa = empresa;
    }

    public void setNome(final String nome) {
        this.nome = nome;
    }

    public void setFantasia(final String fantasia) {
        this.fantasia = fantasia;
    }

    public void setTipo(final String tipo) {
        this.tipo = tipo;
    }

    public void setSituacao(final PessoaUtil.Situacao situacao) {
        this.situacao = situacao;
    }

    public void setCpfCnpj(final String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setIe(final String ie) {
        this.ie = ie;
    }

    public void setRgIm(final String rgIm) {
        this.rgIm = rgIm;
    }

    public void setUsuario(final Usuario usuario) {
        this.usuario = usuario;
    }

    public void setTelefone1(final String telefone1) {
        this.telefone1 = telefone1;
    }

    public void setTelefone2(final String telefone2) {
        this.telefone2 = telefone2;
    }

    public void setContato(final String contato) {
        this.contato = contato;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setCep(final String cep) {
        this.cep = cep;
    }

    public void setEndereco(final String endereco) {
        this.endereco = endereco;
    }

    public void setNumero(final String numero) {
        this.numero = numero;
    }

    public void setBairro(final String bairro) {
        this.bairro = bairro;
    }

    public void setComplemento(final String complemento) {
        this.complemento = complemento;
    }

    /**
     * Accepts null; getCidade later turns a null into Optional.empty().
     */
    public void setCidade(final Optional<Cidade> cidade) {
        this.cidade = cidade;
    }

    public void setIdCidade(final int idCidade) {
        this.idCidade = idCidade;
    }

    public void setNomeCidade(final String nomeCidade) {
        this.nomeCidade = nomeCidade;
    }

    public void setUf(final String uf) {
        this.uf = uf;
    }

    public void setObservacao(final String observacao) {
        this.observacao = observacao;
    }

    public void setVlrCredito(final BigDecimal vlrCredito) {
        this.vlrCredito = vlrCredito;
    }

    public void setVlrCreditoUtilizado(final BigDecimal vlrCreditoUtilizado) {
        this.vlrCreditoUtilizado = vlrCreditoUtilizado;
    }

    /**
     * The only place this class assigns the available credit, so whoever loads the record must set
     * it for the export to carry a value.
     */
    public void setVlrCreditoDisponivel(final BigDecimal vlrCreditoDisponivel) {
        this.vlrCreditoDisponivel = vlrCreditoDisponivel;
    }

    public void setMargemLucro(final BigDecimal margemLucro) {
        this.margemLucro = margemLucro;
    }

    public void setPlaca(final String placa) {
        this.placa = placa;
    }

    public void setRntc(final String rntc) {
        this.rntc = rntc;
    }

    public void setDtNasc(final LocalDate dtNasc) {
        this.dtNasc = dtNasc;
    }

    public void setDtCadastro(final Date dtCadastro) {
        this.dtCadastro = dtCadastro;
    }

    public void setDtAtualizacao(final Date dtAtualizacao) {
        this.dtAtualizacao = dtAtualizacao;
    }

    public void setDtUltCompra(final LocalDate dtUltCompra) {
        this.dtUltCompra = dtUltCompra;
    }

    public void setVlrUltCompra(final BigDecimal vlrUltCompra) {
        this.vlrUltCompra = vlrUltCompra;
    }

    public Long getId() {
        return id;
    }

    public TipoPessoa getTipoPessoa() {
        return tipoPessoa;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public String getNome() {
        return nome;
    }

    public String getTipo() {
        return tipo;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public String getIe() {
        return ie;
    }

    public String getRgIm() {
        return rgIm;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public String getTelefone1() {
        return telefone1;
    }

    public String getTelefone2() {
        return telefone2;
    }

    public String getContato() {
        return contato;
    }

    public String getEmail() {
        return email;
    }

    public String getCep() {
        return cep;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getNumero() {
        return numero;
    }

    public String getBairro() {
        return bairro;
    }

    public String getComplemento() {
        return complemento;
    }

    public int getIdCidade() {
        return idCidade;
    }

    public String getNomeCidade() {
        return nomeCidade;
    }

    public String getUf() {
        return uf;
    }

    public String getObservacao() {
        return observacao;
    }

    public BigDecimal getVlrCreditoDisponivel() {
        return vlrCreditoDisponivel;
    }

    public String getPlaca() {
        return placa;
    }

    public String getRntc() {
        return rntc;
    }

    public LocalDate getDtNasc() {
        return dtNasc;
    }

    public Date getDtCadastro() {
        return dtCadastro;
    }

    public Date getDtAtualizacao() {
        return dtAtualizacao;
    }

    public LocalDate getDtUltCompra() {
        return dtUltCompra;
    }

    public BigDecimal getVlrUltCompra() {
        return vlrUltCompra;
    }

    /**
     * Each constant carries a fixed integer code, 1 to 6 in declaration order. from relies on
     * these codes being distinct.
     */
    public enum TipoPessoa {
        CLIENTE(1),
        VENDEDOR(2),
        FORNECEDOR(3),
        FUNCIONARIO(4),
        EQUIPAMENTO(5),
        TRANSPORTADORA(6);

        /**
         * The numeric code that from looks up and getCodigo returns.
         */
        private int codigo;

        TipoPessoa(final int codigo) {
            this.codigo = codigo;
        }

        /**
         * Scans values() in order and returns the first constant whose code matches; for example,
         * 3 gives FORNECEDOR. Any code outside 1 to 6, such as 0 or 7, throws
         * IllegalArgumentException with the message "Código inválido: 7".
         */
        public static TipoPessoa from(final int codigo) {
            return Arrays.stream(TipoPessoa.values())
                .filter(t -> t.getCodigo() == codigo)
                .findFirst()
                .orElseThrow(
                        () -> new IllegalArgumentException("Código inválido: " + codigo)
                );
        }

        public int getCodigo() {
            return codigo;
        }
    }
}
