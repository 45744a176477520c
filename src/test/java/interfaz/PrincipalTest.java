package interfaz;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import mundo.Main;

import org.junit.Test;

/**
 * Prueba de la ventana: necesita pantalla (en CI corre bajo Xvfb).
 */
public class PrincipalTest
{
	@Test
	public void cerrarCambioDeClave() throws Exception
	{
		// Without a saved file, Principal starts from Main's defaults.
		new File("data/configuracion.properties").delete();
		Principal principal = new Principal();
		Field campo = Principal.class.getDeclaredField("mundo");
		campo.setAccessible(true);
		Main mundo = (Main) campo.get(principal);
		mundo.setPassword("clave");
		// It runs on its own thread so this loop can close the dialogs it shows.
		Thread cambio = new Thread(principal::cambiarClave);
		cambio.start();
		// Cierra cada diálogo que aparezca, como con el botón de cerrar de la ventana.
		while (cambio.isAlive())
		{
			for (Window ventana : Window.getWindows())
			{
				if (ventana instanceof JDialog && ventana.isShowing())
				{
					SwingUtilities.invokeAndWait(() -> ventana.dispatchEvent(new WindowEvent(ventana, WindowEvent.WINDOW_CLOSING)));
				}
			}
			Thread.sleep(100);
		}
		// Closing every dialog must leave the key unchanged.
		assertEquals("clave", mundo.getPassword());
	}
}
