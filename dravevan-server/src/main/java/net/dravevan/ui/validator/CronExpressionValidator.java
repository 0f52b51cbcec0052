/*
 * Validates a cron schedule string for Vaadin fields. The value is first normalized by the
 * schedule converter, then parsed by Quartz and printed as a US English description. It is
 * accepted only if that description differs from the normalized expression and Quartz's own check
 * also passes; null input and any exception count as invalid.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.validator.AbstractValidator;

import java.util.Locale;
import java.util.Objects;

import net.redhogs.cronparser.Options;
import net.redhogs.cronparser.format.CronExpressionFormatter;
import net.dravevan.business.scheduler.ScheduleRepresentationConverter;

import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CronExpressionValidator extends AbstractValidator<String> {

    private static final long serialVersionUID = -4970456895592881846L;

    private static final Logger log = LoggerFactory.getLogger(CronExpressionValidator.class);

    public CronExpressionValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    protected boolean isValidValue(String value) {
        if (Objects.nonNull(value)) {
            try {
                Options options = new Options();
                // Makes the formatter throw on bad input so that parse errors land in the catch
                // below instead of yielding a description.
                options.setThrowExceptionOnParseError(true);

                value = ScheduleRepresentationConverter.getInstance().adjustCronExpressionFormat(value);

                String valuePrint = new CronExpressionFormatter(options).print(new CronExpression(value), Locale.US);
                log.debug("Cron expression pretty value = '{}'", valuePrint);

                // If the printed description equals the normalized expression, ignoring case, this
                // branch is skipped and the value is rejected.
                if (!value.equalsIgnoreCase(valuePrint)) {
                    boolean cronExpressionValid = CronExpression.isValidExpression(value);
                    log.debug("Cron expression '{}' is valid = '{}'", value, cronExpressionValid);

                    return cronExpressionValid;
                }
            } catch (Exception ex) {
                log.debug("'{}'", ex.getMessage());
            }
        }

        // Reached for null input, for any exception, or when the description matched the
        // expression; once normalization has succeeded, the logged value is the normalized form.
        log.debug("Cron expression '{}' is invalid", value);

        return false;
    }

    @Override
    public Class<String> getType() {
        return String.class;
    }
}
