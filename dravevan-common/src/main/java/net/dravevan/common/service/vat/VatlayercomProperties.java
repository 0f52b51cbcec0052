/*
 * Holds the vatlayer settings bound from configuration; the validation URL is a format pattern
 * that the validator fills first with the API key, then with the encoded VAT ID.
 */
package net.dravevan.common.service.vat;

public class VatlayercomProperties {

    private String validationUrl;
    private String apiKey;

    public String getValidationUrl() {
        return validationUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setValidationUrl(String validationUrl) {
        this.validationUrl = validationUrl;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
