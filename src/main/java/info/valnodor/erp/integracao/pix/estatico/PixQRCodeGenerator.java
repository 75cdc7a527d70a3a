/*
 * Builds a Pix payment payload from a receiver key, name, city, optional amount and txid, and
 * renders it as a QR code. gerarPayload writes each field as a two-digit ID, a two-digit length
 * and the value, then appends a CRC16. The image methods each rebuild the payload through
 * gerarBitMatrix, so field changes apply on the next call.
 */
package info.valnodor.erp.integracao.pix.estatico;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

@Builder
@Setter
@Getter
public class PixQRCodeGenerator {
	private String chavePix;
	private String nomeRecebedor;
	private String cidade;
	private BigDecimal valor;
	private TipoChavePix tipoChave;

	@Builder.Default
	private String txid = "***";
	@Builder.Default
	private int largura = 400;
	@Builder.Default
	private int altura = 400;

	public String gerarPayload() {
		String chaveFormatada = formatarChavePix();

		StringBuilder sb = new StringBuilder();

		sb.append("000201");

		// A null or zero amount writes 010211 and omits field 54. Any other amount writes 010212
		// and field 54.
		boolean valorLivre = valor == null || valor.compareTo(BigDecimal.ZERO) == 0;
		sb.append(valorLivre ? "010211" : "010212");

		// Merchant Account Info
		String gui = "BR.GOV.BCB.PIX";
		// The length is two digits, so a value must stay under 100 characters. For example, the
		// GUI yields 0014BR.GOV.BCB.PIX.
		String guiField = "00" + String.format("%02d", gui.length()) + gui;
		String chaveField = "01" + String.format("%02d", chaveFormatada.length()) + chaveFormatada;
		String merchantAccountInfo = guiField + chaveField;
		sb.append("26").append(String.format("%02d", merchantAccountInfo.length())).append(merchantAccountInfo);

		// Merchant Category Code
		sb.append("52040000");
		sb.append("5303986"); // BRL

		// Valor (apenas se definido)
		if (!valorLivre) {
			// The amount is rounded half up to two decimals with no exponent: BigDecimal.TEN
			// becomes 10.00, written as 540510.00.
			String valorFormatado = valor.setScale(2, RoundingMode.HALF_UP).toPlainString();
			sb.append("54").append(String.format("%02d", valorFormatado.length())).append(valorFormatado);
		}

		sb.append("5802BR");

		// Merchant Name e City
		sb.append("59").append(String.format("%02d", nomeRecebedor.length())).append(nomeRecebedor);
		sb.append("60").append(String.format("%02d", cidade.length())).append(cidade);

		// TXID (subcampo 05 do 62)
		String txidField = "05" + String.format("%02d", txid.length()) + txid;
		// With the default txid ***, the subfield is 0503*** (7 characters), so 62070503*** is
		// appended.
		sb.append("62").append(String.format("%02d", txidField.length())).append(txidField);

		// The ID and length 6304 are written before checksumming because the CRC covers them too.
		sb.append("6304"); // CRC placeholder

		String payloadSemCRC = sb.toString();
		String crc16 = calcularCRC16(payloadSemCRC);
		return payloadSemCRC + crc16;
	}

	private String formatarChavePix() {
		// An explicit tipoChave wins, and the type is guessed from the key text only when it is
		// null.
		TipoChavePix tipo = this.tipoChave != null ? this.tipoChave : TipoChavePix.detectar(this.chavePix);

		return switch (tipo) {
		case TELEFONE -> {
			String telefone = this.chavePix.replaceAll("[^0-9]", "");
			if (this.chavePix.startsWith("+55")) {
				yield this.chavePix;
			}
			if (telefone.length() == 11 && telefone.startsWith("55")) {
				yield "+55" + telefone;
			}
			// Keys of 12 to 15 digits get a leading plus: 5511987654321 becomes +5511987654321.
			// Other lengths throw.
			if (telefone.length() >= 12 && telefone.length() <= 15) {
				yield "+" + telefone;
			}
			throw new IllegalArgumentException("Formato de telefone inválido para chave Pix.");
		}
		// Only phone keys are reformatted, and every other type is sent as given.
		default -> this.chavePix;
		};
	}

	public byte[] gerarComoBytes() throws WriterException {
		String payload = gerarPayload();
		BitMatrix bitMatrix = gerarBitMatrix(payload);
		BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(bitMatrix);

		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			ImageIO.write(bufferedImage, "PNG", baos);
			return baos.toByteArray();
		} catch (Exception ex) {
			throw new RuntimeException("Erro ao gerar QRCode em bytes", ex);
		}
	}

	public void salvarComoArquivo(Path path) throws Exception {
		String payload = gerarPayload();
		BitMatrix bitMatrix = gerarBitMatrix(payload);
		MatrixToImageWriter.writeToPath(bitMatrix, "PNG", path);
	}

	@SneakyThrows
	public void exibirEmDialog() {
		byte[] imagem = gerarComoBytes();
		ImageIcon icon = new ImageIcon(imagem);

		JLabel label = new JLabel(icon);

		JDialog dialog = new JDialog();
		// Closing the dialog ends the whole JVM through System.exit.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				dialog.dispose();
				System.exit(0);
			}
		});
		dialog.setTitle("QRCode Pix");
		dialog.getContentPane().add(label, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	private BitMatrix gerarBitMatrix(String payload) throws WriterException {
		QRCodeWriter writer = new QRCodeWriter();
		return writer.encode(payload, BarcodeFormat.QR_CODE, largura, altura);
	}

	private static String calcularCRC16(String payload) {
		int polinomio = 0x1021;
		int resultado = 0xFFFF;
		// The CRC runs over ISO-8859-1 bytes with polynomial 0x1021 and start value 0xFFFF,
		// shifting most significant bit first. The mask keeps it to 16 bits, and the result is
		// four uppercase hex digits.
		for (byte b : payload.getBytes(StandardCharsets.ISO_8859_1)) {
			resultado ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				if ((resultado & 0x8000) != 0) {
					resultado = (resultado << 1) ^ polinomio;
				} else {
					resultado <<= 1;
				}
				resultado &= 0xFFFF;
			}
		}
		return String.format("%04X", resultado);
	}

	public static void main(String[] args) {
		PixQRCodeGenerator qr = builder()
				.chavePix("55900000000")
				.tipoChave(TipoChavePix.TELEFONE)
				.nomeRecebedor("Recebedor Exemplo")
				.cidade("Cidade Exemplo")
				.valor(BigDecimal.TEN)
				.largura(300)
				.altura(300)
				.build();
		System.out.println(qr.gerarPayload());
		qr.exibirEmDialog();
	}
}
