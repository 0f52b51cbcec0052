package net.dravevan.business.database.search;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;

import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.NonNull;

import net.dravevan.dto.search.BackupFilter;
import net.dravevan.dto.search.DeviceFilter;
import net.dravevan.dto.search.SearchSpecs;
import net.dravevan.schema.Backup;
import net.dravevan.schema.QBackup;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QSystemAccount;
import net.dravevan.schema.QSystemAccountToTag;
import net.dravevan.schema.QTag;
import net.dravevan.schema.SystemAccount;

/**
 * Utility class for QueryDSL
 */
public final class QueryDslUtils {

    private QueryDslUtils() {
    }

    /**
     * @param device device which should be filtered
     * @param owner  user who want to read the device
     * @return boolean expression for QueryDsl which filters device on owner or tag
     */
    public static BooleanExpression deviceSecurityExpression(@NonNull QDevice device, @NonNull SystemAccount owner) {
        QDevice accessibleDevice = QDevice.device;
        QDevice deviceWithTags = QDevice.device;
        QTag tag = QTag.tag;
        QSystemAccount systemAccount = QSystemAccount.systemAccount;
        QSystemAccountToTag sat = QSystemAccountToTag.systemAccountToTag;
        QSystemAccountToTag sat2 = QSystemAccountToTag.systemAccountToTag;


        BooleanExpression filter =

                // user has access to device (is in list of selectFrom where the predicate (where(GBE)) is true
                device.in(
                        JPAExpressions
                                .selectFrom(accessibleDevice)

                                //device owner predicate
                                .where(
                                        Expressions.anyOf(

                                                // device can be accessed by the user, because the user is owner
                                                device.owner.eq(owner),

                                                // device can be accessed because it is not owned by the user and the user has no tags
                                                Expressions.allOf(
                                                        // user is not owner
                                                        device.owner.isNull()
                                                                .or(device.owner.ne(owner)),
                                                        // user has no tags assigned
                                                        JPAExpressions
                                                                .select(sat.count())
                                                                .from(sat)
                                                                .where(sat.account.eq(owner))
                                                                .eq(0L)
                                                ),

                                                // if device can be accessed by user via tag
                                                device.in(JPAExpressions

                                                        // select from device, join tag, join user tag, join user and filter on users id
                                                        .selectFrom(deviceWithTags)
                                                        .innerJoin(deviceWithTags.tags, tag)
                                                        .innerJoin(tag.accounts, sat2)
                                                        .innerJoin(sat2.account, systemAccount)
                                                        .where(systemAccount.id.eq(owner.getId())))
                                        )));
        return filter;
    }

    /**
     * @param backup backup which should be filtered
     * @param filter backup filter from which the predicate will be build
     * @return predicate which filters backup by given filter
     */
    public static BooleanExpression backupFilter(@NonNull QBackup backup, @NonNull BackupFilter filter) {

        // A null result stands for "no backup restriction" (see ALL).
        BooleanExpression result = null;

        switch (filter.getType()) {
            case ALL:
                // predicate will be null and all backups will be returned
                break;
            case LATEST:

                // This is a separate alias, so the subqueries range over all backups and correlate
                // to the outer row through the device condition (and the create time for the id).
                QBackup otherBackup = new QBackup("maxCreateTimeBackup");

                // select computed row by maxCreateDate and device
                result = backup.createTime.eq(
                        JPAExpressions
                                .select(otherBackup.createTime.max())
                                .from(otherBackup)
                                .where(backup.device.eq(otherBackup.device)))

                        .and(backup.id.eq(
                                JPAExpressions
                                        .select(otherBackup.id.max())
                                        .from(otherBackup)
                                        .where(backup.device.eq(otherBackup.device)
                                                .and(otherBackup.createTime.eq(backup.createTime)))));

                break;
            case TIME_RANGE:
                // The backup must start at or after since. Its end must be at or before until,
                // where the end is lastValidTime when set and otherwise createTime.
                result = Expressions.allOf(
                        backup.createTime.goe(filter.getSince()),
                        Expressions.anyOf(
                                backup.lastValidTime.isNull().and(backup.createTime.loe(filter.getUntil())),
                                backup.lastValidTime.isNotNull().and(backup.lastValidTime.loe(filter.getUntil()))
                        ));
                break;
            default:
                // This matches every stored backup, because persisted rows always have an id.
                result = backup.id.isNotNull();
                break;
        }

        return result;
    }

    /**
     * @param backup backup which needs to be inspected
     * @param filter device filter
     * @return {@link BooleanExpression} which continues on backup device association
     * if true, returns expression which filters backups of a device by a related device tag
     * else, expression returns null
     */
    public static BooleanExpression deviceFilter(@NonNull QBackup backup, @NonNull DeviceFilter filter) {

        // Matches backups whose device has at least one tag named in the list. Any other filter
        // type yields null, meaning no tag restriction.
        return DeviceFilter.Type.TAGGED == filter.getType()
                ? backup.device.tags.any().name.in(filter.getTagNames())
                : null;
    }

    /**
     * Prepares a matcher {@link Predicate} from {@link SearchSpecs}
     *
     * @param searchSpecs {@link SearchSpecs}
     * @return {@link Predicate} to use when search for given backup contents
     * @throws PatternSyntaxException if regex search is set and pattern is invalid
     */
    public static Predicate<Backup> getSearchPredicate(SearchSpecs searchSpecs) throws PatternSyntaxException {
        // A regex pattern is compiled here, so an invalid regex throws before any backup is read.
        Predicate<Backup> predicate;

        if (searchSpecs.isRegexSearch()) {
            predicate = new RegexMatchPredicate(searchSpecs.getTerm());
        } else {
            predicate = new ContainsPredicate(searchSpecs.getTerm());
        }

        // The inverted form keeps exactly the backups the plain predicate rejects, for example
        // backups not containing the term.
        return searchSpecs.isInvertSearch() ? predicate.negate() : predicate;
    }

    /**
     * {@link Predicate} which tests if the {@link Backup} matches regex passed in the constructor
     */
    private static class RegexMatchPredicate implements Predicate<Backup> {

        @NonNull
        private final Pattern pattern;

        /**
         * The pattern is compiled once and reused for every backup tested.
         */
        private RegexMatchPredicate(String term) {
            this.pattern = Pattern.compile(term);
        }

        @Override
        public boolean test(Backup backup) {
            // The stored bytes are decoded as UTF-8 on every call, and malformed sequences become
            // replacement characters.
            return pattern.matcher(new String(backup.getBytesBackup(), StandardCharsets.UTF_8)).find();
        }

    }

    /**
     * {@link Predicate} which tests if the {@link Backup} contains string passed in the constructor
     */
    private static class ContainsPredicate implements Predicate<Backup> {

        @NonNull
        private final String term;

        private ContainsPredicate(String term) {
            this.term = term;
        }

        @Override
        public boolean test(Backup backup) {
            // This is a literal, case-sensitive substring test. Regex metacharacters in the term
            // have no special meaning.
            return (new String(backup.getBytesBackup(), StandardCharsets.UTF_8)).contains(term);
        }
    }

}
