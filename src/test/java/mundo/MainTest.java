package mundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * Pruebas de las zonas, la clave y el tiempo de espera tal como los usa Principal.
 * Corren en target/prueba (ver el pom), así que data/ es target/prueba/data.
 */
public class MainTest
{
	private Main mundo;

	@Before
	public void setUp() throws Exception
	{
		new File("data/configuracion.properties").delete();
		mundo = new Main();
		assertTrue(mundo.agregarZona("10.0.0.1", "Bodega"));
		assertTrue(mundo.agregarZona("10.0.0.2", "Caja"));
	}

	@Test
	public void agregarYEliminar()
	{
		// The first call is rejected for the taken name Caja, the second for Caja's IP under a new
		// name.
		assertFalse(mundo.agregarZona("10.0.0.3", "Caja"));
		assertFalse(mundo.agregarZona("10.0.0.2", "Patio"));
		assertEquals("10.0.0.1", mundo.getZonas().get("Bodega").getIp());
		assertTrue(mundo.eliminarZona("Bodega"));
		assertFalse(mundo.eliminarZona("Bodega"));
		// The keys come out sorted because zonas is a TreeMap.
		assertEquals("[Caja]", mundo.getZonas().keySet().toString());
	}

	@Test
	public void editar()
	{
		assertFalse(mundo.editarZona("10.0.0.2", "Bodega"));
		// Keeping its own IP passes, because ocupada skips the zone being edited.
		assertTrue(mundo.editarZona("10.0.0.1", "Bodega"));
		assertTrue(mundo.editarZona("10.0.0.9", "Bodega"));
		assertEquals("10.0.0.9", mundo.getZonas().get("Bodega").getIp());
	}

	@Test
	public void cambiar()
	{
		// A rename fails when the new name or the new IP belongs to another zone, but it may keep
		// the zone's own IP.
		assertFalse(mundo.cambiarZona("Bodega", "Caja", "10.0.0.7"));
		assertFalse(mundo.cambiarZona("Bodega", "Patio", "10.0.0.2"));
		assertTrue(mundo.cambiarZona("Bodega", "Patio", "10.0.0.1"));
		assertEquals("[Caja, Patio]", mundo.getZonas().keySet().toString());
		assertEquals("10.0.0.1", mundo.getZonas().get("Patio").getIp());
	}

	@Test
	public void salvarYCargar() throws Exception
	{
		Main nuevo = new Main();
		assertTrue(nuevo.getZonas().isEmpty());
		assertFalse(nuevo.isHayClave());
		assertEquals(1, nuevo.getTimeout());

		// The equals sign and spaces in this value, and the spaces in a zone name, check that
		// Properties escapes them on store and restores them on load.
		mundo.setPassword("clave = 1");
		mundo.setHayClave(true);
		mundo.setTimeout(2);
		assertTrue(mundo.agregarZona("10.0.0.3", "Sala de espera"));
		mundo.salvar();
		Main cargado = new Main();
		assertEquals("[Bodega, Caja, Sala de espera]", cargado.getZonas().keySet().toString());
		assertEquals("10.0.0.3", cargado.getZonas().get("Sala de espera").getIp());
		assertEquals("clave = 1", cargado.getPassword());
		assertTrue(cargado.isHayClave());
		assertEquals(2, cargado.getTimeout());
	}

	@Test(expected = Exception.class)
	public void archivoDanado() throws Exception
	{
		mundo.salvar();
		// Only timeout=dos remains, so Integer.parseInt throws NumberFormatException in the
		// constructor.
		Files.writeString(new File("data/configuracion.properties").toPath(), "timeout=dos\n");
		new Main();
	}
}
