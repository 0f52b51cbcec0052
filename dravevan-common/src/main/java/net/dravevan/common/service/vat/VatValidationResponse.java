/*
 * Holds the result of a VAT number check, with the snake_case JSON fields of the vatlayer reply
 * mapped by Jackson and a country code added outside JSON. It is filled either by Jackson, through
 * the no-args constructor and setters, or by the builder.
 */
package net.dravevan.common.service.vat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class VatValidationResponse {

    @JsonProperty
    private boolean valid;
    @JsonProperty
    private String database;
    @JsonProperty(value = "form_valid")
    private boolean formatValid;
    @JsonProperty
    private String query;
    @JsonProperty(value = "vat_number")
    private String vatNumber;
    @JsonProperty(value = "company_name")
    private String companyName;
    @JsonProperty(value = "company_address")
    private String companyAddress;

    /**
     * Jackson neither reads nor writes this field, so it stays null after parsing unless it is set
     * afterwards.
     */
    @JsonIgnore
    private String countryIso;

    /**
     * True only when database is non-null and equals "ok" in any letter case; a null value gives
     * false instead of throwing.
     */
    public boolean areDatabasesSourcesOk() {
        return Objects.nonNull(database) && Objects.equals(database.toLowerCase(), "ok");
    }

    @Builder
    public VatValidationResponse(boolean valid, String database, boolean formatValid, String query, String vatNumber, String companyName, String companyAddress, String countryIso) {
        this.valid = valid;
        this.database = database;
        this.formatValid = formatValid;
        this.query = query;
        this.vatNumber = vatNumber;
        this.companyName = companyName;
        this.companyAddress = companyAddress;
        this.countryIso = countryIso;
    }
}
