/*
 * Runs Main's zone check, recording and upload against real FTP servers started by ZonaSimulada,
 * which save into zona2 for Bodega and zona3 for Caja. setUp rebuilds the zones and servers before
 * every test and tearDown stops them, so a test may stop caja partway through. The checks read the
 * files the servers saved, so they prove the bytes actually crossed the connection.
 */
package mundo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import simulados.ZonaSimulada;

/**
 * Revisión, grabación y envío contra zonas simuladas en 127.0.0.2 y 127.0.0.3; en 127.0.0.4 no
 * escucha nadie. El micrófono simulado lee el WAV de la propiedad microfono.wav (ver el pom).
 */
public class FtpTest
{
	private Main mundo;

	private FtpServer bodega;

	private FtpServer caja;

	@Before
	public void setUp() throws Exception
	{
		// Without this a saved configuration would be loaded, and agregarZona returns false for a
		// name or IP that is already taken.
		new File("data/configuracion.properties").delete();
		mundo = new Main();
		mundo.agregarZona("127.0.0.2", "Bodega");
		mundo.agregarZona("127.0.0.3", "Caja");
		mundo.agregarZona("127.0.0.4", "Patio");
		bodega = ZonaSimulada.iniciar("127.0.0.2", limpia("zona2"));
		caja = ZonaSimulada.iniciar("127.0.0.3", limpia("zona3"));
	}

	@After
	public void tearDown()
	{
		bodega.stop();
		caja.stop();
	}

	/**
	 * Deletes files from a previous run so that an old mensaje.wav cannot satisfy the checks;
	 * listFiles gives null when the folder does not exist yet.
	 */
	private static File limpia(String nombre)
	{
		File carpeta = new File(nombre);
		for (File archivo : carpeta.listFiles() == null ? new File[0] : carpeta.listFiles())
			archivo.delete();
		return carpeta;
	}

	@Test
	public void revisar()
	{
		mundo.revisarZonas();
		assertTrue(mundo.getZonas().get("Bodega").isConectada());
		assertTrue(mundo.getZonas().get("Caja").isConectada());
		assertFalse(mundo.getZonas().get("Patio").isConectada());
		caja.stop();
		// The second pass must overwrite the true flag left by the first.
		mundo.revisarZonas();
		assertFalse(mundo.getZonas().get("Caja").isConectada());
	}

	@Test
	public void enviar() throws Exception
	{
		// Every seventh byte is a newline, so an ASCII transfer that rewrote line ends would fail
		// the exact byte comparison.
		byte[] mensaje = new byte[70000];
		for (int i = 0; i < mensaje.length; i++)
			mensaje[i] = (byte) (i % 7 == 0 ? '\n' : i);
		new File("data").mkdirs();
		Files.write(new File("data/mensaje.wav").toPath(), mensaje);

		mundo.enviarFtp(new ArrayList<String>(List.of("Bodega")));
		assertArrayEquals(mensaje, Files.readAllBytes(new File("zona2/mensaje.wav").toPath()));
		assertFalse(new File("zona3/mensaje.wav").exists());

		caja.stop();
		try
		{
			mundo.enviarFtp(new ArrayList<String>(List.of("Caja")));
			fail("Caja está apagada");
		}
		catch (IOException e)
		{
		}
	}

	@Test
	public void grabarYEnviar() throws Exception
	{
		mundo.iniciarGrabacion();
		Thread.sleep(1000);
		mundo.pararGrabacion();
		mundo.enviarFtp(new ArrayList<String>(List.of("Bodega")));

		AudioInputStream recibido = AudioSystem.getAudioInputStream(new File("zona2/mensaje.wav"));
		AudioFormat formato = recibido.getFormat();
		assertEquals(AudioFormat.Encoding.PCM_SIGNED, formato.getEncoding());
		byte[] muestras = recibido.readAllBytes();
		// Bytes divided by frame size, then by frame rate: for example 88200 bytes of 2-byte
		// frames at 44100 Hz give 1.0 s.
		double segundos = muestras.length / formato.getFrameSize() / formato.getFrameRate();
		assertTrue(segundos + " s", segundos > 0.8 && segundos < 1.2);
		// A recording of only zero bytes would pass the length check, so this demands actual
		// sound.
		assertFalse(Arrays.equals(muestras, new byte[muestras.length]));
		File voz = new File(System.getProperty("microfono.wav"));
		// Converts the source WAV to the received format and reads the same number of bytes, so
		// the recording must match the start of the source exactly.
		byte[] esperado = AudioSystem.getAudioInputStream(formato, AudioSystem.getAudioInputStream(voz))
				.readNBytes(muestras.length);
		assertArrayEquals(esperado, muestras);
	}
}
