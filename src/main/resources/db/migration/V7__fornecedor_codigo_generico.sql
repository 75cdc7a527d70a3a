-- Generic product codes per supplier (CPF/CNPJ and IE), entity FornecedorCodigoGenerico.
CREATE TABLE fornecedor_codigo_generico (
  id BIGINT NOT NULL AUTO_INCREMENT,
  cpfcnpj VARCHAR(14) DEFAULT NULL,
  ie VARCHAR(60) DEFAULT NULL,
  codigo VARCHAR(60) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY fornecedor_codigo_generico_cpfcnpj (cpfcnpj)
) ENGINE=InnoDB;
