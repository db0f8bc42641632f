/*
 * Stand-in for the product's sign-in service (not part of this program): the users who may sign
 * in. The user name is the user's e-mail, the password the one of the setting
 * dravanix.signin.password. The authorities come from the user's record: ROLE_ADMIN for a system
 * administrator, plus the roles of the user's groups. Without a password setting nobody can sign
 * in.
 */
package com.dravanix.stubs.signin;

import com.dravanix.user.domain.user.infrastructure.SecutransferUserDatabaseRepository;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class SignInUserDetailsService implements UserDetailsService {

    private final SecutransferUsers secutransferUsers;
    private final SignInProperties properties;

    @Override
    public UserDetails loadUserByUsername(String username) {
        if (properties.password() == null || properties.password().isBlank()) {
            throw new UsernameNotFoundException("No sign-in password is set");
        }
        final var user = SecutransferUserEmail.from(username)
                .toJavaOptional()
                .flatMap(secutransferUsers::findBy)
                .orElseThrow(() -> new UsernameNotFoundException("Unknown user"));

        final Set<String> authorities = new LinkedHashSet<>();
        if (user.isSysAdmin()) {
            authorities.add(SecutransferUserDatabaseRepository.ADMIN_ROLE);
        }
        user.getGroups().forEach(group -> group.getRoles().forEach(role -> authorities.add(role.getRole())));

        return User.withUsername(user.getEmail().getEmail())
                .password("{noop}" + properties.password())
                .authorities(authorities.toArray(String[]::new))
                .build();
    }
}
