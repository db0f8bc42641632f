package com.dravanix.user.domain;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUserDomainErrorCode;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UserDomainTest extends IntegrationTest {

    @Autowired
    CreateUserService createUserService;

    @Test
    void aCreatedUserCanSignInAndIsCreatedOnce() {
        var email = "created-" + UUID.randomUUID() + "@example.com";
        var input = CreateUserServiceInput.builder(email, AccountCreationSource.SECUMAIL_RECIPIENT).build();

        assertThat(createUserService.create(input).isRight()).isTrue();
        as(email).get().uri("/api/2/config/iee/configuration").exchange().expectStatus().isNotFound();
        assertThat(createUserService.create(input).getLeft().getReason())
            .isEqualTo(SecutransferUserDomainErrorCode.USER_ALREADY_EXISTS);
    }
}
