/*
 * Declares the credential operations the Vaadin UI calls: saving, deleting and paging device
 * credentials and enable passwords, and looking up the devices that use each one. Listing follows
 * a count-and-page pattern, where a count method and a page method take the same search text so a
 * lazy grid can first size itself and then fetch one Pageable slice at a time.
 */
package net.dravevan.service.pub.vaadin;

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
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface VaadinCredentialService extends PublicService {

	/**
	 * No rollbackFor is set, so whether a ServiceException undoes the save follows Spring's
	 * default rule for that exception's type.
	 */
	@Transactional
	void save(@NonNull DeviceCredential dc, @NonNull Group group) throws ServiceException;

	/**
	 * rollbackFor makes Spring roll back the whole deletion when ServiceException is thrown, so a
	 * partly processed selection is not committed.
	 */
	@Transactional(rollbackFor = ServiceException.class)
	void delete(@NonNull SystemAccount systemAccount, @NonNull Set<DeviceCredential> selected) throws ServiceException;

	List<DeviceCredential> pageAndSearchDeviceCredentials(String search, @NonNull Pageable page);

	int countDeviceCredentials(String searchTerm);

	int countDevices(@NonNull SystemAccount systemAccount, @NonNull DeviceCredential deviceCredential, String likeSearch);

	List<DeviceCredentialInfo> pageDevicesByDeviceCredentials(@NonNull SystemAccount systemAccount, @NonNull DeviceCredential deviceCredential, String likeSearch, @NonNull Pageable requestPage);

	int getUniqueCredentialsCountUsedBySystem();

	@Transactional
	void save(@NonNull EnablePassword enablePassword) throws ServiceException;

	List<EnablePassword> pageAndSearchEnablePasswords(@NonNull Pageable requestPage);

	int countEnablePasswords();

	void delete(@NonNull Collection<EnablePassword> selectedItems, @NonNull SystemAccount systemAccount) throws ServiceException;

	List<EnablePasswordInfo> pageDevicesByEnablePassword(@NonNull SystemAccount systemAccount, @NonNull EnablePassword enablePassword, String likeSearch, @NonNull Pageable pageRequest);

	int countDevicesByEnablePassword(@NonNull SystemAccount systemAccount, @NonNull EnablePassword enablePassword, String likeSearch);

	List<DeviceCredential> pageAndSearchDcIncludePasswords(String searchTerm, @NonNull Pageable pageRequest);

	int countIncludePasswords(String searchTerm);

	boolean isHighSecurityMode();

}
