/*
 * Stand-in for a microphone, for tests and tries on this machine, which has no sound card: the
 * Java Sound provider of MicrofonoSimulado, registered in
 * stubs/resources/META-INF/services/javax.sound.sampled.spi.MixerProvider. Not part of the program.
 */
package simulados;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class ProveedorMicrofono extends MixerProvider
{
	@Override
	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { MicrofonoSimulado.INFO };
	}

	@Override
	public Mixer getMixer(Mixer.Info info)
	{
		// Accepts any info, where MixerProvider.getMixer throws on an unknown one.
		return new MicrofonoSimulado();
	}
}
