package com.dravanix.e2ee.domain.files.application;

import com.dravanix.e2ee.domain.files.model.FileEncryptionAlgorithmName;

import org.springframework.stereotype.Component;

/** Names the algorithm new files are encrypted with: AES-GCM, the only one offered. */
@Component
public class FileEncryptionAlgorithmResolver {

  public FileEncryptionAlgorithmName resolve() {
    return FileEncryptionAlgorithmName.AES_GCM;
  }
}
