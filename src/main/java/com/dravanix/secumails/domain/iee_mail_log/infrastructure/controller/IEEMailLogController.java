/*
 * Serves the admin mail-log API: a paged list, a CSV export, a dashboard aggregate, and creation
 * of entries by a caller holding the impersonation role. Read endpoints first check `days` with
 * validateRangeDays, then turn optional DTO filters into domain values, where null means "no
 * filter", and hand them to MailLogService. Domain entries come back through toDTO, or through
 * MailLogCsvWriter for the export. Every rejected input surfaces as a ResponseStatusException with
 * HTTP 400, so no endpoint returns a partial result.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.iee_mail_log.application.MailLogService;
import com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto.IEEEncryptionMethod;
import com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto.IEEMailLogStatus;
import com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto.MailLogAggregateDTO;
import com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto.MailLogEntryCreateRequest;
import com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto.MailLogEntryDTO;
import com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto.MailLogSortField;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogEntry;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatus;
import com.dravanix.secumails.domain.iee_mail_log.model.PageSize;
import com.dravanix.secumails.domain.iee_mail_log.model.SearchTerm;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Either;

import jakarta.validation.Valid;

import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping(IEEMailLogController.BASE_PATH)
@Tag(name = "IEE Mail Log", description = "Audit log of emails processed by the Inbound Email Extension")
@RequiredArgsConstructor
public class IEEMailLogController {

    public static final String BASE_PATH = "/api/2/iee/mail-log";

    /**
     * Used as the aggregate endpoint's default; the `"" + DEFAULT_RANGE_DAYS` there makes it a
     * compile-time constant String, which annotation attributes require.
     */
    private static final int DEFAULT_RANGE_DAYS = 30;
    /**
     * Inclusive upper bound enforced by validateRangeDays and quoted in its error message.
     */
    private static final int MAX_RANGE_DAYS = 90;

    private final MailLogService mailLogService;
    /**
     * Read only to put the current UTC date into the export filename.
     */
    private final Clock clock;

    @GetMapping
    @Operation(summary = "List IEE mail log entries", description = "Optionally restricted to the last `days` days (same window semantics as the aggregate endpoint); without `days` all entries are returned.")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Page<MailLogEntryDTO>> listEntries(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10")
            @Parameter(description = "Page size, capped to avoid unbounded reads", schema = @Schema(type = "integer", format = "int32", defaultValue = "10", minimum = "1", maximum = "200"))
            int size,
            @RequestParam(defaultValue = "CREATED_AT") MailLogSortField sortBy,
            @RequestParam(defaultValue = "DESC") Sort.Direction sortDirection,
            @RequestParam(required = false) IEEMailLogStatus status,
            @RequestParam(required = false) IEEEncryptionMethod encryptionMethod,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) Integer days) {
        // Here `days` is optional, so null passes validation and reaches the service as null; a
        // bad `days` is reported before a bad page size.
        validateRangeDays(days);
        // PageSize enforces the size bounds; `page` itself is passed through unchecked.
        final PageSize pageSize = validatePageSize(size);
        // Page.map converts the content while keeping total count and paging metadata from the
        // service result.
        return ResponseEntity.ok(mailLogService.listEntries(
                page, pageSize.value(), toSort(sortBy, sortDirection),
                toStatusFilter(status), toEncryptionMethodFilter(encryptionMethod), toSearchTerm(search),
                days
        ).map(IEEMailLogController::toDTO));
    }

    @GetMapping(value = "/export", produces = "text/csv")
    @Operation(summary = "Export IEE mail log entries as CSV", description = "All entries of the last `days` days (1 to 90, same window semantics as the list endpoint) matching the same filters as the list endpoint, without pagination. UTF-8 with BOM, RFC 4180, one row per recipient. Truncated to the newest N rows, N being deployment-configured and reported as `maxExportRows` by the aggregate endpoint: the response is built in memory in full, so an uncapped export exhausts the heap. A truncated export is not distinguishable from a complete one in the response \u2014 narrow `days` or the filters until the match count is below the cap if completeness matters.")
    @ApiResponse(responseCode = "200", description = "CSV file", content = @Content(mediaType = "text/csv", schema = @Schema(type = "string")))
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<byte[]> exportEntries(
            @RequestParam int days,
            @RequestParam(defaultValue = "CREATED_AT") MailLogSortField sortBy,
            @RequestParam(defaultValue = "DESC") Sort.Direction sortDirection,
            @RequestParam(required = false) IEEMailLogStatus status,
            @RequestParam(required = false) IEEEncryptionMethod encryptionMethod,
            @RequestParam(required = false) String search) {
        // `days` is a required primitive here, so Spring rejects a missing parameter before this
        // method runs; it is boxed to Integer only for the shared check.
        validateRangeDays(days);
        // The whole matching list is returned at once and later held in memory twice: as rows and
        // as the encoded byte array.
        final var entries = mailLogService.listForExport(
                toSort(sortBy, sortDirection), toStatusFilter(status),
                toEncryptionMethodFilter(encryptionMethod), toSearchTerm(search),
                days
        );
        // The declared UTF-8 charset matches the encoding MailLogCsvWriter uses; the filename ends
        // with LocalDate.toString, i.e. the yyyy-MM-dd form of today's date in UTC.
        return ResponseEntity.ok()
                .contentType(new MediaType("text", "csv", StandardCharsets.UTF_8))
                .header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment()
                        .filename("iee-protokoll-" + LocalDate.ofInstant(clock.instant(), ZoneOffset.UTC) + ".csv")
                        .build()
                        .toString())
                .body(MailLogCsvWriter.write(entries));
    }

    @GetMapping("/aggregate")
    @Operation(summary = "Aggregated IEE mail log reporting data for the selected time range", description = "Serves the dashboard widgets in one call for the requested window (default 30 days, max 90): the daily counts per encryption method (days with no traffic included as zeros so the series always covers the full range), the per-method totals over the window, and the KPI aggregates, each paired with the value of the equally long window directly before it so clients can render trend deltas.")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<MailLogAggregateDTO> getAggregate(@RequestParam(defaultValue = "" + DEFAULT_RANGE_DAYS) int days) {
        // The default keeps `days` non-null, but explicit values outside 1..90 still fail here.
        validateRangeDays(days);
        // The export cap is reported alongside the aggregate so clients can tell whether an export
        // of this window may be truncated.
        return ResponseEntity.ok(MailLogAggregateDTO.fromDomain(mailLogService.getAggregate(days), mailLogService.maxExportRows()));
    }

    @PostMapping
    @Operation(summary = "Create IEE mail log entries (one delivery, one row per recipient)")
    @ApiResponse(responseCode = "201", description = "Created")
    @PreAuthorize("hasAuthority('ROLE_IMPERSONATION')")
    public ResponseEntity<List<MailLogEntryDTO>> createEntries(@Valid @RequestBody MailLogEntryCreateRequest request) {
        // Recipient order from the request is kept, and the DTO enums are converted to domain
        // enums before the service sees them.
        final List<MailLogService.RecipientInput> recipients = request.recipients().stream()
                .map(recipient -> new MailLogService.RecipientInput(
                        recipient.recipient(),
                        recipient.status().toDomain(),
                        recipient.encryptionMethod().toDomain(),
                        recipient.errorState()
                ))
                .toList();
        // Left carries validation errors, right the persisted entries, one per recipient.
        final Either<ArgumentRelatedValidationErrors, List<MailLogEntry>> result = mailLogService.createEntries(
                request.sender(), request.subject(), recipients, request.traceId()
        );
        // On failure the errors' toString becomes the 400 reason and nothing is returned.
        if (Result.hasFailed(result)) {
            throw badRequest(Result.getFailure(result));
        }
        final List<MailLogEntryDTO> dtos = Result.getSuccess(result).stream().map(IEEMailLogController::toDTO).toList();
        // Responds 201 with the created rows in the body and sets no Location header.
        return ResponseEntity.status(HttpStatus.CREATED).body(dtos);
    }

    /**
     * Unwraps each value object to its raw value; shared by the list mapping and the create
     * response so both expose the same shape.
     */
    private static MailLogEntryDTO toDTO(final MailLogEntry entry) {
        return new MailLogEntryDTO(
                entry.getId().getId(),
                entry.getSender().getValue(),
                entry.getRecipient().getValue(),
                entry.getSubject().getValue(),
                entry.getCreatedAt(),
                IEEMailLogStatus.fromDomain(entry.getStatus()),
                IEEEncryptionMethod.fromDomain(entry.getEncryptionMethod()),
                entry.getTraceId().getValue(),
                entry.getErrorState()
        );
    }

    /**
     * Only STATUS maps to the "status" property; every other sort field falls back to "createdAt".
     * The uuid order is always ascending whatever the direction, e.g. STATUS with DESC gives
     * status desc, then uuid asc.
     */
    private static Sort toSort(final MailLogSortField sortBy, final Sort.Direction sortDirection) {
        // Tie-breaker keeps pagination free of duplicates/holes for ties.
        final String field = sortBy == MailLogSortField.STATUS ? "status" : "createdAt";
        return Sort.by(new Sort.Order(sortDirection, field), Sort.Order.asc("uuid"));
    }

    /**
     * Null stays null, which the service treats as no status restriction.
     */
    private static MailLogStatus toStatusFilter(final IEEMailLogStatus status) {
        return status != null ? status.toDomain() : null;
    }

    private static EncryptionMethod toEncryptionMethodFilter(final IEEEncryptionMethod encryptionMethod) {
        return encryptionMethod != null ? encryptionMethod.toDomain() : null;
    }

    /**
     * A missing parameter means no search; any provided string, empty included, goes through
     * SearchTerm.from, whose rejection becomes a 400.
     */
    private static SearchTerm toSearchTerm(final String search) {
        if (search == null) {
            return null;
        }
        final Either<ArgumentRelatedValidationErrors, SearchTerm> result = SearchTerm.from(search);
        if (Result.hasFailed(result)) {
            throw badRequest(Result.getFailure(result));
        }
        return Result.getSuccess(result);
    }

    /**
     * Bounds are inclusive: 1 and 90 pass, 0 and 91 give 400, and null is accepted for the list
     * endpoint's "all entries" case.
     */
    private static void validateRangeDays(final Integer days) {
        if (days != null && (days < 1 || days > MAX_RANGE_DAYS)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "days must be between 1 and " + MAX_RANGE_DAYS);
        }
    }

    /**
     * PageSize signals invalid sizes with IllegalArgumentException; its message is reused as the
     * 400 reason.
     */
    private static PageSize validatePageSize(final int size) {
        try {
            return new PageSize(size);
        } catch (IllegalArgumentException e) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, e.getMessage());
        }
    }

    /**
     * Returned rather than thrown so callers write `throw badRequest(...)` and the compiler sees
     * the branch ends there.
     */
    private static ResponseStatusException badRequest(final ArgumentRelatedValidationErrors errors) {
        return new ResponseStatusException(HttpStatus.BAD_REQUEST, errors.toString());
    }

}
