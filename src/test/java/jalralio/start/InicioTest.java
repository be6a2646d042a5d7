package jalralio.start;

import static jalralio.Entorno.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

import jalralio.jalralio.gui.FLogin;

class InicioTest {

    @Test
    void arrancaConLaVentanaDeLoginYLosModulos() throws Exception {
        instalar();
        Framework felix = iniciar();
        FLogin fLogin = login(felix);
        assertTrue(enEdt(fLogin::isShowing));
        assertTrue(fLogin.getTitle().matches("JALRALIO 1\\.0\\.0 v261201"), fLogin.getTitle());
        assertNotNull(principal(felix));
        assertEquals(2L, consultar("SELECT COUNT(*) FROM modulo WHERE menu = 'Ventas'"));
        assertTrue(new File("e12").exists());
        detener(felix);
    }
}
