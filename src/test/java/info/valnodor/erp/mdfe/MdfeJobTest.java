package info.valnodor.erp.mdfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.mdfe.Mdfe;
import info.valnodor.erp.entity.mdfe.MdfeCidadeCarregamento;
import info.valnodor.erp.entity.mdfe.MdfeConfiguracao;
import info.valnodor.erp.entity.mdfe.MdfeDoc;
import info.valnodor.erp.entity.mdfe.MdfeVeiculo;
import info.valnodor.erp.enums.EstadosEnum;
import info.valnodor.erp.enums.MdfeEstadoEnum;
import info.valnodor.erp.enums.MdfeTipoCarroceriaEnum;
import info.valnodor.erp.enums.MdfeTipoDocEnum;
import info.valnodor.erp.enums.MdfeTipoEmissaoEnum;
import info.valnodor.erp.enums.MdfeTipoEmitenteEnum;
import info.valnodor.erp.enums.MdfeTipoModalEnum;
import info.valnodor.erp.enums.MdfeTipoRodadoEnum;
import info.valnodor.erp.enums.MdfeTipoTransportadorEnum;
import info.valnodor.erp.enums.MdfeTipoUnidadeCargaEnum;
import info.valnodor.erp.service.mdfe.MdfeConfiguracaoService;
import info.valnodor.erp.service.mdfe.MdfeSefazService;
import info.valnodor.erp.service.mdfe.MdfeService;
import info.valnodor.erp.service.mdfe.MdfeVeiculoService;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import stubs.servers.StandIns;

/**
 * MDF-e from FrmPrincipal's MDF-e menus: company defaults, an MDF-e built from an authorised
 * NF-e, sent to SEFAZ (the stand-in), printed, closed and cancelled.
 */
class MdfeJobTest extends ErpTest {

    static {
        // The e-mail stand-in's address, read once when EmailApiService loads with the context.
        System.setProperty("app.ambiente", "hom");
    }

    /** An NF-e key of company 1 (RS, CNPJ 00000000000000) with its check digit. */
    static final String CHAVE_NFE = "43250100000000000000550010000001231000001239";

    @Autowired
    MdfeConfiguracaoService configuracaoService;

    @Autowired
    MdfeService mdfeService;

    @Autowired
    MdfeSefazService sefazService;

    @Autowired
    MdfeVeiculoService veiculoService;

    @BeforeAll
    static void servidores() throws Exception {
        System.setProperty("mdfe.webservice.url", "http://localhost:8089/ws");
        StandIns.start();
        fecharDialogos();
    }

    /** Modal dialogs the jobs opened (title and class), closed so that no test waits on a user. */
    static final List<String> DIALOGOS = new CopyOnWriteArrayList<>();

    static void fecharDialogos() {
        Thread vigia = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                        DIALOGOS.add(((JDialog) w).getTitle() + " (" + w.getClass().getSimpleName() + ")");
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        vigia.setDaemon(true);
        vigia.start();
    }

    /** The company's A1 certificate: a self-signed PKCS#12 file, stored as ConfigController reads it. */
    static void certificadoA1() throws Exception {
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        File pfx = new File(System.getProperty("user.dir"), "mdfe-teste.pfx");
        if (!pfx.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype", "PKCS12",
                    "-keystore", pfx.getPath(), "-storepass", "123456", "-keypass", "123456", "-alias", "empresa", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "365", "-dname", "CN=NOME EMPRESA:00000000000000").inheritIO().start();
            assertEquals(0, keytool.waitFor());
        }
        // An installation has the MDF-e schema folder (from arquivos/schemas.mdfe.zip) under lib/.
        new File(System.getProperty("user.dir"), "lib/schemas.mdfe").mkdirs();
        empresa.setOrigemCertificado(0);
        empresa.setTipoCertificado(1);
        empresa.setCertificado(pfx.getAbsolutePath());
        empresa.setSenhaCertificado("123456");
    }

    private MdfeConfiguracao configurar() {
        MdfeConfiguracao config = configuracaoService.findByEmpresaId(1L);
        if (config.getId() == null) {
            config.setSerie("7");
            config = configuracaoService.save(config);
        }
        return config;
    }

    @Test
    void configuracaoSalvaReservaNumeros() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        MdfeConfiguracao config = configurar();
        assertNotNull(configuracaoService.findByEmpresaId(1L).getId());
        assertEquals("7", configuracaoService.findByEmpresaId(1L).getSerie());
        int previa = configuracaoService.getPreviaProxNumero(1L);
        assertEquals(previa, configuracaoService.getProximoNumero(1L));
        assertEquals(previa + 1, configuracaoService.getPreviaProxNumero(1L));
        assertEquals(config.getId(), configuracaoService.findByEmpresaId(1L).getId());
    }

    /** As MdfeForm fills it from the NF-e picked in FrmPesquisaMdfeDoc. */
    private Mdfe novoMdfe(String placa) {
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        Mdfe mdfe = new Mdfe();
        mdfe.setEmpresa(empresa);
        mdfe.setEstado(MdfeEstadoEnum.EDICAO);
        mdfe.setDataCadastro(LocalDateTime.now());
        mdfe.getEmitente().preencher(empresa);
        mdfe.getIde().setCUf(EstadosEnum.RS);
        mdfe.getIde().setTipoEmitente(MdfeTipoEmitenteEnum.TRANSPORTADOR_CARGA_PROPRIA);
        mdfe.getIde().setTipoTransportador(MdfeTipoTransportadorEnum.ETC);
        mdfe.getIde().setModelo("58");
        mdfe.getIde().setSerie(configurar().getSerie());
        mdfe.getIde().setModal(MdfeTipoModalEnum.RODOVIARIO);
        mdfe.getIde().setTipoEmissao(MdfeTipoEmissaoEnum.NORMAL);
        mdfe.getIde().setDataEmissao(LocalDateTime.now());
        mdfe.getIde().setDataInicioViagem(LocalDateTime.now());
        mdfe.getIde().setUfInicio(EstadosEnum.RS);
        mdfe.getIde().setUfFim(EstadosEnum.RS);

        MdfeDoc doc = new MdfeDoc();
        doc.setTipo(MdfeTipoDocEnum.NFE);
        doc.setChave(CHAVE_NFE);
        doc.setNumero(123);
        doc.setSerie("1");
        doc.setDestinatario("CLIENTE MDFE");
        doc.setDestinatarioMunicipioCodigo("3550308");
        doc.setDestinatarioMunicipioDescricao("SAO PAULO");
        doc.setDestinatarioMunicipioUf("SP");
        doc.setPesoBruto(new BigDecimal("150.5000"));
        doc.setValor(new BigDecimal("1234.56"));
        mdfe.getDocs().add(doc);
        mdfe.getCidadesDescarregamento().add(doc.getCidadeDescarregamento());
        MdfeCidadeCarregamento carrega = new MdfeCidadeCarregamento();
        carrega.setMunicipioCarregamentoCodigo(empresa.getCidade().getCodIbge());
        carrega.setMunicipioCarregamentoDescricao(empresa.getCidade().getNome());
        carrega.setMunicipioCarregamentoUf(empresa.getCidade().getUf());
        mdfe.getCidadesCarregamento().add(carrega);
        mdfe.getIde().setUfFim(EstadosEnum.SP);

        MdfeVeiculo veiculo = new MdfeVeiculo();
        veiculo.setPlaca(placa);
        veiculo.setUf("RS");
        veiculo.setTara("5000");
        veiculo.setTipoRod(MdfeTipoRodadoEnum.TRUCK);
        veiculo.setTipoCar(MdfeTipoCarroceriaEnum.FECHADA_BAU);
        veiculo.getCond().setCpf("52998224725");
        veiculo.getCond().setNome("MOTORISTA TESTE");
        mdfe.getRodo().setVeicTracao(veiculoService.save(veiculo).toVeicTracao());
        mdfe.getRodo().getInfoAntt().setRntrc("12345678");

        mdfe.getTotal().setQNfe(1L);
        mdfe.getTotal().setQCte(0L);
        mdfe.getTotal().setVCarga(doc.getValor());
        mdfe.getTotal().setQCarga(doc.getPesoBruto());
        mdfe.getTotal().setCUnid(MdfeTipoUnidadeCargaEnum.KG);
        return mdfeService.save(mdfe);
    }

    @Test
    void emitidoAutorizadoImpressoEEncerrado() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        certificadoA1();
        Mdfe mdfe = mdfeService.findLazyById(novoMdfe("MDF1E23").getId());

        sefazService.enviarMdfe(mdfe);

        mdfe = mdfeService.findLazyById(mdfe.getId());
        assertEquals(MdfeEstadoEnum.AUTORIZADO, mdfe.getEstado());
        String chave = mdfe.getChave().replaceAll("\\D", "");
        assertEquals(44, chave.length());
        assertEquals("43", chave.substring(0, 2));
        assertEquals("58", chave.substring(20, 22));
        assertEquals(chave.substring(43), mdfe.getIde().getDigitoVerificador());
        assertEquals("100", StandIns.sefaz().getDocumentos().get(chave).getCStat());
        assertEquals(StandIns.sefaz().getDocumentos().get(chave).getNProt(), mdfe.getRecibo().getProtocolo());
        assertTrue(mdfe.getXmlAutorizado().contains(CHAVE_NFE));
        assertTrue(mdfe.getXmlAutorizado().contains("<vCarga>1234.56</vCarga>"));

        JasperPrint damdfe = JasperUtil.getMDFE(mdfe);
        assertTrue(damdfe.getPages().size() >= 1);

        sefazService.encerrar(mdfe);
        assertEquals(MdfeEstadoEnum.ENCERRADO, mdfeService.findLazyById(mdfe.getId()).getEstado());
        assertEquals("110112", StandIns.sefaz().getDocumentos().get(chave).getEventos().get(0).getTpEvento());
    }

    @Test
    void autorizadoECancelado() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        certificadoA1();
        Mdfe mdfe = mdfeService.findLazyById(novoMdfe("MDF2E34").getId());
        sefazService.enviarMdfe(mdfe);
        mdfe = mdfeService.findLazyById(mdfe.getId());

        sefazService.cancelar(mdfe, "Carga desistida pelo cliente", new ToastPromise.PromiseCallback() {
            @Override
            public void update(String message) {
            }

            @Override
            public void done(Toast.Type type, String message) {
            }
        });

        Mdfe cancelado = mdfeService.findLazyById(mdfe.getId());
        assertEquals(MdfeEstadoEnum.CANCELADO, cancelado.getEstado());
        assertTrue(cancelado.isCancelado());
        assertEquals("135", StandIns.sefaz().getDocumentos().get(cancelado.getChave().replaceAll("\\D", "")).getEventos().get(0).getCStat());
    }
}
