// Stand-in for the site's keepalive endpoint: an HTTPS proxy on this machine that the JVM uses and
// trusts for *.dating-app.example. It answers with a new sid and the lp-data that it was sent.
package keepalive;

import java.io.IOException;
import java.util.UUID;
import javax.net.ssl.HttpsURLConnection;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;

public class KeepaliveServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();

    public KeepaliveServer() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("*.dating-app.example").build();
        HandshakeCertificates tls = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).addTrustedCertificate(certificate.certificate()).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.sslSocketFactory());
        server.useHttps(tls.sslSocketFactory(), true);
        server.setDispatcher(this);
        server.start();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT")) return new MockResponse();
        return new MockResponse().setHeader("x-lp-sid", UUID.randomUUID().toString())
                .setHeader("x-lp-data", request.getRequestUrl().queryParameter("lp-data"));
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }
}
