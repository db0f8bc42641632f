package com.dravanix;

import static com.dravanix.util.NativeQueryUtil.asUuid;
import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.model.FileEncryptionMetaData;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKey;
import com.dravanix.model.IUser;
import com.dravanix.trust_networks.domain.connection.infrastructure.db.ConnectionDatabaseEntity;
import com.dravanix.trust_networks.domain.connection.infrastructure.db.ConnectionEntityRepository;
import com.dravanix.trust_networks.domain.connection.infrastructure.db.ConnectionState;
import com.dravanix.trust_networks.domain.connection.infrastructure.db.PartnerCapabilitiesDbDto;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.client.RestTestClient;

/**
 * Base of the tests: one application context against the test database, reached over HTTP as a
 * user would, signed in through the sign-in stand-in.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class IntegrationTest {

    protected static final String ADMIN = "admin@example.com";
    protected static final String USER = "user@example.com";
    protected static final String PASSWORD = "change-me";
    /** The folder id of a role on the dataroom itself. */
    protected static final UUID NO_FOLDER = new UUID(0, 0);

    @LocalServerPort
    int port;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected ConnectionEntityRepository connections;

    protected RestTestClient client() {
        return RestTestClient.bindToServer().baseUrl("http://localhost:" + port).build();
    }

    protected RestTestClient as(String email) {
        return RestTestClient.bindToServer().baseUrl("http://localhost:" + port)
            .defaultHeaders(headers -> headers.setBasicAuth(email, PASSWORD)).build();
    }

    /** Posts a GraphQL document to /graphql as the given user. */
    protected RestTestClient.ResponseSpec graphQl(String email, String query, Map<String, Object> variables) {
        return as(email).post().uri("/graphql").contentType(MediaType.APPLICATION_JSON)
            .body(Map.of("query", query, "variables", variables)).exchange();
    }

    /** Asserts that the first GraphQL error's message contains the part. */
    protected void expectError(String email, String query, Map<String, Object> variables, String part) {
        graphQl(email, query, variables).expectBody().jsonPath("$.errors[0].message")
            .value(String.class, message -> assertThat(message).contains(part));
    }

    protected void expectError(String email, String query, String part) {
        expectError(email, query, Map.of(), part);
    }

    /**
     * Subscribes as the given user over /subscriptions (graphql-transport-ws); the messages after the
     * acknowledgement arrive in the queue.
     */
    protected BlockingQueue<String> subscribe(String email, String subscription) throws Exception {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().subprotocols("graphql-transport-ws")
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)))
            .buildAsync(URI.create("ws://localhost:" + port + "/subscriptions"), new WebSocket.Listener() {
                @Override
                public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                    messages.add(data.toString());
                    webSocket.request(1);
                    return null;
                }
            }).get(10, TimeUnit.SECONDS);
        socket.sendText("{\"type\":\"connection_init\"}", true).get();
        if (!String.valueOf(messages.poll(10, TimeUnit.SECONDS)).contains("connection_ack")) {
            throw new IllegalStateException("no connection_ack");
        }
        socket.sendText("{\"id\":\"1\",\"type\":\"subscribe\",\"payload\":{\"query\":\"" + subscription + "\"}}", true).get();
        Thread.sleep(500);
        return messages;
    }

    /**
     * The next message that names the id, skipping others: the program's sinks keep what was published before anyone
     * subscribed for their first subscriber. Null after ten seconds without one.
     */
    protected static String nextAbout(BlockingQueue<String> messages, Object id) throws InterruptedException {
        String message;
        do {
            message = messages.poll(10, TimeUnit.SECONDS);
        } while (message != null && !message.contains(id.toString()));
        return message;
    }

    /** Waits up to ten seconds for the condition, then asserts it. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    /** A token as connected servers exchange them. */
    protected static String token() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 30);
    }

    /** Creates a connection to a partner server as the admin; answers its id. */
    protected UUID connect(String partnerUrl, String ownToken) {
        return UUID.fromString((String) as(ADMIN).post().uri("/api/trustnetworks/v1/connections").contentType(MediaType.APPLICATION_JSON)
            .body(Map.of("partnerUrl", partnerUrl, "ownToken", ownToken)).exchange().expectStatus().isCreated()
            .expectBody(Map.class).returnResult().getResponseBody().get("connectionId"));
    }

    protected RestTestClient.ResponseSpec partnerToken(Object connection, String partnerToken) {
        return as(ADMIN).patch().uri("/api/trustnetworks/v1/connections/" + connection + "/partner-token")
            .contentType(MediaType.APPLICATION_JSON).body(Map.of("partnerToken", partnerToken)).exchange();
    }

    /** Sets the connection established, as if its partner (not reached in the test) had answered; answers its row. */
    protected ConnectionDatabaseEntity establish(UUID connection) {
        var row = connections.findByConnectionId(connection).orElseThrow();
        row.setConnectionState(ConnectionState.ESTABLISHED);
        row.setPartnerCapabilities(new PartnerCapabilitiesDbDto(1, System.currentTimeMillis(), Map.of()));
        return connections.save(row);
    }

    /** A user as the trust-network services are handed one; only the id counts. */
    protected static IUser userWithUuid(String uuid) {
        return new IUser() {
            public String getEmail() { return "x@example.com"; }
            public String getUuid() { return uuid; }
        };
    }

    protected static UserFileEncryptedKey key(SecutransferUserId userId, FileId fileId, String key) {
        return new UserFileEncryptedKey(userId, FileEncryptionMetaData.from(fileId), key);
    }

    // Rows the licence stand-in keeps the API from creating. Ids are UUIDs or their hex text; folders, roles and
    // files are made by the dataroom's creator.

    protected UUID userId(String email) {
        return jdbc.queryForObject("SELECT ID FROM USERS_USER WHERE EMAIL = ?", (rs, i) -> asUuid(rs.getBytes(1)), email);
    }

    /** An available, unencrypted dataroom. */
    protected void room(Object id, String name, UUID creator) {
        jdbc.update("INSERT INTO DATAROOMDATABASEENTITY (CREATEDAT, CREATEDBYSECUTRANSFERUSERID, DATAROOMID, ENCRYPTED, name,"
            + " STATE) VALUES (NOW(6), ?, ?, 0, ?, 'AVAILABLE')", bytes(creator), bytes(id), name);
    }

    /** Deletes a dataroom with its folders, files and roles. */
    protected void dropRoom(Object room) {
        jdbc.update("DELETE FROM FOLDERCLOSURE WHERE DESCENDANTFOLDERID IN (SELECT FOLDERID FROM FOLDERDATABASEENTITY"
            + " WHERE DATAROOMID = ?)", bytes(room));
        for (String table : new String[] {"FOLDERDATABASEENTITY", "DATAROOMDATABASEENTITY"}) {
            jdbc.update("DELETE FROM " + table + " WHERE DATAROOMID = ?", bytes(room));
        }
        jdbc.update("DELETE FROM FILEDATABASEENTITY WHERE CONTAININGDATAROOM = ?", bytes(room));
        jdbc.update("DELETE FROM ASSIGNEDACCESSROLEDATABASEENTITY WHERE FORDATAROOMID = ?", bytes(room));
    }

    /** Assigns the role in the room, on a folder or on the room itself (NO_FOLDER); answers the role's id. */
    protected UUID role(Object room, Object folder, UUID to, String name) {
        UUID id = UUID.randomUUID();
        jdbc.update("INSERT INTO ASSIGNEDACCESSROLEDATABASEENTITY (ACCESSROLENAME, ASSIGNEDACCESSROLEID, ASSIGNEDBYSECUTRANSFERUSERID,"
            + " ASSIGNEDON, FORDATAROOMID, FORFOLDERID, TOSECUTRANSFERUSERID) SELECT ?, ?, CREATEDBYSECUTRANSFERUSERID, NOW(6),"
            + " DATAROOMID, ?, ? FROM DATAROOMDATABASEENTITY WHERE DATAROOMID = ?", name, bytes(id), bytes(folder), bytes(to), bytes(room));
        return id;
    }

    protected void folder(Object room, Object id, String name, Object parent) {
        jdbc.update("INSERT INTO FOLDERDATABASEENTITY (CREATEDATE, CREATEDBYSECUTRANSFERUSERID, DATAROOMID, FOLDERID, LASTMODIFIED,"
            + " name, PARENTID, STATUS) SELECT NOW(6), CREATEDBYSECUTRANSFERUSERID, DATAROOMID, ?, NOW(6), ?, ?, 'AVAILABLE'"
            + " FROM DATAROOMDATABASEENTITY WHERE DATAROOMID = ?", bytes(id), name, bytes(parent), bytes(room));
    }

    /** An accessible first version of a file, its own version set. */
    protected void file(Object room, Object parent, Object id, String name, int size) {
        jdbc.update("INSERT INTO FILEDATABASEENTITY (CONTAININGDATAROOM, CONTENTSIZE, FILEID, FILESYSTEMLASTMODIFIED, FILEVERSION,"
            + " FILEVERSIONSETID, INTENDEDFORSHARINGAT, LASTMODIFIEDBY, MADEACCESSIBLEAT, name, PARENTID, REVIEWRESULT, SHAREDAT,"
            + " sharer, size, state, UPLOADSOURCE, UPLOADEDAT) SELECT DATAROOMID, ?, ?, NOW(6), 1, ?, NOW(6),"
            + " CREATEDBYSECUTRANSFERUSERID, NOW(6), ?, ?, 'NO_VIRUS_DETECTED', NOW(6), CREATEDBYSECUTRANSFERUSERID, ?, 'ACCESSIBLE',"
            + " 'UPLOAD', NOW(6) FROM DATAROOMDATABASEENTITY WHERE DATAROOMID = ?", size, bytes(id), bytes(id), name, bytes(parent),
            size, bytes(room));
    }

    protected static byte[] bytes(Object id) {
        return HexFormat.of().parseHex(id.toString().replace("-", ""));
    }
}
