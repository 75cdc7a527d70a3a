/*
 * Loads classpath resources as streams, URLs, images, icons, bytes or text lines. Instance methods
 * join a folder prefix (pasta) with the file name given to get() and resolve it through
 * ResourceUtil's own class loader. Static helpers use the thread context class loader with fixed
 * folder prefixes. getLinhas returns trimmed, non-blank lines and shows an error notification on a
 * missing resource or a read failure.
 */
package info.valnodor.erp.util;

import info.valnodor.erp.view.ENotificacao;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceUtil {

	/**
	 * Defaults to empty, so without a folder call the path is just the file name. Each folder
	 * method replaces the prefix rather than appending to it.
	 */
	private String pasta = "";
	private final String arquivo;
	
	public static ResourceUtil get(String arquivo) {
		return new ResourceUtil(arquivo);
	}
	
	public ResourceUtil(String arquivo) {
		this.arquivo = arquivo;
	}
	
	public ResourceUtil setPasta(String pasta) {
		this.pasta = pasta;
		return this;
	}
	
	public ResourceUtil icons() {
		this.pasta = "icons/";
		return this;
	}
	
	public ResourceUtil images() {
		this.pasta = "images/";
		return this;
	}
	
	public ResourceUtil notification() {
		this.pasta = "notification/";
		return this;
	}

	public ResourceUtil arquivos() {
		this.pasta = "arquivos/";
		return this;
	}
	
	/**
	 * E.g. get("logo.png").icons() yields "icons/logo.png". Class loader paths take no leading
	 * slash.
	 */
	private String getCaminho() {
		StringBuilder caminho = new StringBuilder();
		caminho.append(this.pasta);
		caminho.append(this.arquivo);
		return caminho.toString();
	}
	
	/**
	 * Returns null when the resource is missing. The callers below pass that null straight on.
	 */
	public InputStream toInputStream() {
		ClassLoader loader = ResourceUtil.class.getClassLoader();
		return loader.getResourceAsStream(this.getCaminho());
	}
	
	public URL toURL() {
		ClassLoader loader = ResourceUtil.class.getClassLoader();
		return loader.getResource(this.getCaminho());
	}
	
	/**
	 * ImageIO.read returns null when no installed reader recognises the format.
	 */
	public BufferedImage toBufferedImage() throws IOException {
		try (InputStream inputStream = this.toInputStream()) {
			return ImageIO.read(inputStream);
		}
	}
	
	public Image toImage() throws IOException {
		try (InputStream inputStream = this.toInputStream()) {
			return ImageIO.read(inputStream);
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, so any resource size fits as long as it
	 * fits in memory.
	 */
	public byte[] toByteArray() throws IOException {
		try (InputStream inputStream = toInputStream()) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int nRead;
			byte[] data = new byte[4096];
			while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}

			return buffer.toByteArray();
		}
	}
	
	public ImageIcon toImageIcon() {
		return new ImageIcon(this.toURL());
	}
	
	public Icon toIcon() {
		return this.toImageIcon();
	}
	
	public Icon getResource(String nomeArquivo) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader.getResource(nomeArquivo);
		return new ImageIcon(url);
	}
	
	/**
	 * requireNonNull fails at once with a NullPointerException when the image is missing, instead
	 * of returning an empty icon.
	 */
	public static Icon getImages(String nomeArquivo) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return new ImageIcon(Objects.requireNonNull(loader.getResource("images/" + nomeArquivo)));
	}

	public static ImageIcon getIcons(String nomeArquivo) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return new ImageIcon(Objects.requireNonNull(loader.getResource("icons/" + nomeArquivo)));
	}

	public static ImageIcon getJrViewer(String nomeArquivo) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader.getResource("icons/jrviewer/" + nomeArquivo);
		return new ImageIcon(url);
	}

	public static InputStream getArquivos(final String fileName) {
		// pega um recurso dentro do jar
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader.getResourceAsStream("arquivos/" + fileName);
	}

	/**
	 * Missing resources and read errors both end in a notification, not an exception. Callers get
	 * an empty or partial list and cannot tell these cases apart.
	 */
	public static List<String> getLinhas(final String fileName) {
		// pega um recurso dentro do jar
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream is = loader.getResourceAsStream("arquivos/" + fileName);
		List<String> items = new ArrayList<>();

		if (is == null) {
			ENotificacao.monta(ENotificacao.Tipo.ERRO, "Carregar arquivo", "Não foi possível encontrar o recurso: " + fileName);
			return items; // retorna lista vazia
		}

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped, and surrounding whitespace is trimmed from the kept
				// ones.
				if (!line.trim().isEmpty()) {
					items.add(line.trim());
				}
			}
		} catch (IOException e) {
			ENotificacao.monta(ENotificacao.Tipo.ERRO, "Erro", fileName);
		}

		return items;
	}

	public static InputStream getArquivoIBPT(final String fileName) {
		// pega um recurso dentro do jar
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader.getResourceAsStream("arquivos/IBPT/" + fileName);
	}

}
