/*
 * Checks whether the running build is the newest GitHub release. getUltimaVersao fetches the
 * latest release through a plain Feign client built on each call, caches it in the static RELEASE
 * and returns its tag. isUltimaVersao compares that tag with the local version from AppService.
 */
package info.valnodor.erp.service.github;

import com.google.gson.GsonBuilder;

import feign.Feign;
import feign.Request;
import feign.gson.GsonDecoder;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.service.AppService;
import info.valnodor.erp.service.github.dto.RetornoGithubRelease;
import info.valnodor.erp.view.exception.DialogException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GithubService {
	private static final Logger log = LoggerFactory.getLogger(GithubService.class);
	private final AppService appService = SpringContext.getBean(AppService.class);
	private static final String BASE_URL = "https://api.github.com";
	/**
	 * Holds the last fetched release for other code; it keeps its previous value when a fetch
	 * fails.
	 */
	public static RetornoGithubRelease RELEASE;
	
	public String getUltimaVersao() {
		// Fallback returned after any failure. Every part is zero, so isUltimaVersao then treats
		// the local build as current.
		String versao = "v0.0.0.0";
		try {
		RELEASE = consultaRelease(new GsonDecoder(new GsonBuilder().setDateFormat("dd/MM/yyyy").create()));
		versao = RELEASE.getTag_name();
		} catch (Exception ex) {
			DialogException.open("Problemas ao consultar ultima versão do sistema", ex).get();
		}
		
		return versao;
	}
	
	public boolean isUltimaVersao() {
		String versaoAtual = getUltimaVersao();
		String versaoLocal = appService.getVersao();
		
		// Every "v" is removed and the rest is split on dots, so both versions need at least four
		// numeric parts or parsing or indexing throws.
		String[] atual = versaoAtual.replace("v", "").split("\\.");
		String[] local = versaoLocal.replace("v", "").split("\\.");
		
		int majorAtual = Integer.parseInt(atual[0]);
		int majorLocal = Integer.parseInt(local[0]);
		boolean isMajor = majorLocal >= majorAtual ? true :false;
		
		int minorAtual = Integer.parseInt(atual[1]);
		int minorLocal = Integer.parseInt(local[1]);
		boolean isMinor = minorLocal >= minorAtual ? true :false;
		
		int patchesAtual = Integer.parseInt(atual[2]);
		int patchesLocal = Integer.parseInt(local[2]);
		boolean isPatches = patchesLocal >= patchesAtual ? true :false;
		
		int bugfixAtual = Integer.parseInt(atual[3]);
		int bugfixLocal = Integer.parseInt(local[3]);
		boolean isBugFix = bugfixLocal >= bugfixAtual ? true :false;
		
		return majorLocal != majorAtual ? majorLocal > majorAtual : minorLocal != minorAtual ? minorLocal > minorAtual : patchesLocal != patchesAtual ? patchesLocal > patchesAtual : isBugFix;
	}
	
	private RetornoGithubRelease consultaRelease(GsonDecoder decoder) throws Exception {
		String token = ErpApplication.getGithubToken();
		
		// Connect and read timeouts are both 1000 ms; the date format only affects Date fields the
		// decoder parses.
		return Feign.builder().decoder(decoder)
				.options(new Request.Options(1000,1000))
				.target(GithubRelease.class, BASE_URL)
				.consultaWrapper(token, "valnodor-erp");
	}
}
