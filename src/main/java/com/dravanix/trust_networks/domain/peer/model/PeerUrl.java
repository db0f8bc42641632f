package com.dravanix.trust_networks.domain.peer.model;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.ToString;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PeerUrl {
  private static final Pattern TRAILING_SLASHES = Pattern.compile("/+$");
  private static final Set<String> NON_ROUTABLE_HOSTS =
      Set.of("localhost", "127.0.0.1", "0.0.0.0", "::1", "[::1]");
  @ToString.Exclude
  String value;

  public static Optional<PeerUrl> parse(final String url) {
    if (url == null) {
      return Optional.empty();
    }
    final String stripped = url.toLowerCase().strip();
    final String value = TRAILING_SLASHES.matcher(stripped).replaceAll("");

    if (value.length() > 256) {
      return Optional.empty();
    }

    URL parsed;
    try {
      parsed = URI.create(value).toURL();
    } catch (IllegalArgumentException | MalformedURLException e) {
      return Optional.empty();
    }

    final String path = parsed.getPath();
    if (parsed.getHost() == null
        || !"https".equals(parsed.getProtocol())
        || parsed.getUserInfo() != null
        || (path != null && !path.isEmpty())
        || parsed.getQuery() != null
        || parsed.getRef() != null) {
      return Optional.empty();
    }

    if (NON_ROUTABLE_HOSTS.contains(parsed.getHost())) {
      return Optional.empty();
    }

    return Optional.of(new PeerUrl(value));
  }
}
