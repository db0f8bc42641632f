package com.dravanix.stubs.review;

import com.dravanix.dataroom.domain.file.model.FileReviewSkippedProvidersOff;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.ReviewResult;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the file review worker: the review providers (virus and type scanners) are not
 * here, so every file waiting for review gets FileReviewSkippedProvidersOff, which stores the
 * outcome and makes the file accessible.
 */
@Component
@RequiredArgsConstructor
public class SkippingFileReviewWorker {
    private final Files files;

    public void reviewFilesToBeReviewed() {
        files.findAllFilesToBeReviewed(ReviewResult.INTENDED_FOR_REVIEW)
                .forEach(file -> files.trigger(FileReviewSkippedProvidersOff.now(file.getFileInformation().getId())));
    }
}
