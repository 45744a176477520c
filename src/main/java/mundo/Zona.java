package mundo;

/**
 * Zona de sonido: un equipo en una direccion ip que reproduce lo que recibe.
 */
public class Zona
{
	private String ip;

	/**
	 * Si la zona respondio en la ultima revision
	 */
	private boolean conectada;

	/**
	 * conectada stays false until revisarZonas marks it.
	 */
	public Zona(String ip)
	{
		this.ip = ip;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public boolean isConectada()
	{
		return conectada;
	}

	public void setConectada(boolean conectada)
	{
		this.conectada = conectada;
	}
}
