/*
 * Looks up a model name for a numeric FOS switch type with a fixed table. The only caller shown is
 * the FOS discovery driver, which passes the integer parsed from the "switchShow" output. Numbers
 * not in the table return a placeholder string instead of failing.
 */
package net.dravevan.core.drivers.vendors.brocade;

// Maps the numeric FOS "switchType" value to a model name
final class FosSwitchTypeTranslator {

    /**
     * Pure and stateless, with package-private access, so it can be called from the FOS discovery
     * driver's result builder.
     */
    static String getSwitchName(int switchType) {

        // The switch has no side effects. Every case returns at once, so there is no fall-through
        // between different names.
        switch (switchType) {
            case 1:
                return "1000 switch";
            // Two codes can share one name through stacked labels. Here 2 and 6 both return "2800
            // switch", and 4 and 5 below both return "20x0 switch".
            case 2:
            case 6:
                return "2800 switch";
            // Some entries name more than one model. Code 3 returns the combined "2100 or 2400
            // switch" text, and that string becomes the reported model as it is.
            case 3:
                return "2100 or 2400 switch";
            case 4:
            case 5:
                return "20x0 switch";
            case 7:
                return "2000 switch";
            case 9:
                return "3800 switch";
            case 10:
                return "12000 director";
            case 12:
                return "3900 switch";
            case 16:
                return "3200 switch";
            case 17:
                return "3800VL";
            case 18:
                return "3000 switch";
            case 21:
                return "24000 director";
            case 22:
                return "3016 switch";
            case 26:
                return "3850 switch";
            case 27:
                return "3250 switch";
            case 29:
                return "4012 embedded switch";
            case 32:
                return "4100 switch";
            case 33:
                return "3014 switch";
            case 34:
                return "200E switch";
            case 37:
                return "4020 embedded switch";
            case 38:
                return "7420 SAN router";
            // Codes 40 and 41 return routing-domain descriptions rather than switch models, and
            // discovery reports them as the model all the same.
            case 40:
                return "Fibre Channel Routing (FCR) front domain";
            case 41:
                return "Fibre Channel Routing, (FCR) xlate domain";
            case 42:
                return "48000 director";
            case 43:
                return "4024 embedded switch";
            case 44:
                return "4900 switch";
            case 45:
                return "4016 embedded switch";
            case 46:
                return "7500 switch";
            case 51:
                return "4018 embedded switch";
            case 55:
                return "7600 switch";
            case 58:
                return "5000 switch";
            case 61:
                return "4424 embedded switch";
            case 62:
                return "DCX backbone";
            case 64:
                return "5300 switch";
            case 66:
                return "5100 switch";
            case 67:
                return "Encryption switch";
            case 69:
                return "5410 blade";
            case 70:
                return "5410 embedded switch";
            case 71:
                return "300 switch";
            case 72:
                return "5480 embedded switch";
            case 73:
                return "5470 embedded switch";
            case 75:
                return "M5424 embedded switch";
            case 76:
                return "8000 switch";
            case 77:
                return "DCX-4S backbone";
            case 83:
                return "7800 extension switch";
            case 86:
                return "5450 embedded switch";
            case 87:
                return "5460 embedded switch";
            case 90:
                return "8470 embedded switch";
            case 92:
                return "VA-40FC switch";
            case 95:
                return "VDX 6720-24 data center switch";
            case 96:
                return "VDX 6730-32 data center switch";
            case 97:
                return "VDX 6720-60 data center switch";
            case 98:
                return "VDX 6730-76 data center switch";
            case 108:
                return "M8428-k FCoE embedded switch";
            case 109:
                return "6510 switch";
            case 116:
                return "VDX 6710 data center switch";
            case 117:
                return "6547 embedded switch";
            case 118:
                return "6505 switch";
            case 120:
                return "DCX 8510-8 backbone";
            case 121:
                return "DCX 8510-4 backbone";
            // Gaps in the table, such as 8, 11 or anything above 121, and negative values all land
            // here. Discovery then reports the model "Unknown" while still tagging the device as
            // Brocade FOS.
            default:
                return "Unknown";
        }
    }

}
