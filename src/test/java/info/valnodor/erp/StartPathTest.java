package info.valnodor.erp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import info.valnodor.erp.dto.empresa.EmpresaLoginListagemDTO;
import info.valnodor.erp.dto.usuario.UsuarioLoginListagemDTO;
import info.valnodor.erp.service.AppService;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.service.UsuarioService;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;

/**
 * The start path: on an empty database the migrations create the schema, the Spring context
 * starts, and Login's company and user lists come back with what the migrations seed.
 */
@SpringBootTest
class StartPathTest {

    // The command-line runner would open the Login window; the lists are read here instead.
    @MockBean
    AppService appService;

    @Autowired
    EmpresaService empresaService;

    @Autowired
    UsuarioService usuarioService;

    @BeforeAll
    static void banco() throws Exception {
        TestDatabase.preparar();
    }

    @Test
    void loginListaEmpresasEUsuariosSemeados() {
        List<EmpresaLoginListagemDTO> empresas = empresaService.findAllForLogin();
        assertEquals(1, empresas.size());
        assertEquals("1 - NOME EMPRESA", empresas.get(0).toString());

        List<UsuarioLoginListagemDTO> usuarios = usuarioService.findAllByEmpresaAndInativoFalse(empresas.get(0).getId());
        assertFalse(usuarios.isEmpty());
        assertEquals(true, usuarios.stream().anyMatch(u -> "ADMIN".equals(u.getLogin())));
    }
}
