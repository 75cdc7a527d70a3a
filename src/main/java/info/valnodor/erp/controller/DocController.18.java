package info.valnodor.erp.controller;
import info.valnodor.erp.dto.relatorio.OrcamentoDTO;
import info.valnodor.erp.dto.relatorio.OrcamentoItemDTO;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DocController {

    public List<OrcamentoDTO> getOrcamento(Doc entity) {

        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        //Consulta no banco de dados o orçamento para o ID informado
        final Doc doc = find(entity, DocUtil.TipoConsulta.COMPLETA);

        final OrcamentoDTO orcamentoDTO = new OrcamentoDTO();

        orcamentoDTO.setVeiculoKm(doc.getVeiculoKm());
        orcamentoDTO.setVeiculoCombustivel(doc.getVeiculoCombustivel());
        orcamentoDTO.setVeiculoCor(doc.getVeiculoCor());
        orcamentoDTO.setVeiculoAnoMod(doc.getVeiculoAnoMod());
        orcamentoDTO.setVeiculoAnoFab(doc.getVeiculoAnoFab());
        orcamentoDTO.setVeiculoAno(doc.getVeiculoAno());
        orcamentoDTO.setVeiculoModelo(doc.getVeiculoModelo());
        orcamentoDTO.setVeiculoMarca(doc.getVeiculoMarca());
        orcamentoDTO.setVeiculoPlaca(doc.getVeiculoPlaca());
        orcamentoDTO.setVeiculoCilindrada(doc.getVeiculoCilindrada());

        orcamentoDTO.setNumero(doc.getNumero());
        orcamentoDTO.setSerie(doc.getSerie());
        orcamentoDTO.setTipoDoc(doc.getTipoDoc().getCodigo());
        orcamentoDTO.setSituacao(doc.getSituacao().getSituacao());

        orcamentoDTO.setTipo(doc.getTipo().name());

        orcamentoDTO.setEmpresaNome(empresaAtual.getNome());
        orcamentoDTO.setEmpresaCpfCnpj(empresaAtual.getCpfCnpj());
        orcamentoDTO.setEmpresaIe(empresaAtual.getIe());

        final AtomicReference<String> empresaCidade = new AtomicReference<>("");
        // The " - city/UF" suffix is added only when the company has a city, for example "Street,
        // 100 - City/UF".
        Optional.ofNullable(empresaAtual.getCidade()).ifPresent(cidade -> {
            empresaCidade.set(" - " + cidade.getNome() + "/" + cidade.getUf());
        });

        final String endereco = String.format("%s, %s%s", empresaAtual.getEndereco(), empresaAtual.getNumero(), empresaCidade.get());

        orcamentoDTO.setEmpresaEndereco(endereco);
        orcamentoDTO.setEmpresaEmail(empresaAtual.getEmail());
        orcamentoDTO.setEmpresaTelefone(empresaAtual.getTelefone1());

        orcamentoDTO.setIdFuncionario(doc.getIdFuncionario());
        orcamentoDTO.setNomeFuncionario(doc.getNomeFuncionario());

        orcamentoDTO.setIdVendedor(doc.getIdVendedor());
        orcamentoDTO.setNomeVendedor(doc.getNomeVendedor());

        // Cliente
        orcamentoDTO.setClienteId(doc.getIdCliForn());
        orcamentoDTO.setClienteNome(doc.getNomeCliForn());

        // Without a client record, the IE is set to "ISENTO" and the address and contact fields
        // are blank. The CPF/CNPJ is left unset.
        if(doc.getCliForn().isPresent()) {
            final Pessoa pessoa = doc.getCliForn().get();
            orcamentoDTO.setClienteCpfCnpj(pessoa.getCpfCnpj());
            orcamentoDTO.setClienteIe(pessoa.getIe());
            // When the client has no city record, the UF is left blank and the address ends in " /
            // ".
            orcamentoDTO.setClienteEndereco(pessoa.getEndereco() + ", " + pessoa.getNumero() + " - " + pessoa.getNomeCidade() + " / " + (pessoa.getCidade().isPresent() ? pessoa.getCidade().get().getUf() : ""));
            orcamentoDTO.setClienteEmail(pessoa.getEmail());
            orcamentoDTO.setClienteTelefone(pessoa.getTelefone1());
        }else{
            orcamentoDTO.setClienteIe("ISENTO");
            orcamentoDTO.setClienteEndereco("");
            orcamentoDTO.setClienteEmail("");
            orcamentoDTO.setClienteTelefone("");
        }

        orcamentoDTO.setDataEmissao(DataUtil.fromLocalDate(doc.getDataEmissao()));

        // The exit date is set only when present, and otherwise keeps whatever OrcamentoDTO
        // defaults to.
        if (doc.getDataSaida() != null) {
            orcamentoDTO.setDataSaida(DataUtil.fromLocalDate(doc.getDataSaida()));
        }

        orcamentoDTO.setVlrDesc(doc.getVlrDescontos());
        orcamentoDTO.setVlrAcr(doc.getVlrAcrescimos());
        orcamentoDTO.setVlrFrete(doc.getVlrFrete());
        orcamentoDTO.setVlrProdutos(doc.getVlrProdutos());
        orcamentoDTO.setVlrServicos(doc.getVlrServicos());

        orcamentoDTO.setVlrTotal(doc.getVlrTotal());

        orcamentoDTO.setObservacao1(doc.getObservacao1());
        //Campos dos itens

        //Monta lista de serviço com todos os itens do orçamento
        final List<OrcamentoItemDTO> servicos = doc.getMovdocs().
                stream().
                sorted(Comparator.comparing(MovDoc::getNomeProduto)).
                filter(MovDoc::isServico).
                map(getOrcamentoItem()).
                collect(Collectors.toList());

        orcamentoDTO.setServicos(servicos);

        //Monta lista de produtos com todos os itens do orçamento
        final List<OrcamentoItemDTO> produtos = doc.getMovdocs().
                stream().
                sorted(Comparator.comparing(MovDoc::getNomeProduto)).
                filter(mov -> !mov.isServico()).
                map(getOrcamentoItem()).
                collect(Collectors.toList());

        orcamentoDTO.setProdutos(produtos);

        // One orçamento is returned as a one-element list.
        return Collections.singletonList(orcamentoDTO);
    }

    private Function<MovDoc, OrcamentoItemDTO> getOrcamentoItem() {

        return mov -> {

            final OrcamentoItemDTO orcamentoItemDTO = new OrcamentoItemDTO();

            // The image bytes are boxed into Byte[], one object per byte.
            Byte[] byteObject =
                    ArrayUtils.toObject(mov.getProduto().getImagem().getImageUtil().getImageBytes());

            orcamentoItemDTO.setImagemProduto(byteObject);
            orcamentoItemDTO.setIdProduto(mov.getIdProduto());

            StringBuilder nomeProduto = new StringBuilder();
            nomeProduto.append(mov.getNomeProduto());

            // The NCM is appended as " - NCM: <ncm>" only when the item has a fiscal class.
            if (mov.getClassfiscal().isPresent())  {
                nomeProduto.append(" - NCM: ");
                nomeProduto.append(mov.getClassfiscal().get().getNcm());
            }

            orcamentoItemDTO.setNomeProduto(nomeProduto.toString());

            orcamentoItemDTO.setUnMed(mov.getUnMed());

            // The service flag is stored as "S" or "N".
            orcamentoItemDTO.setServico(mov.isServico() ? "S" : "N");

            orcamentoItemDTO.setQuantidade(mov.getQuantidade());
            orcamentoItemDTO.setVlrUnitario(mov.getVlrUnitario());
            // The line total is quantity times unit price, with no item discount, so 2 × 15.50
            // gives 31.00.
            orcamentoItemDTO.setVlrProdTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));

            return orcamentoItemDTO;
        };
    }

    public String getObservacaoOS(int numero) {

        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        final StringBuilder observacao = new StringBuilder();

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("SELECT e.id, CONCAT(e.marca, ' ', e.modelo, ' ', e.serie) AS equipamento, me.defeitoInformado, me.defeitoConstatado " +
                     "FROM equipamentos e LEFT JOIN movequipamentos me ON e.idEmpresa = me.idEmpresa AND e.id = me.equipamento " +
                     "WHERE e.idEmpresa = ? AND me.tipoDoc = ? AND me.numero = ?")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, DocUtil.TipoDoc.OS.getCodigo());
            pst.setInt(3, numero);

            try (ResultSet rs = pst.executeQuery()) {

                // Only the first matching row is used. The text stays empty when no equipment is
                // found or the query fails.
                if (rs.next()) {

                    final String equipamento = rs.getString("equipamento");
                    final String defeitoi = rs.getString("me.defeitoInformado");
                    final String defeitoc = rs.getString("me.defeitoConstatado");

                    // The result is HTML so a Swing text component can show the bold labels and
                    // line breaks. Blank fields are left out, but the html tags are always present
                    // once a row exists.
                    observacao.append("<html>");

                    if (StringUtils.isNotBlank(equipamento)) {
                        observacao.append("<b>Equipamento: </b><br>").append(equipamento).append("<br><br>");
                    }

                    if (StringUtils.isNotBlank(defeitoi)) {
                        observacao.append("<b>Defeito informado: </b><br>").
                                append(defeitoi).
                                append("<br><br>");
                    }

                    if (StringUtils.isNotBlank(defeitoc)) {
                        observacao.append("<b>Defeito constatado: </b><br>").
                                append(defeitoc).
                                append("<br><br>");
                    }

                    observacao.append("</html>");
                }
            }

        } catch (Exception ex) {

            DialogException.open("Problemas ao obter observação OS", ex).get();
        }

        return observacao.toString();
    }

    public Optional<String> getChaveDeAcesso(int numero, String serie, DocUtil.TipoDoc tipoDoc) {

        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (
                Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(chave, '') AS chave " +
                        "FROM docs WHERE idEmpresa = ? AND tipoDoc = ? AND numero = ? AND serie = ?")
        ) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            pst.setInt(3, numero);
            pst.setString(4, serie);

            try (ResultSet rs = pst.executeQuery()) {

                if (rs != null && rs.next()) {
                    return Optional.ofNullable(rs.getString("chave"));
                }
            }

        } catch (Exception ex) {

            DialogException.open("Problemas ao obter chave de acesso do documento", ex).get();
        }

        return Optional.empty();
    }

    public List<Doc> getPendentes() {

        final LocalDate dtFinal = LocalDate.now();
        // The range starts on the first day of the previous month and ends today. A run on the
        // 15th covers about six weeks.
        final LocalDate dtInicio = dtFinal.minusMonths(1).withDayOfMonth(1);

        // With no arguments, this lists pending NFC-e documents.
        return getPendentes(DocUtil.TipoDoc.NFCE, dtInicio, dtFinal);
    }

    public List<Doc> getPendentes(DocUtil.TipoDoc tipoDoc, LocalDate dtInicio, LocalDate dtFinal) {

        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        final List<Doc> docs = new ArrayList<>();

        // The situation codes are inserted into the SQL text. NFC-e counts both waiting and
        // contingency documents, and every other type counts only the NF-e waiting code.
        final String situacao = DocUtil.TipoDoc.NFCE.equals(tipoDoc) ?
                DocUtil.Situacao.NFCE_AGUARDANDO.getSituacao() + ", " + DocUtil.Situacao.NFCE_CONTINGENCIA.getSituacao() :
                String.valueOf(DocUtil.Situacao.NFE_AGUARDANDO.getSituacao());

        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("select d.numero, d.serie, d.dataEmissao " +
                     "from docs d left join empresas e on d.idEmpresa = e.id where d.idEmpresa = ? and d.serie = " +
                     (DocUtil.TipoDoc.NFCE == tipoDoc ? "e.NFCeSerie " : "e.NFeSerie ") +
                     "and d.situacao in(" + situacao + ") and d.tipoDoc = ? " +
                     "and d.dataEmissao between ? and ? ")) {

            pst.setLong(1, empresaAtual.getId());
            pst.setInt(2, tipoDoc.getCodigo());
            // Both dates are sent as ISO yyyy-MM-dd text, and BETWEEN includes both ends.
            pst.setString(3, dtInicio.toString());
            pst.setString(4, dtFinal.toString());

            try (ResultSet rs = pst.executeQuery()) {

                while (rs != null && rs.next()) {
                    final Doc doc = new Doc();
                    doc.setNumero(rs.getInt("d.numero"));
                    doc.setSerie(rs.getString("d.serie"));
                    doc.setDataEmissao(rs.getObject("d.dataEmissao", LocalDate.class));

                    docs.add(doc);
                }
            }

        } catch (Exception ex) {
            // If the query fails, the error is reported and the method returns the documents read
            // up to that point, possibly none.
            DialogException.open("Problemas ao obter documentos pendentes", ex).get();
        }

        return docs;
    }

    public void ajustaDescontosZeradosMovdocs() {

        try (Connection conn = Database.get()){
            // This clears item discounts on every document whose own discount is zero, for all
            // companies, because the update has no company filter.
            String updateQuery = "UPDATE movdocs SET vlrDesc = 0 WHERE EXISTS (" +
                    "   SELECT 1" +
                    "   FROM docs d" +
                    "   WHERE d.idEmpresa = movdocs.idEmpresa" +
                    "     AND d.tipoDoc = movdocs.tipoDoc" +
                    "     AND d.serie = movdocs.serie" +
                    "     AND d.numero = movdocs.numero" +
                    "     AND d.vlrdesconto = 0 " +
                    ") AND vlrDesc > 0";

            try (PreparedStatement pst = conn.prepareStatement(updateQuery)) {
                pst.execute();
            }

        } catch (Exception ex) {
            DialogException.open("Problemas ao realizar correção na movdocs", ex).get();
        }
    }

    public void ajustaDescontosMovdocs() {

        try (Connection conn = Database.get()){
            // This only picks documents with a positive discount whose items don't add up to it.
            // Each gets one row with its highest item id as the item that absorbs the difference.
            String query = "SELECT d.idEmpresa, d.tipoDoc, d.serie, d.numero, MAX(m.id) AS maxId, " +
                    "(d.vlrdesconto - SUM(m.vlrDesc)) AS diff " +
                    "FROM docs AS d " +
                    "JOIN movdocs AS m ON d.idEmpresa = m.idEmpresa AND d.tipoDoc = m.tipoDoc AND d.serie = m.serie AND d.numero = m.numero " +
                    "GROUP BY d.idEmpresa, d.tipoDoc, d.serie, d.numero, d.vlrdesconto " +
                    "HAVING d.vlrdesconto != SUM(m.vlrDesc) AND d.vlrdesconto > 0";

            try (PreparedStatement pst = conn.prepareStatement(query);
                 ResultSet rs = pst.executeQuery()) {

                while (rs.next()) {
                    long maxId = rs.getLong("maxId");
                    // diff is the document's discount minus the sum of its item discounts. For a
                    // 10.00 document discount with items at 3.00 and 4.00, diff is 3.00 and goes
                    // to one item, so the items then add up to 10.00. If the items add up to more
                    // than the document, diff is negative and that item's discount is reduced.
                    double diff = rs.getDouble("diff");

                    // Agora atualizar a linha com o maior id
                    String updateQuery = "UPDATE movdocs SET vlrDesc = vlrDesc + ? WHERE id = ?";
                    try (PreparedStatement updatePst = conn.prepareStatement(updateQuery)) {
                        updatePst.setDouble(1, diff);
                        updatePst.setLong(2, maxId);
                        updatePst.execute();
                    }
                }
            }

        } catch (Exception ex) {
            DialogException.open("Problemas ao realizar correção na movdocs", ex).get();
        }
    }
}
