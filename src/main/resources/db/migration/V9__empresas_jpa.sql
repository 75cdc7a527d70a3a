-- The company's tax regime (CRT) is mapped by JPA by its constant name (CrtEnum), up to 60
-- characters; the first migrations stored the one-character code.
ALTER TABLE empresas MODIFY COLUMN crt VARCHAR(60) NULL DEFAULT NULL;
UPDATE empresas SET crt = CASE crt WHEN '3' THEN 'REGIME_NORMAL' WHEN '4' THEN 'MEI' ELSE 'SIMPLES_NACIONAL' END
WHERE crt IS NULL OR crt NOT IN ('SIMPLES_NACIONAL', 'REGIME_NORMAL', 'MEI');
-- contadorAutXml was added without a default, leaving NULL on the companies that existed then;
-- JPA reads it into a boolean.
UPDATE empresas SET contadorAutXml = 0 WHERE contadorAutXml IS NULL;
