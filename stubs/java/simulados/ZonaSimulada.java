/*
 * Stand-in for a zone device, for tests and tries on this machine: a plain FTP server (Apache
 * FtpServer) on port 21 of a loopback address, anonymous with write rights, that keeps what it
 * receives in a folder instead of playing it. Not part of the program.
 *
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=simulados.ZonaSimulada -Dexec.args="127.0.0.2 /tmp/zona2"
 */
package simulados;

import java.io.File;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class ZonaSimulada
{
	/**
	 * Arranca una zona simulada en ip:21 que guarda lo recibido en carpeta.
	 */
	public static FtpServer iniciar(String ip, File carpeta) throws FtpException
	{
		carpeta.mkdirs();
		FtpServerFactory fabrica = new FtpServerFactory();
		ListenerFactory escucha = new ListenerFactory();
		escucha.setServerAddress(ip);
		escucha.setPort(21);
		fabrica.addListener("default", escucha.createListener());
		BaseUser anonimo = new BaseUser();
		anonimo.setName("anonymous");
		anonimo.setHomeDirectory(carpeta.getAbsolutePath());
		anonimo.setAuthorities(List.of(new WritePermission()));
		fabrica.getUserManager().save(anonimo);
		FtpServer servidor = fabrica.createServer();
		servidor.start();
		return servidor;
	}

	public static void main(String[] args) throws FtpException
	{
		iniciar(args[0], new File(args[1]));
	}
}
