/*
 * JPA entity mapped to the table fornecedor_codigo_generico, holding a cpfCnpj value, an ie value
 * and a code per row, with a fluent builder as an alternative to the four-argument constructor.
 */
package info.valnodor.erp.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "fornecedor_codigo_generico")
public class FornecedorCodigoGenerico {

  public static FornecedorCodigoGenericoBuilder builder() {
    return new FornecedorCodigoGenericoBuilder();
  }

  /**
   * IDENTITY leaves id generation to the database column, so id stays null on a new instance until
   * the provider inserts the row.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", nullable = false)
  private Long id;

  /**
   * The length values size the columns when the provider generates the schema; cpfCnpj allows 14
   * characters while ie and codigo allow 60.
   */
  @Column(name = "cpfcnpj", length = 14)
  private String cpfCnpj;

  @Column(name = "ie", length = 60)
  private String ie;

  @Column(name = "codigo", length = 60)
  private String codigo;

  /**
   * JPA needs this no-argument constructor to instantiate the rows it loads.
   */
  public FornecedorCodigoGenerico() {
  }

  public FornecedorCodigoGenerico(Long id, String cpfCnpj, String ie, String codigo) {
    this.id = id;
    this.cpfCnpj = cpfCnpj;
    this.ie = ie;
    this.codigo = codigo;
  }

  public Long getId() {
    return id;
  }

  public String getCpfCnpj() {
    return cpfCnpj;
  }

  public String getIe() {
    return ie;
  }

  public String getCodigo() {
    return codigo;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setCpfCnpj(String cpfCnpj) {
    this.cpfCnpj = cpfCnpj;
  }

  public void setIe(String ie) {
    this.ie = ie;
  }

  public void setCodigo(String codigo) {
    this.codigo = codigo;
  }

  /**
   * Collects values step by step and hands them to the four-argument constructor in build(); unset
   * values stay null, and each build call makes a new entity from the builder's current values.
   */
  public static class FornecedorCodigoGenericoBuilder {
    private Long id;
    private String cpfCnpj;
    private String ie;
    private String codigo;

    FornecedorCodigoGenericoBuilder() {
    }

    public FornecedorCodigoGenericoBuilder id(Long id) {
      this.id = id;
      return this;
    }

    public FornecedorCodigoGenericoBuilder cpfCnpj(String cpfCnpj) {
      this.cpfCnpj = cpfCnpj;
      return this;
    }

    public FornecedorCodigoGenericoBuilder ie(String ie) {
      this.ie = ie;
      return this;
    }

    public FornecedorCodigoGenericoBuilder codigo(String codigo) {
      this.codigo = codigo;
      return this;
    }

    public FornecedorCodigoGenerico build() {
      return new FornecedorCodigoGenerico(this.id, this.cpfCnpj, this.ie, this.codigo);
    }

    public String toString() {
      return "FornecedorCodigoGenerico.FornecedorCodigoGenericoBuilder(id=" + this.id + ", cpfCnpj=" + this.cpfCnpj + ", ie=" + this.ie + ", codigo=" + this.codigo + ")";
    }
  }
}
