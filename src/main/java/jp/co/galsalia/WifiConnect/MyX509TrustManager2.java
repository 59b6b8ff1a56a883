/*
 * Validates server certificate chains with PKIX against a merged set of trust anchors: the
 * device's system CA store plus any certificates read from a PEM stream given to the constructor.
 * The system store is loaded once into a static set that every instance shares. The constructor
 * fills that set on first use and then calls reload, which builds the validator, the certificate
 * factory and the PKIXParameters, recording any failure in err. checkServerTrusted rejects every
 * chain while err is set; otherwise it runs PKIX validation with revocation checks off and, when
 * that fails, falls back to checkLastCert, which compares the chain with getAcceptedIssuers.
 * Client chains are always refused.
 */
package jp.co.galsalia.WifiConnect;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class MyX509TrustManager2 implements X509TrustManager{

	/**
	 * Shared by all instances and filled at most once; if loading the system store fails it stays
	 * null, the next construction tries again, and reload meanwhile uses only the PEM
	 * certificates.
	 */
	private static HashSet<TrustAnchor> system_trusted = null;
	private CertPathValidator validator = null;
	private CertificateFactory factory = null;
	private PKIXParameters params = null;
	/**
	 * Last failure recorded by reload; while it is non-null, checkServerTrusted wraps it and
	 * rejects every chain.
	 */
	private Exception err = null;
	
	/**
	 * Parses a PEM certificate list through the BC provider and returns it in stream order. A
	 * missing BC provider raises NoSuchProviderException. The stream is closed whether or not
	 * parsing succeeds, and any entry that is not X.509 aborts with CertificateException.
	 */
	private static X509Certificate[] readPem(InputStream in) throws
			CertificateException, NoSuchProviderException, IOException {
		CertPath certpath = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
			if(cf != null) {
				certpath = cf.generateCertPath(in, "PEM");
			}
		} finally {
			in.close();
		}
		if(certpath == null) {
			throw new CertificateException("no Certificate list");
		}
		List<? extends Certificate> list = certpath.getCertificates();
		X509Certificate[] certs = new X509Certificate[list.size()];
		for(int i = 0; i < certs.length; i++) {
			Certificate c = list.get(i);
			if(!(c instanceof X509Certificate)) {
				throw new CertificateException("Certificate is not X509Certificate");
			}
			certs[i] = (X509Certificate)c;
		}
		return certs;
	}
	
	public MyX509TrustManager2(InputStream in) {
		// The system store is read only while no earlier construction has filled the set; each
		// failure below is just logged and leaves system_trusted null.
		if(system_trusted == null) {
			try{
				KeyStore caStore;
				
				// AndroidCAStore is the Android key store of system CA certificates; loading it
				// takes no stream or password.
				caStore = KeyStore.getInstance("AndroidCAStore");
				caStore.load(null, null);

				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(caStore);							
				
				// A PKIXParameters built from a KeyStore turns its trusted certificate entries
				// into trust anchors, which is how the system CAs become TrustAnchor objects here.
				PKIXParameters systemParams = new PKIXParameters(caStore);
				systemParams.setRevocationEnabled(false);
				Set<TrustAnchor> set = systemParams.getTrustAnchors();
				if(set != null) {
					system_trusted = new HashSet<TrustAnchor>(set);
				}	
			} catch (KeyStoreException e) {
				DebugLog.error(this, "MyX509TrustManager2 " + e);
				
			} catch (NoSuchAlgorithmException e) {
				DebugLog.error(this, "MyX509TrustManager2 " + e);
				
			} catch (CertificateException e) {
				DebugLog.error(this, "MyX509TrustManager2 " + e);

			} catch (IOException e) {
				DebugLog.error(this, "MyX509TrustManager2 " + e);
				
			} catch (InvalidAlgorithmParameterException e) {
				DebugLog.error(this, "MyX509TrustManager2 " + e);
				
			}
		}
		reload(in);
	}
	
	private void reload(InputStream in) {
		// Cleared first so a successful reload leaves no earlier failure behind.
		err = null;
		
		try {
			validator = CertPathValidator.getInstance("PKIX");
			factory = CertificateFactory.getInstance("X509");
		} catch (NoSuchAlgorithmException e) {
			err = e;
			DebugLog.error(this, "reload " + e);
			return;
		} catch (CertificateException e) {
			err = e;
			DebugLog.error(this, "reload " + e);
			return;
		}
		
		// A fresh set is built on each reload, so adding the PEM anchors never changes the shared
		// static set.
		HashSet<TrustAnchor> temp = new HashSet<TrustAnchor>();
		if(system_trusted != null) {
			temp.addAll(system_trusted);
		}
		if(in != null) {
			try {
				X509Certificate[] ca = MyX509TrustManager2.readPem(in);

				for (X509Certificate cert : ca) {
					// A null name-constraints argument means the anchor imposes no name
					// constraints.
					TrustAnchor ta = new TrustAnchor(cert, null);
					temp.add(ta);
				}
			} catch (CertificateException e) {
				// After a PEM failure, params is still built from the system anchors below, but
				// err makes checkServerTrusted refuse everything.
				err = e;
				DebugLog.error(this, "reload(2) " + e);
			} catch (NoSuchProviderException e) {
				err = e;
				DebugLog.error(this, "reload(2) " + e);
			} catch (IOException e) {
				err = e;
				DebugLog.error(this, "reload(2) " + e);
			}
		}
		try {
			// Throws InvalidAlgorithmParameterException when temp is empty, for example when the
			// system store failed to load and no PEM stream was given. params then keeps its
			// earlier value, which is null on first construction, so getAcceptedIssuers returns an
			// empty array.
			params = new PKIXParameters(temp);
			params.setRevocationEnabled(false);
		} catch (InvalidAlgorithmParameterException e) {
			err = e;
			DebugLog.error(this, "reload(3) " + e);
		}
	}
	
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Client authentication is never accepted, whatever chain is offered.
		throw new CertificateException("Client not trusted");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
	
        if (chain == null || chain.length == 0)
            throw new CertificateException("Empty chain");
        if (authType == null || authType.length() == 0)
            throw new CertificateException("Empty auth type");

        // Any failure recorded by reload makes every chain fail, even when params was built.
        if(err != null) {
        	throw new CertificateException(err);
        }
        
        if(validator == null) {
        	throw new CertificateException("no validator");
        }
        try {
        	// The chain is used in the order given, which PKIX expects to run from the server
        	// certificate toward the anchor; the anchor itself need not appear in the chain.
        	CertPath certpath = factory.generateCertPath(Arrays.asList(chain));
        	validator.validate(certpath, params);
        } catch (CertPathValidatorException e) {
        	DebugLog.error(this, "check 1\n" + e);

        	// Only path-validation failures get this fallback; a CertificateException thrown while
        	// building the path propagates unchanged.
        	if(checkLastCert(chain)) {
        		DebugLog.error(this, "checkLastCert ok.");
        	} else {
        		throw new CertificateException("check 1");
        	}
        } catch (InvalidAlgorithmParameterException e) {
        	throw new CertificateException("check 2");
        }
	}

	// Accepts the chain when its first non-CA certificate is itself one of the trusted certificates
	private boolean checkLastCert(X509Certificate[] certs) {
        for(X509Certificate cert : certs) {
        	boolean[] keyusage = cert.getKeyUsage();
        	// getKeyUsage returns null when the extension is absent, so such certificates are
        	// skipped. Index 5 is the keyCertSign bit, and a clear bit marks a certificate that
        	// may not sign other certificates.
        	if(keyusage != null && keyusage.length > 5 && !keyusage[5]) {
        		for(X509Certificate chkcert : getAcceptedIssuers()) {
        			boolean[] chkusage = chkcert.getKeyUsage();
        			if(chkusage != null && chkusage.length > 5 && !chkusage[5]) {
        				// The serial number check is a quick reject before the full certificate
        				// comparison; both must match.
        				if(cert.getSerialNumber().equals(chkcert.getSerialNumber()) && cert.equals(chkcert)) {
        					return true;
        				}
        			}
        		}
        		// Only the first certificate with a clear keyCertSign bit is compared; later ones
        		// are never examined, so the result is false when that one has no trusted twin.
        		break;
        	}
        }
		return false;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// params is null only when no reload has built parameters, so an empty array is returned
		// instead of throwing.
		if(params == null) {
			return new X509Certificate[0];
		} else {
			Set<TrustAnchor> set = params.getTrustAnchors();
			// The array follows the set's iteration order, which is unspecified.
			X509Certificate[] ca = new X509Certificate[set.size()];
			int i = 0;
			for(TrustAnchor cert : set) {
				ca[i] = cert.getTrustedCert();
				i += 1;
			}
			return ca;
		}
	}

}
