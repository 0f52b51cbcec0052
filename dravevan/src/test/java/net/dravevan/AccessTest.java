/*
 * Drives the program along the paths a user takes. The Browser helper posts Vaadin requests to the
 * running server for login, logout, recovery and the dashboard, while account, RADIUS, history and
 * token work calls service beans fetched from the program. All tests share one running program, so
 * accounts, devices, tags and access records left by one test are visible to the others. For that
 * reason each test uses its own account names and logs out the sessions it opens. The helpers read
 * stored accounts from the repository and access records from the first page of the accounting
 * history.
 */
package net.dravevan;

import static net.dravevan.RunningProgram.ADMIN;
import static net.dravevan.RunningProgram.ADMIN_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.schema.AccountingRecord;
import net.dravevan.schema.ApiToken;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.Device;
import net.dravevan.schema.RadiusConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.stubs.radius.RadiusServerStandIn;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.service.pub.vaadin.VaadinTagService;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.tinyradius.packet.AccessRequest;
import org.tinyradius.packet.AccountingRequest;
import org.tinyradius.packet.RadiusPacket;
import org.tinyradius.util.RadiusException;

/**
 * Login, logout, password recovery, accounts, device access by tag, RADIUS, access history, API tokens and
 * theme: the login, recovery and dashboard views driven over HTTP as a browser drives them, the user management
 * screen's work through its services.
 */
public class AccessTest {

    /**
     * Started once for the whole class, so state such as accounts, tags, devices, access records
     * and the admin's theme carries over from test to test.
     */
    @ClassRule
    public static RunningProgram program = new RunningProgram();

    @Test
    public void logInAndOut() throws Exception {
        // log in at the login view with a local account: a wrong password is refused, the right one opens the
        // dashboard and starts an access record
        Browser browser = new Browser(program.port());
        // The same Browser keeps its session across both attempts; shows only searches the answer
        // to the latest request.
        assertTrue(browser.login(ADMIN, "Wrong123!").shows("Wrong username or password"));
        assertTrue(browser.login(ADMIN, ADMIN_PASSWORD).shows("#!menu/dashboard"));
        // openSession fails unless the admin has exactly one access record without an end, so
        // every other test that logs the admin in must also log out.
        AccountingRecord record = openSession(ADMIN);
        assertEquals(AuthenticationType.LOCAL, record.getAuthenticatedBy());

        // logout from the menu goes back to the login view and ends the access record (accounting STOP)
        assertTrue(browser.logout().shows("Forgot password?"));
        // The record is looked up again by its session id, because the copy read before logout
        // still has no end time.
        assertNotNull(accessRecord(record.getSessionId()).getSessionEnd());
    }

    @Test
    public void manageAccounts() throws Exception {
        // accounts are added, get a new password and role, and are removed
        PrivateUserManagementService users = program.bean(PrivateUserManagementService.class);
        // createAccount reports a clash by returning false rather than throwing, and the first
        // password and role stay in place.
        assertTrue(users.createAccount(local("operator1", "Oper123!", Role.OPERATOR), program.group()));
        assertFalse("same name again", users.createAccount(local("operator1", "Other123!", Role.READ_ONLY), program.group()));
        assertTrue(new Browser(program.port()).login("operator1", "Oper123!").shows("#!menu/dashboard"));

        // The account passed in is a fresh object built by local, not one loaded from the
        // repository; it carries the new password.
        users.updatePassword(local("operator1", "Newpass123!", Role.OPERATOR), program.group());
        // Each attempt uses a new Browser, so no session from an earlier login can let it through.
        assertTrue(new Browser(program.port()).login("operator1", "Oper123!").shows("Wrong username or password"));
        assertTrue(new Browser(program.port()).login("operator1", "Newpass123!").shows("#!menu/dashboard"));

        // an account with role NONE cannot log in
        users.setAccountRole(account("operator1"), Role.NONE);
        assertTrue(new Browser(program.port()).login("operator1", "Newpass123!").shows("Wrong username or password"));

        // After the removal the repository lookup gives null for the name.
        users.deleteAccounts(Collections.singletonList(account("operator1")));
        assertNull(account("operator1"));
        // Deleting the only local administrator must throw ServiceException with exactly this
        // message; reaching fail means the call went through.
        try {
            users.deleteAccounts(Collections.singletonList(program.admin()));
            fail("the last local administrator was deleted");
        } catch (ServiceException e) {
            assertEquals("One local administrator account must be present in Dravevan", e.getMessage());
        }
        assertNotNull(program.admin());
    }

    @Test
    public void recoverPassword() throws Exception {
        // "Forgot password?" writes a token to the log; with it a local account gets a new password
        program.bean(PrivateUserManagementService.class).createAccount(local("forgetful", "Forgot123!", Role.READ_ONLY), program.group());
        Browser browser = new Browser(program.port()).click("Forgot password?");
        // The recovery code is read from the program's log file in its data folder.
        String log = new String(Files.readAllBytes(new File(program.dataDir(), "dravevan.log").toPath()), StandardCharsets.UTF_8);
        // Starts after the last occurrence of the marker, so a code written by an earlier recovery
        // in the same log is skipped, then keeps 32 characters. If the marker were missing,
        // lastIndexOf would give -1 and reading would start at index 14.
        String token = log.substring(log.lastIndexOf("Recovery code: ") + "Recovery code: ".length()).substring(0, 32);
        // The token is typed into the same Browser that opened the recovery view, so it goes to
        // that session.
        assertTrue(browser.type("Recovery token:", token).click("Confirm").shows("Please select which account"));
        // select finds the option key for the account name in the answer that listed the accounts.
        browser.select("Users", "forgetful").type("New password:", "Recover123!").type("Repeat password:", "Recover123!");
        assertTrue(browser.click("Confirm").shows("Forgot password?"));

        assertTrue(browser.login("forgetful", "Forgot123!").shows("Wrong username or password"));
        assertTrue(browser.login("forgetful", "Recover123!").shows("#!menu/dashboard"));
        // Logging out keeps the count of open records down for the tests that follow.
        browser.logout();
    }

    @Test
    public void deviceAccessByTag() throws Exception {
        // an account given a tag sees only the devices of that tag; an account without tags sees all
        Device tagged = program.addDevices("127.0.0.61", "127.0.0.62").iterator().next();
        program.bean(PrivateUserManagementService.class).createAccount(local("tagged1", "Tagged123!", Role.OPERATOR), program.group());
        // The Vaadin tag service is called only while a UI sign-in as admin is open;
        // try-with-resources closes it afterwards.
        try (AutoCloseable ui = program.signInToUi(program.admin())) {
            VaadinTagService tags = program.bean(VaadinTagService.class);
            Tag tag = new Tag();
            tag.setName("access-test");
            tags.createTag(tag, program.group());
            tags.tagDevices(Collections.singletonList(tagged), tag);
            // Links the account to the tag by account name and tag name.
            tags.tagAcc("tagged1", "access-test");
        }

        // The tagged account sees exactly the one device. The admin has no tags and sees at least
        // both, plus any devices other tests added, which is why containsAll is used instead of
        // equality.
        assertEquals(Collections.singletonList(tagged.getAddress()), deviceList(account("tagged1")));
        assertTrue(deviceList(program.admin()).containsAll(Arrays.asList("127.0.0.61", "127.0.0.62")));
    }

    @Test
    public void radiusConfigLoginAndAccounting() throws Exception {
        PrivateUserManagementService users = program.bean(PrivateUserManagementService.class);
        Radius radius = new Radius();
        // The server is started before the configuration is saved, so the connection test below
        // can reach it.
        radius.start(true, true);
        // Read outside the try block so the finally block can switch RADIUS off again.
        RadiusConfig config = users.getRadiusConfig(program.group());
        try {
            // the RADIUS configuration is saved and its test asks the server
            config.setEnabled(true);
            config.setServerAddress("127.0.0.1");
            config.setSharedSecret("s3cret");
            config.setAuthPort(Radius.AUTH_PORT);
            config.setAcctPort(Radius.ACCT_PORT);
            users.saveRadiusConfig(config, program.group());
            // Read back after saving, so the test runs against the stored values.
            config = users.getRadiusConfig(program.group());
            // The server knows one user and one password; the same name with another password must
            // be refused.
            assertTrue(users.testRadiusConfig("alice", "Radius123!", config));
            assertFalse(users.testRadiusConfig("alice", "Wrong123!", config));

            // a RADIUS account logs in through the server, which gets accounting START and STOP
            SystemAccount alice = new SystemAccount("alice", null, Role.READ_ONLY);
            alice.setAuthType(AuthenticationType.RADIUS);
            assertTrue(users.createAccount(alice, program.group()));
            // Drops the packets from the two configuration tests above, so only the logins that
            // follow are counted.
            radius.received.clear();
            Browser browser = new Browser(program.port());
            assertTrue(browser.login("alice", "Wrong123!").shows("Wrong username or password"));
            assertTrue(browser.login("alice", "Radius123!").shows("#!menu/dashboard"));
            // Taken before logout, while the record is still open.
            String sessionId = openSession("alice").getSessionId();
            browser.logout();

            assertEquals(AuthenticationType.RADIUS, accessRecord(sessionId).getAuthenticatedBy());
            // the packets of alice's logins (sessions that end meanwhile send theirs too)
            List<RadiusPacket> alices = radius.received.stream().filter(p -> "alice".equals(p.getAttributeValue("User-Name")))
                    .collect(Collectors.toList());
            // reduce keeps the last access request, which belongs to the successful login because
            // the refused attempt came first; get throws if there is none.
            AccessRequest access = (AccessRequest) alices.stream().filter(p -> p instanceof AccessRequest).reduce((a, b) -> b).get();
            assertEquals("alice", access.getUserName());
            assertEquals("dravevan", access.getAttributeValue("NAS-Identifier"));
            assertEquals("Login-User", access.getAttributeValue("Service-Type"));
            List<AccountingRequest> accounting = alices.stream().filter(p -> p instanceof AccountingRequest)
                    .map(p -> (AccountingRequest) p).collect(Collectors.toList());
            // Exactly one START and one STOP, in arrival order, which the list keeps.
            assertEquals(2, accounting.size());
            assertEquals(AccountingRequest.ACCT_STATUS_TYPE_START, accounting.get(0).getAcctStatusType());
            assertEquals("RADIUS", accounting.get(0).getAttributeValue("Acct-Authentic"));
            assertEquals(AccountingRequest.ACCT_STATUS_TYPE_STOP, accounting.get(1).getAcctStatusType());
            // The STOP carries the same session id as the program's access record, which ties the
            // two together.
            assertEquals(sessionId, accounting.get(1).getAttributeValue("Acct-Session-Id"));
            assertNotNull(accounting.get(1).getAttributeValue("Acct-Session-Time"));
        } finally {
            // Switching RADIUS off and stopping the server here lets later tests log in locally
            // even after a failure.
            config.setEnabled(false);
            users.saveRadiusConfig(config, program.group());
            radius.stop();
        }
    }

    @Test
    public void accessHistory() throws Exception {
        // the system access history lists the logins with user, provider and duration
        new Browser(program.port()).login(ADMIN, ADMIN_PASSWORD).logout();
        PrivateUserManagementService users = program.bean(PrivateUserManagementService.class);
        // Only the first 100 records are read, so the size check against the count holds only
        // while the history has at most 100 entries.
        List<AccountingRecord> history = users.pageAccountingRecord(program.group(), new PageRequest(0, 100));
        assertEquals(users.countAccountingRecord(program.group()), history.size());
        // Any matching record is enough; other tests add admin logins too.
        assertTrue(history.stream().anyMatch(r -> ADMIN.equals(r.getUsername()) && r.getAuthenticatedBy() == AuthenticationType.LOCAL
                && r.getSessionDuration() != null));
    }

    @Test
    public void apiTokens() throws Exception {
        // an API token added opens the REST API; once removed it does not
        PrivateUserManagementService users = program.bean(PrivateUserManagementService.class);
        ApiToken token = users.createToken(program.group());
        // The new token is on the first page of 10 tokens.
        assertTrue(users.pageTokens(new PageRequest(0, 10)).contains(token));
        // The token is sent as a Bearer header to the REST health endpoint.
        HttpResponse<String> health = health(token.getToken());
        assertEquals(200, health.statusCode());
        assertTrue(health.body(), health.body().contains("\"OK\""));

        users.deleteToken(Collections.singletonList(token), program.group());
        // The same request is refused with 401 once the token is deleted.
        assertEquals(401, health(token.getToken()).statusCode());
    }

    @Test
    public void themeStored() throws Exception {
        // the theme chosen on the dashboard is stored with the account and comes back at the next login
        Browser browser = new Browser(program.port()).login(ADMIN, ADMIN_PASSWORD);
        // The answer to the click carries the new theme in the UI state.
        assertTrue(browser.click("Dark").shows("\"theme\":\"dravevan-dark\""));
        assertEquals("dravevan-dark", program.admin().getTheme());
        // A second, separate login reads the theme back from the account rather than from the
        // first session.
        Browser next = new Browser(program.port()).login(ADMIN, ADMIN_PASSWORD);
        assertTrue(next.shows("\"theme\":\"dravevan-dark\""));
        // Restores the light theme, which is then checked on the stored account.
        next.click("Light").logout();
        assertEquals("dravevan-light", program.admin().getTheme());
        // Both sessions are closed, so the admin is left with no open access record.
        browser.logout();
    }

    private static SystemAccount local(String username, String password, Role role) {
        // Marked as a local account so that its password is checked by the program itself.
        SystemAccount account = new SystemAccount(username, password, role);
        account.setAuthType(AuthenticationType.LOCAL);
        return account;
    }

    private static SystemAccount account(String username) {
        // Reads the stored account straight from the repository, so it shows what the services
        // actually saved.
        return program.bean(SystemAccountRepository.class).findByUsername(username);
    }

    private static List<AccountingRecord> history() {
        // Only the first page of 100 records, newest or oldest depending on the service's
        // ordering.
        return program.bean(PrivateUserManagementService.class).pageAccountingRecord(program.group(), new PageRequest(0, 100));
    }

    private static AccountingRecord accessRecord(String sessionId) {
        // Gives null when the session id is not on that first page.
        return history().stream().filter(r -> sessionId.equals(r.getSessionId())).findFirst().orElse(null);
    }

    /**
     * The one access record of the user that has not ended.
     */
    private static AccountingRecord openSession(String username) {
        // Fails when the user has no open session or more than one.
        List<AccountingRecord> open = history().stream()
                .filter(r -> username.equals(r.getUsername()) && r.getSessionEnd() == null).collect(Collectors.toList());
        assertEquals(1, open.size());
        return open.get(0);
    }

    private static List<String> deviceList(SystemAccount account) {
        // Lists the addresses of the first 100 devices the given account is allowed to see.
        return program.bean(VaadinDeviceService.class).pageDevicesByAllAttributes(account, null, new PageRequest(0, 100))
                .stream().map(Device::getAddress).collect(Collectors.toList());
    }

    private static HttpResponse<String> health(String token) throws Exception {
        // A GET request, which is the builder's default, with the token as a Bearer header.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.port() + "/api/v2/health"))
                .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The RADIUS stand-in, knowing the user alice, keeping the packets it receives.
     */
    private static class Radius extends RadiusServerStandIn {

        /**
         * The RADIUS configuration in the test is pointed at these two ports.
         */
        static final int AUTH_PORT = 9412;
        static final int ACCT_PORT = 9413;

        /**
         * The packets can be added from the server's own threads while the test thread streams
         * over the list. A copy-on-write list allows that and keeps arrival order.
         */
        final List<RadiusPacket> received = new CopyOnWriteArrayList<>();

        Radius() {
            // The shared secret and the one known user with its password, matching what the test
            // configures and types.
            super(AUTH_PORT, ACCT_PORT, "s3cret", "alice", "Radius123!");
        }

        @Override
        public RadiusPacket accessRequestReceived(AccessRequest request, InetSocketAddress client) throws RadiusException {
            // Recorded before the reply is built, so refused requests are kept as well.
            received.add(request);
            return super.accessRequestReceived(request, client);
        }

        @Override
        public RadiusPacket accountingRequestReceived(AccountingRequest request, InetSocketAddress client) throws RadiusException {
            received.add(request);
            return super.accountingRequestReceived(request, client);
        }
    }
}
