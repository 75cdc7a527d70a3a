package info.valnodor.erp;

import info.valnodor.erp.service.AppService;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;

/**
 * Base of the tests: the migrated test database and one Spring context shared by all tests (the
 * command-line runner, which would open the Login window, is left out).
 */
@SpringBootTest
public abstract class ErpTest {

    @MockBean
    AppService appService;

    @BeforeAll
    static void banco() throws Exception {
        TestDatabase.preparar();
    }
}
