/*
 * Pairs a version set id with a version number, validating that both are present.
 */
package com.dravanix.dataroom.domain.file.model.fileversion;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

public record FileVersionInformation(FileVersionSetId fileVersionSetId, FileVersion fileVersion) {

	/**
	 * Either null argument yields a VERSION / DOES_NOT_EXIST validation error. The public
	 * canonical constructor skips this check, and FileVersionInformationService calls that
	 * constructor directly.
	 */
	public static Either<ArgumentRelatedValidationErrors, FileVersionInformation> from(FileVersionSetId fileVersionSetId, FileVersion fileVersion) {
		if (fileVersionSetId == null || fileVersion == null)
			return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.VERSION, ValidationErrorCode.DOES_NOT_EXIST));
		return Result.success(new FileVersionInformation(fileVersionSetId, fileVersion));
	}

	public boolean isFirstVersion() {
		return fileVersion().isFirstVersion();
	}

	public FileVersion nextFileVersion() {
		return fileVersion.increaseVersion();
	}
}
