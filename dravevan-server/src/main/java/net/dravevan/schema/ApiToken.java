package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.crypto.StringCryptor;

/**
 * A REST API token and the secret it is signed with; the secret is stored encrypted.
 */
@Entity
@Table(name = "api_token")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = "token")
public class ApiToken extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "token", length = 1024)
    private String token;

    @Convert(converter = StringCryptor.class)
    @Column(name = "secret", length = 1024)
    private String secret;
}
