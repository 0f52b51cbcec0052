package net.dravevan.common.ui;

/**
 * Utility class for Vaadin related CSS classes.
 */
public interface Css {

    /**
     * Style class for application background. Use on application.
     */
    String APP_BACKGROUND = "v-app-bg";

    /**
     * Style class for horizontal direction.
     */
    String HORIZONTAL = "horizontal";

    /**
     * Style class for help popup.
     */
    String HELP_POPUP = "help-popup";

    /**
     * Style class for help hint.
     */
    String HELP_HINT = "help-hint";

    /**
     * Style class for popup size.
     */
    String LARGE = "l";

    /**
     * Style class for popup size.
     */
    String MEDIUM = "m";

    /**
     * Style class for popup size.
     */
    String SMALL = "s";

    /**
     * Style class for grid row selected.
     */
    String SELECTED = "selected";

    /**
     * Style class for custom layout usually on Grid.
     */
    String CUSTOM_LAYOUT = "custom-layout";

    /**
     * Style class for custom layout header element.
     */
    String HEADER = "header";

    /**
     * Style class for custom layout body element.
     */
    String BODY = "body";

    /**
     * Style class for custom layout footer element.
     */
    String FOOTER = "footer";

    /**
     * Style class for custom layout controls element.
     */
    String CONTROLS = "controls";

    /**
     * Style class for custom layout anchor element.
     */
    String ANCHOR = "anchor";

    /**
     * Style class for custom layout title element.
     */
    String TITLE = "title";

    /**
     * Style class for custom layout description element.
     */
    String DESCRIPTION = "description";

    /**
     * Style class for custom layout creation element.
     */
    String CREATION = "creation";

    /**
     * Style class for custom layout detailed elements.
     */
    String DETAILED = "detailed";

    /**
     * Style class for custom layout additional elements.
     */
    String SIMPLE = "simple";

    /**
     * Style class for custom layout slot.
     */
    String SLOT = "slot";

    /**
     * Style class for element moving to next row.
     */
    String ROW = "row";

    /**
     * Style class for element to set full width.
     */
    String FULL_WIDTH = "full-width";

    /**
     * Style class for element to set full height.
     */
    String FULL_HEIGHT = "full-height";

    /**
     * Style class for element holding context menu.
     */
    String CONTEXT_MENU_TRIGGER = "context-menu-trigger";

    /**
     * Style class for element with no padding.
     */
    String NO_PADDING = "no-padding";

    /**
     * Style class for element with no margin.
     */
    String NO_MARGIN = "no-margin";

    /**
     * Style class for input elements, input fields, buttons etc. Use on application.
     */
    String INPUT = "input";

    /**
     * Style class for form. Use on application.
     */
    String FORM = "form";

    /**
     * Style class for back button. Use on application.
     */
    String BACK = "back";

    /**
     * Style class for confirmation element. Use on Window.
     */
    String CONFIRMATION = "confirmation";

    /**
     * Style class for flag element. Use on Grid.
     */
    String FLAG = "flag";

    /**
     * Style class for container element. Use on Grid.
     */
    String CONTAINER = "container";

    /**
     * Style class for content element. Use on Grid.
     */
    String CONTENT = "content";

    /**
     * Style class for break element. Use on Grid.
     */
    String BREAK = "break";

    /**
     * Style class for relative position element. Use on Grid.
     */
    String POSITION_RELATIVE = "u-position-relative";

    /**
     * Style class for no user selection element. Use on Grid.
     */
    String NO_USER_SELECT = "no-user-select";

    /**
     * Style class for vertical separator. Use on Grid.
     */
    String SEPARATOR_VERTICAL = "separator-vertical";

    /**
     * Style class for horizontal separator. Use on Grid.
     */
    String SEPARATOR_HORIZONTAL = "separator-horizontal";

    /**
     * Style class for dark theme switch. Use on application.
     */
    String DARK_THEME_SWITCH = "dark-theme-switch";

    /**
     * Style class for info status. Use on application.
     */
    String INFO_STATUS = "info-status";

    /**
     * Style class for success status. Use on application.
     */
    String SUCCESS_STATUS = "success-status";

    /**
     * Style class for warning status. Use on application.
     */
    String WARNING_STATUS = "warning-status";

    /**
     * Style class for error status. Use on application.
     */
    String ERROR_STATUS = "error-status";

    /**
     * Style class for inline label. Use on application.
     */
    String INLINE_LABEL = "inline-label";

    /**
     * Style class for small font.
     */
    String FONT_SMALL = "font-small";

    /**
     * Style class for medium font.
     */
    String FONT_MEDIUM = "font-medium";

    /**
     * Style class for large font.
     */
    String FONT_LARGE = "font-large";

    /**
     * Style class for extra large font.
     */
    String FONT_XLARGE = "font-xlarge";

    /**
     * Style class for extra extra large font.
     */
    String FONT_XXLARGE = "font-xxlarge";

    /**
     * Style class for single view display. Use on view.
     */
    String SINGLE_DISPLAY = "single-display";

    /**
     * Style class for menu view display. Use on view.
     */
    String MENU_DISPLAY = "menu-display";

    /**
     * Style class for view. Use on view.
     */
    String VIEW = "view";

    /**
     * Style class for view container. Use on view.
     */
    String VIEW_CONTAINER = "view-container";

    /**
     * Style class for view settings container. Use on view.
     */
    String VIEW_SETTINGS_CONTAINER = "view-settings-container";


    /**
     * Style class for error messages. Use on application.
     */
    String MESSAGE_ERROR = "message-error";

    /**
     * Style class for warning messages. Use on application.
     */
    String MESSAGE_WARNING = "message-warning";

    /**
     * Style class for success messages. Use on application.
     */
    String MESSAGE_SUCCESS = "message-success";

    /**
     * Style class for info messages. Use on application.
     */
    String MESSAGE_INFO = "message-info";

    /**
     * Style class for input widget. Use on application.
     */
    String INPUT_WIDGET = "input-widget";

    /**
     * Style class for fwindow. Use on application.
     */
    String FWINDOW = "fwindow";

    /**
     * Style class centered element. Use on application.
     */
    String CENTER = "center";

    /**
     * Style class for vertical&horizontal centered element. Use on application.
     */
    String MIDDLE_CENTER = "middle-center";

    /**
     * Style class for align element outwards. Use on application.
     */
    String ALIGN_ME = "align-me";

    /**
     * Style class for align element to left. Use on application.
     */
    String LEFT = "left";

    /**
     * Style class for align element to right. Use on application.
     */
    String RIGHT = "right";

    /**
     * Style class for element with margin. Use on application.
     */
    String MARGIN = "margin";

    /**
     * Style class for element with top margin. Use on application.
     */
    String MARGIN_TOP = "margin-top";

    /**
     * Style class for element with bottom margin. Use on application.
     */
    String MARGIN_BOTTOM = "margin-bottom";

    /**
     * Style class for element with left margin. Use on application.
     */
    String MARGIN_LEFT = "margin-left";

    /**
     * Style class for element with right margin. Use on application.
     */
    String MARGIN_RIGHT = "margin-right";

    /**
     * Style class for element with padding. Use on application.
     */
    String PADDING = "padding";

    /**
     * Style class for element with top padding. Use on application.
     */
    String PADDING_TOP = "padding-top";

    /**
     * Style class for element with bottom padding. Use on application.
     */
    String PADDING_BOTTOM = "padding-bottom";

    /**
     * Style class for element with left padding. Use on application.
     */
    String PADDING_LEFT = "padding-left";

    /**
     * Style class for element with right padding. Use on application.
     */
    String PADDING_RIGHT = "padding-right";

    /**
     * Style class for element animating to left. Use on application.
     */
    String TO_LEFT = "to-left";

    /**
     * Style class for element animating to right. Use on application.
     */
    String TO_RIGHT = "to-right";

    /**
     * Style class for element allowing white space break. Use on application.
     */
    String WHITE_SPACE_BREAK = "white-space-break";

    /**
     * Style class for element allowing word break. Use on application.
     */
    String WORD_BREAK_ALL = "word-break-all";

    /**
     * Style class for text center alignment. Use on application.
     */
    String TEXT_CENTER = "text-center";

    /**
     * Style class for text right alignment. Use on application.
     */
    String TEXT_RIGHT = "text-right";

    /**
     * Style class for text left alignment. Use on application.
     */
    String TEXT_LEFT = "text-left";

    /**
     * Style class for framed tab sheet. Use on application.
     */
    String TAB_FRAMED_STYLE = "framed";

    /**
     * Style class for grid controls. Use on application.
     */
    String GRID_CONTROLS = "grid-controls";

    /**
     * Style class for grid control. Use on application.
     */
    String GRID_CONTROL = "grid-control";

    /**
     * Style class for grid control hidden when selection enabled. Use on application.
     */
    String GRID_SELECTION_HIDE = "grid-selection-hide";

    /**
     * Style class for grid control with modified 2nd child radius. Use on application.
     */
    String GRID_ROW_SECOND_CHILD_RADIUS = "grid-row-2nd-child-radius";

    /**
     * Style class for grid controls search alignment to bottom right. Use on application.
     */
    String GRID_CONTROLS_SEARCH_ALIGN_BOTTOM_RIGHT = "grid-row-controls-search-align-bottom-right";

    /**
     * Style class for grid control with field cursors as image. Use on application.
     */
    String GRID_IMAGE_CURSOR = "grid-image-cursor";

    /**
     * Style class for confirm dialog. Use on application.
     */
    String CONFIRM_DIALOG = "confirm-dialog";

    /**
     * Style class for upload container. Use on application.
     */
    String UPLOAD_CONTAINER = "upload-container";

    /**
     * Style class for progress bar container. Use on application.
     */
    String PROGRESS_BAR_CONTAINER = "progress-bar-container";

    /**
     * Style class for user menu. Use on application.
     */
    String USER_MENU = "user-menu";

    /**
     * Style class for menu items. Use on application.
     */
    String VALO_MENUITEMS = "valo-menuitems";

    /**
     * Style class for menu toggle. Use on application.
     */
    String VALO_MENU_TOGGLE = "valo-menu-toggle";

    /**
     * Style class for visible menu. Use on application.
     */
    String VALO_MENU_VISIBLE = "valo-menu-visible";

    /**
     * Style class for logout button container. Use on application.
     */
    String LOGOUT_BTN_CONTAINER = "logout-btn-container";

    /**
     * Style class for login view content panel. Use on application.
     */
    String LOGIN_CONTENT = "login-content";

    /**
     * Style class for login view content panel logo. Use on application.
     */
    String LOGO = "logo";

    /**
     * Custom password field.
     */
    String CUSTOM_PASSWORD_FIELD = "custom-password-field";

    /**
     * Question mark button.
     */
    String QUESTION_MARK_BUTTON = "question-mark-button";

    /**
     * Question mark window.
     */
    String QUESTION_MARK_WINDOW = "question-mark-window";
}
