// Stand-ins for the outside servers the program talks to (not part of the product): the maker's CRM/licence
// server, the e-mail API, the Evolution (WhatsApp) API, the POS Controle smart-TEF API and the SEFAZ NF-e/NFC-e
// and MDF-e web services. Written from the callers in info.valnodor.erp; each keeps what it receives.
package stubs.servers;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts every stand-in on localhost:
 * <ul>
 * <li>CRM (crm.api.base-url, crm.url): 8181</li>
 * <li>POS Controle (poscontrole.api.url): 8182</li>
 * <li>Evolution API (evolution.api.base-url): 8183</li>
 * <li>e-mail API (EmailApiService with -Dapp.ambiente=hom): 8080, path /api/v1</li>
 * <li>SEFAZ (WebServicesNfe-local.ini, -Dmdfe.webservice.url=http://localhost:8089/ws): 8089</li>
 * </ul>
 * What each server receives is kept in memory (see the accessors) and written under the folder given by the
 * system property {@value #PROPRIEDADE_PASTA} (default {@code target/stand-ins}).
 */
public final class StandIns {

    public static final String PROPRIEDADE_PASTA = "standins.dir";

    public static final int PORTA_CRM = 8181;
    public static final int PORTA_POS_CONTROLE = 8182;
    public static final int PORTA_EVOLUTION = 8183;
    public static final int PORTA_EMAIL = 8080;
    public static final int PORTA_SEFAZ = 8089;

    private static CrmStandIn crm;
    private static PosControleStandIn posControle;
    private static EvolutionStandIn evolution;
    private static EmailStandIn email;
    private static SefazStandIn sefaz;

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-ins no ar: CRM :" + PORTA_CRM + ", POS Controle :" + PORTA_POS_CONTROLE + ", Evolution :"
                + PORTA_EVOLUTION + ", e-mail :" + PORTA_EMAIL + "/api/v1, SEFAZ :" + PORTA_SEFAZ + " (registros em "
                + pasta().toAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stop));
        Thread.currentThread().join();
    }

    /**
     * Starts all stand-ins; does nothing for those already running.
     */
    public static synchronized void start() throws Exception {
        Path pasta = pasta();
        if (crm == null) {
            crm = new CrmStandIn(PORTA_CRM, pasta.resolve("crm"));
            crm.iniciar();
        }
        if (posControle == null) {
            posControle = new PosControleStandIn(PORTA_POS_CONTROLE, pasta.resolve("poscontrole"));
            posControle.iniciar();
        }
        if (evolution == null) {
            evolution = new EvolutionStandIn(PORTA_EVOLUTION, pasta.resolve("evolution"));
            evolution.iniciar();
        }
        if (email == null) {
            email = new EmailStandIn(PORTA_EMAIL, pasta.resolve("email"));
            email.iniciar();
        }
        if (sefaz == null) {
            sefaz = new SefazStandIn(PORTA_SEFAZ, pasta.resolve("sefaz"));
            sefaz.iniciar();
        }
    }

    public static synchronized void stop() {
        for (ServidorStandIn servidor : new ServidorStandIn[] {crm, posControle, evolution, email, sefaz}) {
            if (servidor != null) {
                servidor.parar();
            }
        }
        crm = null;
        posControle = null;
        evolution = null;
        email = null;
        sefaz = null;
    }

    public static Path pasta() {
        return Paths.get(System.getProperty(PROPRIEDADE_PASTA, "target/stand-ins"));
    }

    public static CrmStandIn crm() {
        return crm;
    }

    public static PosControleStandIn posControle() {
        return posControle;
    }

    public static EvolutionStandIn evolution() {
        return evolution;
    }

    public static EmailStandIn email() {
        return email;
    }

    public static SefazStandIn sefaz() {
        return sefaz;
    }
}
