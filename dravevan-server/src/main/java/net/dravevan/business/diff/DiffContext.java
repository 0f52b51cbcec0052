package net.dravevan.business.diff;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The constructor is package-private, so outside code can create instances only through the
 * builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
@ToString
public class DiffContext {

    /**
     * Only tableType and changePrefixed can change after building. The other fields stay fixed.
     */
    @Setter
    private TableType tableType;

    @Setter
    private boolean changePrefixed;

    private boolean inlineColors;

    /**
     * Add extra line for number change
     */
    @Builder.Default
    private boolean changeLinesByBlock = true;

    /**
     * Ignore stand-alone empty lines
     */
    private boolean ignoreEmptyLines;

    private int contextSize;

    public boolean renderAllRows() {
        // contextSize of less than 1 means all rows for whole backup
        return contextSize < 1;
    }

    @Deprecated
    public int getNumberColumnCount() {
        // Any other value, including null, gives two number columns.
        return TableType.SINGLE_NUMBER_COLUMN == tableType ? 1 : 2;
    }

}
