/*
 * Maps each encryption method to a fixed one-byte code for the ENCRYPTION_METHOD column and back,
 * with null passing through unchanged in both directions.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.db;

import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

@Converter
public class EncryptionMethodConverter implements AttributeConverter<EncryptionMethod, Byte> {

    @Override
    public Byte convertToDatabaseColumn(final EncryptionMethod encryptionMethod) {
        // Existing rows hold these codes, so changing one changes what stored data means; a new
        // enum constant needs a new code here, because this switch must be exhaustive.
        return switch (encryptionMethod) {
            case null -> null;
            case TLS -> (byte) 1;
            case DRAVANIX -> (byte) 2;
            case SMIME -> (byte) 3;
            case DRAVANIX_LEVEL_1 -> (byte) 4;
            case DRAVANIX_LEVEL_2 -> (byte) 5;
            case DRAVANIX_LEVEL_3 -> (byte) 6;
            case DRAVANIX_LEVEL_4 -> (byte) 7;
        };
    }

    @Override
    public EncryptionMethod convertToEntityAttribute(final Byte dbData) {
        if (dbData == null) {
            return null;
        }
        return switch (dbData) {
            case 1 -> EncryptionMethod.TLS;
            case 2 -> EncryptionMethod.DRAVANIX;
            case 3 -> EncryptionMethod.SMIME;
            case 4 -> EncryptionMethod.DRAVANIX_LEVEL_1;
            case 5 -> EncryptionMethod.DRAVANIX_LEVEL_2;
            case 6 -> EncryptionMethod.DRAVANIX_LEVEL_3;
            case 7 -> EncryptionMethod.DRAVANIX_LEVEL_4;
            // A code outside 1 to 7 throws rather than loading an entity with no method.
            default -> throw new IllegalArgumentException("Unknown encryption method db code: " + dbData);
        };
    }
}
