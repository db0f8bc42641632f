/*
 * Stand-in for the central trust-network registry, which is another program and not part of this
 * one. A plain JDK HTTP server: it registers peers, signs their CSRs with its own P-384 root
 * (AKI = root SKI, O = peer id), takes e-mail domain claims, checks DNS challenges against a local
 * file that stands in for DNS (lines "<domain> <TXT value>"), and pushes full-sync, event-sync and
 * notification events to the peers with registry tokens (ES384, sub = root serial as UUID,
 * aud = peer id). State is held in memory; the root key and certificate are kept in its folder.
 * Start: java -cp <app jar> -Dloader.main=com.dravanix.stubs.registry.RegistryStandIn
 *        org.springframework.boot.loader.launch.PropertiesLauncher <port> <folder> <bootstrap key>
 */
package com.dravanix.stubs.registry;

import com.dravanix.trust_networks.domain.peer.model.CertificateSignRequest;
import com.dravanix.trust_networks.domain.peer.model.Crypto;
import com.dravanix.trust_networks.domain.peer.model.ECKeyPairGenerator;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMParser;

import tools.jackson.databind.json.JsonMapper;

public class RegistryStandIn {

    private static final JsonMapper JSON = JsonMapper.builder().build();
    private static final Set<String> PUBLIC_DOMAINS = Set.of("gmail.com", "googlemail.com", "outlook.com",
            "hotmail.com", "yahoo.com", "gmx.de", "web.de", "icloud.com");
    private static final String PEER_PATH = "/api/trustnetworks/v1/peer";

    record Peer(UUID id, String url, X509Certificate certificate) {
    }

    record Claim(UUID peerId, String status, String challenge) {
    }

    private final Path folder;
    private final String bootstrapKey;
    private final KeyPair root;
    private final X509Certificate rootCertificate;
    private final Map<UUID, Peer> peers = new ConcurrentHashMap<>();
    private final Map<String, Claim> claims = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private final HttpClient http = HttpClient.newHttpClient();
    private final java.util.concurrent.ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();

    RegistryStandIn(Path folder, String bootstrapKey) throws Exception {
        this.folder = folder;
        this.bootstrapKey = bootstrapKey;
        Files.createDirectories(folder);
        Path keyFile = folder.resolve("root.key");
        Path certFile = folder.resolve("root.pem");
        if (Files.exists(keyFile) && Files.exists(certFile)) {
            var certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(certFile)));
            PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(Files.readString(keyFile).trim())));
            root = new KeyPair(certificate.getPublicKey(), key);
            rootCertificate = certificate;
        } else {
            root = ECKeyPairGenerator.generate().get();
            var name = new X500Name("CN=Trust network registry stand-in");
            var builder = new JcaX509v3CertificateBuilder(name, new BigInteger(1, randomBytes(16)),
                    Date.from(Instant.now().minus(1, ChronoUnit.DAYS)), Date.from(Instant.now().plus(3650, ChronoUnit.DAYS)),
                    name, root.getPublic())
                    .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                    .addExtension(Extension.subjectKeyIdentifier, false,
                            new JcaX509ExtensionUtils().createSubjectKeyIdentifier(root.getPublic()));
            rootCertificate = sign(builder);
            Files.writeString(keyFile, Base64.getEncoder().encodeToString(root.getPrivate().getEncoded()));
            Files.writeString(certFile, pem(rootCertificate));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18213;
        var registry = new RegistryStandIn(Path.of(args.length > 1 ? args[1] : "target/registry"),
                args.length > 2 ? args[2] : "bootstrap-key");
        var server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/peer/", registry::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Registry stand-in on http://127.0.0.1:" + port + ", root " + registry.folder.resolve("root.pem"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, Object> body = JSON.readValue(exchange.getRequestBody(), Map.class);
            String path = exchange.getRequestURI().getPath().substring("/api/peer/".length());
            if (path.equals("register")) {
                if (!bootstrapKey.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
                    answer(exchange, 401, "");
                    return;
                }
                answer(exchange, 200, JSON.writeValueAsString(Map.of("peerId", register(body))));
                return;
            }
            UUID peerId = authenticatedPeer(exchange.getRequestHeaders().getFirst("X-Peer-Token"));
            if (peerId == null) {
                answer(exchange, 401, "");
                return;
            }
            switch (path) {
                case "certificate" -> answer(exchange, 200, certificateAnswer(peerId, (String) body.get("csr"), null));
                case "certificate-with-url-change" ->
                        answer(exchange, 200, certificateAnswer(peerId, (String) body.get("csr"), (String) body.get("url")));
                case "claim-email-domain" -> claim(exchange, peerId, (String) body.get("domain"));
                case "unclaim-email-domain" -> unclaim(exchange, peerId, (String) body.get("domain"));
                case "verify-dns-challenge" -> verify(exchange, peerId, (String) body.get("domain"));
                default -> answer(exchange, 404, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** New peer: answers its id at once; checks possession of the key and activates it shortly after. */
    private UUID register(Map<String, Object> body) {
        UUID peerId = UUID.randomUUID();
        String url = (String) body.get("url");
        peers.put(peerId, new Peer(peerId, url, null));
        later.schedule(() -> activate(peerId, url, (String) body.get("csr"), 1), 2, TimeUnit.SECONDS);
        return peerId;
    }

    private void activate(UUID peerId, String url, String csrPem, int attempt) {
        try {
            UUID csrId = CertificateSignRequest.from(csrPem).get().getCsrId();
            var proof = JSON.readValue(send(HttpRequest.newBuilder(URI.create(url + PEER_PATH + "/verify?csrId=" + csrId)).GET()), Map.class);
            var signature = Signature.getInstance(Crypto.SIGNATURE_ALGORITHM);
            signature.initVerify(publicKeyOf(csrPem));
            signature.update(((String) proof.get("csr")).getBytes(StandardCharsets.UTF_8));
            if (!csrPem.equals(proof.get("csr")) || !signature.verify(Base64.getDecoder().decode((String) proof.get("signature")))) {
                System.out.println("Proof of possession failed for peer " + peerId);
                return;
            }
            var certificate = issue(peerId, csrPem);
            peers.put(peerId, new Peer(peerId, url, certificate));
            notify(peerId, "PEER_ACTIVATED", Map.of("csrId", csrId, "certificatePem", pem(certificate)));
            addEvent(peerId, "PEER_ADDED", Map.of("url", url));
            fullSync(peers.get(peerId));
        } catch (Exception e) {
            System.out.println("Activation of peer " + peerId + " failed (" + e + "), attempt " + attempt);
            if (attempt < 5) {
                later.schedule(() -> activate(peerId, url, csrPem, attempt + 1), 3, TimeUnit.SECONDS);
            }
        }
    }

    private String certificateAnswer(UUID peerId, String csrPem, String newUrl) throws Exception {
        var certificate = issue(peerId, csrPem);
        var old = peers.get(peerId);
        String url = newUrl != null ? newUrl : old.url();
        peers.put(peerId, new Peer(peerId, url, certificate));
        if (newUrl != null && !newUrl.equals(old.url())) {
            later.execute(() -> addEvent(peerId, "PEER_UPDATED", Map.of("oldUrl", old.url(), "newUrl", newUrl)));
        }
        return JSON.writeValueAsString(Map.of("certificate", pem(certificate)));
    }

    private void claim(HttpExchange exchange, UUID peerId, String domain) throws IOException {
        if (!domain.matches("[a-z0-9-]+(\\.[a-z0-9-]+)+")) {
            answer(exchange, 400, "INVALID_DOMAIN");
        } else if (PUBLIC_DOMAINS.contains(domain)) {
            answer(exchange, 400, "PUBLIC_DOMAIN");
        } else if (claims.containsKey(domain) && !claims.get(domain).peerId().equals(peerId)) {
            answer(exchange, 409, "");
        } else {
            var claim = claims.computeIfAbsent(domain, _ -> new Claim(peerId, "PENDING", UUID.randomUUID().toString()));
            answer(exchange, 201, JSON.writeValueAsString(Map.of("status", claim.status(), "verificationType", "DNS",
                    "verificationDetails", Map.of("dnsChallenge", claim.challenge()))));
        }
    }

    private void unclaim(HttpExchange exchange, UUID peerId, String domain) throws IOException {
        var claim = claims.get(domain);
        if (claim == null || !claim.peerId().equals(peerId)) {
            answer(exchange, 404, "");
            return;
        }
        claims.remove(domain);
        answer(exchange, 204, "");
        if (claim.status().equals("APPROVED")) {
            later.execute(() -> addEvent(peerId, "DOMAIN_REMOVED", Map.of("domain", domain)));
        }
    }

    /** Looks the challenge up in the DNS stand-in file (dns.txt in its folder) after answering 202. */
    private void verify(HttpExchange exchange, UUID peerId, String domain) throws IOException {
        var claim = claims.get(domain);
        if (claim == null || !claim.peerId().equals(peerId)) {
            answer(exchange, 404, "");
            return;
        }
        if (claim.status().equals("APPROVED")) {
            answer(exchange, 200, "");
            return;
        }
        answer(exchange, 202, "");
        later.schedule(() -> {
            try {
                Path dns = folder.resolve("dns.txt");
                boolean found = Files.exists(dns) && Files.readAllLines(dns).stream()
                        .anyMatch(line -> line.trim().equals(domain + " " + claim.challenge()));
                claims.put(domain, new Claim(peerId, found ? "APPROVED" : "INVALID", claim.challenge()));
                if (found) {
                    notify(peerId, "DOMAIN_APPROVED", Map.of("domain", domain));
                    addEvent(peerId, "DOMAIN_ADDED", Map.of("domain", domain));
                } else {
                    notify(peerId, "DOMAIN_INVALID", Map.of("domain", domain, "error", "DNS_RECORD_NOT_FOUND"));
                }
            } catch (Exception e) {
                System.out.println("DNS check of " + domain + " failed: " + e);
            }
        }, 1, TimeUnit.SECONDS);
    }

    /** Appends a sync event and pushes all events to every active peer; a peer that fails gets a full sync. */
    private synchronized void addEvent(UUID peerId, String type, Map<String, Object> data) {
        events.add(Map.of("eventId", events.size() + 1L, "peerId", peerId, "type", type, "data", data));
        for (Peer peer : List.copyOf(peers.values())) {
            if (peer.certificate() == null) {
                continue;
            }
            try {
                post(peer, "/event-sync", JSON.writeValueAsString(events));
            } catch (Exception e) {
                fullSync(peer);
            }
        }
    }

    private synchronized void fullSync(Peer peer) {
        var active = peers.values().stream().filter(p -> p.certificate() != null)
                .map(p -> Map.of("peerId", p.id(), "url", p.url())).toList();
        var domains = claims.entrySet().stream().filter(c -> c.getValue().status().equals("APPROVED"))
                .map(c -> Map.of("peerId", c.getValue().peerId(), "domain", c.getKey())).toList();
        try {
            post(peer, "/full-sync", JSON.writeValueAsString(Map.of("lastEventId", (long) events.size(), "peers", active, "domains", domains)));
        } catch (Exception e) {
            System.out.println("Full sync of peer " + peer.id() + " failed: " + e);
        }
    }

    private void notify(UUID peerId, String type, Map<String, Object> data) throws Exception {
        post(peers.get(peerId), "/notification-event", JSON.writeValueAsString(Map.of("peerId", peerId, "type", type, "data", data)));
    }

    private void post(Peer peer, String path, String json) throws Exception {
        send(HttpRequest.newBuilder(URI.create(peer.url() + PEER_PATH + path))
                .header("Content-Type", "application/json").header("X-Registry-Token", registryToken(peer.id()))
                .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    private String send(HttpRequest.Builder request) throws Exception {
        var response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() / 100 != 2) {
            throw new IOException(request.build().uri() + " answered " + response.statusCode());
        }
        return response.body();
    }

    private String registryToken(UUID audience) throws Exception {
        BigInteger serial = rootCertificate.getSerialNumber();
        var claims = new JWTClaimsSet.Builder().subject(new UUID(serial.shiftRight(64).longValue(), serial.longValue()).toString())
                .audience(audience.toString()).expirationTime(Date.from(Instant.now().plus(5, ChronoUnit.MINUTES))).build();
        var jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.ES384), claims);
        jwt.sign(new ECDSASigner((ECPrivateKey) root.getPrivate()));
        return jwt.serialize();
    }

    /** The peer a request comes from: its token is signed with the key of a certificate this registry issued to it. */
    private UUID authenticatedPeer(String token) {
        try {
            var jwt = SignedJWT.parse(token);
            var certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(jwt.getHeader().getX509CertChain().getFirst().decode()));
            certificate.verify(root.getPublic());
            certificate.checkValidity();
            UUID peerId = UUID.fromString(jwt.getJWTClaimsSet().getSubject());
            boolean valid = jwt.verify(new ECDSAVerifier((ECPublicKey) certificate.getPublicKey()))
                    && jwt.getJWTClaimsSet().getExpirationTime().after(new Date()) && peers.containsKey(peerId);
            return valid ? peerId : null;
        } catch (Exception e) {
            return null;
        }
    }

    private X509Certificate issue(UUID peerId, String csrPem) throws Exception {
        var subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, CertificateSignRequest.from(csrPem).get().getDomain())
                .addRDN(BCStyle.O, peerId.toString()).build();
        var publicKey = publicKeyOf(csrPem);
        var utils = new JcaX509ExtensionUtils();
        return sign(new JcaX509v3CertificateBuilder(rootCertificate, new BigInteger(1, randomBytes(16)),
                Date.from(Instant.now().minus(1, ChronoUnit.HOURS)), Date.from(Instant.now().plus(90, ChronoUnit.DAYS)),
                subject, publicKey)
                .addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(rootCertificate))
                .addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(publicKey)));
    }

    private static java.security.PublicKey publicKeyOf(String csrPem) throws Exception {
        try (var parser = new PEMParser(new StringReader(csrPem))) {
            var csr = (PKCS10CertificationRequest) parser.readObject();
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(csr.getSubjectPublicKeyInfo().getEncoded()));
        }
    }

    private X509Certificate sign(X509v3CertificateBuilder builder) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder(Crypto.SIGNATURE_ALGORITHM).build(root.getPrivate())));
    }

    private static String pem(Object object) throws IOException {
        var out = new StringWriter();
        try (var writer = new JcaPEMWriter(out)) {
            writer.writeObject(object);
        }
        return out.toString();
    }

    private static byte[] randomBytes(int length) {
        var bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        var bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0 && status != 204) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
