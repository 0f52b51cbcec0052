/*
 * Holds the English texts of the user interface as constants in one interface: button and column
 * captions, menu entries, validation and error messages, notification titles and bodies with %s
 * slots, startup step labels, help hints, and the license agreement as HTML. Every field is
 * implicitly public, static and final, so any class reads them by the interface name or by
 * implementing the interface. Values built only from literals are compile-time constants that the
 * compiler copies into each class that uses them, so a changed value needs those classes
 * recompiled. The two failure messages that append System.lineSeparator() are not constants of
 * that kind and are computed when the interface is initialised.
 */
package net.dravevan;

public interface I18Nconstants {

    /**
     * Generic action captions that many screens can share; since one field may feed several
     * places, changing its value changes each of them.
     */
    String SAVE = "Save";
    String CANCEL = "Cancel";
    String CONFIRM = "Confirm";


    /**
     * Short nouns for the two main kinds of object the texts refer to, used where a caption needs
     * just the word.
     */
    String DEVICE = "Device";
    String BACKUP = "Backup";

    /**
     * Answer captions for yes/no choices, kept apart from CONFIRM and CANCEL so their wording can
     * differ.
     */
    String NO = "No";
    String YES = "Yes";

    String EDIT = "Edit";

    /**
     * Product name as shown to the user; the longer titles further down spell the name inside
     * their own literals and do not read this field, so editing it does not change them.
     */
    String DRAVEVAN = "Dravevan";
    String UNKNOWN = "Unknown";


    /**
     * Although split with +, the parts are all literals, so the whole message is still a single
     * compile-time constant. It only states the password rule to the user and checks nothing
     * itself.
     */
    String PASSWORD_WRONG_FORMAT_ERROR = "Password must contain at least one lower case letter," +
            " one upper case letter," +
            " one number and" +
            " be least 8 characters long.";

    /**
     * Shown when the repeated password differs from the first entry.
     */
    String REPEATED_PASSWORD_NO_MATCH = "Passwords do not match.";

    /**
     * The escaped quotes appear to the user as plain double quotes around the allowed special
     * characters; the text states a minimum of 2 characters but enforces nothing.
     */
    String USERNAME_WRONG_FORMAT_ERROR = "Username can consist of letters, numbers, any of the \"._-@\" characters, and has to have at least 2 characters";

    /**
     * Three distinct license-key texts: one for a missing key, one for a key in the wrong format,
     * and LICENSE_NOT_VALID for a key that is rejected as invalid.
     */
    String LICENSE_KEY = "License key";
    String LICENSE_KEY_REQUIRED = "License key is required";
    String LICENSE_KEY_INVALID_FORMAT = "Provided license key is in incorrect format.";

    String LICENSE_NOT_VALID = "Invalid license key.";

    /**
     * Section captions for the settings screens; LICENCE_SETTINGS keeps its own spelling in the
     * name while the value reads "License settings".
     */
    String CONNECTOR_SETTINGS = "Connector settings";
    String EMAIL_SETTINGS = "Email settings";
    String EMAIL_ADDRESS = "Email address";
    String PUSHOVER_SETTINGS = "Pushover settings";
    String LICENCE_SETTINGS = "License settings";

    String CHANNEL = "Channel";

    /**
     * States the accepted address forms for a device: hostname, IPv4 or IPv6.
     */
    String DEVICE_ADDRESS_ERROR = "Device address must be a valid hostname, IPv4 or IPv6 address";

    /**
     * Field labels for the credential form; REPEAT_PASSWORD pairs with REPEATED_PASSWORD_NO_MATCH
     * above.
     */
    String USERNAME = "Username";
    String PASSWORD = "Password";
    String REPEAT_PASSWORD = "Repeat password";

    //buttons
    String BACKUP_NOW = "Backup now";
    /**
     * Button captions; BACKUP_NOW, which sits just above under the buttons heading, belongs to the
     * same group.
     */
    String DISCOVER_NOW = "Discover now";
    String REMOVE = "Remove";
    String ADD = "Add";
    String MAKE_DEFAULT = "Make default";

    /**
     * Column or field captions for device and backup listings; DEVICE_VENDOR is shown as just
     * "Vendor".
     */
    String ADDRESS = "Address";
    String USER_DESCRIPTION = "User description";
    String DEVICE_VENDOR = "Vendor";
    String TYPE = "Type";
    String MODEL = "Model";
    String CREATED_TIME = "Created time";
    String BACKUP_TYPE = "Backup type";
    /**
     * The value is the placeholder text for a filter box, not a separate search action.
     */
    String FILTER_INPUT_PROMPT = "Search";
    String DIFF = "Diff";
    String DOWNLOAD = "Download";
    /**
     * Messages for selections the diff and download actions do not accept: a binary backup, a
     * count other than two for a diff, or more than one backup to download or send.
     */
    String CANNOT_DIFF_BINARY_FORMAT = "Can not diff binary format.";
    String ONLY_TWO_BACKUPS_CAN_BE_DIFF = "Only two backups can be diff.";

    String ONLY_ONE_BACKUP_CAN_BE_DOWNLOADED = "Cannot download multiple backups. Pick just one, please.";
    String ONLY_ONE_BACKUP_CAN_BE_SEND = "Cannot send multiple backups. Pick just one, please.";

    /**
     * DEVICES and BACKUPS hold the same values as MENU_DEVICES and MENU_BACKUP; equal string
     * constants are interned to one object, yet separate fields let a menu entry and a page title
     * be reworded independently.
     */
    String DEVICES = "Devices";
    String BACKUPS = "Backups";

    /**
     * Severity captions, for example for message dialogs or log levels.
     */
    String INFO = "Info";
    String WARNING = "Warning";
    String ERROR = "Error";

    /**
     * Title and body of the message shown when no license has been set.
     */
    String NO_LICENSE_ERROR_TITLE = "No license";
    String NO_LICENSE_ERROR_DESCRIPTION = "You haven't set license for Dravevan yet.";

    /**
     * Messages for a device addition, removal or change that is not approved.
     */
    String DEVICE_ADDITION_NOT_APPROVED = "Device addition is not approved";
    String DEVICE_REMOVAL_NOT_APPROVED = "Device removal is not approved";
    String DEVICE_CAHNGE_NOT_APPROVED = "Device change is not approved";

    /**
     * Shown when the licensing service cannot be reached; the text asks the user to retry later.
     */
    String LICENSING_SERVICE_OFFLINE = "Licensing service is offline now. Try later, please.";

    /**
     * Tells the user that several ports are separated by commas, for example "22,23".
     */
    String INVALID_PORTS_FORMAT = "Invalid port format. Ports should be separated by ',' as delimiter.";

    /**
     * Errors for writes to the properties file that fail, one for the license key and one for the
     * database configuration.
     */
    String FAILED_TO_SAVE_LICENSE_KEY_TO_PROPERTIES = "Failed to save license key to dravevan properties file.";
    String FAILED_TO_SAVE_DATABASE_CONFIG_TO_PROPERTIES = "Failed to save database configuration to dravevan properties file.";

    String LICENSE_KEY_INVALID = "License key you provided is not valid.";

    /**
     * The first message rejects removing the last network credential and the second demands at
     * least one; both rest on the rule that a device keeps one or more credentials.
     */
    String REMOVE_DEVICE_CREDENTIALS_ERROR = "Cannot remove last network credential.";

    String DEVICE_CREDENTIALS_REQUIRED = "At least one network credential is required.";
    /**
     * Schedule rules as users see them: the default schedule cannot be deleted, a schedule used by
     * an importer is flagged, and only one schedule may be the default.
     */
    String SCHEDULE_DEFAULT_REQUIRED = "Default schedule cannot be deleted.";
    String SCHEDULE_USED_BY_IMPORTER = "Schedule used by importer.";
    String SCHEDULE_ALREADY_DEFAULT = "Schedule is already default.";
    String ONE_DEFAULT_SCHEDULE_WARNING = "Only one schedule can be set to default.";
    String ONE_DEFAULT_SCHEDULE_REQUIRED = "At least one schedule is required.";

    /**
     * Caption for the error log view.
     */
    String ERROR_LOG = "Error log";

    /**
     * Messages for a device or device credentials that already exist and so are not added.
     */
    String DEVICE_DUPLICITY = "Device not added - device already exists.";
    String DEVICE_CREDENTIALS_DUPLICITY = "Device credentials not added - device credentials already exists.";

    /**
     * Import success notification. The body takes eight %s arguments in this order: source, two
     * slots before the Succeeded label, succeeded count, one slot before Failed, failed count, one
     * slot before Duplicate, duplicate count; a call with fewer arguments makes String.format
     * throw MissingFormatArgumentException.
     */
    String IMPORT_SUCCESSFUL_TITLE = "Dravevan - import finished";
    String IMPORT_SUCCESSFUL_MESSAGE = "Import from '%s' finished.%s%sSucceeded: %s%sFailed: %s%sDuplicate: %s";

    String IMPORT_FAILED_TITLE = "Dravevan - import failed";
    /**
     * Four %s arguments: source, two slots placed between the first sentence and the error label,
     * then the error text, which is printed inside single quotes. For example
     * String.format(IMPORT_FAILED_MESSAGE, "a.csv", "\n", "\n", "timeout") gives "Import from
     * 'a.csv' failed.", a blank line, then "Error: 'timeout'".
     */
    String IMPORT_FAILED_MESSAGE = "Import from '%s' failed.%s%sError: '%s'";
    /**
     * Ten %s arguments. Unlike IMPORT_SUCCESSFUL_MESSAGE, Failed comes before Succeeded here, so a
     * caller sharing one argument list between the two messages would print the two counts under
     * swapped labels.
     */
    String IMPORT_FAILED_MESSAGE_WITH_IMPORT_RESULT = "Import from '%s' failed.%s%sError: '%s'%sFailed: %s%sSucceeded: %s%sDuplicate: %s";

    /**
     * Each body takes one %s, the number of discoveries or backups that finished, for example 3
     * gives "3 backups completed successfully.".
     */
    String DISCOVERIES_SUCCESSFUL_TITLE = "Dravevan - discovery successful";
    String DISCOVERIES_SUCCESSFUL_MESSAGE = "%s discoveries completed successfully.";

    String BACKUPS_SUCCESSFUL_TITLE = "Dravevan - backup successful";
    String BACKUPS_SUCCESSFUL_MESSAGE = "%s backups completed successfully.";

    String DISCOVERIES_FAILED_TITLE = "Dravevan - discovery failed";
    /**
     * The line break comes from System.lineSeparator() at class initialisation, so it is "\n" or
     * "\r\n" depending on the platform the program runs on; because of that call this field is not
     * inlined into the classes that read it.
     */
    String DISCOVERIES_FAILED_MESSAGE = "%s discoveries failed." + System.lineSeparator()
            + "Please login and check the failure log to see more details.";

    String BACKUPS_FAILED_TITLE = "Dravevan - backup failed";
    /**
     * Same layout as the discovery failure message: one %s for the count, then a platform line
     * break and a hint to check the failure log.
     */
    String BACKUPS_FAILED_MESSAGE = "%s backups failed." + System.lineSeparator()
            + "Please login and check the failure log to see more details.";

    /**
     * Each login or logout message takes one %s for the user name; String.format prints a null
     * argument as the word "null".
     */
    String USER_LOGIN_TITLE = "Dravevan - user login";
    String USER_LOGIN_SUCCESSFUL_MESSAGE = "User '%s' has logged in to Dravevan.";
    String USER_LOGIN_FAILED_MESSAGE = "User '%s' failed to log in to Dravevan.";

    String USER_LOGOUT_TITLE = "Dravevan - user logout";
    String USER_LOGOUT_MESSAGE = "User '%s' has logged out of Dravevan.";
    /**
     * Notification titles with no format slots.
     */
    String REQUEST_GROUP_PROCESSED_TITLE = "Dravevan - job report";

    String NETWORK_SCAN_RESULT = "Dravevan - Network Scan result";
    String MASS_CONFIG_PUSH_RESULT = "Dravevan - Mass Config Push result";

    /**
     * Captions for the first-run setup screens, including the choice of database type and path.
     */
    String CONTINUE_SETUP = "Continue setup";
    String FINISH_SETUP = "Finish setup";
    String DATABASE_TYPE = "Database type";
    String DATABASE_PATH = "Database path";

    /**
     * The license agreement as HTML markup (paragraphs, a bold heading per section and one bullet
     * list), so it displays properly only in a component that renders HTML. The long + chain of
     * literals folds into a single compile-time constant at compile time, and a string constant in
     * a class file cannot exceed 65535 bytes in its encoded form, which caps how far this text can
     * grow.
     */
    String EULA = "<p>Last updated: August 23, 2016</p>\n" +
            "<p>Please read this End-User License Agreement (\"Agreement\") carefully before clicking the \"I Agree\" button, or using Dravevan (\"Application\").</p>\n" +
            "<p>By clicking the \"I Agree\" button, or using the Application, you are agreeing to be bound by the terms and conditions of this Agreement.</p>\n" +
            "<p>This Agreement is a legal agreement between you (either an individual or a single entity) and Example Corp. and it governs your use of the Application made available to you by Example Corp..</p>\n" +
            "<p>If you do not agree to the terms of this Agreement, do not click on the \"I Agree\" button and do not use the Application.</p>\n" +
            "<p>The Application is licensed, not sold, to you by Example Corp. for use strictly in accordance with the terms of this Agreement.</p>\n" +
            "<p><strong>License</strong></p>\n" +
            "<p>Example Corp. grants you a revocable, non-exclusive, non-transferable, limited license to download, install and use the Application strictly in accordance with the terms of this Agreement.</p>\n" +
            "<p><strong>Restrictions</strong></p>\n" +
            "<p>You agree not to, and you will not permit others to:</p>\n" +
            "<ul>\n" +
            "<li>license, sell, rent, lease, assign, distribute, transmit, host, outsource, disclose or otherwise commercially exploit the Application or make the Application available to any third party.</li>\n" +
            "<li>modify, make derivative works of, disassemble, decrypt, reverse compile or reverse engineer any part of the Application.</li>\n" +
            "<li>remove, alter or obscure any proprietary notice (including any notice of copyright or trademark) of Example Corp. or its affiliates, partners, suppliers or the licensors of the Application.</li>\n" +
            "</ul>\n" +
            "<p><strong>Intellectual Property</strong></p>\n" +
            "<p>The Application, including without limitation all copyrights, patents, trademarks, trade secrets and other intellectual property rights are, and shall remain, the sole and exclusive property of Example Corp..</p>\n" +
            "<p><strong>Your Suggestions</strong></p>\n" +
            "<p>Any feedback, comments, ideas, improvements or suggestions (collectively, \"Suggestions\") provided by you to Example Corp. with respect to the Application shall remain the sole and exclusive property of Example Corp..</p>\n" +
            "<p>Example Corp. shall be free to use, copy, modify, publish, or redistribute the Suggestions for any purpose and in any way without any credit or any compensation to you.</p>\n" +
            "<p><strong>Modifications to Application</strong></p>\n" +
            "<p>Example Corp. reserves the right to modify, suspend or discontinue, temporarily or permanently, the Application or any service to which it connects, with or without notice and without liability to you.</p>\n" +
            "<p><strong>Updates to Application</strong></p>\n" +
            "<p>Example Corp. may from time to time provide enhancements or improvements to the features/functionality of the Application, which may include patches, bug fixes, updates, upgrades and other modifications (\"Updates\").</p>\n" +
            "<p>Updates may modify or delete certain features and/or functionalities of the Application. You agree that Example Corp. has no obligation to (i) provide any Updates, or (ii) continue to provide or enable any particular features and/or functionalities of the Application to you.</p>\n" +
            "<p>You further agree that all Updates will be (i) deemed to constitute an integral part of the Application, and (ii) subject to the terms and conditions of this Agreement.</p>\n" +
            "<p><strong>Third-Party Services</strong></p>\n" +
            "<p>The Application may display, include or make available third-party content (including data, information, applications and other products services) or provide links to third-party websites or services (\"Third-Party Services\").</p>\n" +
            "<p>You acknowledge and agree that Example Corp. shall not be responsible for any Third-Party Services, including their accuracy, completeness, timeliness, validity, copyright compliance, legality, decency, quality or any other aspect thereof. Example Corp. does not assume and shall not have any liability or responsibility to you or any other person or entity for any Third-Party Services.</p>\n" +
            "<p>Third-Party Services and links thereto are provided solely as a convenience to you and you access and use them entirely at your own risk and subject to such third parties' terms and conditions.</p>\n" +
            "<p><strong>Term and Termination</strong></p>\n" +
            "<p>This Agreement shall remain in effect until terminated by you or Example Corp..</p>\n" +
            "<p>Example Corp. may, in its sole discretion, at any time and for any or no reason, suspend or terminate this Agreement with or without prior notice.</p>\n" +
            "<p>This Agreement will terminate immediately, without prior notice from Example Corp., in the event that you fail to comply with any provision of this Agreement. You may also terminate this Agreement by deleting the Application and all copies thereof from your mobile device or from your computer.</p>\n" +
            "<p>Upon termination of this Agreement, you9 shall cease all use of the Application and delete all copies of the Application from your mobile device or from your computer.</p>\n" +
            "<p>Termination of this Agreement will not limit any of Example Corp.'s rights or remedies at law or in equity in case of breach by you (during the term of this Agreement) of any of your obligations under the present Agreement.</p>\n" +
            "<p><strong>Indemnification</strong></p>\n" +
            "<p>You agree to indemnify and hold Example Corp. and its parents, subsidiaries, affiliates, officers, employees, agents, partners and licensors (if any) harmless from any claim or demand, including reasonable attorneys' fees, due to or arising out of your: (a) use of the Application; (b) violation of this Agreement or any law or regulation; or (c) violation of any right of a third party.</p>\n" +
            "<p><strong>No Warranties</strong></p>\n" +
            "<p>The Application is provided to you \"AS IS\" and \"AS AVAILABLE\" and with all faults and defects without warranty of any kind. To the maximum extent permitted under applicable law, Example Corp., on its own behalf and on behalf of its affiliates and its and their respective licensors and service providers, expressly disclaims all warranties, whether express, implied, statutory or otherwise, with respect to the Application, including all implied warranties of merchantability, fitness for a particular purpose, title and non-infringement, and warranties that may arise out of course of dealing, course of performance, usage or trade practice. Without limitation to the foregoing, Example Corp. provides no warranty or undertaking, and makes no representation of any kind that the Application will meet your requirements, achieve any intended results, be compatible or work with any other software, applications, systems or services, operate without interruption, meet any performance or reliability standards or be error free or that any errors or defects can or will be corrected.</p>\n" +
            "<p>Without limiting the foregoing, neither Example Corp. nor any Example Corp.'s provider makes any representation or warranty of any kind, express or implied: (i) as to the operation or availability of the Application, or the information, content, and materials or products included thereon; (ii) that the Application will be uninterrupted or error-free; (iii) as to the accuracy, reliability, or currency of any information or content provided through the Application; or (iv) that the Application, its servers, the content, or e-mails sent from or on behalf of Example Corp. are free of viruses, scripts, trojan horses, worms, malware, timebombs or other harmful components.</p>\n" +
            "<p>Some jurisdictions do not allow the exclusion of or limitations on implied warranties or the limitations on the applicable statutory rights of a consumer, so some or all of the above exclusions and limitations may not apply to you.</p>\n" +
            "<p><strong>Limitation of Liability</strong></p>\n" +
            "<p>Notwithstanding any damages that you might incur, the entire liability of Example Corp. and any of its suppliers under any provision of this Agreement and your exclusive remedy for all of the foregoing shall be limited to the amount actually paid by you for the Application.</p>\n" +
            "<p>To the maximum extent permitted by applicable law, in no event shall Example Corp. or its suppliers be liable for any special, incidental, indirect, or consequential damages whatsoever (including, but not limited to, damages for loss of profits, for loss of data or other information, for business interruption, for personal injury, for loss of privacy arising out of or in any way related to the use of or inability to use the Application, third-party software and/or third-party hardware used with the Application, or otherwise in connection with any provision of this Agreement), even if Example Corp. or any supplier has been advised of the possibility of such damages and even if the remedy fails of its essential purpose.</p>\n" +
            "<p>Some states/jurisdictions do not allow the exclusion or limitation of incidental or consequential damages, so the above limitation or exclusion may not apply to you.</p>\n" +
            "<p><strong>Severability</strong></p>\n" +
            "<p>If any provision of this Agreement is held to be unenforceable or invalid, such provision will be changed and interpreted to accomplish the objectives of such provision to the greatest extent possible under applicable law and the remaining provisions will continue in full force and effect.</p>\n" +
            "<p><strong>Waiver</strong></p>\n" +
            "<p>Except as provided herein, the failure to exercise a right or to require performance of an obligation under this Agreement shall not effect a party's ability to exercise such right or require such performance at any time thereafter nor shall be the waiver of a breach constitute waiver of any subsequent breach.</p>\n" +
            "<p><strong>Amendments to this Agreement</strong></p>\n" +
            "<p>Example Corp. reserves the right, at its sole discretion, to modify or replace this Agreement at any time. If a revision is material we will provide at least 15 days' notice prior to any new terms taking effect. What constitutes a material change will be determined at our sole discretion.</p>\n" +
            "<p>By continuing to access or use our Application after any revisions become effective, you agree to be bound by the revised terms. If you do not agree to the new terms, you are no longer authorized to use the Application.</p>\n" +
            "<p><strong>Governing Law</strong></p>\n" +
            "<p>The laws of Slovakia, excluding its conflicts of law rules, shall govern this Agreement and your use of the Application. Your use of the Application may also be subject to other local, state, national, or international laws.</p>\n" +
            "<p><strong>Contact Information</strong></p>\n" +
            "<p>If you have any questions about this Agreement, please contact us.</p>\n" +
            "<p><strong>Entire Agreement</strong></p>\n" +
            "<p>The Agreement constitutes the entire agreement between you and Example Corp. regarding your use of the Application and supersedes all prior and contemporaneous written or oral agreements between you and Example Corp..</p>\n" +
            "<p>You may be subject to additional terms and conditions that apply when you use or purchase other Example Corp.'s services, which Example Corp. will provide to you at the time of such use or purchase.</p>";


    //Menu items
    String LOGOUT = "Logout";

    /**
     * Entries of the main navigation menu, grouped under the upper-case section headings that
     * follow; LOGOUT is declared just above.
     */
    String MENU_DASHBOARD = "Dashboard";

    String MENU_DEVICES = "Devices";
    String MENU_DEVICE_TAGS = "Device tags";
    String MENU_BACKUP = "Backups";

    /**
     * The *_DELIMITER values are upper-case section headings in the menu, not entries that open
     * anything.
     */
    String MENU_CONFIG_DELIMITER = "CONFIG";
    String MENU_CONFIG_SEARCH = "Config search";
    String MENU_CONFIG_PUSH = "Mass config push";

    String MENU_IMPORT_DELIMITER = "IMPORT";
    String MENU_IMPORT_FILE = "Basic import";
    /**
     * Entries for the two import sources plus the network scan; the field name with its double
     * underscore is used as written.
     */
    String MENU_IMPORT__NMS = "NMS sync";
    String MENU_IMPORT_NETWORK_SCAN = "Network scan";

    String MENU_SETTINGS_DELIMITER = "SETTINGS";
    String MENU_SCHEDULES = "Schedules";
    String MENU_NOTIFICATIONS = "Notifications";
    String MENU_CREDENTIALS = "Credentials";
    String MENU_OTHER_SETTINGS = "Other settings";
    String MENU_USER_MANAGEMENT = "User management";

    /**
     * Label for the encryption key field.
     */
    String ENCRYPTION_KEY = "Encryption key";

    /**
     * Title and body of the confirmation shown before a license key is changed; the body warns
     * that zones and devices, backups included, are replaced with those of the new key.
     */
    String LICENCE_INPUT_CONFIRM_DIALOG_TITLE = "Warning: changing your license key has severe consequences!";
    String LICENCE_INPUT_CONFIRM_DIALOG_DESCRIPTION = "Zones and device addresses are bound to license keys. Changing your license key will remove all of the current zones and devices (including their backups!) from your Dravevan system and add the zones and devices from the new license key into the system.";

    String SCHEDULES = "Schedules";

    /**
     * Heading of the dialog for adding a schedule.
     */
    String ADD_SCHEDULE_TITLE = "How often should this job run?";

    String SCHEDULED_TASKS = "Scheduled tasks";
    String SHOW_SCHEDULED_TASKS = "Show schedule tasks";

    /**
     * Prompts of the schedule editor; a schedule can be picked by minute, hour, day of week or day
     * of month.
     */
    String SCHEDULE_NAME = "Schedule name";
    String SELECT_DAY_OF_WEEK = "Select day of week";
    String SELECT_DAY_OF_MONTH = "Select day of month";
    String SELECT_MINUTE = "Select minute";
    String SELECT_HOUR = "Select hour";

    /**
     * Names of the schedule kinds offered; CRON stands for a free cron expression typed into the
     * field labelled by CRON_INPUT.
     */
    String MONTHLY = "Monthly";
    String WEEKLY = "Weekly";
    String DAILY = "Daily";
    String HOURLY = "Hourly";
    String CRON = "Cron";

    String CRON_INPUT = "Cron expresion";

    /**
     * Captions for the import screens: an address list, a CSV file and the supported network
     * management systems.
     */
    String IMPORT_LIST_ADDRESS = "Address list import";

    String IMPORT_FILE_CSV = "Import from CSV file";

    /**
     * The IMPORT_NMS_* pair are action captions, while the *_IMPORT fields below are titles for
     * the same sources.
     */
    String IMPORT_NMS_NETXMS = "Import from NetXMS";
    String IMPORT_NMS_ZABBIX = "Import from Zabbix";

    String NETXMS_IMPORT = "NetXMS import";
    String ZABBIX_IMPORT = "Zabbix import";

    String POWERCODE_IMPORT = "Powercode import";

    /**
     * Upload errors for the CSV import; the text states that only the .csv format is supported.
     */
    String IMPORT_CSV_UPLOAD_EMPTY_FILE = "Empty file uploaded.";
    String IMPORT_CSV_UPLOAD_WRONG_FILE_TYPE = "Sorry, currently supporting only .csv file format.";
    /**
     * This value and the two import result texts below end in a colon and a space, so the caller
     * appends the detail, for example IMPORT_CSV_UPLOAD_UNEXPECTED_FAIL + "disk full" gives
     * "Upload failed: disk full".
     */
    String IMPORT_CSV_UPLOAD_UNEXPECTED_FAIL = "Upload failed: ";

    String IMPORT_CSV_MASS_ADD_RESULT = "Import result: ";
    String IMPORT_CSV_MASS_ADD_FAILED = "Import failed: ";

    String DELETE_SCHEDULE_DIALOG_TITLE = "Delete schedule";
    /**
     * Contains a <br> tag, so the line break appears only where the dialog renders HTML; elsewhere
     * the tag shows as plain text.
     */
    String DELETE_SCHEDULE_DIALOG_DESCRIPTION = "All Dravevan functions using this schedule will be <br>re-scheduled to the default schedule, continue?";

    String MAKE_DEFAULT_SCHEDULE_DIALOG_TITLE = "Change default schedule";
    /**
     * Same HTML line break as the delete dialog; the text warns that jobs on the old default move
     * to the new default schedule.
     */
    String MAKE_DEFAULT_SCHEDULE_DIALOG_DESCRIPTION = "All Dravevan functions set to use the default schedule will be<br>re-scheduled to the new default schedule, continue?";

    /**
     * Captions for job history panels; SHOW_ERROR_LOG is the button that opens the log of a job.
     */
    String LATEST_SUCCESSFUL_JOB = "Latest successful job";
    String LATEST_FAILED_JOB = "Latest failed job";
    String SHOW_ERROR_LOG = "Show log";

    /**
     * Titles of the history views for devices, imports, network scans and config pushes.
     */
    String DEVICE_HISTORY_JOBS = "Device history jobs";

    String IMPORT_HISTORY_JOBS = "Import history jobs";

    String NETWORK_SCAN_HISTORY = "Network Scan history";

    String CONFIG_PUSH_HISTORY = "Config Push history";

    //interface boot steps
    String BOOT_STEP_CONFIG_FILE_ACCESSIBILITY = "Checking config file accessibility";
    /**
     * Labels for startup steps; BOOT_STEP_CONFIG_FILE_ACCESSIBILITY just above starts the group.
     * The order of declaration here does not set the order in which the steps run or are shown.
     */
    String BOOT_STEP_LOGGING_PATH_ACCESSIBILITY = "Checking logging directory accessibility";
    String BOOT_STEP_CONFIG_FILE_VALIDATION = "Loading config file";
    String BOOT_STEP_DB_CONNECTION = "Connecting to the database";
    String BOOT_STEP_DB_UPDATE = "Updating database";
    String BOOT_STEP_DB_ENC_KEY_VALIDATION = "Checking database encryption key";
    String BOOT_STEP_DB_DATA_VALIDATION = "Validating database data";
    String BOOT_STEP_VALIDATING_LICENSE = "Validating license key";
    String BOOT_STEP_INTERNAL_INITIALIZATION = "Configuring Dravevan";


    // In app texts/help
    String DO_NOT_MANAGE_HINT_HEADER = "Do not manage this device";
    /**
     * HTML help text that opens <p> paragraphs without closing them; it explains that an
     * un-managed device keeps its place in the list but gets no jobs, so a renderer of simple HTML
     * is expected. DO_NOT_MANAGE_HINT_HEADER above is its heading.
     */
    String DO_NOT_MANAGE_HINT_TEXT = "Devices in Dravevan can have two states - \"Managed\" and \"Un-managed\"" +
            "<p>When you un-manage a device, Dravevan will not run any jobs on this device.<br>" +
            "(discovery and backup will not run, and you can't do a Mass Config Push on this device)" +
            "<p>This allows you to disconnect / remove devices from your network, but keep them in Dravevan.";


    /**
     * Header for the credential hint below.
     */
    String CREDENTIAL_HIGH_SECURITY_HINT_HEADER = "High security mode";
    /**
     * Explains high security mode: a credential with it enabled never has its password or SSH key
     * shown in cleartext. It mixes <br> and <p>, so it is meant for an HTML-capable hint.
     */
    String CREDENTIAL_HIGH_SECURITY_HINT_TEXT = "Normally, you can see the passwords (or the SSH keys) of credentials" +
            "<br>present in Dravevan (\"Show password\" or \"Show all passwords\")" +
            "<p>When you enable high security mode for a credential, its password (or the SSH key)" +
            "<br>will never be showed in cleartext anywhere in Dravevan." +
            "<br>";

}
