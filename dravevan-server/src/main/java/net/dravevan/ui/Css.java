/*
 * Holds the style names the server UI attaches to its components, grouped by screen: wizard, boot,
 * backup tables, license, config search, config push, network scan, presets, notifications and
 * more. These are style names, so changing a value detaches components from any style written for
 * the old one, and nothing checks this at compile time.
 */
package net.dravevan.ui;

/**
 * Extends the common UI Css interface, so both sets of constants are reached through this one
 * type; a constant declared here under a name the parent already uses would hide the parent's.
 */
public interface Css extends net.dravevan.common.ui.Css {

    // Wizard
    String WIZARD = "wizard";
    String WIZARD_HEADER = "wizard-header";
    String WIZARD_HEADER_CONTENT = "wizard-header-content";
    String WIZARD_HEADER_BG = "wizard-header-bg";
    String WIZARD_BODY = "wizard-body";
    String WIZARD_BODY_DESCRIPTION = "wizard-body-description";

    // Boot
    String BOOT = "boot";
    String BOOT_STEP = "boot-step";
    String BOOT_STEP_STATE_INDICATOR = "boot-step-state-indicator";

    // Diff widget
    String DIFF_WIDGET = "diff-widget";

    // Widget
    String SEND_NOTIFICATION_POPUP = "send-notification-popup";

    // Backup view table
    String BACKUP_TABLE_BORDER_COLOR = "backup-table-border-color";
    String BACKUP_TABLE_BG_COLOR_COL_SEPARATOR = "backup-table-bg-color-col-separator";
    /**
     * The value puts "color" before "num-col", in the reverse order from the constant name; styles
     * must match the value, not the name.
     */
    String BACKUP_TABLE_NUM_COL_COLOR = "backup-table-color-num-col";

    /**
     * The add, remove and change groups each have one name for the whole column and one for its
     * text, while void below has only a column name.
     */
    String BACKUP_TABLE_BG_COLOR_COL_ADD = "backup-table-bg-color-col-add";
    String BACKUP_TABLE_BG_COLOR_TEXT_ADD = "backup-table-bg-color-text-add";

    String BACKUP_TABLE_BG_COLOR_COL_REMOVE = "backup-table-bg-color-col-remove";
    String BACKUP_TABLE_BG_COLOR_TEXT_REMOVE = "backup-table-bg-color-text-remove";

    String BACKUP_TABLE_BG_COLOR_COL_CHANGE = "backup-table-bg-color-col-change";
    String BACKUP_TABLE_BG_COLOR_TEXT_CHANGE = "backup-table-bg-color-text-change";

    String BACKUP_TABLE_BG_COLOR_COL_VOID = "backup-table-bg-color-col-void";

    // License view
    String LICENSE_KEY_INPUT_CONTAINER = "license-settings-container";
    /**
     * The license key input container above uses the value "license-settings-container", which
     * does not follow its constant name.
     */
    String LICENSE_ERROR_VIEW = "license-error-view";

    // Dashboard
    String DASHBOARD_TILE_CONTAINER = "dashboard";

    // Backup window
    String BACKUP_VIEW = "backup-view";
    String BACKUP_WINDOW = "backup-window";

    // Multi-selection grid
    String GRID_MULTI_DEVICE_SELECTION_COLOR_ONE = "grid-multi-device-selection-color-one";
    String GRID_MULTI_DEVICE_SELECTION_COLOR_TWO = "grid-multi-device-selection-color-two";

    // NMS
    String NMS_LAYOUT = "nms-layout";
    String NMS_FORM = "nms-form";
    String NMS_NAMES_CONTAINER = "nms-names-container";

    // Other
    String TEXT_INDENT = "text-indent";
    String SHOW_CREDENTIALS_PASSWORD_CONTENT = "show-credentials-password-content";

    // Connector
    String CONNECTOR = "connector";
    String CONNECTORS_SETTINGS = "connectors-settings";

    //Strike through
    String STRIKE_THROUGH = "strike-through";

    // Notifications
    String NOTIFICATIONS_GROUP = "notifications-group";
    /**
     * Row and stack panel content names are generic and carry no notifications prefix, so a style
     * written for them reaches any component given the same name.
     */
    String SWITCH_ROW = "switch-row";
    String STACKPANEL_CONTENT = "stackpanel-content";
    String NOTIFICATION_SETTINGS_CONTAINER = "notification-settings-container";

    // Scheduled task window
    String SCHEDULED_TASKS_WINDOW = "scheduled-tasks-window";

    // Dashboard
    String TILE_CONTAINER = "tile-container";
    /**
     * These are separate from DASHBOARD_TILE_CONTAINER, whose value is just "dashboard".
     */
    String TILE = "tile";

    // Hostname field
    String HOSTNAME_FIELD = "hostname-field";

    // Config Search
    String CONFIG_SEARCH_MATCHING_LINE_BG = "config-search-matching-line-bg";
    /**
     * Whole matching lines and single matching words get separate background names.
     */
    String CONFIG_SEARCH_MATCHING_WORDS_BG = "config-search-matching-words-bg";
    String CONFIG_SEARCH_VIEW_RESULT_CONTAINER = "config-search-view-result-container";

    String CONFIG_SEARCH_RESULT_PAGINATOR_WRAPPER = "config-search-result-paginator-wrapper";
    String CONFIG_SEARCH_RESULT_EXPAND_WRAPPER = "config-search-result-expand-wrapper";
    String CONFIG_SEARCH_PAGINATOR_BUTTON = "config-search-paginator-button";

    // Icons
    String BUTTON_RIGHT = "button-right";

    //Grid
    String GRID_ROW_UNMANAGED = "grid-row-unmanaged";

    // Comments
    String COMMENTS_WINDOW = "comments-window";
    String COMMENT_CLEAR_PADDING = "comment-clear-padding";
    String COMMENT_TEXT = "comment-text";

    //Tag
    String TAG_ACCOUNTS_WINDOW = "tag-accounts";
    /**
     * Tag window values drop the word window: "tag-accounts", "tag-devices" and "device-tags".
     */
    String TAG_DEVICES_WINDOW = "tag-devices";
    String DEVICE_TAGS_WINDOW = "device-tags";

    // Presets
    String PRESETS_WIDGET = "presets-widget";
    String PRESETS_CONTAINER = "presets-container";
    String PRESET_WRAPPER = "preset-wrapper";
    String PRESET = "preset";
    String PRESET_RENAME_WINDOW = "preset-rename-window";

    // Network scan
    String SCAN_PREVIEW = "scan-preview";
    /**
     * Scan preview, detailed and settings follow the same pattern as the config push preview,
     * detailed and settings names below.
     */
    String SCAN_DETAILED = "scan-detailed";
    String SCAN_SETTINGS = "scan-settings";

    String SCAN_SCHEDULE = "scan-schedule";
    String SUBNETS_AREA = "subnets-area";

    // Config push
    String CONFIG_PUSH_PREVIEW = "config-push-preview";
    String CONFIG_PUSH_DETAILED = "config-push-detailed";
    String CONFIG_PUSH_SETTINGS = "config-push-settings";
    /**
     * Unlike their siblings, the results and output values carry no config-push prefix, and the
     * schedule value is "push-schedule", so styles for these bare names also reach other
     * components with the same name.
     */
    String CONFIG_PUSH_RESULTS = "results";
    String CONFIG_PUSH_OUTPUT = "output";
    String CONFIG_PUSH_SCHEDULE = "push-schedule";

    /**
     * The binding window value likewise lacks the config-push prefix.
     */
    String CONFIG_PUSH_DEVICES_BINDING_WINDOW = "devices-binding-window";

    //Terminal
    String TERMINAL = "terminal";

    // Add first device widget
    String ADD_FIRST_DEVICE_WIDGET = "add-first-device-widget";

    // Device info popup
    String DEVICE_INFO_POPUP_WIDGET = "device-info-popup-widget";

    // Z-index
    String Z_INDEX_20000 = "z-index-20000";

    // Debug mode
    String DEBUG_MODE_DOWNLOAD_LOG_BUTTON = "debug-mode-download-log-button";
    /**
     * Log download and device output download each have their own name, so either button can be
     * styled alone.
     */
    String DEBUG_MODE_DOWNLOAD_DEVICE_OUTPUT_BUTTON = "debug-mode-download-device-output-button";
    String DEBUG_MODE_DISABLED = "debug-mode-disabled";
    String DEBUG_MODE_ENABLED = "debug-mode-enabled";
}
