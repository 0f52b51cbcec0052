package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.dravevan.dto.NotificationTestResult;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.SlackConfig;
import net.dravevan.service.priv.PrivateNotificationService;
import net.dravevan.stubs.pushover.PushoverServerStandIn;
import net.dravevan.stubs.slack.SlackServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The "Run test" buttons of the Slack and Pushover settings, with the program's settings pointing both services at
 * their stand-ins.
 */
public class NotificationsTest {

    private static final String BOT_TOKEN = "xoxb-stand-in";
    private static final String USER_KEY = "u-stand-in";

    private static Path slackFolder;
    private static SlackServerStandIn slack;
    private static PushoverServerStandIn pushover;

    static {
        try {
            slackFolder = Files.createTempDirectory("slack-stand-in");
            slack = new SlackServerStandIn(0, BOT_TOKEN, slackFolder);
            pushover = new PushoverServerStandIn(0, USER_KEY);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @ClassRule
    public static final RunningProgram program = new RunningProgram(
            "--dravevan.server.notifications.slack-api-url=http://localhost:" + slack.getPort() + "/api",
            "--dravevan.server.notifications.pushover-messages-url=http://localhost:" + pushover.getPort() + "/1/messages.json");

    @BeforeClass
    public static void startStandIns() {
        slack.start();
        pushover.start();
    }

    @AfterClass
    public static void stopStandIns() {
        slack.stop();
        pushover.stop();
    }

    // job 55: Slack sender test
    @Test
    public void slackTestPostsTheTestMessageToTheChannel() throws Exception {
        SlackConfig config = new SlackConfig();
        config.setEnabled(true);
        config.setAppToken(BOT_TOKEN);
        config.setChannelID("C0DRAVEVAN");
        CompletableFuture<NotificationTestResult> result = new CompletableFuture<>();
        program.bean(PrivateNotificationService.class).runSlackConfigTest(config, result::complete);

        assertNull(result.get(60, TimeUnit.SECONDS).getErrorMessage());
        List<Path> saved;
        try (Stream<Path> files = Files.list(slackFolder)) {
            saved = files.collect(Collectors.toList());
        }
        assertEquals(1, saved.size());
        assertEquals(true, saved.get(0).getFileName().toString().endsWith("-C0DRAVEVAN.txt"));
        assertEquals("This is a Slack notification test from Dravevan.",
                new String(Files.readAllBytes(saved.get(0)), StandardCharsets.UTF_8));
    }

    // job 56: Pushover sender test
    @Test
    public void pushoverTestIsAcceptedForTheUserKey() throws Exception {
        PushoverConfig config = new PushoverConfig();
        config.setEnabled(true);
        config.setPushoverDeliveryKey(USER_KEY);
        CompletableFuture<NotificationTestResult> result = new CompletableFuture<>();
        program.bean(PrivateNotificationService.class).runPushoverConfigTest(config, result::complete);

        assertNull(result.get(60, TimeUnit.SECONDS).getErrorMessage());
    }
}
