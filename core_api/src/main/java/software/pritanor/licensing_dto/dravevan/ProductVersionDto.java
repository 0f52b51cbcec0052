/*
 * A product version with its URL and description; @Data makes it mutable, with equals and
 * hashCode.
 */
package software.pritanor.licensing_dto.dravevan;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductVersionDto implements Serializable {

    private String version;

    private String url;

    private String description;
}
