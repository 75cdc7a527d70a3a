-- MDF-e (Manifesto Eletrônico de Documentos Fiscais) tables, entities in entity/mdfe.
-- mdfe holds the embedded groups (MdfeIde, MdfeEmitente, MdfeRodo with MdfeInfoAntt and
-- MdfeVeicTracao/Prop/Condutor, MdfeTotal, MdfeInfoAdFisco, MdfeRecibo, MdfeEventoCancelamento,
-- MdfeEventoEncerramento) in its own columns; the child lists of Mdfe are unidirectional
-- @OneToMany with @JoinColumn(name = "mdfe_id", nullable = false) on the child tables.
-- empresa_id is INT like empresas.id. Short texts of mdfe are VARCHAR(100) instead of 255 so that the
-- ~100 text columns stay under the 65535-byte row limit with utf8mb4 (the codes, keys, numbers and
-- UFs of the MDF-e layout fit easily).

CREATE TABLE mdfe (
  id BIGINT NOT NULL AUTO_INCREMENT,
  empresa_id INT(11) DEFAULT NULL,
  codigo_cli_forn INT(11) DEFAULT NULL,
  tipo_cli_forn VARCHAR(100) DEFAULT NULL,
  -- MdfeIde (ide_cuf is an EstadosEnum without @Enumerated: stored by ordinal)
  ide_cuf INT(11) DEFAULT NULL,
  ide_tipo_ambiente VARCHAR(100) DEFAULT NULL,
  ide_tipo_emitente VARCHAR(100) DEFAULT NULL,
  ide_tipo_transportador VARCHAR(100) DEFAULT NULL,
  ide_modelo VARCHAR(100) DEFAULT NULL,
  ide_serie VARCHAR(100) DEFAULT NULL,
  ide_numero INT(11) NOT NULL DEFAULT 0,
  ide_cmdfe VARCHAR(100) DEFAULT NULL,
  ide_digito_verificador VARCHAR(100) DEFAULT NULL,
  ide_modal VARCHAR(100) DEFAULT NULL,
  ide_data_hora_emissao DATETIME DEFAULT NULL,
  ide_inicio_viagem DATETIME DEFAULT NULL,
  ide_tipo_emissao VARCHAR(100) DEFAULT NULL,
  ide_processo_emissao VARCHAR(100) DEFAULT NULL,
  ide_versao_processo VARCHAR(100) DEFAULT NULL,
  ide_uf_inicio VARCHAR(100) DEFAULT NULL,
  ide_uf_fim VARCHAR(100) DEFAULT NULL,
  ind_carrega_posterior TINYINT(1) NOT NULL DEFAULT 0,
  -- MdfeEmitente
  emitente_cpfcnpj VARCHAR(100) DEFAULT NULL,
  emitente_ie VARCHAR(100) DEFAULT NULL,
  emitente_ie_st VARCHAR(100) DEFAULT NULL,
  emitente_nome VARCHAR(255) DEFAULT NULL,
  emitente_nome_fantasia VARCHAR(255) DEFAULT NULL,
  emitente_logradouro VARCHAR(255) DEFAULT NULL,
  emitente_numero VARCHAR(100) DEFAULT NULL,
  emitente_complemento VARCHAR(100) DEFAULT NULL,
  emitente_bairro VARCHAR(100) DEFAULT NULL,
  emitente_municipio_codigo VARCHAR(100) DEFAULT NULL,
  emitente_municipio_descricao VARCHAR(255) DEFAULT NULL,
  emitente_cep VARCHAR(100) DEFAULT NULL,
  emitente_uf VARCHAR(100) DEFAULT NULL,
  emitente_telefone VARCHAR(100) DEFAULT NULL,
  -- MdfeRodo.infoAntt (MdfeInfoAntt)
  rodo_info_antt_rntrc VARCHAR(100) DEFAULT NULL,
  rodo_info_antt_inf_contratante_cnpj VARCHAR(100) DEFAULT NULL,
  rodo_info_antt_inf_contratante_nome VARCHAR(255) DEFAULT NULL,
  -- MdfeRodo.veicTracao (MdfeVeicTracao with MdfeVeicTracaoProp and MdfeVeicTracaoCondutor)
  codigo_veiculo BIGINT DEFAULT NULL,
  veic_tracao_cint VARCHAR(100) DEFAULT NULL,
  veic_tracao_placa VARCHAR(100) DEFAULT NULL,
  veic_tracao_renavan VARCHAR(100) DEFAULT NULL,
  veic_tracao_tara VARCHAR(100) DEFAULT NULL,
  veic_tracao_cap_kg VARCHAR(100) DEFAULT NULL,
  veic_tracao_cap_m3 VARCHAR(100) DEFAULT NULL,
  veic_tracao_tipo_rod VARCHAR(100) DEFAULT NULL,
  veic_tracao_tipo_car VARCHAR(100) DEFAULT NULL,
  veic_tracao_uf VARCHAR(100) DEFAULT NULL,
  veic_tracao_propietario_cnpj VARCHAR(100) DEFAULT NULL,
  veic_tracao_propietario_rntrc VARCHAR(100) DEFAULT NULL,
  veic_tracao_propietario_nome VARCHAR(255) DEFAULT NULL,
  veic_tracao_propietario_ie VARCHAR(100) DEFAULT NULL,
  veic_tracao_propietario_uf VARCHAR(100) DEFAULT NULL,
  veic_tracao_propietario_tp_prop VARCHAR(100) DEFAULT NULL,
  codigo_motorista BIGINT DEFAULT NULL,
  veic_tracao_condutor_cpf VARCHAR(100) DEFAULT NULL,
  veic_tracao_condutor_nome VARCHAR(255) DEFAULT NULL,
  -- MdfeTotal
  total_quantidade_cte BIGINT DEFAULT NULL,
  total_quantidade_nfe BIGINT DEFAULT NULL,
  total_peso_bruto_carga DECIMAL(12,4) DEFAULT NULL,
  total_codigo_unidade VARCHAR(100) DEFAULT NULL,
  total_valor_carga DECIMAL(12,4) DEFAULT NULL,
  -- MdfeInfoAdFisco
  info_inf_ad_fisco TEXT DEFAULT NULL,
  -- MdfeRecibo
  mdfe_recibo_numero VARCHAR(100) DEFAULT NULL,
  mdfe_recibo_protocolo VARCHAR(100) DEFAULT NULL,
  mdfe_recibo_status VARCHAR(100) DEFAULT NULL,
  mdfe_recibo_motivo VARCHAR(255) DEFAULT NULL,
  mdfe_recibo_data_hora_recebimento VARCHAR(100) DEFAULT NULL,
  -- MdfeEventoCancelamento
  mdfe_evento_cancelamento_numero VARCHAR(100) DEFAULT NULL,
  mdfe_evento_cancelamento_protocolo VARCHAR(100) DEFAULT NULL,
  mdfe_evento_cancelamento_status VARCHAR(100) DEFAULT NULL,
  mdfe_evento_cancelamento_motivo VARCHAR(255) DEFAULT NULL,
  mdfe_evento_cancelamento_data_hora_recebimento VARCHAR(100) DEFAULT NULL,
  -- MdfeEventoEncerramento
  mdfe_evento_encerramento_codigo_municipio VARCHAR(100) DEFAULT NULL,
  mdfe_evento_encerramento_municipio VARCHAR(255) DEFAULT NULL,
  mdfe_evento_encerramento_numero VARCHAR(100) DEFAULT NULL,
  mdfe_evento_encerramento_protocolo VARCHAR(100) DEFAULT NULL,
  mdfe_evento_encerramento_status VARCHAR(100) DEFAULT NULL,
  mdfe_evento_encerramento_motivo VARCHAR(255) DEFAULT NULL,
  mdfe_evento_encerramento_data_hora_recebimento VARCHAR(100) DEFAULT NULL,
  -- Mdfe
  descricao VARCHAR(255) DEFAULT NULL,
  estado VARCHAR(100) DEFAULT NULL,
  chave VARCHAR(100) DEFAULT NULL,
  data_cadastro DATETIME DEFAULT NULL,
  data_alteracao DATETIME DEFAULT NULL,
  produto_predominante_informar TINYINT(1) NOT NULL DEFAULT 0,
  -- MdfeTipoCargaProdutoPredominanteEnum without @Enumerated: stored by ordinal
  produto_predominante_tp_carga INT(11) DEFAULT NULL,
  produto_predominante_xprod VARCHAR(255) DEFAULT NULL,
  produto_predominante_cean VARCHAR(100) DEFAULT NULL,
  produto_predominante_ncm VARCHAR(100) DEFAULT NULL,
  produto_predominante_cep_carregamento VARCHAR(100) DEFAULT NULL,
  produto_predominante_cep_descarregamento VARCHAR(100) DEFAULT NULL,
  informacoes_fiscais TEXT DEFAULT NULL,
  informacoes_contribuinte TEXT DEFAULT NULL,
  autorizado TINYINT(1) NOT NULL DEFAULT 0,
  cancelado TINYINT(1) NOT NULL DEFAULT 0,
  pendente TINYINT(1) NOT NULL DEFAULT 0,
  encerrado TINYINT(1) NOT NULL DEFAULT 0,
  finalizado TINYINT(1) NOT NULL DEFAULT 0,
  xml_pendente TEXT DEFAULT NULL,
  xml_autorizado TEXT DEFAULT NULL,
  xml_cancelamento TEXT DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_empresa (empresa_id),
  KEY mdfe_numero_serie (ide_numero, ide_serie),
  CONSTRAINT mdfe_empresa_fk FOREIGN KEY (empresa_id) REFERENCES empresas (id) ON UPDATE CASCADE
) ENGINE=InnoDB;

CREATE TABLE mdfe_configuracao (
  id BIGINT NOT NULL AUTO_INCREMENT,
  empresa_id INT(11) DEFAULT NULL,
  numero BIGINT DEFAULT 0,
  serie VARCHAR(5) DEFAULT '1',
  responsavel_tecnico_cnpj VARCHAR(255) DEFAULT NULL,
  responsavel_tecnico_contato VARCHAR(255) DEFAULT NULL,
  responsavel_tecnico_email VARCHAR(255) DEFAULT NULL,
  responsavel_tecnico_telefone VARCHAR(255) DEFAULT NULL,
  usar_dados_padrao TINYINT(1) NOT NULL DEFAULT 0,
  rntrnc_padrao VARCHAR(255) DEFAULT NULL,
  motorista_nome_padrao VARCHAR(255) DEFAULT NULL,
  motorista_cpf_padrao VARCHAR(255) DEFAULT NULL,
  veiculo_placa_padrao VARCHAR(255) DEFAULT NULL,
  veiculo_renavan_padrao VARCHAR(255) DEFAULT NULL,
  veiculo_uf_padrao VARCHAR(255) DEFAULT NULL,
  veiculo_tara_padrao VARCHAR(255) DEFAULT NULL,
  veiculo_cap_kg_padrao VARCHAR(255) DEFAULT NULL,
  veiculo_tipo_rod_padrao VARCHAR(255) DEFAULT NULL,
  veiculo_tipo_car_padrao VARCHAR(255) DEFAULT NULL,
  seguro_por_conta_contratante_padrao TINYINT(1) NOT NULL DEFAULT 0,
  seguro_contratante_nome_padrao VARCHAR(255) DEFAULT NULL,
  seguro_contratante_cnpj_padrao VARCHAR(255) DEFAULT NULL,
  seguro_responsavel_tipo_padrao VARCHAR(255) DEFAULT NULL,
  seguro_cnpj_responsavel_padrao VARCHAR(255) DEFAULT NULL,
  seguro_cnpj_seguradora_padrao VARCHAR(255) DEFAULT NULL,
  seguro_razao_social_seguradora_padrao VARCHAR(255) DEFAULT NULL,
  seguro_numero_apolice_padrao VARCHAR(255) DEFAULT NULL,
  seguro_numero_averb_padrao VARCHAR(255) DEFAULT NULL,
  informacao_fiscal_padrao TEXT DEFAULT NULL,
  informacao_contribuinte_padrao TEXT DEFAULT NULL,
  retry INT(11) NOT NULL DEFAULT 0,
  timeout INT(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY mdfe_configuracao_empresa (empresa_id),
  CONSTRAINT mdfe_configuracao_empresa_fk FOREIGN KEY (empresa_id) REFERENCES empresas (id) ON UPDATE CASCADE
) ENGINE=InnoDB;

-- Registered traction vehicles (MdfeVeiculo), looked up by plate and UF.
CREATE TABLE mdfe_veiculo (
  id BIGINT NOT NULL AUTO_INCREMENT,
  veic_codigo BIGINT DEFAULT NULL,
  veic_tracao_cint VARCHAR(255) DEFAULT NULL,
  veic_tracao_placa VARCHAR(255) DEFAULT NULL,
  veic_tracao_renavan VARCHAR(255) DEFAULT NULL,
  veic_tracao_tara VARCHAR(255) DEFAULT NULL,
  veic_tracao_cap_kg VARCHAR(255) DEFAULT NULL,
  veic_tracao_cap_m3 VARCHAR(255) DEFAULT NULL,
  veic_tracao_tipo_rod VARCHAR(255) DEFAULT NULL,
  veic_tracao_tipo_car VARCHAR(255) DEFAULT NULL,
  veic_tracao_uf VARCHAR(255) DEFAULT NULL,
  veic_tracao_propietario_cnpj VARCHAR(255) DEFAULT NULL,
  veic_tracao_propietario_rntrc VARCHAR(255) DEFAULT NULL,
  veic_tracao_propietario_nome VARCHAR(255) DEFAULT NULL,
  veic_tracao_propietario_ie VARCHAR(255) DEFAULT NULL,
  veic_tracao_propietario_uf VARCHAR(255) DEFAULT NULL,
  veic_tracao_propietario_tp_prop VARCHAR(255) DEFAULT NULL,
  codigo_motorista BIGINT DEFAULT NULL,
  veic_tracao_condutor_cpf VARCHAR(255) DEFAULT NULL,
  veic_tracao_condutor_nome VARCHAR(255) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_veiculo_placa_uf (veic_tracao_placa, veic_tracao_uf)
) ENGINE=InnoDB;

CREATE TABLE mdfe_cidade_carregamento (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT NOT NULL,
  municipio_carregamento_codigo VARCHAR(255) DEFAULT NULL,
  municipio_carregamento_descricao VARCHAR(255) DEFAULT NULL,
  municipio_carregamento_uf VARCHAR(2) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_cidade_carregamento_mdfe (mdfe_id),
  CONSTRAINT mdfe_cidade_carregamento_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE mdfe_cidade_descarregamento (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT NOT NULL,
  municipio_descarregamento_codigo VARCHAR(255) DEFAULT NULL,
  municipio_descarregamento_descricao VARCHAR(255) DEFAULT NULL,
  municipio_descarregamento_uf VARCHAR(2) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_cidade_descarregamento_mdfe (mdfe_id),
  CONSTRAINT mdfe_cidade_descarregamento_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE mdfe_uf_percurso (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT NOT NULL,
  uf_per VARCHAR(2) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_uf_percurso_mdfe (mdfe_id),
  CONSTRAINT mdfe_uf_percurso_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE mdfe_seguradora (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT NOT NULL,
  seg_resp_seg VARCHAR(255) DEFAULT NULL,
  seg_cpf_cnpj VARCHAR(255) DEFAULT NULL,
  seg_info_xseg VARCHAR(255) DEFAULT NULL,
  seg_info_cnpj VARCHAR(255) DEFAULT NULL,
  seg_numero_apolice VARCHAR(255) DEFAULT NULL,
  seg_numero_aver VARCHAR(255) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_seguradora_mdfe (mdfe_id),
  CONSTRAINT mdfe_seguradora_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE mdfe_carta_de_correcao (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT NOT NULL,
  desc_evento VARCHAR(255) DEFAULT NULL,
  inf_correcao TEXT DEFAULT NULL,
  grupo_alterado VARCHAR(255) DEFAULT NULL,
  campo_alterado VARCHAR(255) DEFAULT NULL,
  valor_alterado VARCHAR(255) DEFAULT NULL,
  nro_item_alterado VARCHAR(255) DEFAULT NULL,
  x_cond_uso TEXT DEFAULT NULL,
  gerado_xml TINYINT(1) NOT NULL DEFAULT 0,
  localizacao_xml VARCHAR(255) DEFAULT NULL,
  c_status VARCHAR(255) DEFAULT NULL,
  x_motivo VARCHAR(255) DEFAULT NULL,
  protocolo VARCHAR(255) DEFAULT NULL,
  data_cadastro DATETIME DEFAULT NULL,
  data_alteracao DATETIME DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_carta_de_correcao_mdfe (mdfe_id),
  CONSTRAINT mdfe_carta_de_correcao_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE mdfe_documentos (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT NOT NULL,
  tipo VARCHAR(255) DEFAULT NULL,
  chave VARCHAR(255) DEFAULT NULL,
  numero INT(11) NOT NULL DEFAULT 0,
  serie VARCHAR(255) DEFAULT NULL,
  destinatario VARCHAR(255) DEFAULT NULL,
  destinatario_municipio_codigo VARCHAR(255) DEFAULT NULL,
  destinatario_municipio_descricao VARCHAR(255) DEFAULT NULL,
  destinatario_municipio_uf VARCHAR(2) DEFAULT NULL,
  peso_bruto DECIMAL(19,4) DEFAULT NULL,
  valor DECIMAL(19,2) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_documentos_mdfe (mdfe_id),
  CONSTRAINT mdfe_documentos_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE mdfe_vale_pedagio (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT NOT NULL,
  cnpj_fornecedor VARCHAR(255) DEFAULT NULL,
  cnpj_pagador VARCHAR(255) DEFAULT NULL,
  cpf_pagador VARCHAR(255) DEFAULT NULL,
  numero_compra VARCHAR(255) DEFAULT NULL,
  valor DECIMAL(19,2) DEFAULT NULL,
  data_cadastro DATETIME DEFAULT NULL,
  data_alteracao DATETIME DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_vale_pedagio_mdfe (mdfe_id),
  CONSTRAINT mdfe_vale_pedagio_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE mdfe_lacre (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT NOT NULL,
  lacre VARCHAR(255) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_lacre_mdfe (mdfe_id),
  CONSTRAINT mdfe_lacre_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE mdfe_reboque (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT NOT NULL,
  placa VARCHAR(255) DEFAULT NULL,
  renavan VARCHAR(255) DEFAULT NULL,
  tara VARCHAR(255) DEFAULT NULL,
  cap_kg VARCHAR(255) DEFAULT NULL,
  cap_m3 VARCHAR(255) DEFAULT NULL,
  tipo_car VARCHAR(255) DEFAULT NULL,
  uf VARCHAR(255) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_reboque_mdfe (mdfe_id),
  CONSTRAINT mdfe_reboque_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;

-- Later inclusion of DF-e in an authorised MDF-e (event), entity MdfeEventoAddDFe.
CREATE TABLE mdfe_doc_posterior (
  id BIGINT NOT NULL AUTO_INCREMENT,
  mdfe_id BIGINT DEFAULT NULL,
  chave VARCHAR(255) DEFAULT NULL,
  xml TEXT DEFAULT NULL,
  xml_retorno TEXT DEFAULT NULL,
  data_cadastro DATETIME DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mdfe_doc_posterior_mdfe (mdfe_id),
  CONSTRAINT mdfe_doc_posterior_fk FOREIGN KEY (mdfe_id) REFERENCES mdfe (id) ON DELETE CASCADE
) ENGINE=InnoDB;
