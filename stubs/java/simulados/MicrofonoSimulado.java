/*
 * Stand-in for a microphone, for tests and tries on this machine, which has no sound card: a Java
 * Sound mixer whose one TargetDataLine is itself. Once opened it delivers, in real time, the audio
 * of the WAV file named by the system property microfono.wav, converted to the format asked for,
 * and silence after its end; once stopped or closed, read returns 0. Only the members that Java
 * Sound and mundo.Main call do work. Not part of the program.
 */
package simulados;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class MicrofonoSimulado implements Mixer, TargetDataLine
{
	static final Mixer.Info INFO = new Mixer.Info("Microfono simulado", "stubs",
			"Lee el WAV de la propiedad microfono.wav", "1")
	{
	};

	private AudioFormat formato;

	private AudioInputStream fuente;

	private volatile boolean corriendo;

	private long inicio;

	private long entregados;

	@Override
	public void open(AudioFormat formato) throws LineUnavailableException
	{
		try
		{
			File wav = new File(System.getProperty("microfono.wav"));
			fuente = AudioSystem.getAudioInputStream(formato, AudioSystem.getAudioInputStream(wav));
		}
		catch (Exception e)
		{
			throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
		}
		this.formato = formato;
	}

	@Override
	public void start()
	{
		inicio = System.nanoTime();
		corriendo = true;
	}

	@Override
	public void stop()
	{
		corriendo = false;
	}

	@Override
	public void close()
	{
		corriendo = false;
		try
		{
			fuente.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Entrega len bytes (cuadros enteros) cuando les llega la hora, o 0 si la línea se detuvo.
	 */
	@Override
	public int read(byte[] b, int off, int len)
	{
		int cuadro = formato.getFrameSize();
		// Trims len to whole frames, so with 2-byte frames 1001 becomes 1000; Java Sound's
		// TargetDataLine.read instead throws IllegalArgumentException for a length that is not a
		// whole number of frames.
		len -= len % cuadro;
		long hora = (long) ((entregados + len) / cuadro * 1e9 / formato.getFrameRate());
		try
		{
			while (corriendo && System.nanoTime() - inicio < hora)
				Thread.sleep(2);
			if (!corriendo)
				return 0;
			int leidos = fuente.readNBytes(b, off, len);
			Arrays.fill(b, off + leidos, off + len, (byte) 0);
		}
		catch (IOException | InterruptedException e)
		{
			return 0;
		}
		entregados += len;
		return len;
	}

	@Override
	public AudioFormat getFormat()
	{
		return formato;
	}

	@Override
	public boolean isLineSupported(Line.Info info)
	{
		return info.getLineClass() == TargetDataLine.class;
	}

	@Override
	public Line getLine(Line.Info info)
	{
		// Returns this line for any info, even one that isLineSupported rejects, whereas the Mixer
		// contract throws IllegalArgumentException for an unsupported line.
		return this;
	}

	// What follows is never called by Java Sound or Main here.

	@Override
	public int available()
	{
		// This and the members below throw, where a Java Sound line answers: for example, isOpen
		// gives false before open and true after, and open with a buffer size opens the line.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isOpen()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRunning()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isActive()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Mixer.Info getMixerInfo()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Line.Info[] getTargetLineInfo()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Line.Info getLineInfo()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Line.Info[] getSourceLineInfo()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxLines(Line.Info info)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void open(AudioFormat formato, int tamano)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void open()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Line[] getSourceLines()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Line[] getTargetLines()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void synchronize(Line[] lineas, boolean sincronizado)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void unsynchronize(Line[] lineas)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lineas, boolean sincronizado)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void drain()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void flush()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getBufferSize()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFramePosition()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public long getLongFramePosition()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public long getMicrosecondPosition()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public float getLevel()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Control[] getControls()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isControlSupported(Control.Type tipo)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Control getControl(Control.Type tipo)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void addLineListener(LineListener oyente)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeLineListener(LineListener oyente)
	{
		throw new UnsupportedOperationException();
	}
}
