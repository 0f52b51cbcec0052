package software.pritanor.core_api.data;

import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.shared.AuthMethod;

@Getter
@Builder
@ToString(exclude = {"password", "sshKey"})
public class Credential {

    private final Long id;

    @Setter
    private String username;

    private final String password;

    private final String sshKey;

    /**
     * The server sends no method, so it follows from the credential itself: a key means key login.
     */
    public AuthMethod getAuthMethod() {
        return Objects.nonNull(sshKey) && !sshKey.isEmpty() ? AuthMethod.SSH_KEY : AuthMethod.PASSWORD;
    }
}
