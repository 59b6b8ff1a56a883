/*
 * Wraps one SSLSocketFactory and forwards each of its eight overridden methods unchanged: the two
 * cipher-suite queries and the six socket constructors. It adds no behaviour of its own.
 */
package jp.co.galsalia.WifiConnect;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Hands every call on to the wrapped factory. HttpAccess installs it as the default HTTPS socket
 * factory for requests made with CERT_FLAG.USE_BUILD_IN_CERT.
 */
class MySSLSocketFactory extends SSLSocketFactory
{
	/**
	 * The delegate is fixed at construction. Every result, socket and exception comes from it, so
	 * cipher suites and certificate checks are whatever it was configured with.
	 */
	private final SSLSocketFactory factory;

	MySSLSocketFactory(SSLSocketFactory factory)
	{
		this.factory = factory;
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return factory.createSocket();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		// The layered form wraps the already connected socket s, and autoClose decides whether
		// closing the TLS socket also closes s.
		return factory.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
