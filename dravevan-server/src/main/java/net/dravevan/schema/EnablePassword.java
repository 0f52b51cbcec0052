package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.crypto.StringCryptor;

import org.hibernate.annotations.Formula;

/**
 * Password for a device's enable mode, stored encrypted. usedByDevices counts the devices
 * discovered with it, boundToDevices the devices bound to it. Equality compares the password, so
 * the same password added twice is found.
 */
@Entity
@Table(name = "enable_password")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false, of = "password")
@ToString(callSuper = true, of = "secured")
public class EnablePassword extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Convert(converter = StringCryptor.class)
    @Column(name = "password", length = 1024)
    private String password;

    @Column(name = "secured")
    private boolean secured;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @Formula("(select count(distinct c.device_id) from device_connection c where c.enable_password_id = id)")
    private int usedByDevices;

    @Formula("(select count(*) from device d where d.bound_enable_password_id = id)")
    private int boundToDevices;
}
