package info.valnodor.erp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.dto.empresa.EmpresaLoginListagemDTO;
import info.valnodor.erp.dto.usuario.UsuarioLoginListagemDTO;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.service.UsuarioService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.categoria.CategoriaConsulta;
import info.valnodor.erp.view.components.ui.button.ButtonConsulta;

import java.util.Arrays;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The start path: on an empty database the migrations create the schema, the Spring context
 * starts, Login's company and user lists come back with what the migrations seed, and the main
 * window opens as Login.entrar() opens it, with the menus of the user's permissions.
 */
class StartPathTest extends ErpTest {

    @Autowired
    EmpresaService empresaService;

    @Autowired
    UsuarioService usuarioService;

    @Test
    void loginListaEmpresasEUsuariosSemeados() {
        List<EmpresaLoginListagemDTO> empresas = empresaService.findAllForLogin();
        assertEquals(1, empresas.size());
        assertEquals("1 - NOME EMPRESA", empresas.get(0).toString());

        List<UsuarioLoginListagemDTO> usuarios = usuarioService.findAllByEmpresaAndInativoFalse(empresas.get(0).getId());
        assertFalse(usuarios.isEmpty());
        assertEquals(true, usuarios.stream().anyMatch(u -> "ADMIN".equals(u.getLogin())));
    }

    @Test
    void janelaPrincipalMostraOsMenusDoUsuario() throws Exception {
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        assertTrue(principal.isVisible());
        assertEquals("NOME EMPRESA", FrmPrincipal.getEmpresaAtual().getNome());
        JMenuBar barra = principal.getJMenuBar();
        JMenu cadastros = barra.getMenu(0);
        assertTrue(cadastros.isVisible());
        assertTrue(Arrays.stream(cadastros.getMenuComponents())
                .anyMatch(c -> "jmiCadastros_Clientes".equals(c.getName()) && c.isVisible()));
        // Sistema > Ativar Sistema follows Parametros-AtivarSistema, seeded off for every user.
        JMenu sistema = barra.getMenu(barra.getMenuCount() - 1);
        assertFalse(Arrays.stream(sistema.getMenuComponents())
                .anyMatch(c -> "jmiParametros_AtivarSistema".equals(c.getName()) && c.isVisible()));
    }

    @Test
    void listaAbreNoTamanhoPreferidoECentralizada() throws Exception {
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        JMenuItem categorias = Arrays.stream(principal.getJMenuBar().getMenu(0).getMenuComponents())
                .filter(c -> "jmiCadastros_Categorias".equals(c.getName())).map(JMenuItem.class::cast).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(categorias::doClick);
        JInternalFrame lista = CategoriaConsulta.getInstance();
        try {
            JDesktopPane desktop = ErpUtil.findComponents(principal.getContentPane(), JDesktopPane.class).get(0);
            assertTrue(lista.isShowing());
            assertEquals(lista.getPreferredSize(), lista.getSize());
            assertEquals((desktop.getWidth() - lista.getWidth()) / 2, lista.getX());
            // Novo, Alterar, Excluir and the search can be seen and pressed
            assertTrue(ErpUtil.findComponents(lista.getContentPane(), ButtonConsulta.class).stream()
                    .allMatch(b -> b.isShowing() && b.getWidth() > 0 && b.getHeight() > 0));
        } finally {
            SwingUtilities.invokeAndWait(lista::dispose);
        }
    }
}
