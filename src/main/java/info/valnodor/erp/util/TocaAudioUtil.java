/*
 * Plays one of a fixed set of bundled sound files when a boolean application property, defaulting
 * to true, allows it. Playback is queued on the Swing event thread, and each call opens its own
 * clip, which closes itself once it stops.
 */
package info.valnodor.erp.util;

import info.valnodor.erp.ErpApplication;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.SwingUtilities;

@SuppressWarnings("restriction")
public class TocaAudioUtil {

	public enum Audio{

		NOTIFICACAO("notification.wav"),
		BEEP("beep.wav"),
		APLAUSOS("aplausos.wav"),
		ERRO("error.wav"),
		VALIDACAO("validacao.wav"),
		OK("ok.wav")
		;

		private final String arquivo;

		private Audio( String arquivo ) {

			this.arquivo = arquivo;
		}
		
		public String getArquivo() {
			return arquivo;
		}

	}
	
	/**
	 * Reproduz um arquivo de áudio específico a partir dos recursos da aplicação.
	 * @param tocar O arquivo de áudio a ser reproduzido.
	 */
	public static void exec( Audio tocar ){

		boolean isExecuta = ErpApplication.EProp.prop().getBoolean( "valnodor.habilitar.alertas.sonoros", true );
		
		if( isExecuta ){

			SwingUtilities.invokeLater( () -> {

				ClassLoader loader = TocaAudioUtil.class.getClassLoader();

				try {

					Clip clip = AudioSystem.getClip();
					// The listener is added before start so the clip is closed and its line
					// released when playback reaches a STOP event.
					clip.addLineListener(event -> {
						if( LineEvent.Type.STOP.equals(event.getType())) {
							clip.close();
						}
					});
					// The file is looked up under arquivos/audio/ on the classpath; the streams
					// can be closed right after open because a clip loads the whole sound at open.
					try (BufferedInputStream myStream = new BufferedInputStream(loader.getResourceAsStream("arquivos/audio/" + tocar.getArquivo()));
							AudioInputStream inputStream = AudioSystem.getAudioInputStream(myStream)) {
						clip.open(inputStream);
					}
					clip.loop(0);
					clip.start();

				} catch (Exception e) { 

				}
			}); 

		}
	}
}
