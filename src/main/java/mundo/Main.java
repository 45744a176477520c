package mundo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Mundo del micrófono zonificado: las zonas por nombre, la clave de configuración y el tiempo de
 * espera para revisar las zonas. Se carga de data/ al crearse y se guarda allí con salvar().
 */
public class Main
{
	/**
	 * Relative to the working directory, so each test run finds its own data folder.
	 */
	private static final File CARPETA = new File("data");

	private static final File ARCHIVO = new File(CARPETA, "configuracion.properties");

	/**
	 * Último mensaje grabado, el que se envía a las zonas
	 */
	private static final File MENSAJE = new File(CARPETA, "mensaje.wav");

	/**
	 * Zones are stored as zona.<name>=<ip>, e.g. zona.Caja=10.0.0.2. Any key with this prefix is
	 * loaded back as a zone.
	 */
	private static final String ZONA = "zona.";

	/**
	 * PCM de 16 bits con signo, mono, 44.1 kHz
	 */
	private static final AudioFormat FORMATO = new AudioFormat(44100, 16, 1, true, false);

	/**
	 * Zonas por nombre
	 */
	private Map<String, Zona> zonas = new TreeMap<String, Zona>();

	private String password = "";

	private boolean hayClave = false;

	/**
	 * Segundos de espera por zona al revisarlas
	 */
	private int timeout = 1;

	/**
	 * Micrófono abierto mientras se graba, o null
	 */
	private TargetDataLine linea;

	/**
	 * Hilo que escribe el mensaje mientras se graba
	 */
	private Thread grabacion;

	public Main() throws IOException
	{
		// Without a file the defaults stay: no zones, no key and a one-second timeout.
		if (ARCHIVO.exists())
		{
			Properties datos = new Properties();
			try (FileInputStream entrada = new FileInputStream(ARCHIVO))
			{
				datos.load(entrada);
			}
			password = datos.getProperty("clave");
			hayClave = Boolean.parseBoolean(datos.getProperty("hayClave"));
			// A missing or non-numeric timeout makes parseInt throw NumberFormatException, so a
			// damaged file makes the constructor throw.
			timeout = Integer.parseInt(datos.getProperty("timeout"));
			for (String llave : datos.stringPropertyNames())
			{
				// The name is what follows the prefix: zona.Sala de espera gives the zone Sala de
				// espera.
				if (llave.startsWith(ZONA))
					zonas.put(llave.substring(ZONA.length()), new Zona(datos.getProperty(llave)));
			}
		}
	}

	public void salvar() throws IOException
	{
		Properties datos = new Properties();
		datos.setProperty("clave", password);
		datos.setProperty("hayClave", String.valueOf(hayClave));
		datos.setProperty("timeout", String.valueOf(timeout));
		for (Map.Entry<String, Zona> zona : zonas.entrySet())
			datos.setProperty(ZONA + zona.getKey(), zona.getValue().getIp());
		// store does not create folders, so data/ is made before the first save.
		CARPETA.mkdirs();
		try (FileOutputStream salida = new FileOutputStream(ARCHIVO))
		{
			datos.store(salida, null);
		}
	}

	/**
	 * Dice si una zona distinta de excepto lleva el nombre o la ip dados.
	 */
	private boolean ocupada(String nombre, String ip, String excepto)
	{
		// A null excepto matches no key, so every zone counts. A null nombre matches no key, so
		// only the ip is compared.
		for (Map.Entry<String, Zona> zona : zonas.entrySet())
		{
			if (!zona.getKey().equals(excepto)
					&& (zona.getKey().equals(nombre) || zona.getValue().getIp().equals(ip)))
				return true;
		}
		return false;
	}

	public boolean agregarZona(String ip, String nombre)
	{
		if (ocupada(nombre, ip, null))
			return false;
		zonas.put(nombre, new Zona(ip));
		return true;
	}

	public boolean editarZona(String ip, String nombre)
	{
		// The zone itself is excluded, so it may keep its own ip. nombre must name an existing
		// zone, or get returns null.
		if (ocupada(null, ip, nombre))
			return false;
		zonas.get(nombre).setIp(ip);
		return true;
	}

	public boolean cambiarZona(String original, String nombre, String ip)
	{
		// The original is excluded, so keeping its name or its ip is allowed. original must exist.
		if (ocupada(nombre, ip, original))
			return false;
		// Removing before putting keeps the zone when the new name equals the original.
		Zona zona = zonas.remove(original);
		zona.setIp(ip);
		zonas.put(nombre, zona);
		return true;
	}

	public boolean eliminarZona(String nombre)
	{
		return zonas.remove(nombre) != null;
	}

	/**
	 * Marca como conectada cada zona cuyo servicio FTP responde dentro del tiempo de espera.
	 */
	public void revisarZonas()
	{
		for (Zona zona : zonas.values())
		{
			FTPClient cliente = new FTPClient();
			// timeout is in seconds; e.g. 2 gives 2000 ms.
			cliente.setConnectTimeout(timeout * 1000);
			cliente.setDefaultTimeout(timeout * 1000);
			try
			{
				cliente.connect(zona.getIp());
				// Only a 2xx greeting counts as connected. A refusal or a timeout ends in the
				// catch.
				zona.setConectada(FTPReply.isPositiveCompletion(cliente.getReplyCode()));
				cliente.disconnect();
			}
			catch (IOException e)
			{
				zona.setConectada(false);
			}
		}
	}

	/**
	 * Abre el micrófono y graba en segundo plano el mensaje hasta pararGrabacion().
	 */
	public void iniciarGrabacion()
	{
		try
		{
			linea = AudioSystem.getTargetDataLine(FORMATO);
			linea.open(FORMATO);
		}
		catch (LineUnavailableException | IllegalArgumentException e)
		{
			e.printStackTrace();
			// Left null so that pararGrabacion does nothing after a failed start.
			linea = null;
			return;
		}
		linea.start();
		final AudioInputStream entrada = new AudioInputStream(linea);
		// The thread creates mensaje.wav, which needs data/ to exist.
		CARPETA.mkdirs();
		grabacion = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					AudioSystem.write(entrada, AudioFileFormat.Type.WAVE, MENSAJE);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};
		grabacion.start();
	}

	/**
	 * Detiene el micrófono y espera a que el mensaje quede escrito completo.
	 */
	public void pararGrabacion()
	{
		if (linea == null)
			return;
		// The line is stopped and closed before join, because that is what ends the write in the
		// recording thread.
		linea.stop();
		linea.close();
		linea = null;
		try
		{
			// Once this returns the WAV is complete, so enviarFtp can read it.
			grabacion.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sube el último mensaje grabado al servicio FTP de cada zona nombrada.
	 */
	public void enviarFtp(ArrayList<String> nombres) throws IOException
	{
		// The first zone that fails throws, and the zones after it are not sent.
		for (String nombre : nombres)
		{
			FTPClient cliente = new FTPClient();
			// An unknown name makes get return null.
			cliente.connect(zonas.get(nombre).getIp());
			try (FileInputStream mensaje = new FileInputStream(MENSAJE))
			{
				// Binary mode sends the WAV bytes unchanged.
				if (!cliente.login("anonymous", "anonymous") || !cliente.setFileType(FTP.BINARY_FILE_TYPE))
					throw new IOException("La zona " + nombre + " no aceptó la conexión: " + cliente.getReplyString());
				cliente.enterLocalPassiveMode();
				if (!cliente.storeFile(MENSAJE.getName(), mensaje))
					throw new IOException("La zona " + nombre + " no recibió el mensaje: " + cliente.getReplyString());
				cliente.logout();
			}
			finally
			{
				// This also runs after a thrown IOException, so the connection is closed either
				// way.
				cliente.disconnect();
			}
		}
	}

	public Map<String, Zona> getZonas()
	{
		// This is the live map, so changes made through it skip the name and ip checks.
		return zonas;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public boolean isHayClave()
	{
		return hayClave;
	}

	public void setHayClave(boolean hayClave)
	{
		this.hayClave = hayClave;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
}
