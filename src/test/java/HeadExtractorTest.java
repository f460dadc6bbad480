/*
 * JUnit tests for HeadExtractor, plus static helpers that HeadExtractor2Test reuses through the
 * Program interface. run writes the parses and questions to two temporary files, one entry per
 * line, calls main with the parse path, question path and output path in that order, and returns
 * the output file's lines. runPairs first splits alternating arguments into those two lists. The
 * expected lines pair the chosen head word with its question, showing how wh phrases, class words
 * such as type or name, and parses without SBARQ are handled.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HeadExtractorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * HeadExtractor::main and HeadExtractor2::main bind to this method, which they can only do if
     * they declare no checked exceptions.
     */
    interface Program {
        void main(String[] args);
    }

    /** Writes the parses and questions to files, runs the program on them, returns its output lines. */
    static String[] run(TemporaryFolder folder, Program program, List<String> parses, List<String> questions)
            throws IOException {
        File parseFile = folder.newFile();
        File questionFile = folder.newFile();
        // The output file is only named here, not created, so when it exists afterwards the
        // program itself must have written it.
        File output = new File(folder.getRoot(), "heads.txt");
        // Files.write puts each list element on its own line in UTF-8; an empty list leaves an
        // empty file.
        Files.write(parseFile.toPath(), parses);
        Files.write(questionFile.toPath(), questions);
        program.main(new String[] { parseFile.getPath(), questionFile.getPath(), output.getPath() });
        // If the program wrote no output file, readAllLines throws and the test fails.
        return Files.readAllLines(output.toPath()).toArray(new String[0]);
    }

    /** Runs the program on parses and questions given in turn: parse, its question, parse, ... */
    static String[] runPairs(TemporaryFolder folder, Program program, String... parseAndQuestion) throws IOException {
        List<String> parses = new ArrayList<>();
        List<String> questions = new ArrayList<>();
        // Even indexes hold parses and odd ones their questions, so the two lists stay aligned
        // line by line.
        for (int i = 0; i < parseAndQuestion.length; i += 2) {
            parses.add(parseAndQuestion[i]);
            questions.add(parseAndQuestion[i + 1]);
        }
        return run(folder, program, parses, questions);
    }

    private String[] run(String... parseAndQuestion) throws IOException {
        return runPairs(folder, HeadExtractor::main, parseAndQuestion);
    }

    @Test
    public void writesTheHeadNounOfEachQuestion() throws IOException {
        // The WHNP holds only "What", so the expected head is the noun "capital" from the rest of
        // the question.
        assertArrayEquals(new String[] { "capital::What is the capital of France ?" },
                run("( (SBARQ (WHNP (WP What)) (SQ (VBZ is) (NP (NP (DT the) (NN capital)) (PP (IN of) (NP (NNP France))))) (. ?)) )",
                        "What is the capital of France ?"));
    }

    @Test
    public void howGivesTheNextWordAndWhenWhereWhyGiveNull() throws IOException {
        // A Where question with only a WHADVP yields the literal text null.
        assertArrayEquals(new String[] { "many::How many people live in Chile ?", "null::Where is Lima ?" },
                run("( (SBARQ (WHNP (WHADJP (WRB How) (JJ many)) (NNS people)) (SQ (VP (VBP live) (PP (IN in) (NP (NNP Chile))))) (. ?)) )",
                        "How many people live in Chile ?",
                        "( (SBARQ (WHADVP (WRB Where)) (SQ (VBZ is) (NP (NNP Lima))) (. ?)) )",
                        "Where is Lima ?"));
    }

    @Test
    public void whPhraseIsWalkedDownToItsNoun() throws IOException {
        // In the first case, WDT, NNP and NN share one WHNP and "state" is expected; in the
        // second, WHPP holds IN and a WHNP, and "year" is expected.
        assertArrayEquals(new String[] { "state::What U.S. state has the most people ?",
                "year::Titanic sank in what year ?" },
                run("( (SBARQ (WHNP (WDT What) (NNP U.S.) (NN state)) (SQ (VP (VBZ has) (NP (DT the) (JJS most) (NNS people)))) (. ?)) )",
                        "What U.S. state has the most people ?",
                        "( (SBARQ (S (NP (NNP Titanic)) (VP (VBD sank))) (WHPP (IN in) (WHNP (WDT what) (NN year))) (. ?)) )",
                        "Titanic sank in what year ?"));
    }

    @Test
    public void classWordIsReplacedByTheNounOfItsPrepositionalPhrase() throws IOException {
        // A class word followed by "of" gives way to the noun after it (type becomes bridge, name
        // becomes river), while "name" followed by an SBAR instead of a PP stays as it is.
        assertArrayEquals(new String[] { "bridge::What type of bridge is the Golden Gate ?",
                "river::What is the name of the largest river ?",
                "name::What is the name Paris is known by ?" },
                run("( (SBARQ (WHNP (WHNP (WDT What) (NN type)) (PP (IN of) (NP (NN bridge)))) (SQ (VBZ is) (NP (DT the) (NNP Golden) (NNP Gate))) (. ?)) )",
                        "What type of bridge is the Golden Gate ?",
                        "( (SBARQ (WHNP (WP What)) (SQ (VBZ is) (NP (NP (DT the) (NN name)) (PP (IN of) (NP (DT the) (JJS largest) (NN river))))) (. ?)) )",
                        "What is the name of the largest river ?",
                        "( (SBARQ (WHNP (WP What)) (SQ (VBZ is) (NP (NP (DT the) (NN name)) (SBAR (S (NP (NNP Paris)) (VP (VBZ is) (VP (VBN known) (PP (IN by)))))))) (. ?)) )",
                        "What is the name Paris is known by ?"));
    }

    @Test
    public void headChainWithoutANounEndsOnItsVerb() throws IOException {
        // With no noun anywhere, the verb "won" is expected.
        assertArrayEquals(new String[] { "won::Who won ?" },
                run("( (SBARQ (WHNP (WP Who)) (SQ (VP (VBD won))) (. ?)) )", "Who won ?"));
    }

    @Test
    public void parseWithoutSbarqIsSearchedWhole() throws IOException {
        // With no SBARQ, the expected head is the noun "mammal" rather than the verb "Name".
        assertArrayEquals(new String[] { "mammal::Name a flying mammal ." },
                run("( (S (VP (VB Name) (NP (DT a) (VBG flying) (NN mammal))) (. .)) )", "Name a flying mammal ."));
    }

    @Test
    public void shorterQuestionFileWritesNullQuestions() throws IOException {
        // Even with no questions, one line is written, and "Hamlet" is expected from the verb's
        // object.
        assertArrayEquals(new String[] { "Hamlet::null" },
                run(folder, HeadExtractor::main,
                        Arrays.asList("( (SBARQ (WHNP (WP Who)) (SQ (VP (VBD wrote) (NP (NNP Hamlet)))) (. ?)) )"),
                        Arrays.<String>asList()));
    }

    @Test
    public void missingParseFileWritesNoOutput() throws IOException {
        assertMissingParseFileWritesNoOutput(folder, HeadExtractor::main);
    }

    /**
     * Passes only if the program reports a FileNotFoundException on standard error and leaves no
     * output file.
     */
    static void assertMissingParseFileWritesNoOutput(TemporaryFolder folder, Program program) throws IOException {
        File output = new File(folder.getRoot(), "heads.txt");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        // Standard error is swapped for a buffer so that the program's report can be searched
        // afterwards.
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            // The parse path names none.txt, which is never created, while the question file
            // exists, so only the parse file is missing.
            program.main(new String[] { new File(folder.getRoot(), "none.txt").getPath(),
                    folder.newFile().getPath(), output.getPath() });
        } finally {
            // Restored in finally, so later tests print to the real standard error even if main
            // throws.
            System.setErr(oldErr);
        }
        assertTrue(new String(err.toByteArray(), StandardCharsets.UTF_8).contains("FileNotFoundException"));
        assertFalse(output.exists());
    }
}
