/*
 * Builds two extra https connectors for the embedded Tomcat of the tests and serves their base
 * URLs. Each connector binds to a free port and loads its certificate from a PKCS12 key store on
 * the class path. The customizer bean adds both to the server factory, and url reads the port each
 * one actually bound. url is only meaningful after the server has started those same connectors.
 */
package com.dravanix;

import java.io.IOException;

import org.apache.catalina.connector.Connector;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.springframework.boot.tomcat.servlet.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.io.ClassPathResource;

/**
 * Part of the one test context: two extra TLS connectors on the test server, so that the program
 * can reach itself over https as two partner servers (https://localhost:port of each), and an
 * outbound trust store that trusts their certificate (tls/tls.properties).
 */
@Configuration(proxyBeanMethods = false)
@PropertySource("classpath:tls/tls.properties")
public class PartnerServerConnectors {

    /**
     * Built once when the class loads, so the customizer registers, and url reads, the very same
     * two instances. A failure in httpsConnector surfaces as ExceptionInInitializerError on first
     * use of the class.
     */
    public static final Connector[] HTTPS = {httpsConnector(), httpsConnector()};

    @Bean
    WebServerFactoryCustomizer<TomcatServletWebServerFactory> partnerServerConnectorsCustomizer() {
        return factory -> factory.addAdditionalConnectors(HTTPS);
    }

    public static String url(int index) {
        // getLocalPort gives the port chosen for port 0 once the connector is started; an index
        // other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return "https://localhost:" + HTTPS[index].getLocalPort();
    }

    private static Connector httpsConnector() {
        var connector = new Connector();
        // Port 0 lets the operating system pick a free port, so the two connectors never ask for
        // the same one.
        connector.setPort(0);
        connector.setScheme("https");
        connector.setSecure(true);
        connector.setProperty("SSLEnabled", "true");
        var sslHostConfig = new SSLHostConfig();
        var certificate = new SSLHostConfigCertificate(sslHostConfig, SSLHostConfigCertificate.Type.UNDEFINED);
        try {
            // ClassPathResource.getFile works only when the key store is a plain file on disk, not
            // inside a jar, because Tomcat is given a file path.
            certificate.setCertificateKeystoreFile(new ClassPathResource("tls/keystore.p12").getFile().getAbsolutePath());
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked because this runs inside a static
            // initializer.
            throw new IllegalStateException(e);
        }
        certificate.setCertificateKeystorePassword("changeit");
        certificate.setCertificateKeystoreType("PKCS12");
        sslHostConfig.addCertificate(certificate);
        connector.addSslHostConfig(sslHostConfig);
        return connector;
    }
}
