package net.dravevan.core.cli.constants;

/**
 * VT100 control sequences (ctrl + letter) that can be sent to a device.
 */
public enum VT100Constants {
    CTRL_A("a", "\u0001"),
    CTRL_B("b", "\u0002"),
    CTRL_C("c", "\u0003"),
    CTRL_D("d", "\u0004"),
    CTRL_E("e", "\u0005"),
    CTRL_F("f", "\u0006"),
    CTRL_G("g", "\u0007"),
    CTRL_H("h", "\u0008"),
    CTRL_I("i", "\u0009"),
    CTRL_J("j", "\n"),
    CTRL_K("k", "\u000B"),
    CTRL_L("l", "\u000C"),
    CTRL_M("m", "\r"),
    CTRL_N("n", "\u000E"),
    CTRL_O("o", "\u000F"),
    CTRL_P("p", "\u0010"),
    CTRL_Q("q", "\u0011"),
    CTRL_R("r", "\u0012"),
    CTRL_S("s", "\u0013"),
    CTRL_T("t", "\u0014"),
    CTRL_U("u", "\u0015"),
    CTRL_V("v", "\u0016"),
    CTRL_W("w", "\u0017"),
    CTRL_X("x", "\u0018"),
    CTRL_Y("y", "\u0019"),
    CTRL_Z("z", "\u001A");

    /**
     * Lower-case letter pressed together with ctrl.
     */
    private final String controlCharacter;
    private final String stringValue;

    VT100Constants(String controlCharacter, String stringValue) {
        this.controlCharacter = controlCharacter;
        this.stringValue = stringValue;
    }

    public String getControlCharacter() {
        return controlCharacter;
    }

    public String getStringValue() {
        return stringValue;
    }
}
