/*
 * Runs shell commands over an expectit session and turns each reply into a banner-headed block
 * indented by two spaces. The blocks cover file contents, every file under a directory, or any
 * command's output. Each public method goes through _getOutputOf. It sends one line and reads the
 * reply with a CliOutputGrabber built on the session and prompt regex. It returns null for
 * unsupported commands, known error text or empty output, and callers then emit an empty string
 * with no banner.
 */
package net.dravevan.core.drivers.cli.util;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.CliOutputGrabber;

public final class LinuxHelper {

    private static final String OUTPUT_INDENTATION = "  ";

    public static String getFileContents(String filePath, Expect expect, String prompt) throws IOException {
        StringBuilder sb = new StringBuilder();

        sb.append("#\n");
        sb.append("# ").append(filePath).append("\n");
        sb.append("#\n");

        // Single quotes in the path are closed, escaped and reopened, so a'b becomes cat 'a'\''b'
        // and the shell still sees one argument.
        String fileContents = _getOutputOf("cat '" + filePath.replace("'", "'\\''") + "'", expect, prompt);

        if (fileContents == null) { // command not supported or no output
            return "";
        }

        // apply indentation
        sb.append(OUTPUT_INDENTATION).append(fileContents.replace("\n", "\n" + OUTPUT_INDENTATION));

        return CliOutputFormatter.trimEmptyLines(sb.toString());
    }

    public static String getDirectoryContents(String path, Expect expect, String prompt) throws IOException {
        StringBuilder sb = new StringBuilder();

        String files = _getOutputOf(String.format("find '%s' -type f", path), expect, prompt);

        if (files == null) { // command not supported or no output
            return "";
        }

        // Each path printed by find costs one more command round trip through getFileContents, so
        // n files take n+1 commands. Blank entries from the split are skipped, and blocks are
        // joined in find's order.
        for (String file : files.split("\\n")) {
            if (!file.equals("")) {
                sb.append(getFileContents(file, expect, prompt));
            }
        }

        return sb.toString();
    }

    public static String getCommandOutput(String command, Expect expect, String prompt) throws IOException {
        StringBuilder sb = new StringBuilder();

        sb.append("#\n");
        sb.append("# `").append(command).append("`\n");
        sb.append("#\n");

        String commandOutput = _getOutputOf(command, expect, prompt);

        if (commandOutput == null) {
            return "";
        }

        sb.append(OUTPUT_INDENTATION).append(commandOutput.replace("\n", "\n" + OUTPUT_INDENTATION));

        return CliOutputFormatter.trimEmptyLines(sb.toString());
    }

    private static String _getOutputOf(String command, Expect expect, String prompt) throws IOException {
        CliOutputGrabber og = CliOutputGrabber.builder().expect(expect).promptRegex(prompt).build();
        expect.sendLine(command);

        String output;

        try {
            output = og.getOutput().getData();
        } catch (UnsupportedCommandException ignored) {
            return null;
        }

        // A match anywhere discards the whole output. For example, a file whose text merely
        // contains "No such file or directory" is reported as missing.
        for (String s : _ignoredCommandOutputs()) {
            if (output.contains(s)) {
                return null;
            }
        }

        output = CliOutputFormatter.normalizeLineEndings(output);
        output = CliOutputFormatter.trimFirstLine(output);
        output = CliOutputFormatter.trimEmptyLines(output);

        if (output.equals("") || output.equals("\n")) {
            return null;
        } else {
            return output;
        }
    }

    /**
     * Matched with case-sensitive contains in _getOutputOf. A new set is built for each command
     * sent.
     */
    private static Set<String> _ignoredCommandOutputs() {
        Set<String> ignores = new HashSet<>();

        ignores.add("command not found");
        ignores.add("No such file or directory");
        ignores.add("no such file or directory"); // try to cover both upper and lowercase variants

        return ignores;
    }
}
