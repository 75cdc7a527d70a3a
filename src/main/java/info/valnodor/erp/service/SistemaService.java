/*
 * Runs a one-off batch of startup checks on a Swing background thread. It colours and fills the
 * certificate-validity indicator, loads the operation-nature and interstate-rate caches that the
 * emission screens use, and may offer the compact NFC-e print model. It also warns about pending
 * TEF payments, may zip and send last month's XMLs, and flags unapproved NFC-e/NF-e documents and
 * optional customer reminders. Each step reads or writes static state on FrmPrincipal, and the
 * visibility of the emission menus decides which steps run. The steps run in the fixed order of
 * doInBackground, and failures are shown in a dialog instead of reaching the caller.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.AlertManager;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.toast.PanelDocumentoToast;
import info.valnodor.erp.controller.AliquotaInterestadualController;
import info.valnodor.erp.controller.BaseNatOperController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.PagamentoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.email.ButtonDTO;
import info.valnodor.erp.entity.email.ExportaXML;
import info.valnodor.erp.entity.exportador.ExportadorXmlDoc;
import info.valnodor.erp.enums.TipoAtualizacaoEmpresa;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.ativacao.dto.EmpresaValidadaDTO;
import info.valnodor.erp.service.ativacao.dto.ftp.FileApiResponse;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkArquivoProcessarDTO;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkDTO;
import info.valnodor.erp.service.email.EmailApiService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpConst;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TocaAudioUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.AvisoTransacoesTef;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.relatorio.RelatorioAvisoAniversariantes;
import info.valnodor.erp.view.relatorio.RelatorioUltimaCompra;
import info.valnodor.erp.view.venda.nfce.FrmNFCe;
import info.valnodor.erp.view.venda.nfe.FrmNFe;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingWorker;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker whose whole job is done in doInBackground; its Void result is always null, so callers
 * only start it and never read a value.
 */
public class SistemaService extends SwingWorker<Void, Void> {

    /**
     * The logger is looked up by the plain name "SistemaService" rather than by class, so log
     * configuration must target that name.
     */
    private static final org.slf4j.Logger log = LoggerFactory.getLogger("SistemaService");
    /**
     * The controllers are static, so every worker instance shares one object of each, created when
     * the class is first loaded.
     */
    private static final DocController docController = new DocController();
    private static final PagamentoController pagamentoController = new PagamentoController();
    private static final RelatorioController relatorioController = new RelatorioController();
    private static final AliquotaInterestadualController aliquotaInterestadualController = new AliquotaInterestadualController();
    private static final BaseNatOperController baseNatOperController = new BaseNatOperController();
    private static final ParametroController parametroController = new ParametroController();
    /**
     * Assigned in the static block below; if SpringContext.getBean throws there, class
     * initialisation fails and the class cannot be used at all.
     */
    private static final CrmService crmService;
    private static final EmailApiService emailApiService = new EmailApiService();

    static {
        crmService = SpringContext.getBean(CrmService.class);
    }

    @Override
    protected Void doInBackground() throws Exception {
        // This outer catch turns any exception from the unguarded steps into a single dialog, and
        // the remaining steps after the failing one are skipped.
        try {
            Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

            // A null current company makes the next line throw, which the outer catch reports.
            LocalDate vencimento = empresaAtual.getVencimentoCertificado();
            // With no expiry date, or no certificate origin, no validity check is done and the
            // tooltip only says there is no information.
            if (vencimento == null || empresaAtual.getOrigemCertificado() == ErpConst.ORIGEM_CERT_NENHUM) {
                FrmPrincipal.tooltipCertificado.setText("Sem informações!");
            } else {
                StringBuilder msg = new StringBuilder();
                msg.append("Certificado digital - Validação");
                LocalDate hoje = LocalDate.now();
                // Example: expiry three days ago gives isJaVenceu true, diasVencido 3 and
                // diasHaVencer -3. Expiry today gives isJaVenceu false and diasHaVencer 0, so it
                // takes the orange warning below.
                boolean isJaVenceu = hoje.isAfter(vencimento);
                long diasVencido = ChronoUnit.DAYS.between(vencimento, hoje);
                long diasHaVencer = ChronoUnit.DAYS.between(hoje, vencimento);
                String vencimentoData = DataUtil.asDate(vencimento, "dd/MM/yyyy");
                // Expired certificates turn the panel and tooltip red and say how many days ago
                // expiry was; otherwise the text gives the days left.
                if (isJaVenceu) {
                    FrmPrincipal.jpValidadeCertificado.setBackground(new Color(238, 82, 83));
                    FrmPrincipal.tooltipCertificado.setBackground(new Color(238, 82, 83));
                    FrmPrincipal.tooltipCertificado.setMessageForeground(new Color(250, 250, 250));
                    msg.append("\nVencido em: ").append(vencimentoData);
                    msg.append("\nVenceu há ").append(diasVencido).append(" dia(s).");
                } else {
                    msg.append("\nVálido até: ").append(vencimentoData);
                    msg.append("\nVencerá em ").append(diasHaVencer).append(" dia(s).");
                }
                // Only two cases notify: expired, or 0 to 15 days left inclusive (orange). With 16
                // or more days left, the colours stay at their defaults and no notification is
                // shown.
                if (isJaVenceu) {
                    ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Certificado Digital Vencido", msg.toString()).get();
                } else if (!isJaVenceu && (diasHaVencer >= 0 && diasHaVencer <= 15)) {
                    FrmPrincipal.jpValidadeCertificado.setBackground(new Color(255, 159, 67));
                    FrmPrincipal.tooltipCertificado.setBackground(new Color(255, 159, 67));
                    FrmPrincipal.tooltipCertificado.setMessageForeground(new Color(250, 250, 250));
                    msg.append("\nRecomendamos que o renove imediatamente!");
                    ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Certificado Digital próximo ao vencimento", msg.toString()).get();
                }
                // Set after the warning branch, so the tooltip also carries the renewal advice
                // when it was appended.
                FrmPrincipal.tooltipCertificado.setText(msg.toString());
            }

            // The static list is replaced only when one of the emission menus is visible;
            // otherwise it keeps whatever it held before.
            if (FrmPrincipal.jmiEmissaoNFCe.isVisible() || FrmPrincipal.jmiEmissaoNFe.isVisible()) {
                FrmPrincipal.baseNatOpers = baseNatOperController.getAll();
            }

            if (FrmPrincipal.jmiEmissaoNFe.isVisible()) {
                // Clearing and refilling keeps the same list object, so code holding a reference
                // sees the new rows, and a second run does not duplicate them.
                FrmPrincipal.aliquotasInterestaduais.clear();
                FrmPrincipal.aliquotasInterestaduais.addAll(aliquotaInterestadualController.getAll());
            }

            //Novidade modelo compacto da nfce
            novidadeModeloCompactoNfce();

            // Validar transações tef
            validaTransacoesTef();

            //Verificar XMLs do mês anterior em poder do emitente (envio automatico)
            String localhost = ErpApplication.EProp.prop().getString("host.name", "localhost");
            if ((FrmPrincipal.jmiEmissaoNFCe.isVisible() || FrmPrincipal.jmiEmissaoNFe.isVisible())
                    && !ErpApplication.EProp.prop().getBoolean("valnodor.dev", false)
                    && (localhost.toLowerCase().equals("localhost") || localhost.equals("127.0.0.1"))) {
                enviarXmlsAutomatico();
            }

            if (!ErpApplication.EProp.prop().getBoolean("valnodor.dev", false)) {
            }

            // Verificar cupons não aprovados
            if (FrmPrincipal.jmiEmissaoNFCe.isVisible()) {
                buscaNFCeNaoAprovada();
            }

            // Verificar notas não aprovadas
            if (FrmPrincipal.jmiEmissaoNFe.isVisible()) {
                buscaNFeNaoAprovada();
            }

            // Verificar existe aniversariantes no dia
            if (ErpApplication.EProp.prop().getBoolean("valnodor.aviso.aniversariantes.validar", false)) {
                // The four bounds pin month and day to today's values, so only people born on this
                // calendar day match; the values are ints from LocalDate concatenated into the
                // query text.
                try {
                    LocalDate hoje = LocalDate.now();
                    StringBuilder where = new StringBuilder();
                    where.append("AND MONTH(p.dtNasc) >= ").append(hoje.getMonthValue()).append(" ");
                    where.append("AND DAY(p.dtNasc) >= ").append(hoje.getDayOfMonth()).append(" ");
                    where.append("AND MONTH(p.dtNasc) <= ").append(hoje.getMonthValue()).append(" ");
                    where.append("AND DAY(p.dtNasc) <= ").append(hoje.getDayOfMonth()).append(" ");
                    where.append("ORDER BY p.nome ASC ");
                    List<Pessoa> aniversariantes = relatorioController.getClientes(where.toString());
                    if (!aniversariantes.isEmpty()) {
                        // The callback runs only if the user accepts the alert; it brings the main
                        // window forward and loads the birthday report screen.
                        AlertManager.show("Existem clientes de aniversário neste dia, deseja verificar?", () -> {
                            FrmPrincipal.getInstancia().requestFocusInWindow();
                            FrmPrincipal.carregarTela(false, true, RelatorioAvisoAniversariantes.getInstancia());
                            RelatorioAvisoAniversariantes.getInstancia().requestFocus();
                        });
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao verificar aniversariantes", ex).get();
                }
            }

            // verificar ultima compra dos clientes
            if (ErpApplication.EProp.prop().getBoolean("valnodor.relatorio.ultimacompra.avisar", false)) {
                try {
                    // Defaults are "Cadastro", 6 months and 12 sales. The same three values are
                    // copied into the report's filters in the callback, so the opened report
                    // matches the query that triggered the alert.
                    String tipoBusca = ErpApplication.EProp.prop().getString("valnodor.relatorio.ultimacompra.tipo", "Cadastro");
                    int ultimosMeses = ErpApplication.EProp.prop().getInt("valnodor.relatorio.ultimacompra.mes", 6);
                    int vendasUltimoMeses = ErpApplication.EProp.prop().getInt("valnodor.relatorio.ultimacompra.vendas", 12);
                    List<Pessoa> clientes = relatorioController.getUltimaCompraClientes(ultimosMeses, vendasUltimoMeses, tipoBusca);
                    if (!clientes.isEmpty()) {
                        AlertManager.show("Existem clientes de que não compram há mais de " + ultimosMeses + " meses, deseja verificar?", () -> {
                            FrmPrincipal.getInstancia().requestFocusInWindow();
                            FrmPrincipal.carregarTela(false, true, RelatorioUltimaCompra.getInstancia());
                            RelatorioUltimaCompra.getInstancia().jcbTipoConsulta.setSelectedItem(tipoBusca);
                            RelatorioUltimaCompra.getInstancia().jsUltimosMeses.setValue(ultimosMeses);
                            RelatorioUltimaCompra.getInstancia().jsVendasUltimosMeses.setValue(vendasUltimoMeses);
                            RelatorioUltimaCompra.getInstancia().requestFocus();
                        });
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao verificar ultima compra de clientes", ex).get();
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao executar operações em segundo plano", ex).get();
        }
        return null;
    }

    /**
     * Asks the CRM service to validate the company by its CPF/CNPJ. When validation returns data,
     * the update menu is enabled and the update mode is AUTOMATICO, it compares the remote package
     * with the local zip and downloads it when needed. A non-automatic mode marks the system as
     * updated instead.
     */
    private void verificaVersaoAtual(final Empresa empresaAtual) {
        try {
            EmpresaValidadaDTO empresaValidadaDTO = crmService.validarEmpresa(empresaAtual.getCpfCnpj());
            if (empresaValidadaDTO != null && FrmPrincipal.jmiParametros_AtualizarSistema.isEnabled()) {
                try {
                    if (TipoAtualizacaoEmpresa.AUTOMATICO.equals(empresaValidadaDTO.getAtualizacao())) {
                        FileApiResponse filesResponse = crmService.getSystemFiles();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
                        // The pattern reads an offset, but LocalDateTime.parse keeps only the
                        // wall-clock fields, which are then placed in America/Sao_Paulo. So a
                        // value ending 10:30:00+00:00 becomes 10:30 São Paulo time.
                        ZonedDateTime localDateTime = ZonedDateTime.of(LocalDateTime.parse(filesResponse.getPlus().getLastModifiedFormatted(), formatter), ErpUtil.AMERICA_SAO_PAULO);
                        boolean isPrecisaBaixarArquivo = isPrecisaBaixarArquivoFTP(localDateTime, filesResponse.getPlus().getSize());
                        if (isPrecisaBaixarArquivo) {
                            // The manual-update menu is disabled while the download runs and
                            // re-enabled after it returns, whether or not the download succeeded.
                            FrmPrincipal.jmiParametros_AtualizarSistema.setEnabled(false);
                            boolean baixado = crmService.downloadPlus();
                            if (baixado) {
                                // After a successful download these properties record that an
                                // update is pending and which zip in the working directory holds
                                // it.
                                ErpApplication.EProp.setProp("valnodor.updated", "false");
                                ErpApplication.EProp.setProp("valnodor.zip", "ValnoDor-Plus.zip");
                            }
                            FrmPrincipal.jmiParametros_AtualizarSistema.setEnabled(true);
                        }
                    } else {
                        ErpApplication.EProp.setProp("valnodor.updated", "true");
                    }
                    FrmPrincipal.setCarregando(false);
                } catch (Exception ex) {
                    DialogException.open("Problemas ao verificar/baixar versão do sistema", ex).get();
                }
            } else {
                log.info("Informações de cliente não encontradas!");
                FrmPrincipal.setCarregando(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the local zip in the working directory is missing, when the remote time is
     * before the local file time, or when the sizes differ. Both times are compared with seconds
     * set to zero. Example: remote 10:30:45 and local 10:30:10 both compare as 10:30, so with
     * equal sizes no download is needed.
     */
    private boolean isPrecisaBaixarArquivoFTP(ZonedDateTime dataModificacaoUrl, long tamanhoArquivoUrl) throws Exception {
        Path file = Paths.get(System.getProperty("user.dir") + File.separator + "ValnoDor-Plus.zip");
        if (Files.exists(file)) {
            BasicFileAttributes arquivoLocalAtributos = Files.readAttributes(file, BasicFileAttributes.class);
            ZonedDateTime dataMoficacaoLocal = ZonedDateTime.ofInstant(arquivoLocalAtributos.lastModifiedTime().toInstant(), ErpUtil.AMERICA_SAO_PAULO);
            LocalDateTime comparaDataUrl = dataModificacaoUrl.toLocalDateTime().withSecond(0);
            LocalDateTime comparaDataLocal = dataMoficacaoLocal.toLocalDateTime().withSecond(0);
            return comparaDataUrl.isBefore(comparaDataLocal) || arquivoLocalAtributos.size() != tamanhoArquivoUrl;
        } else {
            return true;
        }
    }

    /**
     * Offers the compact NFC-e print model once. It asks only when the stored model is not
     * "Compacto" (any case), the user may access and add NFC-e sales, and the property is still
     * true (default true). Either answer sets the property to false, so the question never
     * repeats.
     */
    private void novidadeModeloCompactoNfce() {
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-NFCe-MODELOIMPRESSAO");
        Parametros params = parametroController.getAll(filtro);
        boolean isModeloCompacto = "Compacto".equalsIgnoreCase(params.getNFCeModeloImpressao());
        // When the user has no "Vendas-NFCE" permission entry, a new Permissao stands in, so the
        // outcome then depends on that object's default flags.
        Permissao isNfce = FrmPrincipal.getUsuarioAtual().getPermissoes().stream().filter(p -> p.getTela().equals("Vendas-NFCE")).findFirst().orElse(new Permissao());
        boolean isNfceLiberada = isNfce.isAcesso() && isNfce.isIncluir();
        boolean isExibirNovidade = ErpApplication.EProp.prop().getBoolean("novidade.modelo.compacto", true);
        if (!isModeloCompacto && isNfceLiberada && isExibirNovidade) {
            ENotificacao.TipoRetorno tipoRetorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR, "Novidade", "Agora estamos com um novo modelo de impressão da NFC-e, deseja utiliza-lo?").get();
            if (tipoRetorno == ENotificacao.TipoRetorno.SIM) {
                parametroController.save("FOPCSISTEMA-NFCe-MODELOIMPRESSAO", "Compacto");
                ErpApplication.EProp.setProp("novidade.modelo.compacto", "false");
                Toast.show(FrmPrincipal.getInstancia(), Toast.Type.INFO, "Modelo de impressão alterado!");
            } else {
                ErpApplication.EProp.setProp("novidade.modelo.compacto", "false");
            }
        }
    }

    /**
     * Once a month, during days 1 to 5, zips the previous month's NFC-e and/or NF-e XMLs, uploads
     * them with a report, and emails the accounting contact a download link. The month is recorded
     * only after the email succeeds.
     */
    private void enviarXmlsAutomatico() {
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-NFCe-ENVIARXMLS");
        filtro.add("FOPCSISTEMA-NFCe-MESXMLSENVIADO");
        filtro.add("FOPCSISTEMA-NFe-ENVIARXMLS");
        filtro.add("FOPCSISTEMA-NFe-MESXMLSENVIADO");
        Parametros params = parametroController.getAll(filtro);
        LocalDate dataAtual = LocalDate.now();
        // A type is due when its menu is visible, its saved month differs from the current month,
        // and sending is enabled. Example: saved month 5 and current month 6 means it is due;
        // after a successful send, 6 is saved and later runs in month 6 skip it.
        boolean isNFCeEnviar = FrmPrincipal.jmiEmissaoNFCe.isVisible()
                && params.getNFCeMesXmlEnviado() != dataAtual.getMonthValue()
                && params.isNFCeEnviarXmls();
        boolean isNFeEnviar = FrmPrincipal.jmiEmissaoNFe.isVisible()
                && params.getNFeMesXmlEnviado() != dataAtual.getMonthValue()
                && params.isNFeEnviarXmls();
        // Outside days 1 to 5 nothing is sent, so a month whose first five days pass without a run
        // is never sent for the month before it.
        boolean isInicioDoMes = dataAtual.getDayOfMonth() >= 1 && dataAtual.getDayOfMonth() <= 5;
        if (isInicioDoMes && (isNFCeEnviar || isNFeEnviar)) {
            Toast.show(FrmPrincipal.getInstancia(), Toast.Type.INFO, "Verificando existência de XML's não enviados, aguarde...");
            Empresa empresa = FrmPrincipal.getEmpresaAtual();
            boolean enviarNFCe = false;
            boolean enviarNFe = false;
            List<Doc> xmlsNFCe = new ArrayList<>();
            List<Doc> xmlsNFe = new ArrayList<>();
            // The range covers the whole previous month. On any day in January, minusMonths(1)
            // gives December of the prior year, from its 1st to its 31st.
            LocalDate dtInicial = LocalDate.now().minusMonths(1).withDayOfMonth(1);
            LocalDate dtFinal = LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
            StringBuilder where = new StringBuilder();
            where.append("AND d.situacao IN(1,2) ");
            where.append("AND d.dataEmissao BETWEEN '").append(dtInicial).append("' AND '").append(dtFinal).append("' ");
            StringBuilder tipoDoc = new StringBuilder();
            List<File> anexos = new ArrayList<>();
            try {
                if (isNFCeEnviar) {
                    enviarNFCe = true;
                    // The zip is named after the company in the working directory; an attachment
                    // is added below only if at least one XML was found.
                    File anexoNFCe = new File(System.getProperty("user.dir") + File.separator + empresa.getNome() + " - NFCe.zip");
                    ZipFile zipNFCe = new ZipFile(anexoNFCe);
                    xmlsNFCe = docController.getAll(DocUtil.TipoDoc.NFCE, where);
                    // Sorted by number then series, and documents whose XML file is not on disk
                    // are dropped.
                    xmlsNFCe = xmlsNFCe
                            .stream()
                            .sorted(Comparator.comparing(Doc::getNumero).thenComparing(Doc::getSerie))
                            .filter((Doc doc) -> {
                                return doc.getArquivoXml().exists();
                            })
                            .collect(Collectors.toList());
                    if (!xmlsNFCe.isEmpty()) {
                        tipoDoc.append("NFCe");
                        for (Doc doc : xmlsNFCe) {
                            zipNFCe.addFile(doc.getArquivoXml());
                            // For a cancelled NFC-e, a second XML is also zipped if present; its
                            // name is built from the fixed prefix, the access key and the
                            // "01-nfce.xml" suffix.
                            if (doc.getSituacao() == DocUtil.Situacao.NFCE_CANCELADA
                                    && doc.getArquivoXml("110111" + doc.getChave() + "01-nfce.xml").exists()) {
                                zipNFCe.addFile(doc.getArquivoXml("110111" + doc.getChave() + "01-nfce.xml"));
                            }
                        }
                        anexos.add(anexoNFCe);
                    }
                }
                // Mirrors the NFC-e branch for NF-e, using its own zip file, its own cancelled
                // state and the "01-nfe.xml" companion name.
                if (isNFeEnviar) {
                    enviarNFe = true;
                    File anexoNFe = new File(System.getProperty("user.dir") + File.separator + empresa.getNome() + " - NFe.zip");
                    ZipFile zipNFe = new ZipFile(anexoNFe);
                    xmlsNFe = docController.getAll(DocUtil.TipoDoc.NFE, where);
                    xmlsNFe = xmlsNFe
                            .stream()
                            .sorted(Comparator.comparing(Doc::getNumero).thenComparing(Doc::getSerie))
                            .filter((Doc doc) -> {
                                return doc.getArquivoXml().exists();
                            })
                            .collect(Collectors.toList());
                    if (!xmlsNFe.isEmpty()) {
                        // tipoDoc ends as "NFCe", "NFe" or "NFCe/NFe" and is used in the email
                        // subject and body.
                        if (!tipoDoc.toString().equals("")) {
                            tipoDoc.append("/NFe");
                        } else {
                            tipoDoc.append("NFe");
                        }
                        for (Doc doc : xmlsNFe) {
                            zipNFe.addFile(doc.getArquivoXml());
                            if (doc.getSituacao() == DocUtil.Situacao.NFE_CANCELADA
                                    && doc.getArquivoXml("110111" + doc.getChave() + "01-nfe.xml").exists()) {
                                zipNFe.addFile(doc.getArquivoXml("110111" + doc.getChave() + "01-nfe.xml"));
                            }
                        }
                        anexos.add(anexoNFe);
                    }
                }
                // The enviar flags are set as soon as a branch is entered, even with no files
                // found, so the empty-attachments test is what stops a send with nothing to
                // deliver.
                if ((!enviarNFCe && !enviarNFe) || anexos.isEmpty()) {
                    log.info("# Envio de XMLs automatico desabilitado ou nenhum arquivo encontrado!");
                } else {
                    // Both document lists feed one export report, which is attached only when the
                    // controller returns an existing file.
                    List<ExportadorXmlDoc> xmlsExportados = ErpUtil
                            .merge(xmlsNFCe, xmlsNFe)
                            .stream()
                            .map(Doc::toExportadorXmlDoc)
                            .collect(Collectors.toList());
                    String arqNome = empresa.getNome() + " - XMLs";
                    File exportaXmlRelatorio = relatorioController.getExportaXmlRelatorio(dtInicial.toString(), dtFinal.toString(), xmlsExportados, arqNome);
                    if (exportaXmlRelatorio != null && exportaXmlRelatorio.exists()) {
                        anexos.add(exportaXmlRelatorio);
                    }
                    ExportaXML modeloEmail = new ExportaXML();
                    modeloEmail.setDataInicial(DataUtil.asDate(dtInicial, "dd/MM/yyyy"));
                    modeloEmail.setDataFinal(DataUtil.asDate(dtFinal, "dd/MM/yyyy"));
                    modeloEmail.setTipoDoc(tipoDoc.toString());
                    modeloEmail.setEmpresaNome(empresa.getNome());
                    modeloEmail.setEmpresaFantasia(empresa.getFantasia());
                    modeloEmail.setEmpresaFone(empresa.getTelefone1());
                    modeloEmail.setEmpresaCnpj(empresa.getCpfCnpj());
                    modeloEmail.setEmpresaEndereco(empresa.getEndereco() + ", " + empresa.getNumero() + " - " + empresa.getBairro() + " / " + empresa.getNomeCidade());

                    // Every attachment is read fully into memory. An IOException becomes a
                    // RuntimeException, which the surrounding catch shows as a dialog, and nothing
                    // is uploaded.
                    List<ShortLinkArquivoProcessarDTO> arquivos = new ArrayList<>();
                    try {
                        for (File a : anexos) {
                            arquivos.add(ShortLinkArquivoProcessarDTO.builder().nomeArquivo(a.getName()).arquivo(FileUtils.readFileToByteArray(a)).build());
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    // The files are not attached to the email. They are uploaded through the CRM
                    // short-link service, and the returned link becomes the email's download
                    // button.
                    String link = crmService.shortLinkProcessar(ShortLinkDTO.builder().arquivos(arquivos).build());
                    List<ButtonDTO> botoes = new ArrayList<>();
                    botoes.add(new ButtonDTO("Baixar Arquivos", link));

                    String assunto = empresa.getNome() + " - XMLs " + tipoDoc.toString();
                    String mensagemHtml = modeloEmail.getHTML();
                    // The email goes to the company's accounting email address, with the company
                    // name passed as the first argument.
                    boolean emailSendingRes = emailApiService.enviarEmail(
                            empresa.getNome(),
                            empresa.getContabilEmail(),
                            assunto,
                            mensagemHtml,
                            botoes);
                    // On success the current month is saved for each type whose branch ran, and
                    // the local zips and report are deleted. On failure both stay, so a later
                    // start within days 1 to 5 tries again.
                    if (emailSendingRes) {
                        if (enviarNFCe) {
                            parametroController.save("FOPCSISTEMA-NFCe-MESXMLSENVIADO", String.valueOf(dataAtual.getMonthValue()));
                        }
                        if (enviarNFe) {
                            parametroController.save("FOPCSISTEMA-NFe-MESXMLSENVIADO", String.valueOf(dataAtual.getMonthValue()));
                        }
                        anexos.stream().filter(File::exists).forEach(File::delete);

                        Toast.show(FrmPrincipal.getInstancia(), Toast.Type.INFO, "XML's, enviados com sucesso!");
                        log.info("# Envio de XMLs automatico realizado com sucesso!");
                    } else {
                        Toast.show(FrmPrincipal.getInstancia(), Toast.Type.ERROR, "Problemas no envio dos XML's, contate o suporte!");
                        log.error("# Não foi possível realizar o envio de XMLs automatico!");
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas com o envio de xmls, contate o suporte", ex).get();
            }
        }
    }

    /**
     * Counts NFC-e documents still pending from 45 days ago up to today. The toast's click handler
     * opens the NFC-e screen filtered to that same range and reloads its table.
     */
    private void buscaNFCeNaoAprovada() {
        LocalDate dtFinal = LocalDate.now();
        LocalDate dtInicio = dtFinal.minusDays(45);
        List<Doc> docsPendentes = docController.getPendentes(DocUtil.TipoDoc.NFCE, dtInicio, dtFinal);
        if (!docsPendentes.isEmpty()) {
            Toast.showCustom(FrmPrincipal.getInstancia(), new PanelDocumentoToast(DocUtil.TipoDoc.NFCE, String.format("Existem %s cupons não aprovados, verifique!", docsPendentes.size()), (e) -> {
                FrmPrincipal.getInstancia().requestFocusInWindow();
                FrmPrincipal.carregarTela(false, true, FrmNFCe.getInstancia());
                FrmNFCe.getInstancia().requestFocus();
                FrmNFCe.getInstancia().aplicarFiltroPendentes(dtInicio, dtFinal);
                FrmNFCe.getInstancia().carregarTabela();
            }));
        }
    }

    /**
     * Same flow as the NFC-e check, for NF-e documents over the same 45-day window.
     */
    private void buscaNFeNaoAprovada() {
        LocalDate dtFinal = LocalDate.now();
        LocalDate dtInicio = dtFinal.minusDays(45);
        List<Doc> docsPendentes = docController.getPendentes(DocUtil.TipoDoc.NFE, dtInicio, dtFinal);
        if (!docsPendentes.isEmpty()) {
            Toast.showCustom(FrmPrincipal.getInstancia(), new PanelDocumentoToast(DocUtil.TipoDoc.NFE, String.format("Existem %s notas não aprovadas, verifique!", docsPendentes.size()), (e) -> {
                FrmPrincipal.getInstancia().requestFocusInWindow();
                FrmPrincipal.carregarTela(false, true, FrmNFe.getInstancia());
                FrmNFe.getInstancia().requestFocus();
                FrmNFe.getInstancia().aplicarFiltroPendentes(dtInicio, dtFinal);
                FrmNFe.getInstancia().carregarTabela();
            }));
        }
    }

    /**
     * Any pending TEF payment plays the notification sound and then opens the warning view with
     * the full list.
     */
    private void validaTransacoesTef() {
        List<Pagamento> pagamentos = pagamentoController.getPagamentosPendentesTef();
        if (!pagamentos.isEmpty()) {
            TocaAudioUtil.exec(TocaAudioUtil.Audio.NOTIFICACAO);
            AvisoTransacoesTef.get(pagamentos);
        }
    }

}
