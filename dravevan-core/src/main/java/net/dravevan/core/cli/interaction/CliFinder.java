package net.dravevan.core.cli.interaction;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;

/**
 * A certain mechanism for finding certain matchers inside the output of the device when
 * pagination is involved. Implementing class should acknowledge that pagination is involved.
 */
public interface CliFinder {

	/**
	 * Using the provided array of matchers, search through the paginated device output for the specified data
	 *
	 * @param matchers Matcher (or Matchers) searching for specified data
	 * @return Result of expect after matching occurs / null if not found
	 * @throws IOException if anything goes wrong during I/O communication with device
	 */
	Result findInPagedOutput(Matcher... matchers) throws IOException;

	/**
	 * Same as {@link #findInPagedOutput(Matcher...)}, with an explicit end of output regex
	 */
	Result findInPagedOutput(Pattern endOfOutputRegex, Matcher... matchers) throws IOException;
}
