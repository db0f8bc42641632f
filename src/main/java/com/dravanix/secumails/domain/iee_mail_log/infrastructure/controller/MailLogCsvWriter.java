/*
 * Turns mail log entries into a downloadable CSV byte array. Each entry becomes a fixed seven-cell
 * string row, a shared Jackson CSV writer serialises all rows with a header line, and the result
 * is encoded as UTF-8 and copied behind the BOM bytes. Header-derived text cells are prefixed
 * against spreadsheet formula evaluation before serialisation.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller;

import com.dravanix.secumails.domain.iee_mail_log.model.MailLogEntry;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import tools.jackson.databind.ObjectWriter;
import tools.jackson.dataformat.csv.CsvMapper;
import tools.jackson.dataformat.csv.CsvSchema;
import tools.jackson.dataformat.csv.CsvWriteFeature;

/**
 * RFC 4180 rendering of the export rows (CRLF line endings, quotes and embedded line breaks escaped by the
 * writer) prefixed with a UTF-8 BOM.
 */
final class MailLogCsvWriter {

    /**
     * Renders creation time in UTC at millisecond precision with a literal Z suffix.
     */
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /**
     * The UTF-8 encoding of U+FEFF, which spreadsheet applications use to detect UTF-8 input.
     */
    private static final byte[] UTF8_BOM = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    /**
     * Columns are positional: their order must match the array built in toRow. The ObjectWriter is
     * immutable, so one instance is shared by all requests.
     */
    private static final ObjectWriter WRITER = CsvMapper.builder()
            .enable(CsvWriteFeature.STRICT_CHECK_FOR_QUOTING)
            .build()
            .writer(CsvSchema.builder()
                    .addColumn("timestamp")
                    .addColumn("messageId")
                    .addColumn("sender")
                    .addColumn("recipient")
                    .addColumn("subject")
                    .addColumn("encryptionMethod")
                    .addColumn("status")
                    .setLineSeparator("\r\n")
                    .build()
                    .withHeader());

    private MailLogCsvWriter() {
    }

    static byte[] write(final List<MailLogEntry> entries) {
        // An empty list still yields the header line, because the schema is built with withHeader.
        final List<String[]> rows = entries.stream().map(MailLogCsvWriter::toRow).toList();
        final byte[] bytes = WRITER.writeValueAsString(rows).getBytes(StandardCharsets.UTF_8);
        // A new array is allocated so the BOM precedes the CSV bytes; the encoded body is copied
        // once more here.
        final byte[] withBom = new byte[UTF8_BOM.length + bytes.length];
        System.arraycopy(UTF8_BOM, 0, withBom, 0, UTF8_BOM.length);
        System.arraycopy(bytes, 0, withBom, UTF8_BOM.length, bytes.length);
        return withBom;
    }

    /**
     * Enum cells use name() unescaped, since constant names cannot start with a trigger character.
     */
    private static String[] toRow(final MailLogEntry entry) {
        // Trace id, sender, recipient and subject come from email headers. A cell whose first character
        // spreadsheets interpret as a formula (= + - @ TAB CR LF) gets a leading apostrophe so it is
        // shown as literal text instead of being evaluated.
        return new String[]{
                TIMESTAMP.format(entry.getCreatedAt().getTime()),
                escapeFormula(entry.getTraceId().getValue()),
                escapeFormula(entry.getSender().getValue()),
                escapeFormula(entry.getRecipient().getValue()),
                escapeFormula(entry.getSubject().getValue()),
                entry.getEncryptionMethod().name(),
                entry.getStatus().name()
        };
    }

    private static final String FORMULA_TRIGGER_CHARS = "=+-@\t\r\n";

    private static String escapeFormula(final String value) {
        // Only the first character is checked: "=SUM(A1)" becomes "'=SUM(A1)", while " =x" and ""
        // are returned unchanged, the empty check avoiding charAt on an empty string.
        return !value.isEmpty() && FORMULA_TRIGGER_CHARS.indexOf(value.charAt(0)) >= 0 ? "'" + value : value;
    }

}
