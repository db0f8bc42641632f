package com.dravanix.stubs.review;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileReviewSkippedProvidersOff;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.ReviewResult;

import java.util.List;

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

    /** Returns how many files were answered. */
    public int reviewFilesToBeReviewed() {
        List<File> toBeReviewed = files.findAllFilesToBeReviewed(ReviewResult.INTENDED_FOR_REVIEW);
        toBeReviewed.forEach(file -> files.trigger(FileReviewSkippedProvidersOff.now(file.getFileInformation().getId())));
        return toBeReviewed.size();
    }
}
