-- Card/PIX receipts of the payment terminal integration, entity RecebimentoPay
-- (RecebimentoPayRepository filters by status and empresa_cpfcnpj).
CREATE TABLE recebimento_pay (
  id BIGINT NOT NULL AUTO_INCREMENT,
  empresa_cpfcnpj VARCHAR(14) DEFAULT NULL,
  status VARCHAR(20) DEFAULT NULL,
  tipo_doc VARCHAR(20) DEFAULT NULL,
  numero INT(11) NOT NULL DEFAULT 0,
  serie VARCHAR(20) DEFAULT NULL,
  cliente_id BIGINT DEFAULT NULL,
  cliente_nome VARCHAR(255) DEFAULT NULL,
  cliente_cpfcnpj VARCHAR(255) DEFAULT NULL,
  forma_pagamento_id BIGINT DEFAULT NULL,
  forma_pagamento_descricao VARCHAR(255) DEFAULT NULL,
  tipo_pagamento VARCHAR(255) DEFAULT NULL,
  tipo_pagamento_valnodor_pay VARCHAR(255) DEFAULT NULL,
  parcelas INT(11) NOT NULL DEFAULT 0,
  t_band VARCHAR(255) DEFAULT NULL,
  c_aut VARCHAR(255) DEFAULT NULL,
  nsu_host VARCHAR(255) DEFAULT NULL,
  total_venda DECIMAL(19,2) DEFAULT NULL,
  valor DECIMAL(19,2) DEFAULT NULL,
  comprovante TEXT DEFAULT NULL,
  comprovante_cliente TEXT DEFAULT NULL,
  PRIMARY KEY (id),
  KEY recebimento_pay_empresa_status (empresa_cpfcnpj, status),
  KEY recebimento_pay_status (status)
) ENGINE=InnoDB;
