/*
 * Base for every view in this server. On each enter, after BaseView's own enter, it registers
 * three interceptors in a fixed order: a state-change interceptor that redirects through
 * onViewRedirectRequest, an own-event filter, and a theme-change handler, the last two built from
 * the user info. It also provides the logged-in check, the current account from user info, and the
 * injected ThemeController. UserAuthenticationInterceptor is public so subclasses can register it;
 * it refreshes user info and re-resolves the view on login or logout.
 */
package net.dravevan.ui;

import com.vaadin.navigator.ViewChangeListener;

import net.dravevan.business.aaa.event.UserAuthenticationEvent;
import net.dravevan.business.aaa.event.UserLoginSuccessfulEvent;
import net.dravevan.business.aaa.event.UserLogoutEvent;
import net.dravevan.common.ui.event.interceptor.EventInterceptor;
import net.dravevan.common.ui.event.interceptor.OwnEventIgnoringInterceptor;
import net.dravevan.common.ui.theme.ThemeChangeInterceptor;
import net.dravevan.common.ui.theme.ThemeController;
import net.dravevan.common.ui.view.BaseView;
import net.dravevan.common.ui.view.View;
import net.dravevan.schema.SystemAccount;
import net.dravevan.system.state.DravevanStateChangedEvent;
import net.dravevan.ui.support.SecurityUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractView extends BaseView<DravevanUser> implements View {

	private static final Logger log = LoggerFactory.getLogger(AbstractView.class);
	private static final long serialVersionUID = 3687283843315106980L;
	private ThemeController themeController;

	@Autowired
	private void setThemeController(ThemeController themeController) {
		this.themeController = themeController;
	}

	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		super.enter(event);
		addEventInterceptor(new DravevanStateChangeInterceptor());
		addEventInterceptor(new OwnEventIgnoringInterceptor(getUserInfo()));
		addEventInterceptor(new ThemeChangeInterceptor(getUserInfo(), getThemeController()));
	}

	/**
	 * Default reaction to a DravevanStateChangedEvent; subclasses may override it to redirect
	 * differently.
	 */
	protected void onViewRedirectRequest() {
		resolveView();
	}

	protected boolean isLoggedIn() {
		return SecurityUtils.isLoggedIn();
	}

	/**
	 * Reads the account cached in the user info rather than asking SecurityUtils, unlike
	 * isLoggedIn.
	 */
	protected SystemAccount getAccount() {
		return getUserInfo().getAccount();
	}

	protected ThemeController getThemeController() {
		return themeController;
	}

	private class DravevanStateChangeInterceptor implements EventInterceptor<DravevanStateChangedEvent> {

		private static final long serialVersionUID = 1093957847612975397L;

		@Override
		public boolean intercept(DravevanStateChangedEvent event) {
			// Any DravevanStateChangedEvent triggers a redirect, whatever its content.
			onViewRedirectRequest();
			return false;
		}
	}

	public class UserAuthenticationInterceptor implements EventInterceptor<UserAuthenticationEvent> {

		private static final long serialVersionUID = 8855262597457048350L;

		@Override
		public boolean intercept(UserAuthenticationEvent event) {

			// Other UserAuthenticationEvent subtypes are ignored. User info is refreshed before
			// resolveView so the view is chosen from the new login state.
			if (event instanceof UserLoginSuccessfulEvent || event instanceof UserLogoutEvent) {
				getUserInfo().update();
				resolveView();
			}

			return false;
		}
	}
}
