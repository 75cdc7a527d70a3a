package info.valnodor.erp.integracao.paf.model;

import info.valnodor.erp.integracao.paf.enums.PafTipodocumentoEnum;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * PAF-ECF A2 record: daily total per means of payment and document, built by PafController.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PafA2 {

    private LocalDate data;
    private String meioPagamento;
    private PafTipodocumentoEnum tipoDocumento;
    private BigDecimal valor;
    private String cpfCnpj;
    private int numeroDocumento;
}
