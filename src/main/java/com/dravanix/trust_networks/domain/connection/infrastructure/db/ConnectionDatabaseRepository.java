/*
 * Stores connections and rebuilds them as domain objects. Reads go through two Spring Data
 * repositories, one for connection rows and one for their forward email domain names. Every result
 * passes through the nested mapper, which picks the domain subtype from the stored connection
 * state. Writes enter only through trigger, which sends each event to a private handler. Each
 * handler loads the row by connection ID, changes its state, tokens, domains or capabilities,
 * saves it and maps the saved row. Every handler except the one for InitialConnectionCreated needs
 * the row to exist already, so that event must come first for each connection.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.infrastructure.ConnectionInfrastructureException;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.DeletedConnection;
import com.dravanix.trust_networks.domain.connection.model.EstablishedConnection;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerDeletedConnection;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.connection.model.PendingPartnerTokenConnection;
import com.dravanix.trust_networks.domain.connection.model.ReadyToTestConnection;
import com.dravanix.trust_networks.domain.connection.model.events.CapabilitiesUpdated;
import com.dravanix.trust_networks.domain.connection.model.events.ConnectionDeleted;
import com.dravanix.trust_networks.domain.connection.model.events.ConnectionEstablished;
import com.dravanix.trust_networks.domain.connection.model.events.ConnectionEvent;
import com.dravanix.trust_networks.domain.connection.model.events.ConnectionSuccessful;
import com.dravanix.trust_networks.domain.connection.model.events.CouldNotConnect;
import com.dravanix.trust_networks.domain.connection.model.events.ForwardEmailDomainNameAdded;
import com.dravanix.trust_networks.domain.connection.model.events.ForwardEmailDomainNameDeleted;
import com.dravanix.trust_networks.domain.connection.model.events.InitialConnectionCreated;
import com.dravanix.trust_networks.domain.connection.model.events.PartnerConnectionDeleted;
import com.dravanix.trust_networks.domain.connection.model.events.PartnerTokenAddedAndConnectionUserCreated;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.net.URL;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Spring builds one instance, injecting both repositories through the Lombok constructor that
 * covers the final fields; the mapper field is created here and is not injected.
 */
@Service
@RequiredArgsConstructor
public class ConnectionDatabaseRepository {

    /**
     * Message template filled with the ConnectionId object through String.formatted, so its text
     * comes from that type's toString; every handler uses it when the lookup by ID finds no row.
     */
    private static final String CONNECTION_WITH_ID_DOES_NOT_EXIST = "Connection with id %s does not exist!";
    /**
     * Template whose two placeholders are filled with the event's ForwardEmailDomainName and
     * ConnectionId objects, in that order.
     */
    private static final String FORWARD_EMAIL_DOMAIN_NAME_WITH_NAME_DOES_NOT_EXIST_FOR_CONNECTION_WITH_ID = "ForwardEmailDomainName with name %s does not exist for connection with id %s!";
    private final ConnectionEntityRepository connectionEntityRepository;
    private final ConnectionForwardEmailDomainNameEntityRepository connectionForwardEmailDomainNameEntityRepository;


    /**
     * The mapper holds no state beyond its message constants, so one shared instance serves every
     * call.
     */
    private final DomainModelMapper mapper = new DomainModelMapper();

    /**
     * The raw ID is taken from the value object for the query, and an empty Optional is returned
     * when no row matches.
     */
    public Optional<Connection> findConnectionByConnectionId(ConnectionId connectionId) {
        return connectionEntityRepository.findByConnectionId(connectionId.getId()).map(this::mapWithForwardEmailDomainNames);
    }

    /**
     * Looks up by the stored string value of the connection's own token; an unknown token gives an
     * empty Optional.
     */
    public Optional<Connection> findConnectionByOwnToken(OpaqueToken ownToken) {
        return connectionEntityRepository.findByOwnToken(ownToken.getValue()).map(this::mapWithForwardEmailDomainNames);
    }

    /**
     * Asks whether any domain row with this exact name belongs to an ESTABLISHED connection; if no
     * such row exists, the result is false.
     */
    public boolean hasEstablishedConnectionWithEmailDomain(String emailDomain) {
        return connectionForwardEmailDomainNameEntityRepository.findFirstByForwardEmailDomainNameAndConnectionConnectionState(
                emailDomain, ConnectionState.ESTABLISHED)
                .isPresent();
    }

    /**
     * Answered by an existence query alone, so no row is loaded or mapped.
     */
    public boolean hasAnyEstablishedConnections() {
        return connectionEntityRepository.existsByConnectionState(ConnectionState.ESTABLISHED);
    }

    /**
     * If several connections list the same domain name, the row the repository returns first
     * decides which connection comes back, whatever its state.
     */
    public Optional<Connection> findConnectionByForwardEmailDomain(String emailDomain) {
        return connectionForwardEmailDomainNameEntityRepository.findFirstByForwardEmailDomainName(emailDomain)
                .map(ConnectionForwardEmailDomainNameDatabaseEntity::getConnection)
                .map(this::mapWithForwardEmailDomainNames);
    }

    /**
     * The state filter runs inside the query, so the cast is sound: the mapper turns every
     * ESTABLISHED row into an EstablishedConnection.
     */
    public Optional<EstablishedConnection> findEstablishedConnectionByForwardEmailDomain(String emailDomain) {
        return connectionForwardEmailDomainNameEntityRepository.findFirstByForwardEmailDomainNameAndConnectionConnectionState(
                emailDomain, ConnectionState.ESTABLISHED)
                .map(ConnectionForwardEmailDomainNameDatabaseEntity::getConnection)
                .map(entity -> (EstablishedConnection) mapWithForwardEmailDomainNames(entity));
    }

    /**
     * Matches on the connection user ID stored when the partner token was added, and only among
     * ESTABLISHED rows, which makes the cast below valid.
     */
    public Optional<EstablishedConnection> findEstablishedConnectionByUserId(UUID connectionUserId) {
        return connectionEntityRepository.findByConnectionUserIdAndConnectionState(connectionUserId, ConnectionState.ESTABLISHED)
                .map(entity -> (EstablishedConnection) mapWithForwardEmailDomainNames(entity));
    }

    /**
     * The URL is compared in its toString form, so it matches only a row whose stored text is
     * exactly the same; any other spelling of the same address finds nothing.
     */
    public Optional<Connection> findConnectionByPartnerUrl(URL partnerUrl) {
        return connectionEntityRepository.findFirstByPartnerUrl(partnerUrl.toString())
                .map(this::mapWithForwardEmailDomainNames);
    }

    /**
     * Page.map converts each row while keeping the page number, size and total count of the
     * original page.
     */
    public Page<Connection> findAllConnections(Pageable pageable) {
        return connectionEntityRepository.findAll(pageable)
                .map(this::mapWithForwardEmailDomainNames);
    }

    /**
     * Filtering by state in the query keeps page counts correct and guarantees that the cast
     * succeeds for every element.
     */
    public Page<EstablishedConnection> findAllEstablishedConnections(Pageable pageable) {
        return connectionEntityRepository.findAllByConnectionState(pageable, ConnectionState.ESTABLISHED)
                .map(entity -> (EstablishedConnection) mapWithForwardEmailDomainNames(entity));
    }

    /**
     * Creates the row in PENDING_PARTNER_TOKEN state with the partner token, connection user and
     * capabilities left null; the mapper reads none of these for that state, so the row maps
     * without error.
     */
    private Connection handle(InitialConnectionCreated event) {
        ConnectionDatabaseEntity entity = new ConnectionDatabaseEntity(
                event.getConnectionId(),
                ConnectionState.PENDING_PARTNER_TOKEN,
                event.getCreatedBy(),
                event.getPartnerUrl(),
                event.getOwnToken(),
                null,
                null,
                event.getWhen(),
                event.getWhen(),
                null
        );

        // Mapping the row returned by save, not the local object, means the result reflects what
        // the repository stored.
        return mapWithForwardEmailDomainNames(connectionEntityRepository.save(entity));
    }

    /**
     * Moves a pending connection to READY_TO_TEST and fills in the two values the mapper needs for
     * that state: the partner token and the connection user ID.
     */
    private Connection handle(PartnerTokenAddedAndConnectionUserCreated event) {
        ConnectionDatabaseEntity entity = connectionEntityRepository.findByConnectionId(event.getConnectionId().getId())
                .orElseThrow(() -> new IllegalArgumentException(CONNECTION_WITH_ID_DOES_NOT_EXIST.formatted(event.getConnectionId())));
        entity.setConnectionState(ConnectionState.READY_TO_TEST);
        entity.setPartnerToken(event.getPartnerToken().getValue());
        entity.setConnectionUserId(event.getConnectionUserId().getId());
        // updatedAt is stored as epoch milliseconds, and every later handler except
        // CapabilitiesUpdated refreshes it the same way.
        entity.setUpdatedAt(event.getWhen().toEpochMilli());

        return mapWithForwardEmailDomainNames(connectionEntityRepository.save(entity));
    }

    /**
     * Sets ESTABLISHED and stores the partner capabilities in one save, because mapping an
     * ESTABLISHED row reads those capabilities back.
     */
    private Connection handle(ConnectionSuccessful event) {
        ConnectionDatabaseEntity entity = connectionEntityRepository.findByConnectionId(event.getConnectionId().getId())
                .orElseThrow(() -> new IllegalArgumentException(CONNECTION_WITH_ID_DOES_NOT_EXIST.formatted(event.getConnectionId())));
        entity.setConnectionState(ConnectionState.ESTABLISHED);
        entity.setUpdatedAt(event.getWhen().toEpochMilli());
        entity.setPartnerCapabilities(PartnerCapabilitiesDbDtoMapper.toDto(event.getPartnerCapabilities()));

        return mapWithForwardEmailDomainNames(connectionEntityRepository.save(entity));
    }

    /**
     * The lookup runs before the delete so that an unknown ID fails with IllegalArgumentException
     * and the entity is still in memory to build the returned DeletedConnection.
     */
    private Connection handle(ConnectionDeleted event) {
        ConnectionDatabaseEntity entity = connectionEntityRepository.findByConnectionId(event.getConnectionId().getId())
                .orElseThrow(() -> new IllegalArgumentException(CONNECTION_WITH_ID_DOES_NOT_EXIST.formatted(event.getConnectionId())));

        // Reached only after the lookup found the row; an empty result from the delete means
        // nothing was removed and is reported as an infrastructure failure.
        if (connectionEntityRepository.deleteByConnectionId(event.getConnectionId().getId()).isEmpty()) {
            throw new ConnectionInfrastructureException("Failed to delete connection with id " + event.getConnectionId().getId());
        }

        // the entity is no longer persisted; it is only mapped to report the deleted state
        entity.setConnectionState(ConnectionState.DELETED);
        entity.setUpdatedAt(event.getWhen().toEpochMilli());

        // The mapper is called directly without a save; it picks toDeletedConnection from the
        // DELETED state set just above.
        return mapper.map(entity);
    }

    /**
     * Unlike ConnectionDeleted, this keeps the row and records the partner's deletion as its
     * state.
     */
    private Connection handle(PartnerConnectionDeleted event) {
        ConnectionDatabaseEntity entity = connectionEntityRepository.findByConnectionId(event.getConnectionId().getId())
                .orElseThrow(() -> new IllegalArgumentException(CONNECTION_WITH_ID_DOES_NOT_EXIST.formatted(event.getConnectionId())));

        entity.setConnectionState(ConnectionState.PARTNER_DELETED);
        // Clearing the partner token is safe for mapping, because the PARTNER_DELETED builder
        // never reads it.
        entity.setPartnerToken(null);
        entity.setUpdatedAt(event.getWhen().toEpochMilli());

        return mapWithForwardEmailDomainNames(connectionEntityRepository.save(entity));
    }

    private Connection handle(ForwardEmailDomainNameAdded event) {
        ConnectionDatabaseEntity entity = connectionEntityRepository.findByConnectionId(event.getConnectionId().getId())
                .orElseThrow(() -> new IllegalArgumentException(CONNECTION_WITH_ID_DOES_NOT_EXIST.formatted(event.getConnectionId())));

        // The new domain row is attached to the connection entity and written only through the
        // save of the connection below, since this handler never calls the domain repository.
        entity.addEmailDomain(new ConnectionForwardEmailDomainNameDatabaseEntity(event.getForwardEmailDomainName()));
        entity.setUpdatedAt(event.getWhen().toEpochMilli());

        return mapWithForwardEmailDomainNames(connectionEntityRepository.save(entity));
    }

    private Connection handle(ForwardEmailDomainNameDeleted event) {
        ConnectionDatabaseEntity entity = connectionEntityRepository.findByConnectionId(event.getConnectionId().getId())
                .orElseThrow(() -> new IllegalArgumentException(CONNECTION_WITH_ID_DOES_NOT_EXIST.formatted(event.getConnectionId())));

        // Matching compares raw strings exactly and is case sensitive: with stored names
        // "a.example" and "b.example", the value "b.example" removes one entry, while "B.example"
        // removes nothing and throws.
        final String value = event.getForwardEmailDomainName().getValue();
        final boolean wasRemoved = entity.getForwardEmailDomainNames().removeIf(domainEntity -> domainEntity.getForwardEmailDomainName().equals(value));
        // Because this check throws first, updatedAt and the save are skipped when nothing was
        // removed, so a failed delete leaves the row untouched.
        if (!wasRemoved) {
            throw new IllegalArgumentException(FORWARD_EMAIL_DOMAIN_NAME_WITH_NAME_DOES_NOT_EXIST_FOR_CONNECTION_WITH_ID
                    .formatted(event.getForwardEmailDomainName(), event.getConnectionId()));
        }

        entity.setUpdatedAt(event.getWhen().toEpochMilli());

        return mapWithForwardEmailDomainNames(connectionEntityRepository.save(entity));
    }

    /**
     * Replaces the stored capabilities without changing state or updatedAt.
     */
    private Connection handle(CapabilitiesUpdated event) {
        ConnectionDatabaseEntity entity = connectionEntityRepository.findByConnectionId(event.getConnectionId().getId())
                .orElseThrow(() -> new IllegalArgumentException(CONNECTION_WITH_ID_DOES_NOT_EXIST.formatted(event.getConnectionId())));

        entity.setPartnerCapabilities(PartnerCapabilitiesDbDtoMapper.toDto(event.getPartnerCapabilities()));

        return mapWithForwardEmailDomainNames(connectionEntityRepository.save(entity));
    }

    /**
     * The pattern switch must cover every ConnectionEvent subtype to compile, so adding a new
     * event type forces a decision here; requireNonNull makes a null event fail with
     * NullPointerException before any matching.
     */
    public Connection trigger(@NotNull ConnectionEvent event) {
        return switch (Objects.requireNonNull(event)) {
            case InitialConnectionCreated connectionEvent -> handle(connectionEvent);
            case PartnerTokenAddedAndConnectionUserCreated connectionEvent -> handle(connectionEvent);
            case ConnectionSuccessful connectionEvent -> handle(connectionEvent);
            case ConnectionDeleted connectionEvent -> handle(connectionEvent);
            case PartnerConnectionDeleted connectionEvent -> handle(connectionEvent);
            case ForwardEmailDomainNameAdded connectionEvent -> handle(connectionEvent);
            case ForwardEmailDomainNameDeleted connectionEvent -> handle(connectionEvent);
            case CapabilitiesUpdated connectionEvent -> handle(connectionEvent);
            // These two event types are matched only so the switch is complete; passing either one
            // always throws, and nothing is saved.
            case ConnectionEstablished _, CouldNotConnect _ -> throw new IllegalStateException(
                    "Unsupported ConnectionEvent: " + event);
        };
    }

    /**
     * Kept as the one mapping path for loaded or saved rows; the mapper itself reads the domain
     * names from the entity.
     */
    private Connection mapWithForwardEmailDomainNames(ConnectionDatabaseEntity connectionEntity) {
        return mapper.map(connectionEntity);
    }

    /**
     * Converts a stored entity into the domain subtype that matches its state; any stored value
     * that fails domain validation raises IllegalArgumentException carrying the validation errors.
     */
    static class DomainModelMapper {

        /**
         * Shared by all five builders, so a message change applies to every state.
         */
        public static final String COULD_NOT_MAP_PARTNER_URL_TO_DOMAIN_MODEL_REASONS =
                "Could not map partner URL to domain model, reason(s): %s";
        public static final String COULD_NOT_MAP_OWN_TOKEN_TO_DOMAIN_MODEL_REASONS =
                "Could not map own token to domain model, reason(s): %s";
        public static final String COULD_NOT_MAP_PARTNER_TOKEN_TO_DOMAIN_MODEL_REASONS =
                "Could not map partner token to domain model, reason(s): %s";

        /**
         * The domain names are checked first and gathered into a Set, so duplicates collapse, and
         * one invalid stored name fails the whole mapping before the state is examined.
         */
        private Connection map(ConnectionDatabaseEntity entity) {
            Set<ForwardEmailDomainName> forwardEmailDomainNames = entity.getForwardEmailDomainNames().stream()
                    .map(domainEntity -> ForwardEmailDomainName.from(domainEntity.getForwardEmailDomainName()).getOrElseThrow(errors -> new IllegalArgumentException(
                            "Could not map forward email domain to domain model, reason(s): %s".formatted(errors.toString()))
                    ))
                    .collect(Collectors.toSet());
            // The switch has no default, so the compiler requires a case for every
            // ConnectionState; a new state cannot be added without a matching builder.
            return switch (entity.getConnectionState()) {
                case PENDING_PARTNER_TOKEN ->
                        toPendingPartnerTokenConnection(entity, forwardEmailDomainNames);
                case READY_TO_TEST ->
                        toReadyToTestConnection(entity, forwardEmailDomainNames);
                case ESTABLISHED ->
                        toEstablishedConnection(entity, forwardEmailDomainNames);
                case DELETED ->
                        toDeletedConnection(entity, forwardEmailDomainNames);
                case PARTNER_DELETED ->
                        toPartnerDeletedConnection(entity, forwardEmailDomainNames);
            };
        }

        /**
         * Reads neither the partner token nor the connection user ID, which are still null for a
         * pending row.
         */
        private PendingPartnerTokenConnection toPendingPartnerTokenConnection(
                ConnectionDatabaseEntity entity,
                Set<ForwardEmailDomainName> forwardEmailDomainNames
        ) {
            return PendingPartnerTokenConnection.from(
                    ConnectionId.from(entity.getConnectionId()),
                    UserId.from(entity.getCreatedBy()),
                    PartnerUrl.from(entity.getPartnerUrl()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_PARTNER_URL_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    OpaqueToken.from(entity.getOwnToken()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_OWN_TOKEN_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    UniformPreciseTime.from(entity.getCreatedAt()),
                    UniformPreciseTime.from(entity.getUpdatedAt()),
                    forwardEmailDomainNames
            );
        }

        /**
         * Requires the partner token and the connection user ID that the
         * PartnerTokenAddedAndConnectionUserCreated handler stores; a row without them cannot be
         * mapped in this state.
         */
        private ReadyToTestConnection toReadyToTestConnection(
                ConnectionDatabaseEntity entity,
                Set<ForwardEmailDomainName> forwardEmailDomainNames
        ) {
            return ReadyToTestConnection.from(
                    ConnectionId.from(entity.getConnectionId()),
                    UserId.from(entity.getCreatedBy()),
                    PartnerUrl.from(entity.getPartnerUrl()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_PARTNER_URL_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    OpaqueToken.from(entity.getOwnToken()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_OWN_TOKEN_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    OpaqueToken.from(entity.getPartnerToken()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_PARTNER_TOKEN_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    UserId.from(entity.getConnectionUserId()),
                    UniformPreciseTime.from(entity.getCreatedAt()),
                    UniformPreciseTime.from(entity.getUpdatedAt()),
                    forwardEmailDomainNames
            );
        }

        /**
         * Same fields as the ready-to-test case plus the stored partner capabilities, which the
         * ConnectionSuccessful handler writes together with this state.
         */
        private EstablishedConnection toEstablishedConnection(
                ConnectionDatabaseEntity entity,
                Set<ForwardEmailDomainName> forwardEmailDomainNames
        ) {
            return EstablishedConnection.from(
                    ConnectionId.from(entity.getConnectionId()),
                    UserId.from(entity.getCreatedBy()),
                    PartnerUrl.from(entity.getPartnerUrl()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_PARTNER_URL_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    OpaqueToken.from(entity.getOwnToken()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_OWN_TOKEN_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    OpaqueToken.from(entity.getPartnerToken()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_PARTNER_TOKEN_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    UserId.from(entity.getConnectionUserId()),
                    UniformPreciseTime.from(entity.getCreatedAt()),
                    UniformPreciseTime.from(entity.getUpdatedAt()),
                    forwardEmailDomainNames,
                    PartnerCapabilitiesDbDtoMapper.toCapabilities(entity.getPartnerCapabilities())
            );
        }

        /**
         * Builds the object returned by the ConnectionDeleted handler; it needs only creator, URL,
         * own token, times and domains, so it does not depend on the partner token or the
         * connection user.
         */
        private DeletedConnection toDeletedConnection(
                ConnectionDatabaseEntity entity,
                Set<ForwardEmailDomainName> forwardEmailDomainNames
        ) {
            return DeletedConnection.from(
                    ConnectionId.from(entity.getConnectionId()),
                    UserId.from(entity.getCreatedBy()),
                    PartnerUrl.from(entity.getPartnerUrl()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_PARTNER_URL_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    OpaqueToken.from(entity.getOwnToken()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_OWN_TOKEN_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    UniformPreciseTime.from(entity.getCreatedAt()),
                    UniformPreciseTime.from(entity.getUpdatedAt()),
                    forwardEmailDomainNames
            );
        }

        /**
         * Omits the partner token, which the PartnerConnectionDeleted handler sets to null, and
         * the connection user ID, so a row in this state maps without them.
         */
        private PartnerDeletedConnection toPartnerDeletedConnection(
                ConnectionDatabaseEntity entity,
                Set<ForwardEmailDomainName> forwardEmailDomainNames
        ) {
            return PartnerDeletedConnection.from(
                    ConnectionId.from(entity.getConnectionId()),
                    UserId.from(entity.getCreatedBy()),
                    PartnerUrl.from(entity.getPartnerUrl()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_PARTNER_URL_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    OpaqueToken.from(entity.getOwnToken()).getOrElseThrow(errors -> new IllegalArgumentException(
                            COULD_NOT_MAP_OWN_TOKEN_TO_DOMAIN_MODEL_REASONS.formatted(errors.toString()))
                    ),
                    UniformPreciseTime.from(entity.getCreatedAt()),
                    UniformPreciseTime.from(entity.getUpdatedAt()),
                    forwardEmailDomainNames
            );
        }
    }
}
