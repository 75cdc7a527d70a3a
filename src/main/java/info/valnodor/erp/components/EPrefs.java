/*
 * Holds the preference keys the application uses and one shared Preferences node under the user
 * root, where their values are stored. init must run before getState is used, because state stays
 * null until then. Calling init again points every later caller at the new node.
 */
package info.valnodor.erp.components;

import java.util.prefs.Preferences;

public class EPrefs {

    public static String TEMA = "valnodor.tema",
            MANTER_CONECTADO = "valnodor.login.manterconectado",
            USUARIO_SENHA = "valnodor.login.senha";
    public static String ACRESCIMO_DESCONTO_CAMPO = "acrescimo.desconto.campo";
    // Consulta de OS, SPLITPANE
    public static String OS_CONSULTA_SPLITPANE_DIVIDER_LOCATION = "os.consulta.splitpane.dividerlocation";
    // Consulta de Equivalencia, SPLITPANE
    public static String EQUIVALENCIA_SPLITPANE_DIVIDER_LOCATION = "equivalencia.splitpane.dividerlocation";

    public static String CONTAS_RECEBER_CONSULTA_SPLITPANE_DIVIDER_LOCATION = "contasreceber.consulta.splitpane.dividerlocation";

    public static String EAPI_GLOBAL_APIKEY = "eapi_global_apikey";
    public static String EAPI_APIKEY = "eapi_apikey";
    public static String EAPI_INSTANCE_NAME = "eapi_instance_name";
    public static String PDV_COR_DESTAQUE = "pdv_cor_destaque";
    public static String NFCE_COR_DESTAQUE = "nfce_cor_destaque";

    private static Preferences state;

    public static void init( String rootPath ) {
        // A rootPath without a leading slash is resolved relative to the user root, and the node
        // is created if it is absent.
        state = Preferences.userRoot().node(rootPath);
    }

    public static Preferences getState() {
        return state;
    }
}
