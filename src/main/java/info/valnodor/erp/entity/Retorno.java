/*
 * Holds one return file record: its bytes, name, number, bank identifiers, import date and the
 * RetornoTitulo list attached to it. Fields marked with Resolvable carry the column titles used
 * when the object is shown in a table.
 */
package info.valnodor.erp.entity;

import br.com.java_brasil.boleto.model.BoletoBanco;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.LocalDateFormatter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Retorno {
    private Long id;
    private Long idBanco;
    private BoletoBanco tipo;

    @Resolvable(colName = "Número Retorno")
    private int numeroRetorno;

    @Resolvable(colName = "Arquivo")
    private String nomeArquivo;

    /**
     * The instance initializer stamps today's date from the system clock and default zone at
     * construction; setDataImportacao can replace it.
     */
    @Resolvable(colName = "Data Importação", formatter = LocalDateFormatter.class)
    private LocalDate dataImportacao;{
        this.dataImportacao = LocalDate.now();
    }


    /**
     * Kept separately from retornoTitulos; nothing here recomputes it from the list size.
     */
    @Resolvable(colName = "N° Registros")
    private int quantidadeTitulos;
    /**
     * The getter and setter hand over the array itself without copying, so changes made by either
     * side are shared.
     */
    private byte[] arquivo;

    private List<RetornoTitulo> retornoTitulos;
    {
        // Starts as an empty ArrayList so getRetornoTitulos is non-null on a new instance, and
        // callers can add to the returned list directly; setRetornoTitulos can still store null.
        this.retornoTitulos = new ArrayList<>();
    }


    public Long getId() {
        return this.id;
    }

    public Long getIdBanco() {
        return this.idBanco;
    }

    public BoletoBanco getTipo() {
        return this.tipo;
    }

    public int getNumeroRetorno() {
        return this.numeroRetorno;
    }

    public String getNomeArquivo() {
        return this.nomeArquivo;
    }

    public LocalDate getDataImportacao() {
        return this.dataImportacao;
    }

    public int getQuantidadeTitulos() {
        return this.quantidadeTitulos;
    }

    public byte[] getArquivo() {
        return this.arquivo;
    }

    public List<RetornoTitulo> getRetornoTitulos() {
        return this.retornoTitulos;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setIdBanco(final Long idBanco) {
        this.idBanco = idBanco;
    }

    public void setTipo(final BoletoBanco tipo) {
        this.tipo = tipo;
    }

    public void setNumeroRetorno(final int numeroRetorno) {
        this.numeroRetorno = numeroRetorno;
    }

    public void setNomeArquivo(final String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public void setDataImportacao(final LocalDate dataImportacao) {
        this.dataImportacao = dataImportacao;
    }

    public void setQuantidadeTitulos(final int quantidadeTitulos) {
        this.quantidadeTitulos = quantidadeTitulos;
    }

    public void setArquivo(final byte[] arquivo) {
        this.arquivo = arquivo;
    }

    public void setRetornoTitulos(final List<RetornoTitulo> retornoTitulos) {
        this.retornoTitulos = retornoTitulos;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte of arquivo and each RetornoTitulo is printed in full,
        // so the text grows with the file size.
        return "Retorno(id=" + this.getId() + ", idBanco=" + this.getIdBanco() + ", tipo=" + this.getTipo() + ", numeroRetorno=" + this.getNumeroRetorno() + ", nomeArquivo=" + this.getNomeArquivo() + ", dataImportacao=" + this.getDataImportacao() + ", quantidadeTitulos=" + this.getQuantidadeTitulos() + ", arquivo=" + Arrays.toString(this.getArquivo()) + ", retornoTitulos=" + this.getRetornoTitulos() + ")";
    }
}
