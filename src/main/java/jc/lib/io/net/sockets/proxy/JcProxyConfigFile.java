package jc.lib.io.net.sockets.proxy;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Properties;

/**
 * An ini file with "host=" and "port=" lines for an HTTP proxy. It is read on each call, so
 * changes apply without a restart.
 */
public class JcProxyConfigFile {

	private final File mFile;

	public JcProxyConfigFile(final File pFile) {
		mFile = pFile;
	}

	/**
	 * @return the HTTP proxy, or null for a direct connection when the file is empty or names no host
	 */
	public Proxy getConnectProxy() throws IOException {
		final Properties p = new Properties();
		try (FileReader r = new FileReader(mFile)) {
			p.load(r);
		}
		final String host = p.getProperty("host");
		if (host == null || host.isBlank())
			return null;
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host.trim(), Integer.parseInt(p.getProperty("port").trim())));
	}

}
