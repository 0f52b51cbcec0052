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
 * The installation's group ("group" is a reserved word, hence the table name). The licence key is
 * stored encrypted, so reading a group fails when the encryption key is wrong.
 */
@Entity
@Table(name = "the_group")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, exclude = "licenseKey")
public class Group extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Convert(converter = StringCryptor.class)
    @Column(name = "license_key", length = 1024)
    private String licenseKey;
}
