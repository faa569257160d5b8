package sparktest;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class testTest {
    // Runs the job once on the shipped input/output.csv: the branch at B gives sibling paths their
    // own lists, the cycle A->B->C->A turns down the extensions that would revisit a vertex, C A B D
    // needs a further round, and the paths that stop early (B C A, D E) are kept.
    @Test
    public void printsEveryPathExtendedAsFarAsItGoesWithNoVertexTwice() {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            test.main(new String[0]);
        } finally {
            // Restored in finally so an exception from main cannot leave System.out redirected for
            // later tests.
            System.setOut(original);
        }
        // \R matches any line break, so \n and \r\n output split alike; a set ignores print order
        // and collapses repeated lines.
        Set<String> lines = new HashSet<>(Arrays.asList(new String(captured.toByteArray(), StandardCharsets.UTF_8).split("\\R")));
        // "break" lines are not paths, so they are dropped before comparing.
        lines.remove("break");
        lines.remove("");
        assertEquals(new HashSet<>(Arrays.asList(
                "(A,E):\tA B C E ",
                "(A,E):\tA B D E ",
                "(B,A):\tB C A ",
                "(B,E):\tB C E ",
                "(B,E):\tB D E ",
                "(C,E):\tC A B D E ",
                "(C,E):\tC E ",
                "(D,E):\tD E ")), lines);
    }
}
