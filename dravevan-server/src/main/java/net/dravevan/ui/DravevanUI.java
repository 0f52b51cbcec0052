/*
 * Defines the main Vaadin UI of the server: on start it installs an error handler, then sends the
 * navigator to whatever view the view resolver picks. The side menu is one MenuWidget built from
 * keyed, labelled buttons with icons, whose logout action logs the user out and re-resolves the
 * view the same way init does. Errors whose cause chain holds a database connection failure are
 * stopped by the handler and logged; any other error gets Vaadin's default handling. Each user
 * info refresh copies the tab id and browser details into the injected DravevanUser before it
 * reloads account and session.
 */
package net.dravevan.ui;

import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;
import com.vaadin.annotations.PreserveOnRefresh;
import com.vaadin.annotations.Title;
import com.vaadin.annotations.Viewport;
import com.vaadin.server.DefaultErrorHandler;
import com.vaadin.server.ErrorEvent;
import com.vaadin.server.ErrorHandler;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.spring.annotation.SpringUI;

import java.util.Collection;
import java.util.Collections;

import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.widget.MenuWidget;
import net.dravevan.ui.support.AuthenticationSupport;

import org.hibernate.exception.JDBCConnectionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.CannotCreateTransactionException;

/**
 * PreserveOnRefresh keeps this UI instance across a browser reload, so the state set up in init
 * and the user info survive it.
 */
@SpringUI
@Title("Dravevan")
@PreserveOnRefresh
@Viewport("user-scalable=no,initial-scale=1.0")
public class DravevanUI extends AbstractUI {

        private static final Logger log = LoggerFactory.getLogger(DravevanUI.class);
        private static final long serialVersionUID = -2324731272475487740L;
        private final AuthenticationSupport authenticationSupport;
        /**
         * The UI-scoped DravevanUser bean from VaadinConfiguration, filled in by updateUserInfo.
         */
        private final DravevanUser userInfo;

        private ErrorHandler errorHandler = new DefaultErrorHandler() {

                private static final long serialVersionUID = -9003136312624132057L;

                @Override
                public void error(com.vaadin.server.ErrorEvent event) {
                        // Walks the cause chain outward to inward; for a RuntimeException caused
                        // by a CommunicationsException, the first pass fails the type test, t
                        // becomes the cause, and the second pass matches.
                        Throwable t = event.getThrowable();
                        while (t != null) {
                                if(t instanceof CommunicationsException || t instanceof JDBCConnectionException || t instanceof CannotCreateTransactionException) {
                                        // Only the message is logged, with no stack trace, and the
                                        // return skips doDefault, so Vaadin's default error
                                        // display does not run for these failures.
                                        onDatabaseException(t);
                                        log.error("Database error = '{}'", t.getMessage());
                                        return;
                                }
                                t = t.getCause();
                        }

                        // Reached only when nothing in the chain matched, including when
                        // getThrowable returns null.
                        doDefault(event);
                }
        };

        @Override
        protected void init(VaadinRequest request) {
                // The parent setup runs before the navigator and resolver are used below.
                super.init(request);

                // With lazy resizing the client waits for a resize to settle before reporting it,
                // rather than on every step.
                setResizeLazy(true);
                setErrorHandler(errorHandler);

                // The resolver picks the starting view from login state, so a logged-out visitor
                // and a logged-in user can land on different views.
                getNavigator().navigateTo(getViewResolver().getViewName(getNavigator().getPreviousView(), getNavigator().getCurrentView()));
        }

        @Override
        protected Collection<MenuWidget> buildMenus() {
                // Only one menu is built, held in an immutable single-element list.
                return Collections.singletonList(buildMenuWidget());
        }

        @Override
        protected void updateUserInfo() {
                // Page.getCurrent needs a current Vaadin page, so this has to run during request
                // handling or UI access.
                userInfo.setTabId(getEmbedId());
                userInfo.setBrowser(Page.getCurrent().getWebBrowser().getBrowserApplication());
                userInfo.setAddress(Page.getCurrent().getWebBrowser().getAddress());
                // update runs last and reads account and session id from SecurityUtils, so those
                // two fields reflect the moment of this call.
                userInfo.update();

                log.trace("User info updated. {}", userInfo);
        }

        private MenuWidget buildMenuWidget() {

                MenuWidget menuWidget = new MenuWidget();

                menuWidget.setLogoResourceId("img/logo_white.png");
                menuWidget.setTitle("Dravevan");

                menuWidget.addEntrySpace();

                // Logout runs first so the view resolved next sees the user as logged out; the
                // same resolution call as init then moves the navigator there.
                menuWidget.enableLogout("Logout", () -> {
                        authenticationSupport.logout();
                        getNavigator().navigateTo(getViewResolver().getViewName(getNavigator().getPreviousView(), getNavigator().getCurrentView()));
                });

                // Buttons are added after the separator whose label names their group: CONFIG,
                // IMPORT and SETTINGS.
                menuWidget.addEntryButton("menu/dashboard", "Dashboard", FontAwesome.DASHBOARD);

                menuWidget.addEntryButton("menu/device", "Devices", FontAwesome.TABLE);
                menuWidget.addEntryButton("menu/device/tags", "Device tags", FontAwesome.TAGS);

                menuWidget.addEntryButton("menu/backup", "Backups", FontAwesome.FILES_O);

                menuWidget.addEntrySeparator("CONFIG");
                menuWidget.addEntryButton("config/search", "Config search", FontAwesome.SEARCH);
                menuWidget.addEntryButton("config/push", "Mass config push", FontAwesome.PUZZLE_PIECE);

                menuWidget.addEntrySeparator("IMPORT");
                menuWidget.addEntryButton("menu/import/basic", "Basic import", FontAwesome.FILE_TEXT);
                menuWidget.addEntryButton("menu/import/nms", "NMS sync", FontAwesome.REFRESH);
                menuWidget.addEntryButton("menu/import/network_scan", "Network scan", FontAwesome.SITEMAP);

                menuWidget.addEntrySeparator("SETTINGS");
                menuWidget.addEntryButton("menu/settings/schedules", "Schedules", FontAwesome.CALENDAR);
                menuWidget.addEntryButton("menu/settings/credentials", "Credentials", FontAwesome.KEY);
                menuWidget.addEntryButton("menu/settings/notifications", "Notifications", FontAwesome.ENVELOPE);
                menuWidget.addEntryButton("menu/user_management", "User management", FontAwesome.USERS);

                menuWidget.addEntryButton("menu/settings/other_settings", "Other settings", FontAwesome.GEARS);

                return menuWidget;
        }

        private void onDatabaseException(Throwable throwable) {
        }

        /**
         * Spring supplies both arguments; userInfo arrives as the UI-scoped proxy from
         * VaadinConfiguration, so reads go to this UI's DravevanUser.
         */
        public DravevanUI(AuthenticationSupport authenticationSupport, DravevanUser userInfo) {
                this.authenticationSupport = authenticationSupport;
                this.userInfo = userInfo;
        }
}
