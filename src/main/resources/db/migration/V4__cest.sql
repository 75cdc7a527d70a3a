-- CEST (Código Especificador da Substituição Tributária) with the NCM it applies to, listed by
-- FrmPesquisaCEST through CestController.
CREATE TABLE cest (
  id INT(11) NOT NULL AUTO_INCREMENT,
  item INT(11) NOT NULL DEFAULT 0,
  cest VARCHAR(10) NOT NULL,
  ncm VARCHAR(500) DEFAULT NULL,
  descricao TEXT DEFAULT NULL,
  PRIMARY KEY (id),
  KEY cest_cest (cest)
) ENGINE=InnoDB;
