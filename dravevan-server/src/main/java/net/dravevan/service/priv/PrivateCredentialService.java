/*
 * Declares storage, deletion, paging and counting for device credentials and enable passwords,
 * plus lookups of the devices that use a given credential or enable password. Each page method has
 * a count method with matching filter arguments, so a pager can combine the list with a total. The
 * service also reports whether high security mode is on.
 */
package net.dravevan.service.priv;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.dto.DeviceCredentialInfo;
import net.dravevan.dto.EnablePasswordInfo;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;

public interface PrivateCredentialService extends PrivateService {

    void save(@NonNull DeviceCredential deviceCredential, @NonNull Group group) throws ServiceException;

    /**
     * Deletes a whole set at once, with the acting account passed in. Any failure surfaces as a
     * ServiceException.
     */
    void delete(@NonNull SystemAccount account, @NonNull Set<DeviceCredential> deviceCredentials1) throws ServiceException;

    List<DeviceCredential> pageAndSearchDeviceCredentials(String txt, @NonNull Pageable pageable);

    int countDeviceCredentials(String txt);

    int countDevices(@NonNull SystemAccount account, @NonNull DeviceCredential deviceCredential, String txt);

    List<DeviceCredentialInfo> pageDevicesByDeviceCredentials(
            @NonNull SystemAccount account,
            @NonNull DeviceCredential deviceCredential,
            String txt,
            @NonNull Pageable pageable
    );

    int getUniqueCredentialsCountUsedBySystem();

    void save(@NonNull EnablePassword enablePassword1) throws ServiceException;

    List<EnablePassword> pageAndSearchEnablePasswords(@NonNull Pageable pageable);

    int countEnablePasswords();

    /**
     * The argument order here is collection then account, the reverse of the DeviceCredential
     * delete above.
     */
    void delete(@NonNull Collection<EnablePassword> enablePasswords, @NonNull SystemAccount account) throws ServiceException;

    List<EnablePasswordInfo> pageDevicesByEnablePassword(
            @NonNull SystemAccount account,
            @NonNull EnablePassword enablePassword,
            String txt,
            @NonNull Pageable pageable
    );

    int countDevicesByEnablePassword(@NonNull SystemAccount account, @NonNull EnablePassword enablePassword, String txt);

    /**
     * Paired with countIncludePasswords, which takes the same text.
     */
    List<DeviceCredential> pageAndSearchDcIncludePasswords(String txt, @NonNull Pageable pageable);

    int countIncludePasswords(String txt);

    boolean isHighSecurityMode();

}
