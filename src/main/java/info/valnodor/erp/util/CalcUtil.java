package info.valnodor.erp.util;

import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.view.ENotificacao;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static BigDecimal helpers for percentages, the rule of three, and spreading a discount or
 * surcharge over table rows. Only the is* checks accept null; elsewhere, null inputs throw.
 */
public class CalcUtil {

    private static final Logger log = LoggerFactory.getLogger(CalcUtil.class);

    /**
     * Scale-2 constant. divide(x, RoundingMode) keeps the dividend's scale, so multiplying by it
     * first gives the results below two extra decimal places.
     */
    private static final BigDecimal CEM = new BigDecimal("100.00");

    /**
     * Null counts as not zero. 0.00 and 0 both count as zero because compareTo ignores scale.
     */
    public static boolean isZero(BigDecimal valor) {
        return (valor != null && valor.compareTo(BigDecimal.ZERO) == 0);
    }

    /**
     * Verifica se o subtotal do item é maior que zero
     *
     * @param valor
     * @return TRUE - se valor > 0 | FALSE - se valor <= 0
     */
    public static boolean isMaiorQueZero(BigDecimal valor) {
        // BigDecimal.compareTo returns only -1, 0 or 1, so == 1 is the same as > 0. Null gives
        // false.
        return (valor != null && valor.compareTo(BigDecimal.ZERO) == 1);
    }

    /**
     * Verifica se o subtotal do item é menor que zero
     *
     * @param valor
     * @return TRUE - se valor < 0 | FALSE - se valor >= 0
     */
    public static boolean isMenorQueZero(BigDecimal valor) {
        return (valor != null && valor.compareTo(BigDecimal.ZERO) == -1);
    }

    /**
     * Returns percentual% of valor; e.g. 15 and 200 give 0.15 * 200 = 30.00. A negative value on
     * either side yields zero. percentual/100 is kept to 7 significant digits (DECIMAL32) before
     * the multiply.
     */
    public static BigDecimal getValor(BigDecimal percentual, BigDecimal valor) {

        if ((percentual.compareTo(BigDecimal.ZERO) == -1) || (valor.compareTo(BigDecimal.ZERO) == -1)) {
            return BigDecimal.ZERO;
        }

        return percentual
                .divide(CEM, MathContext.DECIMAL32)
                .multiply(valor);
    }

    /**
     * Returns valor as a percentage of valor2 with 2 decimals; e.g. 25 of 200 gives 12.50, and a
     * tie at the third digit rounds down (12.345 -> 12.34). A zero or negative valor2 gives zero
     * instead of a division error; valor itself may be negative.
     */
    public static BigDecimal getPercentual(BigDecimal valor, BigDecimal valor2) {

        if (BigDecimal.ZERO.compareTo(valor2) >= 0) {
            return BigDecimal.ZERO;
        }

        return valor
                .divide(valor2, MathContext.DECIMAL32)
                .multiply(CEM).setScale(2, RoundingMode.HALF_DOWN);
    }

    /**
     * Valor percentual de quanto uma venda esta acima do seu custo
     *
     * @param venda Valor de venda
     * @param custo Valor do custo
     * @return o percentual sobre a venda
     */
    public static BigDecimal getMargemLucro(BigDecimal venda, BigDecimal custo) {
        // Markup over cost: venda 150.00 and custo 100.00 give 15000.0000 / 100.00 - 100 =
        // 50.0000. The quotient keeps venda's scale plus 2, so it is cut at that precision. Any
        // non-positive input returns zero.
        if (venda.compareTo(BigDecimal.ZERO) > 0 && custo.compareTo(BigDecimal.ZERO) > 0) {
            return ((venda.multiply(CEM)).divide(custo, RoundingMode.HALF_DOWN)).subtract(CEM);
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Valor da venda partindo do custo a partir de uma margem percentual.
     *
     * @param custo Valor do custo
     * @param margem Valor percentual
     * @return o valor de venda
     */
    public static BigDecimal getValorVenda(BigDecimal custo, BigDecimal margem) {
        // Inverse of getMargemLucro: custo 100.00 and margem 30.00 give 3000.0000 / 100.00 +
        // 100.00 = 130.0000. There is no guard, so a negative margin lowers the price.
        return (custo.multiply(margem)).divide(CEM, RoundingMode.HALF_DOWN).add(custo);
    }

    /**
     * Text such as "33%": 1 of 3 gives 100.00 / 3 = 33.33 at scale 2, and DecimalFormat then drops
     * the decimals. The grouping separator follows the default locale. A zero or negative total
     * shows "0%".
     */
    public static String getPorcentagem(BigDecimal valorAtual, BigDecimal valorTotal) {

        if (valorTotal.compareTo(BigDecimal.ZERO) <= 0) {
            return new DecimalFormat("#,##0").format(BigDecimal.ZERO) + "%";
        }

        BigDecimal x = (valorAtual.multiply(CEM)).divide(valorTotal, RoundingMode.HALF_DOWN);

        return new DecimalFormat("#,##0").format(x) + "%";
    }

    /**
     * Same percentage as getPorcentagem but kept as BigDecimal. Scale is valorAtual's scale plus
     * 2, so an integer valorAtual gives two decimals.
     */
    public static BigDecimal getRegraDe3(BigDecimal valorAtual, BigDecimal valorTotal) {

        if (valorTotal.compareTo(BigDecimal.ZERO) <= 0) {
            return BigDecimal.ZERO;
        }

        return (valorAtual.multiply(CEM)).divide(valorTotal, RoundingMode.HALF_DOWN);

    }

    /**
     * Executa a regra de 3 onde: valorA ___________ valorB x ________ valorC
     *
     * @param valorA O primeiro parâmetro da equação, situado em cima na direita.
     * @param valorB O segundo parâmetro da equação, situado em cima na esquerda.
     * @param valorC O terceiro parâmetro da equação.
     *
     * @return Valor calculado para valorB através da regra de 3.
     */
    public static BigDecimal getRegraDe3(BigDecimal valorA, BigDecimal valorB, BigDecimal valorC) {
        return getRegraDe3(valorA, valorB, valorC, 2, RoundingMode.HALF_DOWN);
    }

    /**
     * Executa a regra de 3 onde: valorA ___________ valorB x ________ valorC
     *
     * @param valorA O primeiro parâmetro da equação, situado em cima na direita.
     * @param valorB O segundo parâmetro da equação, situado em cima na esquerda.
     * @param valorC O terceiro parâmetro da equação.
     * @param scale Casa decimal para operação.
     *
     * @return Valor calculado para valorB através da regra de 3.
     */
    public static BigDecimal getRegraDe3(BigDecimal valorA, BigDecimal valorB, BigDecimal valorC, int scale) {
        return getRegraDe3(valorA, valorB, valorC, scale, RoundingMode.HALF_DOWN);
    }

    /**
     * Executa a regra de 3 onde: valorA ___________ valorB x ________ valorC
     *
     * @param valorA O primeiro parâmetro da equação, situado em cima na direita.
     * @param valorB O segundo parâmetro da equação, situado em cima na esquerda.
     * @param valorC O terceiro parâmetro da equação.
     * @param scale Casa decimal para operação.
     * @param roundingMode O tipo de arredondamento para operação.
     *
     * @return Valor calculado para valorB através da regra de 3.
     */
    public static BigDecimal getRegraDe3(BigDecimal valorA, BigDecimal valorB, BigDecimal valorC, int scale, RoundingMode roundingMode) {
        // Computes C * B / A; e.g. A 232.00, B 5.00, C 15.00 gives 75.0000 / 232.00 = 0.32 at
        // scale 2. A zero valorA throws ArithmeticException.
        return (valorC.multiply(valorB)).divide(valorA, scale, roundingMode);

    }

    /**
     * Verifica se o desconto aplicado está acima da margem limite.
     *
     * @param desconto
     * @param total
     * @param limite (em %)
     *
     * @return TRUE: SIM / FALSE: NÃO
     */
    public static boolean isPassaLimiteDesconto(BigDecimal desconto, BigDecimal total, BigDecimal limite) {

        // The percentage is already rounded to 2 decimals here, so 10.004% counts as 10.00 and
        // does not pass a limit of 10. A non-positive total gives 0%, which passes only a negative
        // limit.
        BigDecimal percentual = CalcUtil.getPercentual(desconto, total);

        System.out.println("Desconto (%): " + percentual);
        System.out.println("Limite (%): " + limite);

        // Strictly greater: a discount exactly at the limit is accepted.
        if (percentual.compareTo(limite) == 1) {
            return true;
        }

        return false;
    }

    public static boolean isBigDecimalInteger(BigDecimal number) {
        // Trailing zeros are stripped first, so 5.00 counts as an integer. 100 becomes 1E+2 with
        // scale -2, hence <= 0 rather than == 0.
        BigDecimal strippedNumber = number.stripTrailingZeros();
        int scale = strippedNumber.scale();

        return scale <= 0;
    }

    /**
     * Realiza o rateio do valor do desconto nos itens da venda, cada linha do documento - MovDoc.
     *
     * @param tableModel Tabela com os itens da venda
     * @param vlrSubTotal Valor dos produtos sem considerar o valor do desconto
     * @param jlValorAplicado Valor do desconto
     */
    public static void atualizarRateioDesconto(ObjectTableModel<MovDoc> tableModel, BigDecimal vlrSubTotal, JLabel jlValorAplicado) {
        atualizarRateio(tableModel, vlrSubTotal, jlValorAplicado, true);
    }

    /**
     * Realiza o rateio do valor do acréscimo nos itens da venda, cada linha do documento - MovDoc.
     *
     * @param tableModel Tabela com os itens da venda.
     * @param vlrSubTotal Valor dos produtos sem considerar o valor do acréscimo.
     * @param jlValorAplicado Valor do acréscimo.
     */
    public static void atualizarRateioAcrescimo(ObjectTableModel<MovDoc> tableModel, BigDecimal vlrSubTotal, JLabel jlValorAplicado) {
        atualizarRateio(tableModel, vlrSubTotal, jlValorAplicado, false);
    }

    /**
     * Shared by discount and surcharge; isDesconto only chooses which MovDoc field receives the
     * share. Errors are logged and shown to the user, not rethrown, and rows set before the
     * failure keep their new values.
     */
    private static void atualizarRateio(ObjectTableModel<MovDoc> tableModel, BigDecimal vlrSubTotal, JLabel jlValorAplicado, boolean isDesconto) {

        try {

            // Returning early avoids dividing by a zero subtotal; rows and label stay unchanged.
            if (ErpUtil.isIgualAZero(vlrSubTotal)) {
                return;
            }

            // Valor que sera distribuido nos itens da tabela
            BigDecimal valorAplicado = FormatterUtil.currency(jlValorAplicado.getText());

            List<MovDoc> itens = tableModel.getData();

            // A negative amount matches neither branch below, so nothing changes. With no rows,
            // the positive branch writes a zero sum back to the label.
            int totalLinhas = itens.size();
            int ultimaLinha = totalLinhas - 1;

            // Sem desconto/acrescimo, valor aplicado é Zero
            if (valorAplicado.compareTo(BigDecimal.ZERO) == 0) {

                for (int i = 0; i < totalLinhas; i++) {
                    MovDoc item = itens.get(i);

                    if (isDesconto) {
                        item.setVlrDesc(BigDecimal.ZERO);
                    } else {
                        item.setVlrAcr(BigDecimal.ZERO);
                    }

                    tableModel.fireTableRowsUpdated(i, i);
                }

            } else if (valorAplicado.compareTo(BigDecimal.ZERO) > 0) {

                /*
                    * Regra De 3 Formula:
                    * A ----- B
                    * X ----- C
                    * X = C * B / A
                    * A = SubTotal Geral
                    * B = Desconto a ser distribuido (Total de desconto)
                    * C = Sub Total do item (Total Item)
                    * X = Parte do desconto a ser conferido ao item
                 */
                BigDecimal somaRateio = BigDecimal.ZERO;
                // Each share is floored to cents, so when item totals add up to vlrSubTotal the
                // running sum never exceeds the amount, and the last row absorbs the rest.
                // Example: three items of 10.00, subtotal 30.00, discount 1.00 give 0.33 + 0.33 +
                // 0.33 = 0.99, so the last row gets 0.34. The label then shows this sum.
                BigDecimal vlrParaAplicar;
                BigDecimal valorTotal;

                for (int i = 0; i < totalLinhas; i++) {

                    MovDoc item = itens.get(i);

                    valorTotal = item.getVlrTotal();

                    // Ajuste no ultimo item decorrente as casas decimais
                    if (i == ultimaLinha) {

                        // Calcula o valor de rateio para o item referente o valor total do item
                        vlrParaAplicar = valorTotal
                                .multiply(valorAplicado)
                                .divide(vlrSubTotal, 2, RoundingMode.FLOOR);

                        // Decorrente as casas decimais a media pode desviar do valor total
                        somaRateio = somaRateio.add(vlrParaAplicar);

                        // Se sobrou do rateio (valor que desviou), adiciona o valor ao total de rateio do item
                        if (valorAplicado.compareTo(somaRateio) == 1) {
                            // Only a shortfall is topped up. If the item totals exceed
                            // vlrSubTotal, the shares can sum above the amount and are kept as
                            // computed.
                            BigDecimal sobra = valorAplicado.subtract(somaRateio);

                            vlrParaAplicar = vlrParaAplicar.add(sobra);

                            /*
                                Valor total de rateio somado com o valor da sobra do rateio.
                                Foi necessario esse calculo para ficar coerente.
                             */
                            somaRateio = somaRateio.add(sobra);

                        }

                        if (isDesconto) {
                            item.setVlrDesc(vlrParaAplicar);
                        } else {
                            item.setVlrAcr(vlrParaAplicar);
                        }

                    } else {

                        // Calcula o valor de rateio para o item referente o valor total do item
                        vlrParaAplicar = valorTotal
                                .multiply(valorAplicado)
                                .divide(vlrSubTotal, 2, RoundingMode.FLOOR);

                        // Decorrente as casas decimais a media pode desviar do valor total
                        somaRateio = somaRateio.add(vlrParaAplicar);

                        if (isDesconto) {
                            item.setVlrDesc(vlrParaAplicar);
                        } else {
                            item.setVlrAcr(vlrParaAplicar);
                        }
                    }

                    tableModel.fireTableRowsUpdated(i, i);
                }

                // Atualiza o valor total rateado na tela
                jlValorAplicado.setText(FormatterUtil.currency(somaRateio, FormatterUtil.DFD));
            }

        } catch (Exception ex) {
            log.error("Problemas ao atualizar rateio de valores", ex);
            ENotificacao.monta(ENotificacao.Tipo.ERRO, "Rateio de valores", "Problemas ao atualizar rateio de valores:\n" + ex.getMessage()).get();
        }

    }

    /**
     * Realiza o rateio do valor do desconto nos itens da venda, cada linha da tabela.
     *
     * @param jTable Tabela com os itens a serem rateados.
     * @param vlrSubTotal Valor dos produtos sem considerar o valor do desconto.
     * @param jlValorAplicado Valor do desconto.
     * @param colunaValor Nome da coluna que ficara o valor do item rateado.
     * @param colunaTotal Nome da coluna com o total do item.
     */
    public static void atualizarRateio(JTable jTable, BigDecimal vlrSubTotal, JLabel jlValorAplicado, String colunaValor, String colunaTotal) {
        // Same algorithm as the MovDoc version. Each row total is read as String.valueOf of the
        // cell and parsed back, and the share is written as formatted currency into the column
        // named colunaValor. Columns are looked up by name on every access.
        try {

            if (ErpUtil.isIgualAZero(vlrSubTotal)) {
                return;
            }

            // Valor que sera distribuido nos itens da tabela
            BigDecimal valorAplicado = FormatterUtil.currency(jlValorAplicado.getText());

            int totalLinhas = jTable.getRowCount();
            int ultimaLinha = jTable.getRowCount() - 1;

            // Sem desconto/acrescimo, valor aplicado é Zero
            if (valorAplicado.compareTo(BigDecimal.ZERO) == 0) {

                for (int i = 0; i < totalLinhas; i++) {
                    jTable.setValueAt(FormatterUtil.currency(BigDecimal.ZERO), i, getColumn(jTable, colunaValor));
                }

            } else if (valorAplicado.compareTo(BigDecimal.ZERO) > 0) {

                /*
                    * Regra De 3 Formula:
                    * A ----- B
                    * X ----- C
                    * X = C * B / A
                    * A = SubTotal Geral
                    * B = Desconto a ser distribuido (Total de desconto)
                    * C = Sub Total do item (Total Item)
                    * X = Parte do desconto a ser conferido ao item
                 */
                BigDecimal somaRateio = BigDecimal.ZERO;
                BigDecimal vlrParaAplicar;
                BigDecimal valor;

                for (int i = 0; i < totalLinhas; i++) {

                    // Ajuste no ultimo item decorrente as casas decimais
                    if (i == ultimaLinha) {

                        // Obtem o valor total do item the tabela.
                        valor = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn(jTable, colunaTotal))));

                        // Calcula o valor de rateio pata o item referente o total do mesmo.
                        vlrParaAplicar = valor
                                .multiply(valorAplicado)
                                .divide(vlrSubTotal, 2, RoundingMode.FLOOR);

                        // Decorrente as casas decimais a media pode desviar do valor total do rateio
                        somaRateio = somaRateio.add(vlrParaAplicar);

                        // Se sobrou do rateio (valor que desviou), adiciona o valor ao total de rateio do item
                        if (valorAplicado.compareTo(somaRateio) == 1) {
                            // As in the MovDoc version, only a shortfall is added to the last row.
                            BigDecimal sobra = valorAplicado.subtract(somaRateio);

                            vlrParaAplicar = vlrParaAplicar.add(sobra);

                            /*
                                Valor total de rateio somado com o valor da sobra do rateio.
                                Foi necessario esse calculo para ficar coerente.
                             */
                            somaRateio = somaRateio.add(sobra);

                        }

                        jTable.setValueAt(FormatterUtil.currency(vlrParaAplicar), i, getColumn(jTable, colunaValor));

                    } else {

                        // Obtem o valor total do item the tabela.
                        valor = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn(jTable, colunaTotal))));

                        // Calcula o valor de rateio pata o item referente o total do mesmo.
                        vlrParaAplicar = valor
                                .multiply(valorAplicado)
                                .divide(vlrSubTotal, 2, RoundingMode.FLOOR);

                        // Decorrente as casas decimais a media pode desviar do valor total do rateio
                        somaRateio = somaRateio.add(vlrParaAplicar);

                        jTable.setValueAt(FormatterUtil.currency(vlrParaAplicar), i, getColumn(jTable, colunaValor));

                    }

                }

                // Atualiza o valor total rateado na tela
                jlValorAplicado.setText(FormatterUtil.currency(somaRateio, FormatterUtil.DFD));
            }

        } catch (Exception ex) {
            log.error("Problemas ao atualizar rateio de valores", ex);
            ENotificacao.monta(ENotificacao.Tipo.ERRO, "Rateio de valores", "Problemas ao atualizar rateio de valores:\n" + ex.getMessage()).get();
        }

    }

    /**
     * Realiza o rateio do valor do desconto nos itens da venda, cada linha da tabela.
     *
     * @param jTable Tabela com os itens a serem rateados.
     * @param vlrSubTotal Valor dos produtos sem considerar o valor do desconto.
     * @param jlValorAplicado Valor do desconto.
     * @param colunaValor Nome da coluna que ficara o valor do item rateado.
     * @param colunaTotal Nome da coluna com o total do item.
     */
    public static void atualizarRateio(JTable jTable, BigDecimal vlrSubTotal, JTextField jlValorAplicado, String colunaValor, String colunaTotal) {
        // Same as the JLabel overload. The field's text is both the amount read and where the
        // distributed sum is written back, so the sum replaces whatever was typed.
        try {

            if (ErpUtil.isIgualAZero(vlrSubTotal)) {
                return;
            }

            // Valor que sera distribuido nos itens da tabela
            BigDecimal valorAplicado = FormatterUtil.currency(jlValorAplicado.getText());

            int totalLinhas = jTable.getRowCount();
            int ultimaLinha = jTable.getRowCount() - 1;

            // Sem desconto/acrescimo, valor aplicado é Zero
            if (valorAplicado.compareTo(BigDecimal.ZERO) == 0) {

                for (int i = 0; i < totalLinhas; i++) {
                    jTable.setValueAt(FormatterUtil.currency(BigDecimal.ZERO), i, getColumn(jTable, colunaValor));
                }

            } else if (valorAplicado.compareTo(BigDecimal.ZERO) > 0) {

                /*
                    * Regra De 3 Formula:
                    * A ----- B
                    * X ----- C
                    * X = C * B / A
                    * A = SubTotal Geral
                    * B = Desconto a ser distribuido (Total de desconto)
                    * C = Sub Total do item (Total Item)
                    * X = Parte do desconto a ser conferido ao item
                 */
                BigDecimal somaRateio = BigDecimal.ZERO;
                BigDecimal vlrDesc;
                BigDecimal valor;

                for (int i = 0; i < totalLinhas; i++) {

                    // Ajuste no ultimo item decorrente as casas decimais
                    if (i == ultimaLinha) {

                        // Obtem o valor total do item the tabela.
                        valor = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn(jTable, colunaTotal))));

                        // Calcula o valor de rateio pata o item referente o total do mesmo.
                        vlrDesc = valor
                                .multiply(valorAplicado)
                                .divide(vlrSubTotal, 2, RoundingMode.FLOOR);

                        // Decorrente as casas decimais a media pode desviar do valor total do rateio
                        somaRateio = somaRateio.add(vlrDesc);

                        // Se sobrou do rateio (valor que desviou), adiciona o valor ao total de rateio do item
                        if (valorAplicado.compareTo(somaRateio) == 1) {
                            BigDecimal sobra = valorAplicado.subtract(somaRateio);

                            vlrDesc = vlrDesc.add(sobra);

                            /*
                                Valor total de rateio somado com o valor da sobra do rateio.
                                Foi necessario esse calculo para ficar coerente.
                             */
                            somaRateio = somaRateio.add(sobra);

                        }

                        jTable.setValueAt(FormatterUtil.currency(vlrDesc), i, getColumn(jTable, colunaValor));

                    } else {

                        // Obtem o valor total do item the tabela.
                        valor = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn(jTable, colunaTotal))));

                        // Calcula o valor de rateio pata o item referente o total do mesmo.
                        vlrDesc = valor
                                .multiply(valorAplicado)
                                .divide(vlrSubTotal, 2, RoundingMode.FLOOR);

                        // Decorrente as casas decimais a media pode desviar do valor total do rateio
                        somaRateio = somaRateio.add(vlrDesc);

                        jTable.setValueAt(FormatterUtil.currency(vlrDesc), i, getColumn(jTable, colunaValor));

                    }

                }

                // Atualiza o valor total rateado na tela
                jlValorAplicado.setText(FormatterUtil.currency(somaRateio, FormatterUtil.DFD));
            }

        } catch (Exception ex) {
            log.error("Problemas ao atualizar rateio de valores", ex);
            ENotificacao.monta(ENotificacao.Tipo.ERRO, "Rateio de valores", "Problemas ao atualizar rateio de valores:\n" + ex.getMessage()).get();
        }

    }

    /**
     * Returns the view index of the column whose identifier equals name, or -1 when none matches,
     * because getColumnIndex throws IllegalArgumentException in that case.
     */
    private static int getColumn(JTable jTable, String name) {

        int column = -1;

        try {
            column = jTable.getColumnModel().getColumnIndex(name);
        } catch (Exception e) {
        }

        return column;
    }

    /**
     * Atualiza os valores da tabela, baseado em uma operação de taxa (desconto/acréscimo/frete).
     *
     * @param type Tipo de operação, taxa - desconto/acréscimo/frete
     * @param subtotalLabel Total dos itens
     * @param valueLabel valor total para operação
     * @param table Tabela com os itens a serem atualizados com o valor distribuído proporcionalmente.
     * @param formatter Converte a String em BigDecimal.
     * @param totalColumnIndex Coluna com o total de cada item.
     * @param valueColumnIndex Coluna com o valor da operação proporcional para o item..
     */
    public static void updateTableValues(final String type,
            final JLabel subtotalLabel,
            final JLabel valueLabel,
            final JTable table,
            final Function<String, BigDecimal> formatter,
            final int totalColumnIndex,
            final int valueColumnIndex) {

        // Nothing checks the subtotal: zero makes the divide below throw ArithmeticException, and
        // this method does not catch it. Column indices are view indices, as JTable.getValueAt
        // expects.
        final BigDecimal subtotal = formatter.apply(subtotalLabel.getText()); // Ex.: 232.00
        final BigDecimal valueChange = formatter.apply(valueLabel.getText()); // Ex.: 5.00

        final int rowCount = table.getRowCount();
        final int lastRow = rowCount - 1;

        BigDecimal calculatedChange, rowTotal, sumChange = BigDecimal.ZERO;

        for (int i = 0; i < rowCount; i++) {

            // Exe.: 15.00
            rowTotal = formatter.apply(String.valueOf(table.getValueAt(i, totalColumnIndex)));

            /*
                - Fórmula Regra de 3:
                    subtotal      | percentual
                    rowTotal      | deducted
              =>    rowTotal * percentual / subtotal
                    15.00*5.00/232.00 = 0.32 | Obs.: se fosse 10.00: 0.21 / 3.00: 0.06 |
             */
            calculatedChange = rowTotal
            .multiply(valueChange)
            .divide(subtotal, 2, RoundingMode.FLOOR);

            /*
                - Exe.:
                    change              - Primeiro loop: 0.32
                    sumChange           - Primeiro loop: 0.32 / Segundo loop: 0.53
             */
            sumChange = sumChange.add(calculatedChange);

            /*
                - Verifica se ainda posem a ser distribuída certa margem devido as casas decimais
             */
            if ((i == lastRow) && (valueChange.compareTo(sumChange) == 1)) {

                // The remainder goes to the last row only when the floored shares fall short. A
                // negative valueChange floors every share further down, so no adjustment happens.
                BigDecimal difference = valueChange.subtract(sumChange);

                calculatedChange = calculatedChange.add(difference);

                sumChange = sumChange.add(difference);
            }

            // The cell receives the BigDecimal returned by formatter, not a String.
            table.setValueAt(formatter.apply(calculatedChange.toPlainString()), i, valueColumnIndex);

        }

        // The label is replaced with the distributed sum in plain notation.
        valueLabel.setText(formatter.apply(sumChange.toPlainString()).toPlainString());

    }

    /**
     * No instances; all members are static.
     */
    private CalcUtil() {
    }

}
