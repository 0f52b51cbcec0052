package net.dravevan.core.cli.constants;

import java.util.regex.Pattern;

/**
 * Constants used during CLI backup
 */
public final class CliConstants {

    /**
     * Number of bytes which has to be received over Telnet to conclude, that connection is not SSH related
     */
    public static final int TELNET_MINIMAL_DATA_THRESHOLD = 5;

    /**
     * Default paging limit - maximal count of pages to retrieve
     */
    public static final int DEFAULT_PAGING_LIMIT = 1000;

    /**
     * Default command sequence sent to device to cancel currently active interaction
     */
    public static final String DEFAULT_CANCEL_SEQUENCE = VT100Constants.CTRL_C.getStringValue();

    /**
     * Timeout used in SSH detection stage, which determines how much time do we have to establish connection and run
     * required commands to determine if device is running SSH service
     */
    public static final int SSH_DETECTION_TIMEOUT = 10000; //10s

    /**
     * Regex pattern used to detect (y/n) output dialog from devices
     */
    public static final Pattern CONFIRM_YES_NO_REGEX = Pattern.compile("(?i)"
            + ".+?[\\[\\(] ?y\\/n ?[\\]\\)].{0,15}$" + "|"
            + ".+?[\\[\\(] ?yes\\/no ?[\\]\\)].{0,15}$" + "|"
            + ".+?[\\[\\(] ?confirm ?[\\]\\)].{0,15}$");

    /**
     * Regex pattern used to detect username prompt - prompt indicating that device is expecting login username
     */
    public static final Pattern USERNAME_PROMPT_REGEX = Pattern.compile("(?i)"
            + "login: ?$" + "|"
            + "login as: ?$" + "|"
            + "login name: ?$" + "|"
            + "please login: ?$" + "|"
            + "user ?: ?$" + "|"
            + "user.?name ?: ?$" + "|"
            + "user.?local: ?$" + "|"
            + "local.?user: ?$");

    /**
     * Regex pattern used to detect password prompt - prompt indicating that device is expecting login password
     */
    public static final Pattern PASSWORD_PROMPT_REGEX = Pattern.compile("(?i)" + "password ?(?:\\(.+\\))? ?: ?$");

    /**
     * Regex pattern used to detect change password prompt - prompt indicating that password needs to be changed
     */
    public static final Pattern PASSWORD_CHANGE_REGEX = Pattern.compile("(?i)"
            + "(?:password.+change|change.+password).*?" + CONFIRM_YES_NO_REGEX.pattern());

    /**
     * Regex pattern used to detect (y/n) dialog asking whether to display a license (EULA)
     */
    public static final Pattern LICENSE_DISPLAY_REGEX = Pattern.compile("(?i)"
            + "(?:see|show|display).+"
            + "(?:license|EULA).*?" + CONFIRM_YES_NO_REGEX.pattern());

    /**
     * Regex pattern used to detect any key prompt
     */
    public static final Pattern ANY_KEY_CONTINUE_REGEX = Pattern.compile("(?i)"
            + "(?:press )?any key to continue[\\.:\\*!]?\\.* *$");

    /**
     * Regex pattern used to detect "enter" key prompt
     */
    public static final Pattern ENTER_CONTINUE_REGEX = Pattern.compile("(?i)"
            + "(?:press )?.?enter.? to continue[\\.:\\*!]?\\.* *$");

    /**
     * Regex pattern used to detect character key prompt
     */
    public static final Pattern CHAR_CONTINUE_REGEX = Pattern.compile("(?i)"
            + "(?:press )?.?([a-zA-Z]).? to (?:continue|accept).*$");

    /**
     * Regex pattern used to detect CTRL + char key prompt
     */
    public static final Pattern CTRL_PLUS_CHAR_CONTINUE_REGEX = Pattern.compile("(?i)"
            + "(?:press )?.?(?:control|ctrl)[-+]([a-zA-Z]).? to continue[\\.:\\*!]?\\.* *$");

    /**
     * Regex pattern used to detect response indicating invalid (username or password)
     */
    public static final Pattern INVALID_LOGIN_REGEX = Pattern.compile("(?i)"
            + "access denied" + "|"
            + "try again" + "|"
            + "(?:incorrect|invalid|wrong) (?:login|user|username|password)|"
            + "(?:login|user|username|password) (?:incorrect|invalid)|"
            + "(?:login|auth|authentication) failed|"
            + "login timed? ?-?out|"
            + "(?:username|password|auth|authentication).+error");

    /**
     * Regex determining that device has stopped at paged output
     */
    public static final Pattern GENERIC_MORE_REGEX = Pattern.compile("(?i)"
            + "<?-+ ?\\(? ?(?:.{0,20}more.{0,20}|.{0,20}next.{0,20}) ?\\)? ?-+>? {0,5}$" + "|"
            + "-+ ?\\(? ?(?:more|next) ?\\)? ?-+ ?\\(\\d+.{1,20}of.{1,20}\\d.*\\) {0,5}$" + "|"
            + "more.+\\(?q\\)?uit ?:? ?$" + "|"
            + "continue.+(?:quit|exit) ?:? ?$" + "|"
            + "page.+continue.+(?:quit|exit).*$" + "|"
            + "(:?page|screen).+line.+(?:quit|exit).*$" + "|"
            + "more.+(?:quit|exit).+line.+$" + "|"
            + "(?:quit|exit).+page.+all.*$" + "|"
            + "<* ?press any key to continue.*$" + "|"
            + "to (?:quit|exit).+to continue.*$" + "|"
            + "more.+\\(?q\\)?uit.+abort.*$" + "|"
            + "press.+continue.+abort.*$" + "|"
            + ".*<.{1,10}?>.+continue.+<.{1,10}?>.+abort.*$" + "|"
            + "lines? \\d+-\\d+:? ?$" + "|"
            + "lines? \\d+-\\d+\\/\\d+:? ?(?:.{0,5}END.{0,5})? ?$" + "|"
            + "-+.+quit.+dump.+down.*$" + "|"
            + "line.+quit.+page.*$" + "|"
            + "more.+quit.+search.+repeat.*$" + "|"
            + "-{1,5}\\(?(?:less|more) \\d{1,3}%\\)?-{1,5}$" + "|"
            + "(?m)^(?-m)Press Ctrl-C to exit or any key to continue!?(?:\\r\\n|\\n|\\r){0,2}");

    /**
     * String used to navigate to the next page when paging is detected
     */
    public static final String NEXT_PAGE_COMMAND = " ";

    /**
     * Regex pattern used to detect device response which indicates, that command being executed is invalid
     */
    public static final Pattern INVALID_COMMAND_REGEX = Pattern.compile("(?i)"
            + "(?:wrong|invalid|incomplete|incorrect|bad|ambiguous|unrecognized|unsupported|unknown|no matching) (?:command|input|usage|action|entry)" + "|"
            + "(?:not enough|invalid|bad) (?:parameters?|arguments?)|"
            + "command (?:unknown|failed)|"
            + "command.+(?:missing|not found|not recognized|not supported|not available)|"
            + "parsing error|"
            + "command parser? error|"
            + "(?:failed|not possible).+(?:check|try) again|"
            + "expected end of command|"
            + "sh: .+: not found|"
            + "(?m)^(?-m)failure:.+|"
            + "\\^ ?(?:keyword|command|input) mis[- ]?match|"
            + "syntax error.*|"
            + "invalid syntax");

    /**
     * Regex pattern used to detect device response which indicates, that permission or authorization was denied
     */
    public static final Pattern PERMISSION_DENIED_REGEX = Pattern.compile("(?i)"
            + "(?:permission|access) (?:denied|refused|forbidden)|"
            + "(?:don't|doesn't|do not|does not) have (?:permission|access|authorization)|"
            + "(?:bad|invalid|incorrect) (?:secrets?|password)|"
            + "authorization (?:failed|failure|denied|refused)");

    /**
     * Regex pattern used to detect device response which indicates, that issued command has resulted in a line
     * which is exceeding terminal boundaries
     */
    public static final Pattern LINE_OVERFLOW_REGEX = Pattern.compile("(?m)^(?-m)\"?"
            + "(?:[\\{\\\\]|\\{\\\\)+\\.+ *$|"
            + "(?m)^(?-m)> *$");

    /**
     * Regex pattern that detects warning while provisioning in enhanced security mode
     */
    public static final Pattern PROVISION_ENHANCED_SECURITY_MODE_WARNING = Pattern
            .compile("(?:This may|Do you want to) show sensitive information"
                    + "[.,;:]? {1,2}(?:[Cc]ontinue\\?? )?\\(y\\/n\\) ?\\? {0,2}$");

    /**
     * CR + LF string used for command submission in Telnet connection
     */
    public static final String TELNET_COMMAND_SUBMISSION_SEQUENCE = "\r\n";

    /**
     * CR string used for command submission in SSH connection
     */
    public static final String SSH_COMMAND_SUBMISSION_SEQUENCE = "\r";

    /**
     * Contains no '$' or '\', so it can be passed as a String.replaceAll replacement without
     * Matcher.quoteReplacement.
     */
    public static final String SENSITIVE_DATA_REPLACE_STRING = "-REDACTED-";

}
