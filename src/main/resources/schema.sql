-- Run at every start after Hibernate has created the tables. MariaDB lacks MySQL's bin_to_uuid().
DROP FUNCTION IF EXISTS bin_to_uuid ^^
CREATE FUNCTION bin_to_uuid(b BINARY(16)) RETURNS CHAR(36) DETERMINISTIC
RETURN LOWER(CONCAT_WS('-', HEX(SUBSTR(b, 1, 4)), HEX(SUBSTR(b, 5, 2)), HEX(SUBSTR(b, 7, 2)),
    HEX(SUBSTR(b, 9, 2)), HEX(SUBSTR(b, 11, 6)))) ^^
-- Config store values that their readers take without a default.
INSERT IGNORE INTO CONFIG (KEY_NAME, VALUE_TEXT) VALUES
    ('dravanix.securooms.fileDeleteAfterPeriod.dataroomsPageSize', '100'),
    ('dravanix.securooms.fileDeleteAfterPeriod.filesPageSize', '100'),
    ('config.securooms.trashBinRetentionPeriod.defaultValue', '30') ^^
-- One public link per target: CreatePublicLinkTokenService re-reads the stored token when an insert is refused.
ALTER TABLE PUBLICLINKTOKEN ADD UNIQUE KEY IF NOT EXISTS UK_PUBLICLINKTOKEN_TARGETID (TARGETID) ^^
