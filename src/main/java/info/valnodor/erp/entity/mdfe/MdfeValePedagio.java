/*
 * Toll voucher record holding supplier and payer tax numbers, a purchase number, an amount and two
 * timestamps. Each is a plain column in a cached table with a generated id.
 */
package info.valnodor.erp.entity.mdfe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Lombok's equals and hashCode cover every field including id. The hash of an unsaved instance
 * therefore changes once insert assigns the id, and an instance put in a HashSet before saving may
 * then not be found.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Entity
@Table(name = "mdfe_vale_pedagio")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class MdfeValePedagio implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "cnpj_fornecedor")
    private String cnpjFornecedor;

    @Column(name = "cnpj_pagador")
    private String cnpjPagador;

    @Column(name = "cpf_pagador")
    private String cpfPagador;

    @Column(name = "numero_compra")
    private String numeroCompra;

    @Column(name = "valor")
    private BigDecimal valor;

    @Column(name = "data_cadastro")
    private LocalDateTime dataCadastro;

    @Column(name = "data_alteracao")
    private LocalDateTime dataAlteracao;
}
